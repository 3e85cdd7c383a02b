/*
 * Binds a group chat message's battle video to a list row and drives its playback controls on top
 * of the toro ExoPlayer view holder. onBind builds a looping media source from the battle's video
 * URL, wires taps to the adapter, and re-arms view counting when a different battle arrives; the
 * player callbacks then switch the cover, spinner and play button. A ProgressTask polled every 100
 * ms on the shared handler fills the progress bar, keeps the skip icons in step with the playhead,
 * and reports a view when a new loop pass begins. Forward and backward taps seek between 0 and the
 * battle's first duration and start a HideControlsTask countdown on the same handler.
 * onAttachedToWindow creates that handler, and onDetachedFromWindow removes its posted tasks and
 * clears it.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAGroupMessage;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.interfaces.ItemActionListener;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import im.ene.toro.PlayerManager;
import im.ene.toro.exoplayer2.ExoPlayerView;
import im.ene.toro.exoplayer2.ExoPlayerViewHolder;

import pl.droidsonroids.gif.GifImageView;

public class ViewHolderGroup extends ExoPlayerViewHolder {
    private final String TAG = ViewHolderGroup.class.getSimpleName();

    /**
     * Polling runnable shared by onPlaybackStarted, which posts it, and onDetachedFromWindow,
     * which removes it; recreated on each attach.
     */
    private ProgressTask progressTask;
    /**
     * Main-thread handler on which both the progress loop and the hide countdown are queued; null
     * after detach, and skip taps then post nothing.
     */
    private Handler handler;
    /**
     * Current hide countdown; each skip tap removes the previous one so only one chain decrements
     * hideCountdown.
     */
    private HideControlsTask hideTask;
    /**
     * Clip length in milliseconds read when playback starts; -1 means unknown and stops progress
     * updates.
     */
    private float totalDuration;

    public LinearLayout squareLayout;          // layout with frame

    public ImageView playImage;                // button play

    public ImageView arrowImage;
    public LinearLayout captionLayout;         // caption
    public LinearLayout userNameLayout;        // holder user name datetime title
    public LinearLayout caption1Layout;        // layout title
    public LinearLayout battleInfoLayout;      // layout battle info

    public LinearLayout startBattleLayout;     // layout StartBattle
    public ImageView startBattleImage;
    public ProgressBar loadingProgressBar;

    private LinearLayout forwardBackwardLayout;
    private LinearLayout backwardLayout;
    private LinearLayout forwardLayout;

    private TextView backwardText;
    private TextView forwardText;

    public  ImageView vsImage;
    public  ImageView groupVsImage;
    public  TextView hintStartBattleText;
    public  TextView captionStartBattleText;

    public LinearLayout coverLeftLayout;
    public LinearLayout coverRightLayout;
    public  ImageView marginRightCaption1Image;
    public  ImageView marginLeftCaption1Image;
    public ImageView leftImage;
    public ImageView rightImage;

    // group chat
    public View marginLeftView;
    public View marginRightView;
    public  ImageView replyButtonImage;

    private ItemActionListener listener;
    /**
     * Id of the bound battle, compared on rebind to decide whether view counting starts afresh.
     */
    private String battleId;
    public TextView userNameText;
    public TextView caption1Text;
    public TextView timeStampText;
    public TextView viewsText;
    private MediaSource mediaSource;
    /**
     * True once the current loop pass has been counted; ProgressTask clears it past 50 thousandths
     * of the clip.
     */
    private boolean viewCounted = false;

    public ExoPlayerView playerView;
    public GifImageView coverGifImage;

    private Context context;

    private Battle battle;

    private NumberProgressBar videoProgressBar;

    /**
     * Remaining ticks of HideControlsTask; each skip tap sets it to 3.
     */
    private int hideCountdown = 0;
    /**
     * Local copy of the battle's view count, raised by incrementViews without re-reading the
     * battle.
     */
    private int viewsCount;

    private boolean playingFromStart = true; // play from start or with 1st duration


    public ImageView userNameRightImage;
    public ImageView userNameLeftImage;

    @Override
    protected ExoPlayerView findVideoView(View itemView) {
        // Caches the lookup so later calls return the same view without searching the layout
        // again.
        if (playerView == null) {
            playerView = itemView.findViewById(R.id.playerGroup);
        }
        return playerView;
    }

    public ViewHolderGroup(View itemView, Context context) {
        super(itemView);
        this.context = context;
        squareLayout = itemView.findViewById(R.id.squareLayoutGroup);
        captionLayout = itemView.findViewById(R.id.layoutGroupCaption);
        caption1Layout = itemView.findViewById(R.id.layoutCaption1GroupItem);
        startBattleLayout = itemView.findViewById(R.id.layoutStartBattleGroup);
        forwardBackwardLayout = itemView.findViewById(R.id.layoutForwardBackward);
        backwardLayout = itemView.findViewById(R.id.layoutBackward);
        forwardLayout = itemView.findViewById(R.id.layoutForward);
        coverLeftLayout = itemView.findViewById(R.id.layoutCoverLeft);
        coverRightLayout = itemView.findViewById(R.id.layoutCoverRight);
        userNameLayout = itemView.findViewById(R.id.layoutUserNameGroup);
        battleInfoLayout = itemView.findViewById(R.id.layoutBattleInfoGroup);

        playImage = itemView.findViewById(R.id.imageViewPlayGroup);
        leftImage = itemView.findViewById(R.id.imageViewLeftGroup);
        rightImage = itemView.findViewById(R.id.imageViewRightGroup);
        replyButtonImage = itemView.findViewById(R.id.imageViewButtonReply);
        arrowImage = itemView.findViewById(R.id.imageViewArrowGroup);
        vsImage = itemView.findViewById(R.id.imageViewVSGroup);
        marginRightCaption1Image = itemView.findViewById(R.id.imageViewMarginRightCaption1);
        marginLeftCaption1Image = itemView.findViewById(R.id.imageViewMarginLeftCaption1);
        groupVsImage = itemView.findViewById(R.id.imageViewGroupVS);
        userNameRightImage = itemView.findViewById(R.id.imageViewUserNameRight);
        userNameLeftImage = itemView.findViewById(R.id.imageViewUserNameLeft);
        startBattleImage = itemView.findViewById(R.id.imageViewStartBattleGroup);


        caption1Text = itemView.findViewById(R.id.textViewCaption1GroupItem);
        timeStampText = itemView.findViewById(R.id.textViewTimeStampGroupItem);
        viewsText = itemView.findViewById(R.id.textViewViewsGroup);
        backwardText = itemView.findViewById(R.id.textViewBackward);
        forwardText = itemView.findViewById(R.id.textViewForward);
        userNameText = itemView.findViewById(R.id.textViewUserName);
        hintStartBattleText = itemView.findViewById(R.id.textViewHintStartBattleGroup);
        captionStartBattleText = itemView.findViewById(R.id.textViewCaptionStartBattleGroup);
        marginLeftView = itemView.findViewById(R.id.viewMarginGroupLeft);
        marginRightView = itemView.findViewById(R.id.viewMarginGroupRight);

        videoProgressBar = itemView.findViewById(R.id.progressBarVideo);
        playerView = itemView.findViewById(R.id.playerGroup);
        coverGifImage = itemView.findViewById(R.id.gifImageViewCoverGroup);
        loadingProgressBar = itemView.findViewById(R.id.progressBarVideoLoadingGroup);
    }

    @Override
    protected void onBind(final RecyclerView.Adapter adapter, @Nullable Object item) {
        // The item must be a non-null BAGroupMessage, or the cast or call throws; a null battle
        // returns early and keeps the media source and listeners from the previous bind.
        battle = ((BAGroupMessage)item).getBattle();
        if (battle == null) {
            return;
        }

        // Rebinding the same battle keeps viewCounted, so the pass already counted is not counted
        // twice; getId() must not be null.
        if (!battle.getId().equals(battleId)) {
            viewCounted = false;
        }
        battleId = battle.getId();
        viewsCount = battle.getViewsCount();
        videoProgressBar.setVisibility(View.INVISIBLE);

        // Tints the indeterminate spinner white so it shows over the video cover.
        loadingProgressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // Produces DataSource instances through which media data is loaded.
         mediaSource = new LoopingMediaSource(im.ene.toro.exoplayer2.ExoPlayerHelper.buildMediaSource(itemView.getContext(), Uri.parse(battle.getVideo().getVideoUrl()), new DefaultDataSourceFactory(context, Util.getUserAgent(itemView.getContext(), "VersusPlayer")), itemView.getHandler(), null));

        // setContentClickListener replaces this listener if it is called after onBind.
        squareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdapterGroup)adapter).dispatchMessageClick((BAGroupMessage)item);
            }
        });

        forwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, ">>>>>>>>>>>>>>>>>>Forward");
                // Forward seeks only once per pass: getDuration1() is scaled by 1000 for seekTo,
                // so 4.5 becomes 4500 ms. A second tap while already past that point only restarts
                // the countdown.
                if (playingFromStart) { // set 0 or 1st duration
                    playingFromStart = false;
                    updateSkipIcons(playingFromStart);
                    seekTo((long)(battle.getVideo().getDuration1()*1000));
                }
                // With 3, the task posted now reposts twice at 1 s intervals (3 to 2, then 2 to 1)
                // and hides the controls on its third run, about 2 s after the tap.
                hideCountdown = 3;
                if (hideTask != null && handler != null) {
                    handler.removeCallbacks(hideTask);
                }
                hideTask = new HideControlsTask();
                if (handler != null) {
                    handler.post(hideTask); // set hide layout
                }
            }
        });

        backwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "<<<<<<<<<<<<<<<<<<<<<<<backward");
                // Backward acts only after a forward skip or once the playhead passes the first
                // duration, and returns to 0.
                if (!playingFromStart) {
                    playingFromStart = true;
                    updateSkipIcons(playingFromStart);
                    seekTo(0);
                    viewCounted = true; // a seek back is not a new pass
                }
                hideCountdown = 3;
                if (hideTask != null && handler != null) {
                    handler.removeCallbacks(hideTask);
                }
                hideTask = new HideControlsTask();
                if (handler != null) {
                    handler.post(hideTask);
                }
            }
        });

        playImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AdapterGroup)adapter).dispatchMessageClick((BAGroupMessage)item);
            }
        });

        // caption
        captionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AdapterGroup)adapter).dispatchMessageClick((BAGroupMessage)item);
            }
        });
        // The listener is kept only for an AdapterGroup, which must also implement
        // ItemActionListener for this cast to succeed.
        if (adapter instanceof AdapterGroup) {
            listener = (ItemActionListener)adapter;
        }
    }

    /**
     * Must be called after onBind to take effect on squareLayout, since onBind sets its own
     * listener there.
     */
    public void setContentClickListener(View.OnClickListener contentClickListener) {
        squareLayout.setOnClickListener(contentClickListener);
        startBattleLayout.setOnClickListener(contentClickListener);
    }


    /**
     * Pre-increments the count before formatting, so 41 views become 42 on screen and 42 is what
     * the listener receives with the battle id.
     */
    private void incrementViews(boolean isShowProgressBar) {
        viewsText.setText(BattleFormatUtils.formatViewsLabel(++viewsCount));
        if (listener!=null) {
            listener.onItemAction(battleId, viewsCount, isShowProgressBar);
        }
    }

    @Nullable
    @Override
    public String getMediaId() {
        // The id is the row's adapter position as text, so position 3 gives "3" and a holder
        // without a position gives "-1".
        return  getAdapterPosition()+"";
    }

    @Override
    public void onPlaybackStarted() {
        super.onPlaybackStarted();

        // hide play button, loading indicator and cover once playback runs
        playImage.setVisibility(View.INVISIBLE);
        loadingProgressBar.setVisibility(View.INVISIBLE);
        coverGifImage.setVisibility(View.INVISIBLE);
        videoProgressBar.setVisibility(View.VISIBLE);
        // Read once here; later length changes are not picked up until playback starts again.
        totalDuration = getDuration();
        // Keeps the handler from onAttachedToWindow() if there is one, so callbacks removed in
        // onDetachedFromWindow() and those posted here share one queue.
        if (handler == null) {
            handler = new Handler();
        }
        if (progressTask == null) {
            progressTask = new ProgressTask();
        }
        // Posting starts the 100 ms polling loop on the handler's thread.
        handler.post(progressTask);
    }

    @Override
    public void onVideoPreparing() {
        super.onVideoPreparing();

        // show progress bar & video progress when it is downloading
        coverGifImage.setVisibility(View.VISIBLE);
        // Shows the cover and spinner while the source loads; ProgressTask hides them again once
        // isPlaying() turns true.
        loadingProgressBar.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.INVISIBLE);
        videoProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        // The progress bar is left showing its last value; only the cover and play button return.
        coverGifImage.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPlaybackPaused() {
        super.onPlaybackPaused();
        playImage.setVisibility(View.VISIBLE);
        loadingProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected MediaSource getMediaSource() {
        // Returns the source built by the latest onBind, or null if no battle has been bound yet.
        return mediaSource;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadingProgressBar.setVisibility(View.INVISIBLE);

        // Resets to the idle look each time the row reappears, then hides the play button if the
        // player is already running.
        playImage.setVisibility(View.VISIBLE);
        coverGifImage.setVisibility(View.VISIBLE);
        // view after fast scrolling, scrolling from noplaying -> playing
        if (playerView != null && playerView.isPlaying()) {
            playImage.setVisibility(View.INVISIBLE);
        }
        playingFromStart = true; // by default, video will scroll from start in every item
        // Skip controls appear only for battle-out battles, using the battle from the last bind;
        // they stay hidden until then.
        forwardBackwardLayout.setVisibility(battle != null && battle.isTypeBattleOut() ? View.VISIBLE : View.GONE);
        // Each onAttachedToWindow() call gets a fresh handler and progress task;
        // onPlaybackStarted() posts that task. Forward and backward taps post nothing while handler
        // is null.
        handler = new Handler();
        progressTask = new ProgressTask();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        loadingProgressBar.setVisibility(View.INVISIBLE);
        // INVISIBLE keeps the controls' space until the next attach sets them VISIBLE or GONE.
        forwardBackwardLayout.setVisibility(View.INVISIBLE);

        // Clears the bar so a recycled row does not show the previous clip's progress.
        videoProgressBar.setProgress(0);
        if (handler == null) {
            Log.d(TAG, "!!!!!!!!!!!!!!!handler is null onDetachedFromParent");
        }
        else if (progressTask == null) {
            Log.d(TAG, "!!!!!!!!!!!!!!!progressTask is null onDetachedFromParent");
        }
        else {
            // Callbacks are removed only when both handler and progressTask exist. All three fields
            // are cleared either way, so a later tap posts nothing until onAttachedToWindow() sets
            // up a new handler.
            handler.removeCallbacks(progressTask);
            if (hideTask != null) {
                handler.removeCallbacks(hideTask);
            }
        }
        handler = null;
        progressTask = null;
        hideTask = null;
    }

    @Override
    public void onSettled(PlayerManager event) {
    }

    /**
     * The flag is playingFromStart: true enables the forward icon and greys the backward one,
     * false does the reverse; icons sit at the end of the forward text and the start of the
     * backward text.
     */
    private void updateSkipIcons(boolean isForward) {
        if (isForward) {
            forwardText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.ico_fast_forward_enable), null);
            backwardText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ico_fast_backward_disable), null, null, null);
        }
        else {
            forwardText.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.mipmap.ico_fast_forward_disable), null);
            backwardText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ico_fast_backward_enable), null, null, null);
        }
    }

    // progress
    class ProgressTask implements Runnable {

        @Override
        public void run() {
            // Position in milliseconds, or -1 when unknown, as checked below.
            float progressTime = getCurrentPosition();
            if (battle != null && battle.isTypeBattleOut()) {
                // For battle-out clips the flag follows the playhead on every tick, so with a
                // first duration of 4.5 a position of 3000 ms gives true and 5000 ms gives false,
                // even without any tap.
                playingFromStart = progressTime < battle.getVideo().getDuration1() * 1000;
                updateSkipIcons(playingFromStart);
            }
            if (-1 != progressTime && -1 != totalDuration) {
                // Progress in thousandths of the clip: 4500 ms played of 9000 ms total gives 500. A
                // -1 from getCurrentPosition() or getDuration() skips this block, so the bar keeps
                // its last value.
                int progress = (int)(1000*progressTime/totalDuration);
                videoProgressBar.setProgress(progress);
                // The loop wraps back to the start, so the count is re-armed once the pass is
                // past the first 50 thousandths. The next pass below 50 then counts a new view.
                if (progress >= 50) {
                    viewCounted = false;
                }
                // The first tick of a fresh bind counts at once because viewCounted starts false;
                // for example, progress 30 after a wrap counts one view.
                if (progress < 50 && !viewCounted) {
                    incrementViews(false);
                    viewCounted = true;
                }
            }
            // The loop reposts itself every 100 ms only while isPlaying() is true. Otherwise it
            // stops until onPlaybackStarted() posts it again.
            if (isPlaying()) {
                handler.postDelayed(this, 100);
                // Clears the cover and spinner left by onVideoPreparing once frames are playing,
                // for example after rebuffering.
                if (coverGifImage.getVisibility() == View.VISIBLE) {
                    coverGifImage.setVisibility(View.INVISIBLE);
                }
                if (loadingProgressBar.getVisibility() == View.VISIBLE) {
                    loadingProgressBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    // hides the forward/backward controls after a countdown
    class HideControlsTask implements Runnable {
        @Override
        public void run() {
            // The countdown runs only while the controls are visible; if they were hidden some
            // other way, the chain ends without reposting.
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                if (hideCountdown > 1) {
                    handler.postDelayed(this, 1000);
                    hideCountdown--;
                }
                else {
                    forwardBackwardLayout.setVisibility(View.INVISIBLE);
                }
            }
        }
    }
}
