/*
 * Binds one feed item, a two-sided battle with a video, to a RecyclerView cell and plays that
 * video through the Toro ExoPlayer view holder. onBind stores the Battle, builds a looping media
 * source and wires the taps: a tap on the video starts playback through the adapter, or toggles a
 * seek overlay while it plays, and the forward and backward buttons jump between the two parts of
 * the video. The player callbacks switch the cover, play icon and spinners, and onPlaybackStarted
 * starts ProgressRunnable on a Handler. Each ProgressRunnable tick updates the progress bar and
 * seek icons and counts views. The handler and runnables are made in onAttachedToWindow and
 * dropped in onDetachedFromWindow, so code that posts must cope with a null handler. The
 * viewCounted flag keeps the listener from hearing about a view more than once per pass.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BABeatDetailActivity;
import com.PrilaTro.BattleApp.acitivity.BAChallengeActivity;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.interfaces.ItemActionListener;
import com.PrilaTro.BattleApp.utils.AppConstants;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.view.BAButtonUpVote;
import com.PrilaTro.BattleApp.view.SquareLinearLayout;
import com.PrilaTro.BattleApp.view.likebutton.LikeButton;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.robinhood.ticker.TickerView;

import im.ene.toro.PlayerManager;
import im.ene.toro.exoplayer2.ExoPlayerView;
import im.ene.toro.exoplayer2.ExoPlayerViewHolder;
import im.ene.toro.extended.ExtToroAdapter;
import im.ene.toro.ToroPlayer;

import pl.droidsonroids.gif.GifImageView;

public class ViewHolderFeedCell extends ExoPlayerViewHolder {

    private final String tag = ViewHolderFeedCell.class.getSimpleName();

    private Context context;
    public View loveFeedLayout, marginFeed, marginFeedBottom;
    public TextView nameLeft, nameRight, percentLeft;
    public TickerView votesTotal;
    public TextView percentRight, relativeTime, views, love, comment,
            user1, user2, textViewForward, textViewBackward, stared,
            hashtagChallenge, rankFeed;
    public ImageView imageLeft, imageRight,  videoIcon;
    public ImageView voteLeft, voteLeftVoted, voteRight, voteRightVoted;
    public GifImageView cover;
    public ImageView vipRight, vipLeft, feedType, vs, imageViewPlay;

    public Button voteLeftButton, voteRightButton, battleOutButton, inviteButton;
    public BAButtonUpVote upvoteButton;
    public Button infoButton;
    public LikeButton loveButton;
    public LinearLayout voteLayout, loveLayout, commentLayout, shareLayout;
    public SquareLinearLayout layoutVideo;
    public LinearLayout caption1Layout, caption2Layout, loadMoreLayout, followLeftLayout, followRightLayout,
            layoutForwardBackward, layoutBackward, layoutForward, viewBeatLayout, challengeLayout,
            layoutRelative, captionsLayout;
    public NumberProgressBar voteProgress, progressBarVideo;
    public ProgressBar progressBarVideoLoading, progressBarLoadMoreFeed;
    public ImageView quickFollowLeft, quickFollowRight;
    public View viewBGFeedGradient;
    public ExoPlayerView playerView;

    /**
     * Posts ProgressRunnable and HideSeekRunnable; all three fields are null between
     * onDetachedFromWindow() and the next attach or playback start.
     */
    private ProgressRunnable progressRunnable;
    private HideSeekRunnable hideRunnable;
    private Handler handler;

    /**
     * Captured in onPlaybackStarted(). A value of -1 makes ProgressRunnable skip progress updates.
     */
    private float totalDuration;
    private MediaSource mediaSource;
    private Battle battle;
    /**
     * True while playback is before the end of the first part (getDuration1() seconds); it decides
     * which of the forward and backward icons is enabled.
     */
    private boolean canSeekForward = true;
    /**
     * HideSeekRunnable ticks left before the seek overlay hides; each tap on the overlay resets it
     * to 3.
     */
    private int hideCountdown = 0;
    /**
     * Whether the current pass of the looping video has already been reported to feedListener.
     */
    private boolean viewCounted = false;
    /**
     * Progress seen on the previous tick. A drop below it marks the start of a new pass.
     */
    private int lastProgress = 0;

    /**
     * Local count shown in the views text; countView() raises it on every call, even when nothing
     * is reported.
     */
    private int viewsCount;
    private String battleId;
    /**
     * Set in onBind only when the adapter is an AdapterFeed; while it is null, countView() only
     * updates the text.
     */
    private ItemActionListener feedListener;

    public ViewHolderFeedCell(View view, Context context) {
        super(view);

        this.context = context;

        loveFeedLayout = view.findViewById(R.id.layoutLoveFeed);
        marginFeed = view.findViewById(R.id.viewMarginFeed);
        marginFeedBottom = view.findViewById(R.id.viewMarginFeedBottom);

        nameLeft = (TextView) view.findViewById(R.id.textViewNameLeft);
        nameRight = (TextView) view.findViewById(R.id.textViewNameRight);
        percentLeft = (TextView) view.findViewById(R.id.textViewPerLeft);
        votesTotal = (TickerView) view.findViewById(R.id.tickerViewVotesTotal);
        percentRight = (TextView) view.findViewById(R.id.textViewPerRight);
        relativeTime = (RelativeTimeTextView) view.findViewById(R.id.relativeTimeTextView);
        views = (TextView) view.findViewById(R.id.textViewViews);
        love = (TextView) view.findViewById(R.id.textViewLove);
        comment = (TextView) view.findViewById(R.id.textViewComment);
        user1 = (TextView) view.findViewById(R.id.textViewUser1);
        user2 = (TextView) view.findViewById(R.id.textViewUser2);
        textViewForward = (TextView) view.findViewById(R.id.textViewForward);
        textViewBackward = (TextView) view.findViewById(R.id.textViewBackward);
        stared = (TextView) view.findViewById(R.id.textViewStared);
        hashtagChallenge = (TextView) view.findViewById(R.id.textViewHashtagChallenge);
        rankFeed = (TextView) view.findViewById(R.id.textViewRankFeed);

        imageLeft = (ImageView) view.findViewById(R.id.circleImageLeft);
        imageRight = (ImageView) view.findViewById(R.id.circleImageRight);

        voteLeft = (ImageView) view.findViewById(R.id.imageViewVoteLeft);
        voteLeftVoted = (ImageView) view.findViewById(R.id.imageViewVoteLeftVoted);
        voteRight = (ImageView) view.findViewById(R.id.imageViewVoteRight);
        voteRightVoted = (ImageView) view.findViewById(R.id.imageViewVoteRightVoted);
        cover = (GifImageView) view.findViewById(R.id.imageViewCover);
        vipRight = (ImageView) view.findViewById(R.id.imageViewVipRight);
        vipLeft = (ImageView) view.findViewById(R.id.imageViewVipLeft);
        feedType = (ImageView) view.findViewById(R.id.imageViewFeedType);
        vs = (ImageView) view.findViewById(R.id.imageViewVS);
        imageViewPlay = (ImageView) view.findViewById(R.id.imageViewPlay);
        videoIcon = (ImageView) view.findViewById(R.id.imageViewIconVideoView);

        voteLeftButton = (Button) view.findViewById(R.id.buttonVoteLeft);
        voteRightButton = (Button) view.findViewById(R.id.buttonVoteRight);
        battleOutButton = (Button) view.findViewById(R.id.buttonBattleOut);
        inviteButton = (Button) view.findViewById(R.id.buttonInvite);

        upvoteButton = (BAButtonUpVote) view.findViewById(R.id.buttonUpvote);
        infoButton = (Button) view.findViewById(R.id.buttonInfo);
        loveButton = (LikeButton) view.findViewById(R.id.buttonLove);

        voteLayout = (LinearLayout) view.findViewById(R.id.layoutVote);
        loveLayout = (LinearLayout) view.findViewById(R.id.layoutLove);
        commentLayout = (LinearLayout) view.findViewById(R.id.layoutComment);
        shareLayout = (LinearLayout) view.findViewById(R.id.layoutShare);
        layoutVideo = (SquareLinearLayout) view.findViewById(R.id.layoutVideo);
        caption1Layout = (LinearLayout) view.findViewById(R.id.layoutCaption1);
        caption2Layout = (LinearLayout) view.findViewById(R.id.layoutCaption2);
        loadMoreLayout = (LinearLayout) view.findViewById(R.id.layoutLoadMore);

        followLeftLayout = (LinearLayout) view.findViewById(R.id.layoutFollowLeft);
        followRightLayout = (LinearLayout) view.findViewById(R.id.layoutFollowRight);

        layoutForwardBackward = (LinearLayout) view.findViewById(R.id.layoutForwardBackward);
        layoutBackward = (LinearLayout) view.findViewById(R.id.layoutBackward);
        layoutForward = (LinearLayout) view.findViewById(R.id.layoutForward);
        viewBeatLayout = (LinearLayout) view.findViewById(R.id.layoutViewBeatFeed);
        challengeLayout = (LinearLayout) view.findViewById(R.id.layoutChallenge);

        layoutRelative = (LinearLayout) view.findViewById(R.id.layoutRelative);
        captionsLayout = (LinearLayout) view.findViewById(R.id.layoutCaptions);

        voteProgress = (NumberProgressBar) view.findViewById(R.id.progressBarVote);
        progressBarVideo = (NumberProgressBar) view.findViewById(R.id.progressBarVideo);
        progressBarVideoLoading = (ProgressBar) view.findViewById(R.id.progressBarVideoLoading);
        progressBarLoadMoreFeed = (ProgressBar) view.findViewById(R.id.progressBarLoadMoreFeed);
        // The loading spinner is tinted white to sit over the video, and the load-more spinner
        // takes the primary color.
        progressBarVideoLoading.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
        progressBarLoadMoreFeed.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        quickFollowLeft = (ImageView) view.findViewById(R.id.imageViewQuickFollowLeft);
        quickFollowRight = (ImageView) view.findViewById(R.id.imageViewQuickFollowRight);

        viewBGFeedGradient = view.findViewById(R.id.viewBGFeedGradient);

        playerView = (ExoPlayerView) view.findViewById(R.id.player);
    }

    @Override
    protected void onBind(final RecyclerView.Adapter adapter, @Nullable Object item) {
        // For a null or non-Feed item, none of the fields or listeners below change, so the values
        // from the previous bind stay in place.
        if (null != item && item instanceof Feed) {
            battle = ((Feed) item).getBattle();
            // The flag is cleared only when a different battle is bound, so binding the same
            // battle again does not report a second view.
            if (!battle.getId().equals(battleId)) {
                viewCounted = false;
            }
            battleId = battle.getId();

            viewsCount = battle.getViewsCount();
            // Each bind starts with the seek overlay and its gradient hidden.
            layoutForwardBackward.setVisibility(View.GONE);
            viewBGFeedGradient.setVisibility(View.GONE);

            // update video size
            layoutVideo.setAspectRatio(battle.getVideo().isRectangle() ? AppConstants.PREVIEW_HEIGHT / AppConstants.IMAGE_SIZE_F : 1);

            DataSource.Factory mediaDataSourceFactory = new DefaultDataSourceFactory(context,
                    Util.getUserAgent(itemView.getContext(), "BattleApp"));

            // The looping source restarts from the beginning without completing, so a new pass
            // shows up only as a drop in progress, which ProgressRunnable watches for. A new
            // source is built on every bind.
            mediaSource = new LoopingMediaSource(
                    im.ene.toro.exoplayer2.ExoPlayerHelper.buildMediaSource(itemView.getContext(), Uri.parse(battle.getVideo().getVideoUrl()),
                            mediaDataSourceFactory,
                            itemView.getHandler(), null));

            layoutVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 8 is View.GONE: the start path runs when the player is not playing or the
                    // play icon is still showing, and the overlay toggle runs only while it plays
                    // with the icon hidden.
                    if (!playerView.isPlaying() || 8 != imageViewPlay.getVisibility()) {
                        // countView() reads viewCounted before it is set to true on the next line,
                        // so a start reports a view only if this pass has not been counted.
                        // Setting the flag afterwards stops the progress < 50 check from counting
                        // the same pass again.
                        countView(true);
                        viewCounted = true;
                        lastProgress = 0;
                        imageViewPlay.setVisibility(View.GONE);
                        progressBarVideoLoading.setVisibility(View.VISIBLE);
                        ((ExtToroAdapter) adapter).setPlayer((ToroPlayer) ViewHolderFeedCell.this);
                        preparePlayer(true);
                    } else {
                        // show/hide seek ui
                        viewBGFeedGradient.setVisibility(layoutForwardBackward.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        // The gradient is flipped first, because its new value is worked out from
                        // the overlay's old visibility; in the reverse order the two would end up
                        // out of step.
                        layoutForwardBackward.setVisibility(layoutForwardBackward.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        // Only battle-out videos get seek buttons; for other types the overlay
                        // shows without them.
                        layoutForward.setVisibility(battle.isTypeBattleOut() ? View.VISIBLE : View.GONE);
                        layoutBackward.setVisibility(battle.isTypeBattleOut() ? View.VISIBLE : View.GONE);
                        if (layoutForwardBackward.getVisibility() == View.VISIBLE) {
                            // Traced through HideSeekRunnable: the first run is immediate and
                            // lowers 3 to 2, the next runs 1 s later and lowers it to 1, and the
                            // one after that hides the overlay, about 2 s after the tap.
                            hideCountdown = 3;
                            if (hideRunnable != null && handler != null) {
                                // The old chain is removed so that two runnables never count down
                                // the same counter at once.
                                handler.removeCallbacks(hideRunnable);
                            }
                            hideRunnable = new HideSeekRunnable();
                            // With no handler (after a detach, before playback starts again) no
                            // countdown runs and the overlay stays until it is tapped again.
                            if (handler != null) {
                                handler.post(hideRunnable);
                            }
                        }
                    }
                }
            });

            layoutForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Forward works only once per pass, from the first part; getDuration1() is in
                    // seconds, so 12.5 gives a seek to 12500 ms.
                    if (canSeekForward) {
                        canSeekForward = false;
                        updateSeekIcons(canSeekForward);
                        seekTo((long) (1000 * battle.getVideo().getDuration1())); // jump past the first part
                    }

                    // hide seek ui
                    hideCountdown = 3;
                    // Any tap on a seek button restarts the 3-tick hide countdown.
                    if (hideRunnable != null && handler != null) {
                        handler.removeCallbacks(hideRunnable);
                    }
                    hideRunnable = new HideSeekRunnable();
                    if (handler != null) {
                        handler.post(hideRunnable);
                    }
                }
            });

            layoutBackward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Backward works only after the first part. lastProgress is reset so that the
                    // drop to 0 is not taken as a new pass and does not count another view.
                    if (!canSeekForward) {
                        canSeekForward = true;
                        updateSeekIcons(canSeekForward);
                        seekTo(0L); // go to beginning
                        lastProgress = 0;
                    }

                    // hide seek ui
                    hideCountdown = 3;
                    if (hideRunnable != null && handler != null) {
                        handler.removeCallbacks(hideRunnable);
                    }
                    hideRunnable = new HideSeekRunnable();
                    if (handler != null) {
                        handler.post(hideRunnable);
                    }
                }
            });

            // Challenge battles open the challenge screen with the challenge id; all others open
            // the beat detail screen with the music. The cast needs context to be an Activity.
            viewBeatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent;

                    if (battle.isTypeChallenge()) {
                        intent = new Intent(context, BAChallengeActivity.class);
                        intent.putExtra("BA_INTENT_CHALLENGE_ID", battle.getVideo().getChallengeId());
                    } else {
                        intent = new Intent(context, BABeatDetailActivity.class);
                        intent.putExtra("BA_INTENT_MUSIC", battle.getVideo().getMusic());
                    }

                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
                }
            });
        }

        // This check runs for every item type, so it also runs when the item is not a Feed.
        if (adapter instanceof AdapterFeed) {
            feedListener = (ItemActionListener) adapter;
        }
    }

    /**
     * true enables forward and disables backward; false does the reverse. The icons go on the
     * right of the forward text and the left of the backward text.
     */
    private void updateSeekIcons(boolean forward) {
        if (forward) {
            textViewForward.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.ico_fast_forward_enable), null);
            textViewBackward.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ico_fast_backward_disable), null, null, null);
        } else {
            textViewForward.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.ico_fast_forward_disable), null);
            textViewBackward.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ico_fast_backward_enable), null, null, null);
        }
    }

    @Override
    protected ExoPlayerView findVideoView(View root) {
        // Looks the player view up from root only if the constructor has not already set the
        // field.
        if (playerView == null) playerView = (ExoPlayerView) root.findViewById(R.id.player);

        return playerView;
    }

    @Override
    protected MediaSource getMediaSource() {
        return mediaSource;
    }

    @Nullable
    @Override
    public String getMediaId() {
        // The media id is the adapter position as text, so it changes when the item moves.
        return "" + getAdapterPosition();
    }

    @Override
    public void onPlaybackStarted() {
        super.onPlaybackStarted();
        imageViewPlay.setVisibility(View.GONE);
        progressBarVideo.setVisibility(View.VISIBLE);
        cover.setVisibility(View.GONE);
        progressBarVideoLoading.setVisibility(View.GONE);

        // The duration is read once, at the start; -1 stands for unknown.
        totalDuration = getDuration();
        // onDetachedFromWindow() nulls the handler, so it is recreated on demand here.
        // progressRunnable is created in onAttachedToWindow(), or here if it is still null.
        if (handler == null) handler = new Handler();
        if (progressRunnable == null) progressRunnable = new ProgressRunnable();
        // post() runs the first tick at once, and the runnable then reschedules itself.
        handler.post(progressRunnable);
    }

    @Override
    public void onVideoPreparing() {
        super.onVideoPreparing();
        cover.setVisibility(View.VISIBLE);
        progressBarVideoLoading.setVisibility(View.VISIBLE);
        imageViewPlay.setVisibility(View.GONE);
        // The bar starts at 0 for each new preparation.
        progressBarVideo.setProgress(0);
        progressBarVideo.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        // Stops the progress ticks; the play icon, cover and reset bar bring the cell back to its
        // idle look.
        handler.removeCallbacks(progressRunnable);
        imageViewPlay.setVisibility(View.VISIBLE);
        layoutForwardBackward.setVisibility(View.GONE);
        viewBGFeedGradient.setVisibility(View.GONE);
        progressBarVideoLoading.setVisibility(View.GONE);
        cover.setVisibility(View.VISIBLE);
        progressBarVideo.setProgress(0);
        // Seek state goes back to the first part; only battle-out items show the seek icons, so
        // only they are updated.
        canSeekForward = true;
        if (battle != null && battle.isTypeBattleOut()) {
            updateSeekIcons(canSeekForward);
        }
        playerView.hideController();
    }

    @Override
    public void onSettled(PlayerManager adapter) {
        // Same start path as a tap on the video, but it runs only when playerView.isPlaying() is
        // false.
        if (!playerView.isPlaying()) {
            // auto is passed as true here, the same as a tap on the video.
            countView(true);
            viewCounted = true;
            lastProgress = 0;
            imageViewPlay.setVisibility(View.GONE);
            progressBarVideoLoading.setVisibility(View.VISIBLE);
            ((ExtToroAdapter) adapter).setPlayer((ToroPlayer) this);
            preparePlayer(true);
        }
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        // Showing the play icon makes the next tap on the video take the start path rather than
        // toggle the overlay.
        layoutForwardBackward.setVisibility(View.GONE);
        viewBGFeedGradient.setVisibility(View.GONE);
        imageViewPlay.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        cover.setVisibility(View.VISIBLE);
        imageViewPlay.setVisibility(View.VISIBLE);
        if (playerView != null && playerView.isPlaying()) {
            imageViewPlay.setVisibility(View.GONE);
        }
        // A reattached cell starts with seek state in the first part.
        canSeekForward = true;
        // A fresh handler and runnable are made here because onDetachedFromWindow() discards both.
        handler = new Handler();
        progressRunnable = new ProgressRunnable();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        layoutForwardBackward.setVisibility(View.GONE);
        viewBGFeedGradient.setVisibility(View.GONE);
        progressBarVideoLoading.setVisibility(View.GONE);
        progressBarVideo.setProgress(0);
        // Pending progress and hide callbacks are removed before the handler is dropped, so none
        // of them runs after onDetachedFromWindow().
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
            if (hideRunnable != null) {
                handler.removeCallbacks(hideRunnable);
            }
        }
        handler = null;
        progressRunnable = null;
        hideRunnable = null;
    }

    /** Starts playback after a short delay unless the video is already playing. */
    public void playWithDelay() {
        // isPlaying() comes from the player base class, unlike playerView.isPlaying() used in the
        // click handler.
        if (isPlaying()) {
            // do nothing
        } else {
            // After 400 ms it simulates a tap on the video, but only when MyApplication.isOnline
            // is true. This relies on onBind having set the click listener.
            layoutVideo.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (MyApplication.isOnline) {
                        layoutVideo.callOnClick();
                    }
                }
            }, 400);
        }
    }

    /**
     * Every call raises the shown count; the listener hears of it only while viewCounted is false.
     * Callers set viewCounted to true after the call. auto is true for starts from a tap or
     * onSettled and false for counts made by ProgressRunnable.
     */
    private void countView(boolean auto) {
        viewsCount++;
        views.setText(BattleFormatUtils.formatWithCommas(viewsCount));

        if (feedListener != null && !viewCounted) {
            feedListener.onItemAction(battleId, viewsCount, auto);
        }
    }

    /**
     * Runs every 100 ms while isPlaying() is true and stops on its own once isPlaying() is false.
     */
    class ProgressRunnable implements Runnable {
        @Override
        public void run() {
            // The position is in ms, with -1 meaning unknown.
            float position = getCurrentPosition();
            if (battle != null && battle.isTypeBattleOut()) {
                // With getDuration1() at 10 s, forward stays enabled while the position is below
                // 10000 ms; the icons are refreshed on every tick.
                canSeekForward = position < 1000 * battle.getVideo().getDuration1();
                updateSeekIcons(canSeekForward);
            }

            if (-1 != position && -1 != totalDuration) {
                // Progress is in thousandths: position 4500 ms of a 9000 ms total gives 500.
                int progress = (int) (position * 1000 / totalDuration);
                progressBarVideo.setProgress(progress);

                // 996 or above, or a drop since the last tick, counts as the end of a pass.
                // Clearing the flag lets the loop's next pass count a new view.
                if (progress >= 996 || progress < lastProgress) {
                    // Example: a loop wraps from 998 to 10. The tick at 998 clears the flag, and
                    // the tick at 10 is below 50, so it counts one view.
                    viewCounted = false; // for next play
                }
                // Stored after the drop check, so each tick compares against the tick before it.
                lastProgress = progress;

                // A view is counted only in the first 5% of a pass (below 50 thousandths).
                if (progress < 50 && !viewCounted) {
                    countView(false);
                    viewCounted = true;
                }
            }

            // Once playback stops, the chain ends; onPlaybackStarted() posts it again. While it
            // plays, any cover or spinner left visible is hidden.
            if (isPlaying()) {
                handler.postDelayed(this, 100);
                if (cover.getVisibility() == View.VISIBLE) {
                    cover.setVisibility(View.GONE);
                }
                if (progressBarVideoLoading.getVisibility() == View.VISIBLE) {
                    progressBarVideoLoading.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Counts hideCountdown down, one tick per second, and hides the seek overlay when the count
     * reaches 1. It stops early if the overlay was already hidden by a tap.
     */
    class HideSeekRunnable implements Runnable {
        @Override
        public void run() {
            if (layoutForwardBackward.getVisibility() == View.VISIBLE) {
                if (hideCountdown > 1) {
                    // Rescheduled before the decrement; the handler is dropped only after
                    // onDetachedFromWindow() removes this runnable.
                    handler.postDelayed(this, 1000);
                    hideCountdown--;
                } else {
                    layoutForwardBackward.setVisibility(View.GONE);
                    viewBGFeedGradient.setVisibility(View.GONE);
                }
            }
        }
    }
}
