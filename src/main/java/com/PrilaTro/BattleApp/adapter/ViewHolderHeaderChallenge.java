/*
 * Fills the header of a challenge list from a BAChallenge and wires its taps. bind() loads the
 * cover through Glide and blurs the same bitmap into the background. It shows the host's name and
 * round avatar, or falls back to the challenge heading, and sets click listeners on the
 * description and heading. Taps go to the host's profile when a host exists and otherwise to
 * openChallenge(), which picks between the in-app web view and the deep-link router. The Context
 * passed to bind() must be an Activity, because the transition and routing code casts it.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.acitivity.BAWebViewActivity;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAChallengeHost;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.view.ExpandableTextView;
import com.PrilaTro.BattleApp.view.HoloCircularProgressBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daimajia.numberprogressbar.NumberProgressBar;

import jp.wasabeef.blurry.Blurry;

import java.lang.ref.WeakReference;

public class ViewHolderHeaderChallenge extends RecyclerView.ViewHolder {
    private LinearLayout headerLayout;
    private LinearLayout headingLayout;
    public LinearLayout useBeatLayout;
    private FrameLayout playButtonLayout;
    private ImageView coverImage;
    private ImageView backgroundImage;
    private ImageView profileImage;
    public ImageButton playButton;
    public HoloCircularProgressBar downloadProgress;
    private ExpandableTextView descriptionText;
    public TextView recentText;
    public TextView popularText;
    public TextView headingText;
    public NumberProgressBar progressBar;
    public LinearLayout separatorLayout;
    public LinearLayout separator60Layout;

    public ViewHolderHeaderChallenge(View upcomingBattleTileView) {
        super(upcomingBattleTileView);
        this.headerLayout = (LinearLayout) upcomingBattleTileView.findViewById(R.id.layoutHeaderChallenge);
        this.headingLayout = (LinearLayout) upcomingBattleTileView.findViewById(R.id.layoutHeadingChallenge);
        this.useBeatLayout = (LinearLayout) upcomingBattleTileView.findViewById(R.id.layoutUseBeatChallenge);
        this.playButtonLayout = (FrameLayout) upcomingBattleTileView.findViewById(R.id.layoutPlayButtonChallenge);
        this.coverImage = (ImageView) upcomingBattleTileView.findViewById(R.id.imageViewChallengeCover);
        this.backgroundImage = (ImageView) upcomingBattleTileView.findViewById(R.id.imageViewBGChallenge);
        this.profileImage = (ImageView) upcomingBattleTileView.findViewById(R.id.imageViewProfileChallenge);
        this.playButton = (ImageButton) upcomingBattleTileView.findViewById(R.id.imageButtonPlayChallenge);
        this.downloadProgress = (HoloCircularProgressBar) upcomingBattleTileView.findViewById(R.id.progressbarDownloadChallenge);
        this.descriptionText = (ExpandableTextView) upcomingBattleTileView.findViewById(R.id.textViewChallenge);
        this.recentText = (TextView) upcomingBattleTileView.findViewById(R.id.textViewRecent);
        this.popularText = (TextView) upcomingBattleTileView.findViewById(R.id.textViewPopular);
        this.headingText = (TextView) upcomingBattleTileView.findViewById(R.id.textViewHeadingChallenge);
        this.progressBar = (NumberProgressBar) upcomingBattleTileView.findViewById(R.id.progressBarChallenge);
        this.separatorLayout = (LinearLayout) upcomingBattleTileView.findViewById(R.id.layoutSeperateHintChallenge);
        this.separator60Layout = (LinearLayout) upcomingBattleTileView.findViewById(R.id.layoutSeperateHintChallenge60);
    }

    /**
     * challenge must be non-null, since its picture URL is read before any check. host, by
     * contrast, may be null and selects the heading branch.
     */
    public void bind(final Context context, final BAChallenge challenge) {
        // asBitmap() delivers a decoded Bitmap so the same image can be both shown and blurred,
        // and centerCrop() scales it to fill the cover view.
        Glide.with(context).load(challenge.getPictureUrl()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).into(new BitmapImageViewTarget(this.coverImage) {
            @Override
            protected void setResource(Bitmap bitmap) {
                ViewHolderHeaderChallenge.this.coverImage.setImageBitmap(bitmap);
                // Blurry samples the bitmap down by 7 and blurs it with radius 10 off the main
                // thread, then puts the result into backgroundImage. The background therefore
                // appears only after that work finishes, later than the cover.
                Blurry.with(context).radius(10).sampling(7).async().from(bitmap).into(ViewHolderHeaderChallenge.this.backgroundImage);
            }
        });
        // 0 is View.VISIBLE and 8 is View.GONE, so a challenge without a beat removes the play
        // button area from the layout entirely.
        this.playButtonLayout.setVisibility(challenge.isHasBeat() ? 0 : 8);
        this.descriptionText.setText(challenge.getDescription());
        // Declared final so the heading click listener can read the host captured at this bind.
        final BAChallengeHost host = challenge.getHost();
        if (host != null) {
            // getUsername() must be non-null here. For example, a host username of ab gives the
            // text HOSTED BY @AB.
            this.headingText.setText(String.format("HOSTED BY @%s", host.getUsername().toUpperCase()));
            this.profileImage.setVisibility(View.VISIBLE);
            // The placeholder avatar shows while the picture loads. The custom target then swaps
            // in a circular RoundedBitmapDrawable built from the loaded bitmap instead of the
            // plain bitmap.
            Glide.with(context).load(host.getProfilePictureUrl()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ico_avatar_20).into(new BitmapImageViewTarget(this.profileImage) {
                @Override
                protected void setResource(Bitmap bitmap) {
                    RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                    drawable.setCircular(true);
                    ViewHolderHeaderChallenge.this.profileImage.setImageDrawable(drawable);
                }
            });
        } else {
            this.headingText.setText(challenge.getHeading());
            // GONE rather than INVISIBLE, so the missing avatar takes no space. It is set
            // explicitly because a reused holder may still show an earlier host's avatar.
            this.profileImage.setVisibility(View.GONE);
        }
        this.descriptionText.setExpandListener(null);
        // The listener captures this bind's context and challenge, and each rebind replaces it, so
        // a tap acts on the latest bound challenge.
        this.descriptionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewHolderHeaderChallenge.this.openChallenge(context, challenge);
            }
        });
        this.descriptionText.setExpandListener(null);
        // With a host, the heading opens that user's profile and returns early. Without one, it
        // opens the challenge just as a tap on the description does.
        this.headingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (host != null) {
                    Intent intent = new Intent(context, BAProfileActivity.class);
                    // The host id travels under the key BA_INTENT_USERID, so the receiving screen
                    // must use that same key.
                    intent.putExtra("BA_INTENT_USERID", host.getId());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
                    return;
                }
                ViewHolderHeaderChallenge.this.openChallenge(context, challenge);
            }
        });
    }

    // Without a description URL the challenge opens in the web view screen; otherwise the URL is routed.
    private void openChallenge(Context context, BAChallenge challenge) {
        // TextUtils.isEmpty treats null and an empty string alike, so both open the web view
        // screen. That screen receives the whole challenge as an extra, which compiles only
        // because BAChallenge is Serializable or Parcelable.
        if (TextUtils.isEmpty(challenge.getDescriptionUrl())) {
            Intent intent = new Intent(context, BAWebViewActivity.class);
            intent.putExtra("BA_INTENT_CHALLENGE", challenge);
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
            return;
        }
        // The router receives only a WeakReference to the Activity, so this reference does not
        // keep the screen from being collected.
        DeepLinkRouter.handleBattleAppUrl(new WeakReference<>((Activity) context), challenge.getDescriptionUrl(), "");
    }
}
