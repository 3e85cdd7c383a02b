/*
 * A RecyclerView header holder for a discover screen. The constructor looks up every child view
 * once. bind then fills them from a BABoard and wires click listeners that start other activities.
 * The holder also serves as the BGABanner adapter and delegate: fillBannerItem draws each carousel
 * page and onBannerItemClick routes taps. The board stored by bind is shared with
 * startBannerAutoPlay, stopBannerAutoPlay and onBannerItemClick, so those read whatever bind last
 * received. The context must be an Activity, because the click handlers cast it for
 * overridePendingTransition.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.bingoogolapple.bgabanner.BGABanner;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BABeatsActivity;
import com.PrilaTro.BattleApp.acitivity.BAChallengeActivity;
import com.PrilaTro.BattleApp.acitivity.BAChallengeListActivity;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.entity.BABanner;
import com.PrilaTro.BattleApp.entity.BABoard;
import com.PrilaTro.BattleApp.entity.BAChallengeBanner;
import com.PrilaTro.BattleApp.entity.BAChallengeInfo;
import com.PrilaTro.BattleApp.entity.BALeader;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ViewAnimations;
import com.PrilaTro.BattleApp.view.HintPopup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.koushikdutta.ion.Ion;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifImageView;

/**
 * Registered on the banner by bind as both its adapter and its delegate, so banner pages are
 * filled and clicked through this same instance.
 */
public class ViewHolderHeaderDiscover extends RecyclerView.ViewHolder implements BGABanner.Adapter<ImageView, BABanner>, BGABanner.Delegate {
    // Member Variables ////////////////////////////////////////////////////////////////////////////
    //
    private String tag = ViewHolderHeaderDiscover.class.getSimpleName();
    private ImageView firstAvatar;
    private ImageView secondAvatar;
    private ImageView thirdAvatar;
    private ImageView firstMusicImage;
    private ImageView secondMusicImage;
    private ImageView thirdMusicImage;
    private ImageView overlayImage;
    private GifImageView challengeBannerGif;
    private GifImageView dotGif;
    public TextView openTextView;
    public TextView versusTextView;
    public TextView trendingMusicTitle;
    public TextView topBattlersTitle;
    public TextView challenge1Title;
    public TextView challenge2Title;
    public TextView challenge3Title;
    public TextView challenge4Title;
    public TextView challenge5Title;
    public View openUnderline;
    public View versusUnderline;
    private LinearLayout leaderBoardLayout;
    private LinearLayout musicTrendingLayout;
    public LinearLayout openLayout;
    public LinearLayout versusLayout;
    private LinearLayout nowDiscoverLayout;
    public LinearLayout challenge1Layout;
    public LinearLayout challenge2Layout;
    public LinearLayout challenge3Layout;
    public LinearLayout challenge4Layout;
    public LinearLayout challenge5Layout;
    public LinearLayout challengeViewMoreLayout;
    private FrameLayout challengeGifLayout;
    /**
     * Last board passed to bind, possibly null; it is written before bind's null check so the
     * autoplay methods see a cleared board too.
     */
    private BABoard board;

    private BGABanner banner;
    /**
     * Constructor context, used by openChallenge, onBannerItemClick and fillBannerItem; the
     * listeners inside bind capture bind's own context parameter instead.
     */
    private Context context;

    // Constructors ////////////////////////////////////////////////////////////////////////////////
    //
    public ViewHolderHeaderDiscover(Context context, View view) {
        super(view);
        this.context = context;
        firstAvatar = (ImageView) view.findViewById(R.id.circleImageViewFirst);
        secondAvatar = (ImageView) view.findViewById(R.id.circleImageViewSecond);
        thirdAvatar = (ImageView) view.findViewById(R.id.circleImageViewThird);
        firstMusicImage = (ImageView) view.findViewById(R.id.imageViewMusic1);
        secondMusicImage = (ImageView) view.findViewById(R.id.imageViewMusic2);
        thirdMusicImage = (ImageView) view.findViewById(R.id.imageViewMusic3);
        overlayImage = (ImageView) view.findViewById(R.id.imageViewOverlay);
        challengeBannerGif = (GifImageView) view.findViewById(R.id.gifImageViewBannerChallenge);
        dotGif = (GifImageView) view.findViewById(R.id.gifImageViewDot);
        openTextView = (TextView) view.findViewById(R.id.textViewOpen);
        versusTextView = (TextView) view.findViewById(R.id.textViewVersus);
        trendingMusicTitle = (TextView) view.findViewById(R.id.textViewTitleTrendingMusic);
        topBattlersTitle = (TextView) view.findViewById(R.id.textViewTopBattlers);
        challenge1Title = (TextView) view.findViewById(R.id.textViewChallenge1);
        challenge2Title = (TextView) view.findViewById(R.id.textViewChallenge2);
        challenge3Title = (TextView) view.findViewById(R.id.textViewChallenge3);
        challenge4Title = (TextView) view.findViewById(R.id.textViewChallenge4);
        challenge5Title = (TextView) view.findViewById(R.id.textViewChallenge5);

        openUnderline = view.findViewById(R.id.viewUnderLineOpen);
        versusUnderline = view.findViewById(R.id.viewUnderLineVersus);

        leaderBoardLayout = (LinearLayout) view.findViewById(R.id.layoutLeaderBoard);
        musicTrendingLayout = (LinearLayout) view.findViewById(R.id.layoutMusicTrending);
        openLayout = (LinearLayout) view.findViewById(R.id.layoutOpen);
        versusLayout = (LinearLayout) view.findViewById(R.id.layoutVersus);
        nowDiscoverLayout = (LinearLayout) view.findViewById(R.id.layoutNowDisocver);
        challenge1Layout = (LinearLayout) view.findViewById(R.id.layoutChallenge1);
        challenge2Layout = (LinearLayout) view.findViewById(R.id.layoutChallenge2);
        challenge3Layout = (LinearLayout) view.findViewById(R.id.layoutChallenge3);
        challenge4Layout = (LinearLayout) view.findViewById(R.id.layoutChallenge4);
        challenge5Layout = (LinearLayout) view.findViewById(R.id.layoutChallenge5);
        challengeViewMoreLayout = (LinearLayout) view.findViewById(R.id.layoutChallengeViewMore);
        // The gif container's height is overridden with DisplayUtils.getBannerHeight() at the end
        // of the constructor; that cast to LinearLayout.LayoutParams assumes the container sits in
        // a LinearLayout.
        challengeGifLayout = (FrameLayout) view.findViewById(R.id.layoutChallengeGif);
        banner = (BGABanner) view.findViewById(R.id.convenientBanner);
        ((LinearLayout.LayoutParams) challengeGifLayout.getLayoutParams()).height = DisplayUtils.getBannerHeight();
    }

    /**
     * openSelected 0 highlights the Open tab and any other value highlights Versus. The method
     * returns early on a null board, and again when any of the top three leaders is missing; in
     * that case music images, the gif, leaderboard, music and hint listeners and the tab colours
     * keep their previous state.
     */
    public void bind(final Context context, final BABoard board, int openSelected) {
        this.board = board;
        // Set before the null check, so the dot animation shows even for an empty board.
        dotGif.setImageResource(R.drawable.dot);

        if (board == null) {
            return;
        }


        // A challenge takes precedence over a banner list; when the board has neither, the banner,
        // gif and overlay keep the visibility from the previous bind.
        if (board.hasChallenge()) {
            final BAChallengeBanner challenge = board.getChallenge();
            this.banner.setVisibility(View.GONE);
            this.challengeBannerGif.setVisibility(View.VISIBLE);
            this.overlayImage.setVisibility(View.VISIBLE);
            // Ion streams the gif at this URL straight into the GifImageView.
            Ion.with(this.challengeBannerGif).load(challenge.getGifUrl());
            // With an empty overlay URL the overlay view stays visible but keeps whatever drawable
            // it already held.
            if (!TextUtils.isEmpty(challenge.getOverlayImageUrl())) {
                Picasso.with(context).load(challenge.getOverlayImageUrl()).into(overlayImage);
            }
        } else if (board.hasBanner()) {
            this.banner.setVisibility(View.VISIBLE);
            this.challengeBannerGif.setVisibility(View.GONE);
            this.overlayImage.setVisibility(View.GONE);
            banner.setData(board.getBanner(), null);
            // This overload supplies R.layout.cell_banner_discover as the page view, which
            // fillBannerItem then fills through the adapter set next.
            this.banner.setData(R.layout.cell_banner_discover, board.getBanner(), null);
            this.banner.setAdapter(this);
            this.banner.setDelegate(this);
            // Autoplay only with more than one page: a list of 1 gives false, a list of 3 gives
            // true.
            this.banner.setAutoPlayAble(board.getBanner().size() > 1);
        }

        // Only the first title is tested; when it is non-empty, all five rows are filled, animated
        // and shown. When it is empty the rows keep their earlier text and visibility.
        if (!TextUtils.isEmpty(board.getChallengeTitleEmojiWithIndex(0))) {
            challenge1Title.setText(BattleFormatUtils.buildHashtagSpannable(board.getChallengeTitleEmojiWithIndex(0)));
            challenge2Title.setText(BattleFormatUtils.buildHashtagSpannable(board.getChallengeTitleEmojiWithIndex(1)));
            challenge3Title.setText(BattleFormatUtils.buildHashtagSpannable(board.getChallengeTitleEmojiWithIndex(2)));
            challenge4Title.setText(BattleFormatUtils.buildHashtagSpannable(board.getChallengeTitleEmojiWithIndex(3)));
            challenge5Title.setText(BattleFormatUtils.buildHashtagSpannable(board.getChallengeTitleEmojiWithIndex(4)));

            ViewAnimations.animate(challenge1Title);
            ViewAnimations.animate(challenge2Title);
            ViewAnimations.animate(challenge3Title);
            ViewAnimations.animate(challenge4Title);
            ViewAnimations.animate(challenge5Title);

            challenge1Layout.setVisibility(View.VISIBLE);
            challenge2Layout.setVisibility(View.VISIBLE);
            challenge3Layout.setVisibility(View.VISIBLE);
            challenge4Layout.setVisibility(View.VISIBLE);
            challenge5Layout.setVisibility(View.VISIBLE);

            challengeViewMoreLayout.setVisibility(View.VISIBLE);
        }

        // Listeners are attached whether or not the rows are shown; openChallenge ignores a null
        // info, so a tap on an index the board has no info for does nothing.
        challenge1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChallenge(board.getChallengeInfoWithIndex(0));
            }
        });

        challenge2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChallenge(board.getChallengeInfoWithIndex(1));
            }
        });

        challenge3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChallenge(board.getChallengeInfoWithIndex(2));
            }
        });

        challenge4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChallenge(board.getChallengeInfoWithIndex(3));
            }
        });

        challenge5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openChallenge(board.getChallengeInfoWithIndex(4));
            }
        });

        // Opens the full challenge list with the left-slide transition used for list screens.
        challengeViewMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BAChallengeListActivity.class);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
            }
        });

        // Leaders are requested by 1-based position, while getPopularUrl below is called with
        // indexes 0 to 2.
        BALeader firstLeader = board.getLeaderForPosition(1);
        BALeader secondLeader = board.getLeaderForPosition(2);
        BALeader thirdLeader = board.getLeaderForPosition(3);
        // All three leaders are required; one missing entry skips the rest of bind, including the
        // tab colouring at the end.
        if (firstLeader == null || secondLeader == null || thirdLeader == null) {
            return;
        }
        trendingMusicTitle.setText(BattleFormatUtils.buildMusicTitlesHtml(board));
        topBattlersTitle.setText(board.getPopular().getTagline());
        ViewAnimations.animate(trendingMusicTitle);
        ViewAnimations.animate(topBattlersTitle);
        Ion.with(firstAvatar).load(board.getPopularUrl(0));
        Ion.with(secondAvatar).load(board.getPopularUrl(1));
        Ion.with(thirdAvatar).load(board.getPopularUrl(2));

        // Music entries are also fetched by 1-based position, from 1 to 3.
        BAMusic firstMusic = board.getMusicForPosition(1);
        BAMusic secondMusic = board.getMusicForPosition(2);
        BAMusic thirdMusic = board.getMusicForPosition(3);

        // DiskCacheStrategy.ALL has Glide keep the fetched images in its disk cache so rebinding
        // can reuse them.
        Glide
            .with(context)
            .load(firstMusic.getPictureUrl())
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(firstMusicImage);

        Glide
                .with(context)
                .load(secondMusic.getPictureUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(secondMusicImage);

        Glide
                .with(context)
                .load(thirdMusic.getPictureUrl())
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(thirdMusicImage);

        // Opens the challenge screen by id. When the board is tracked it first logs an event, e.g.
        // id 42 gives "ClickChallenge-42". It uses a slide-up transition, unlike the slide-left
        // used for challenge rows.
        challengeGifLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (board != null && board.isTrack()) {
                    AnalyticsUtils.trackChallengeEvent(String.format("ClickChallenge-%s", board.getChallenge().getId()));
                }
                Intent intent = new Intent(context, BAChallengeActivity.class);
                intent.putExtra("BA_INTENT_CHALLENGE_ID", board.getChallenge().getId());
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
            }
        });

        leaderBoardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BAFeedsActivity.class);
                // The boolean flag asks the feeds screen for the popular feed behind the
                // leaderboard.
                intent.putExtra("BA_IS_INTENT_POPULAR", true);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
            }
        });

        musicTrendingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BABeatsActivity.class);
                // The whole board is serialised with Gson into a string extra, so the beats screen
                // receives every field of the board as JSON.
                intent.putExtra("BA_INTENT_BABOARD", new Gson().toJson(board));
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
            }
        });

        nowDiscoverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show3 returns the popup, which is then given its title and message before show
                // displays it.
                HintPopup hintPopup = new HintPopup(context).show3();
                hintPopup.setTitle(context.getString(R.string.title_hint_popup_happening_now));
                hintPopup.setMessage(context.getString(R.string.hint_happening_now));
                hintPopup.show();
            }
        });

        // With openSelected 0 the Open label takes the primary colour and Versus black; with 1 the
        // colours swap.
        openTextView.setTextColor(ActivityCompat.getColor(context, openSelected == 0 ? R.color.colorPrimary : R.color.colorBlackText));
        versusTextView.setTextColor(ActivityCompat.getColor(context, openSelected != 0 ? R.color.colorPrimary : R.color.colorBlackText));

        // INVISIBLE rather than GONE keeps each underline's space, so the tabs do not shift when
        // the selection changes.
        openUnderline.setVisibility(openSelected == 0 ? View.VISIBLE : View.INVISIBLE);
        versusUnderline.setVisibility(openSelected != 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Shared by the five challenge rows: it starts the challenge screen with the info's id and a
     * left-slide transition, and does nothing for null info.
     */
    private void openChallenge(BAChallengeInfo challengeInfo) {
        if (challengeInfo == null) {
            return;
        }
        Intent intent = new Intent(context, BAChallengeActivity.class);
        intent.putExtra("BA_INTENT_CHALLENGE_ID", challengeInfo.getId());
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    /**
     * Starts autoplay only when the stored board has a banner list with more than one page, the
     * same rule bind uses for setAutoPlayAble.
     */
    public void startBannerAutoPlay() {
        if (board == null || board.hasBanner() == false) {
            return;
        }
        if (board.getBanner().size() == 1) {
            return;
        }
        this.banner.startAutoPlay();
    }

    /**
     * Mirrors startBannerAutoPlay, so a single-page or absent banner is never stopped.
     */
    public void stopBannerAutoPlay() {
        if (board == null || board.hasBanner() == false) {
            return;
        }
        if (board.getBanner().size() == 1) {
            return;
        }
        this.banner.stopAutoPlay();
    }

    // Implements //////////////////////////////////////////////////////////////////////////////////
    //
    @Override
    public void onBannerItemClick(BGABanner bgaBanner, View view, Object model, int position) {
        // Taps are handled only while the board holds banners and the model is a BABanner.
        if (!board.hasBanner()) {
            return;
        }
        if (!(model instanceof BABanner)) {
            return;
        }

        BABanner banner = (BABanner) model;

        // When the board is tracked, every handled tap is logged as "ClickBanner-" plus the banner
        // identifier, before any navigation.
        if (board != null && board.isTrack()) {
            AnalyticsUtils.trackEvent("ClickBanner-"+banner.getIdentifier());
        }

        // The banner kind picks the action. Battle and user banners carry an id in their content
        // and are dropped when it is empty. URL banners go to DeepLinkRouter, and alert banners
        // show a dialog.
        if (banner.isBattle()) {
            String battleId = banner.getContent();
            if (TextUtils.isEmpty(battleId)) {
                return;
            }

            Intent intent = new Intent(this.context, BAFeedsActivity.class);
            // The feeds screen is opened in single-battle mode, identified by this title string
            // and the share id.
            intent.putExtra("BA_INTENT_TITLE_ACTIVITY", "BATTLE");
            intent.putExtra("BA_INTENT_BATTLE_SHAREID", battleId);
            this.context.startActivity(intent);
        } else if (banner.isUser()) {
            String userId = banner.getContent();
            if (TextUtils.isEmpty(userId)) {
                return;
            }

            Intent intent = new Intent(this.context, BAProfileActivity.class);
            intent.putExtra("BA_INTENT_USERID", userId);
            this.context.startActivity(intent);
        } else if (banner.isUrl()) {
            String url = banner.getContent();
            // The router receives only a WeakReference to the activity, so it does not keep the
            // activity strongly reachable.
            DeepLinkRouter.handleBattleAppUrl(new WeakReference<Activity>((Activity) this.context), url, "");
        } else if (banner.isAlert()) {
            String title = banner.getTitle();
            String message = banner.getContent();
            String yesTitle = this.context.getResources().getString(R.string.btn_ok);
            // The banner title and content become the dialog's title and message. The OK listener
            // body is empty, so pressing it runs no extra action here.
            ReportHelper.createDialog(this.context, false, title, message, yesTitle, null, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }, null);
        }
    }

    /**
     * Called by BGABanner for each page: Ion loads the page's image URL into the page ImageView;
     * the cast exposes intoImageView on the request builder.
     */
    @Override
    public void fillBannerItem(BGABanner bgaBanner, ImageView itemView, BABanner model, int position) {
        ((com.koushikdutta.ion.builder.Builders.Any.B) Ion.with(this.context)
                .load(model.getImageUrl()))
                .intoImageView(itemView);
    }
}
