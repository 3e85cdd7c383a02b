/*
 * Binds one feed item's battle into a row: the starting user is on the left and, for a battle-out,
 * the opponent is on the right with a VS marker. bind reads the battle from the Feed, loads
 * circular avatars through Glide, builds caption spans with TagSpanBuilder, and decides which
 * action buttons show. Taps on names and avatars open the profile screen. The three action buttons
 * only post events on the event bus. This holder is passed to each caption span as its
 * TextCallback, so taps inside a caption come back to setHint, setMessage or setLabel. The Context
 * given to the constructor is cast to Activity for transitions and deep links, so it has to be an
 * Activity.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventBattleOutGroupBattle;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEditCaptionRequest;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventGroupBattleMoreInfo;
import com.PrilaTro.BattleApp.interfaces.TextCallback;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.PrilaTro.BattleApp.utils.DateUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.view.TagSpanBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.github.curioustechizen.ago.RelativeTimeTextView;

import java.lang.ref.WeakReference;

/**
 * Implements TextCallback so the caption spans built in bind can report taps back to this holder.
 */
public class ViewHolderGroupBattle2 extends RecyclerView.ViewHolder implements TextCallback{
    private final String tag = ViewHolderGroupBattle2.class.getSimpleName();
    /**
     * The battle, its id and its view count are copied from the feed on every bind and stay on the
     * holder until the next one.
     */
    private Battle battle;
    private String battleId;
    private int viewsCount;

    private int state = 0;
    private boolean visible = true;
    private boolean selected = false;
    private boolean active = true;

    /**
     * Used for Glide loads, resources and starting activities; startProfile and setLabel cast it
     * to Activity.
     */
    private Context context;

    private ImageView leftAvatar;
    private ImageView rightAvatar;
    private ImageView vsImage;

    private TextView nameLeft;
    private TextView nameRight;
    private TextView captionLeft;
    private TextView captionRight;
    private RelativeTimeTextView timeText;
    private Button battleOutButton;
    private Button infoButton;
    private Button editCaptionButton;

    private LinearLayout captionLayoutLeft;
    private LinearLayout captionLayoutRight;

    /**
     * Fetched once per holder here and then reused for every caption span, rather than looked up
     * on each bind.
     */
    private Typeface typeface;

    /**
     * Looks up every child view once, so each later bind of this recycled row reuses the same
     * references.
     */
    public ViewHolderGroupBattle2(View v, Context c){
        super(v);
        context = c;
        leftAvatar = (ImageView) v.findViewById(R.id.circleImageLeft);
        rightAvatar = (ImageView) v.findViewById(R.id.circleImageRight);
        vsImage = (ImageView) v.findViewById(R.id.imageViewVS);

        nameLeft = (TextView) v.findViewById(R.id.textViewNameLeft);
        nameRight = (TextView) v.findViewById(R.id.textViewNameRight);
        captionLeft = (TextView) v.findViewById(R.id.textViewUser1);
        captionRight = (TextView) v.findViewById(R.id.textViewUser2);
        timeText = (RelativeTimeTextView) v.findViewById(R.id.relativeTimeTextView);
        battleOutButton = (Button) v.findViewById(R.id.buttonBattleOut);
        infoButton = (Button) v.findViewById(R.id.buttonInfo);
        editCaptionButton = (Button) v.findViewById(R.id.buttonEditCaptionGroupBattle);

        captionLayoutLeft = (LinearLayout) v.findViewById(R.id.layoutCaption1);
        captionLayoutRight = (LinearLayout) v.findViewById(R.id.layoutCaption2);

        typeface = FontUtils.getTypeface(c);
    }

    /**
     * Returns without touching any view when the feed or its battle is null. A recycled row then
     * keeps whatever its previous bind set.
     */
    public void bind(final Feed feed){
        if(feed == null){
            return;
        }
        battle = feed.getBattle();
        if(battle == null){
            return;
        }

        battleId = battle.getId();
        viewsCount = battle.getViewsCount();

        final User user1 = battle.getUser1();
        final User user2 = battle.getUser2();
        if(user1 != null){
            String username = user1.getUsername();
            nameLeft.setText(username);
            // Loads the avatar as a bitmap, center-cropped and disk-cached, and shows the small
            // avatar icon until the bitmap arrives. The overridden target rounds the bitmap before
            // display.
            Glide
                    .with(context)
                    .load(user1.getProfilePictureUrl())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ico_avatar_34)
                    .into(new BitmapImageViewTarget(leftAvatar) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // Wraps the decoded bitmap in a drawable with circular clipping
                            // instead of setting the square bitmap directly.
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            leftAvatar.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            // user1 is final so these listeners can capture it; both the name and the avatar open
            // the same profile.
            nameLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startProfile(user1.getId());
                }
            });

            leftAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startProfile(user1.getId());
                }
            });
        }

        // The relative time label counts from the battle's creation moment, parsed as UTC into
        // epoch milliseconds.
        timeText.setReferenceTime(DateUtils.parseUtc(battle.getCreatedAt()).getTime());
        // The right side starts hidden, and only the battle-out branch below shows it again.
        // INVISIBLE keeps its space in the layout, unlike GONE.
        nameRight.setVisibility(View.INVISIBLE);
        rightAvatar.setVisibility(View.INVISIBLE);
        vsImage.setVisibility(View.INVISIBLE);

        // LinkMovementMethod is what lets the clickable spans inside the caption receive taps.
        captionLeft.setMovementMethod(LinkMovementMethod.getInstance());
        // Falls back to an empty name when user1 is missing, so the caption prefix below still
        // builds.
        String username = user1 != null ? user1.getUsername() : "";
        if (!TextUtils.isEmpty(battle.getCaption1())) {
            TagSpanBuilder builder = new TagSpanBuilder();
            // A start battle shows the caption on its own. Other types prefix the username and a
            // space and also pass the username to createSpannable. For example, user alice with
            // caption "hi #fun" becomes "alice hi #fun".
            if(battle.isTypeStartBattle()) {
                captionLeft.setText(builder.createSpannable(battle.getCaption1(), this, "", null, typeface));
            } else {
                captionLeft.setText(builder.createSpannable(username + " " + battle.getCaption1(), this, username, null, typeface));
            }
            captionLayoutLeft.setVisibility(View.VISIBLE);

        } else {
            captionLayoutLeft.setVisibility(View.GONE);
        }

        // The right caption starts hidden; only a battle-out with a second user and a non-empty
        // caption shows it again.
        captionLayoutRight.setVisibility(View.GONE);
        // In a start battle, the creator gets edit-caption instead of battle-out and everyone else
        // gets battle-out. Other types show battle-out and hide edit-caption.
        if(battle.isTypeStartBattle()){

            if(user1 != null && CurrentUserUtils.isCurrentUserId(context, user1.getId())){
                battleOutButton.setVisibility(View.INVISIBLE);
                editCaptionButton.setVisibility(View.VISIBLE);
            } else {
                battleOutButton.setVisibility(View.VISIBLE);
                editCaptionButton.setVisibility(View.INVISIBLE);
            }
        } else {
            battleOutButton.setVisibility(View.VISIBLE);
            editCaptionButton.setVisibility(View.INVISIBLE);
        }

        // Runs after the button block above, so for a battle-out it overrides whatever visibility
        // that block gave battleOutButton.
        if(battle.isTypeBattleOut()){
            battleOutButton.setVisibility(View.INVISIBLE);
            if(user2 != null){
                String user2Name = user2.getUsername();

                nameRight.setText(user2Name);
                Glide
                        .with(context)
                        .load(user2.getProfilePictureUrl())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.ico_avatar_34)
                        .into(new BitmapImageViewTarget(rightAvatar) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                rightAvatar.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                nameRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startProfile(user2.getId());
                    }
                });

                rightAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startProfile(user2.getId());
                    }
                });

                captionRight.setMovementMethod(LinkMovementMethod.getInstance());
                String username2 = user2.getUsername();
                if (!TextUtils.isEmpty(battle.getCaption2())) {
                    TagSpanBuilder builder = new TagSpanBuilder();
                    // Same prefixing as the left caption in a non-start battle: the second user's
                    // name, a space, then caption2.
                    captionRight.setText(builder.createSpannable(username2+" "+battle.getCaption2(), this, username2, null, typeface));
                    captionLayoutRight.setVisibility(View.VISIBLE);
                } else {
                    captionLayoutRight.setVisibility(View.GONE);
                }
            }

            // These three views are made visible whether or not user2 was present.
            nameRight.setVisibility(View.VISIBLE);
            rightAvatar.setVisibility(View.VISIBLE);
            vsImage.setVisibility(View.VISIBLE);

            // Anchors the left name to the left of the VS image, so the two names sit on either
            // side of it.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nameLeft.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.imageViewVS);



        } else {
            // A rule anchor of 0 removes the LEFT_OF rule that a battle-out bind may have left on
            // this recycled view.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) nameLeft.getLayoutParams();
            layoutParams.addRule(RelativeLayout.LEFT_OF, 0);
            nameLeft.setLayoutParams(layoutParams);
        }

        // Each action button posts a new event built with no arguments. Whatever subscribes on the
        // event bus does the work.
        editCaptionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusPoster.post(new BAEventEditCaptionRequest());
            }
        });

        battleOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusPoster.post(new BAEventBattleOutGroupBattle());
            }
        });

        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusPoster.post(new BAEventGroupBattleMoreInfo());
            }
        });

    }

    /**
     * Opens the profile screen with userId under the BA_INTENT_USERID extra. It then replaces the
     * default transition with a slide in from the left while the current screen holds.
     */
    private void startProfile(String userId){
        Intent profileIntent = new Intent(context, BAProfileActivity.class);
        profileIntent.putExtra("BA_INTENT_USERID", userId);
        context.startActivity(profileIntent);
        ((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
    }

    /**
     * Called from the caption spans; hands the tapped text and context to
     * HashTagHelper.openProfileNoop.
     */
    @Override
    public void setHint(CharSequence charSequence) {
        HashTagHelper.openProfileNoop(context, charSequence);
    }

    /**
     * Called from the caption spans; hands the tapped text and context to
     * HashTagHelper.openProfile.
     */
    @Override
    public void setMessage(CharSequence charSequence) {
        HashTagHelper.openProfile(context, charSequence);
    }

    /**
     * Converts the tapped text to a String and routes it through DeepLinkRouter with an empty last
     * argument. The Activity is held only through a WeakReference.
     */
    @Override
    public void setLabel(CharSequence charSequence) {
        DeepLinkRouter.handleBattleAppUrl(new WeakReference<Activity>((Activity) context), charSequence+"", "");
    }
}
