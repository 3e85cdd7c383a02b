/*
 * Binds one feed entry that holds a battle into a RecyclerView row, and plays the battle's video
 * through the Toro ExoPlayer view holder base class. onBind reads the Battle from a Feed, fills in
 * names, avatars, captions and the timestamp, builds a looping media source and installs the click
 * listeners. Tapping the video makes this holder the adapter's player and prepares it. The base
 * class then calls the playback callbacks, which swap the cover, play icon and spinner, while
 * onPlaybackStarted posts a ProgressRunnable that polls every 100 ms to drive the progress bar,
 * the seek icons and view counting. The Handler behind those posts is created in
 * onAttachedToWindow and dropped in onDetachedFromWindow, and the caption spans report taps back
 * through the TextCallback methods.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.entity.BAVideo;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventBattleOutGroupBattle;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEditCaptionRequest;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventGroupBattleMoreInfo;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventViewBattle;
import com.PrilaTro.BattleApp.interfaces.TextCallback;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.PrilaTro.BattleApp.utils.DateUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.view.SquareLinearLayout;
import com.PrilaTro.BattleApp.view.TagSpanBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.koushikdutta.ion.Ion;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.github.curioustechizen.ago.RelativeTimeTextView;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import im.ene.toro.BaseAdapter;
import im.ene.toro.PlayerManager;
import im.ene.toro.exoplayer2.ExoPlayerView;
import im.ene.toro.exoplayer2.ExoPlayerViewHolder;

import java.lang.ref.WeakReference;

import pl.droidsonroids.gif.GifImageView;

/**
 * Row holder for single-user start battles and two-user battle-outs. The right-hand user, the VS
 * image, the second caption and the seek controls are shown only for battle-outs. It implements
 * TextCallback so that taps on caption spans come back to this holder.
 */
public class ViewHolderGroupBattle extends ExoPlayerViewHolder implements TextCallback {

    private final String TAG = ViewHolderGroupBattle.class.getSimpleName();

    private Context context;
    /**
     * Built in onBind from the battle's video URL, or null when the battle has no video.
     * getMediaSource returns it to the base class when the player is prepared.
     */
    private MediaSource mediaSource;

    private ImageView leftAvatar, rightAvatar;
    private ImageView vsImage, playImage;
    private GifImageView coverGif;
    private TextView nameLeft, nameRight;
    private TextView backwardText, forwardText;
    private TextView user1Caption, user2Caption;
    private RelativeTimeTextView timeText;
    private Button outButton, infoButton, editCaptionButton;
    private SquareLinearLayout videoLayout;
    private ProgressBar loadingBar;
    private NumberProgressBar progressBar;
    private LinearLayout forwardBackwardLayout, backwardLayout, forwardLayout;
    private LinearLayout beatFeedLayout, captionsLayout;
    private LinearLayout caption1Layout, caption2Layout;

    /**
     * Looked up by findVideoView and cached there. The video click listener reads isPlaying from
     * it to choose between toggling the seek controls and starting playback.
     */
    public ExoPlayerView playerView;

    /**
     * Created on attach, or in onPlaybackStarted if it is missing, and set to null on detach.
     * Every post of ProgressRunnable and HideControlsRunnable goes through it.
     */
    private Handler handler;
    private ProgressRunnable progressUpdater;
    /**
     * Clip length from getDuration, captured in onPlaybackStarted. When this or the current
     * position is -1, ProgressRunnable skips the progress update.
     */
    private float videoDuration;
    private HideControlsRunnable hideControlsTask;
    /**
     * Counts down before HideControlsRunnable hides the seek controls. Each tap on the video or on
     * a seek control resets it to 3, and each run of the runnable lowers it by one.
     */
    private int seekCountdown = 0;

    /**
     * True while the playhead is before getDuration1 seconds of a battle-out, and false after it.
     * It decides which seek control does anything on a tap and which icons show as enabled.
     */
    private boolean isForwardPlayback = true;
    /**
     * Set once a view has been counted. ProgressRunnable clears it near the end of the clip or
     * when progress moves backwards, so that a later pass can count again.
     */
    private boolean viewRecorded = false;

    /**
     * Local copy of the battle's view count. It is raised before each view event so that the event
     * carries the new total.
     */
    private int viewsCount;
    private Battle battle;
    private String battleId;

    /**
     * Lets autoPlay run only on this holder's first bind that carries a battle, and not again when
     * the holder is rebound later.
     */
    private boolean firstBind = true;

    private Typeface typeface;

    /**
     * Looks up every child view once. The context is used for Glide, resources, profile intents
     * and link routing, and openProfile and setLabel cast it to Activity.
     */
    public ViewHolderGroupBattle(View itemView, Context context) {
        super(itemView);

        this.context = context;
        leftAvatar = (ImageView) itemView.findViewById(R.id.circleImageLeft);
        rightAvatar = (ImageView) itemView.findViewById(R.id.circleImageRight);

        vsImage = (ImageView) itemView.findViewById(R.id.imageViewVS);
        playImage = (ImageView) itemView.findViewById(R.id.imageViewPlay);
        coverGif = (GifImageView) itemView.findViewById(R.id.imageViewCover);

        nameLeft = (TextView) itemView.findViewById(R.id.textViewNameLeft);
        nameRight = (TextView) itemView.findViewById(R.id.textViewNameRight);
        backwardText = (TextView) itemView.findViewById(R.id.textViewBackward);
        forwardText = (TextView) itemView.findViewById(R.id.textViewForward);
        user1Caption = (TextView) itemView.findViewById(R.id.textViewUser1);
        user2Caption = (TextView) itemView.findViewById(R.id.textViewUser2);
        timeText = (RelativeTimeTextView) itemView.findViewById(R.id.relativeTimeTextView);

        outButton = (Button) itemView.findViewById(R.id.buttonBattleOut);
        infoButton = (Button) itemView.findViewById(R.id.buttonInfo);
        editCaptionButton = (Button) itemView.findViewById(R.id.buttonEditCaptionGroupBattle);

        videoLayout = (SquareLinearLayout) itemView.findViewById(R.id.layoutVideo);
        loadingBar = (ProgressBar) itemView.findViewById(R.id.progressBarVideoLoading);
        progressBar = (NumberProgressBar) itemView.findViewById(R.id.progressBarVideo);

        forwardBackwardLayout = (LinearLayout) itemView.findViewById(R.id.layoutForwardBackward);
        backwardLayout = (LinearLayout) itemView.findViewById(R.id.layoutBackward);
        forwardLayout = (LinearLayout) itemView.findViewById(R.id.layoutForward);
        beatFeedLayout = (LinearLayout) itemView.findViewById(R.id.layoutViewBeatFeed);
        captionsLayout = (LinearLayout) itemView.findViewById(R.id.layoutCaptions);
        caption1Layout = (LinearLayout) itemView.findViewById(R.id.layoutCaption1);
        caption2Layout = (LinearLayout) itemView.findViewById(R.id.layoutCaption2);


        // Loaded once per holder and passed to every caption TagSpanBuilder.
        typeface = FontUtils.getTypeface(context);

    }

    /**
     * Starts playback by simulating a tap on the video, unless isPlaying() already returns true.
     */
    public void autoPlay(){
        if (isPlaying()){
            return;
        }
        // The delay lets onBind() finish installing the videoLayout click listener before
        // callOnClick fires it. Offline, nothing happens.
        videoLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (MyApplication.isOnline) {
                    videoLayout.callOnClick();
                }
            }
        }, 400);
    }

    /**
     * Called by the base class. The lookup is stored in playerView, so later calls return the same
     * view without searching again.
     */
    @Override
    protected ExoPlayerView findVideoView(View itemView) {
        if (playerView == null)
        {
            playerView = (ExoPlayerView) itemView.findViewById(R.id.player);
        }
        return playerView;
    }

    @Override
    protected MediaSource getMediaSource() {
        return mediaSource;
    }


    @Nullable
    @Override
    public String getMediaId() {
        // The id is the adapter position as text, so it follows the row's position rather than the
        // battle. A holder with no position gives "-1".
        return ""+getAdapterPosition();
    }

    /**
     * Returns early for a null item, a non-Feed item or a Feed with no battle, and then leaves the
     * earlier views and listeners in place. Every other bind rewrites visibility, text and
     * listeners, because a recycled holder may have shown a different battle type.
     */
    @Override
    protected void onBind(final RecyclerView.Adapter adapter, @Nullable Object object) {
        if (object == null){
            return;
        }
        if (object instanceof Feed){

            battle = ((Feed)object).getBattle();
            if (battle == null){
                return;
            }
            battleId = battle.getId();
            viewsCount = battle.getViewsCount();
            // The seek controls start hidden on every bind and appear only through a tap on a
            // playing battle-out.
            forwardBackwardLayout.setVisibility(View.GONE);
            if (firstBind){
                autoPlay();
                firstBind = false;
            }

            // The looping source repeats the clip. It is only built here, and the player is
            // prepared later, when the video is tapped.
            mediaSource = battle.getVideo() == null ? null : new LoopingMediaSource(im.ene.toro.exoplayer2.ExoPlayerHelper.buildMediaSource(itemView.getContext(),
                    Uri.parse(battle.getVideo().getVideoUrl()),
                    new DefaultDataSourceFactory(context, Util.getUserAgent(itemView.getContext(),"BattleApp")),
                    itemView.getHandler(),null));

            final User user1 = battle.getUser1();
            final User user2 = battle.getUser2();

            final BAVideo video = battle.getVideo();
            if (null != video) {
                video.getMusic();
                ((com.koushikdutta.ion.builder.Builders.IV.F) Ion.with(coverGif).placeholder(R.drawable.shape_placeholder_rect_concrete))
                        .load(video.getThumbnailUrl());
                // The thumbnail acts as a cover until onPlaybackStarted or ProgressRunnable hides
                // it.
                coverGif.setVisibility(View.VISIBLE);
            }
            if (null != user1) {

                final String username1 = user1.getUsername();
                nameLeft.setText(username1);

                // The avatar is loaded as a bitmap and turned into a circular drawable in
                // setResource. The placeholder shows until the image arrives.
                Glide.with(context)
                        .load(user1.getProfilePictureUrl())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.ico_avatar_34)
                        .into(new BitmapImageViewTarget(leftAvatar) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                leftAvatar.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                nameLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(user1.getId());
                    }
                });
                leftAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openProfile(user1.getId());
                    }
                });

            }
            // The relative-time view counts from the battle's creation time, parsed as UTC.
            timeText.setReferenceTime(DateUtils.parseUtc(battle.getCreatedAt()).getTime());
            // The right user, VS image and second caption are hidden by default, and only the
            // battle-out branch below shows them again.
            nameRight.setVisibility(View.INVISIBLE);
            rightAvatar.setVisibility(View.INVISIBLE);
            vsImage.setVisibility(View.INVISIBLE);

            // LinkMovementMethod makes the clickable spans respond to taps. TagSpanBuilder
            // receives this holder as the callback for those spans.
            user1Caption.setMovementMethod(LinkMovementMethod.getInstance());
            String username1 = user1 != null ? user1.getUsername() : "";
            if (!TextUtils.isEmpty(battle.getCaption1()))
            {
                TagSpanBuilder tagBuilder = new TagSpanBuilder();
                // A start battle shows the caption alone. Otherwise the username is put in front,
                // so user "ann" with caption "hi" gives "ann hi", and the username is also passed
                // to createSpannable.
                if (battle.isTypeStartBattle()) {
                    user1Caption.setText(tagBuilder.createSpannable(battle.getCaption1(), this, "", null, typeface));
                }else{
                    user1Caption.setText(tagBuilder.createSpannable(username1+" "+battle.getCaption1(), this, username1, null, typeface));
                }
                caption1Layout.setVisibility(View.VISIBLE);
            }
            else{
                caption1Layout.setVisibility(View.GONE);
            }
            caption2Layout.setVisibility(View.GONE);

            // For a start battle, the creator (the current user) gets the edit-caption button
            // instead of the battle-out button. A missing user1 is treated as someone else.
            if (battle.isTypeStartBattle()){
                if (user1 != null && CurrentUserUtils.isCurrentUserId(context, user1.getId())) {
                    outButton.setVisibility(View.INVISIBLE);
                    editCaptionButton.setVisibility(View.VISIBLE);
                }
                else{
                    outButton.setVisibility(View.VISIBLE);
                    editCaptionButton.setVisibility(View.INVISIBLE);
                }
            }

            ((RelativeLayout.LayoutParams) nameLeft.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, 0);
            // The LEFT_OF rule was just cleared, so a recycled holder does not keep an anchor from
            // an earlier battle-out. This branch adds it again against the VS image.
            if (battle.isTypeBattleOut()){
                outButton.setVisibility(View.INVISIBLE);

                if (null != user2) {

                    final String username2 = user2.getUsername();
                    nameRight.setText(username2);

                    // Same circular avatar load as for the left user, this time into the right
                    // avatar.
                    Glide.with(context)
                            .load(user2.getProfilePictureUrl())
                            .asBitmap()
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.mipmap.ico_avatar_34)
                            .into(new BitmapImageViewTarget(rightAvatar){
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
                        public void onClick(View view) {
                            openProfile(user2.getId());
                        }
                    });
                    rightAvatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openProfile(user2.getId());
                        }
                    });

                    user2Caption.setMovementMethod(LinkMovementMethod.getInstance());
                    if (!TextUtils.isEmpty(battle.getCaption2()))
                    {
                        TagSpanBuilder tagBuilder = new TagSpanBuilder();
                        // The second caption always gets the username in front, in the same form
                        // as a non-start first caption.
                        user2Caption.setText(tagBuilder.createSpannable(username2+" "+battle.getCaption2(), this, username2, null, typeface));
                        caption2Layout.setVisibility(View.VISIBLE);
                    }
                    else{
                        caption2Layout.setVisibility(View.GONE);
                    }
                }

                nameRight.setVisibility(View.VISIBLE);
                rightAvatar.setVisibility(View.VISIBLE);
                vsImage.setVisibility(View.VISIBLE);

                RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) nameLeft.getLayoutParams();
                // Places nameLeft to the left of the VS image while both users are shown.
                leftParams.addRule(RelativeLayout.LEFT_OF, R.id.imageViewVS);
            }

            // The edit, battle-out and info buttons only post an event on the bus, and the holder
            // does nothing else with the tap.
            editCaptionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBusPoster.post(new BAEventEditCaptionRequest());
                }
            });

            outButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBusPoster.post(new BAEventBattleOutGroupBattle());
                }
            });

            videoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Only a battle-out with the play icon hidden and playerView.isPlaying() true
                    // toggles the seek controls. Any other tap starts playback.
                    if (playerView.isPlaying()
                            && View.GONE == playImage.getVisibility() && battle.isTypeBattleOut()) {
                        // show ff, rew after click on video
                        forwardBackwardLayout.setVisibility(forwardBackwardLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                        // Inside this branch the battle is always a battle-out, so both seek
                        // controls become visible whenever the bar is shown.
                        forwardLayout.setVisibility(battle.isTypeBattleOut() ? View.VISIBLE : View.GONE);
                        backwardLayout.setVisibility(battle.isTypeBattleOut() ? View.VISIBLE : View.GONE);

                        // When the controls have just been shown, any pending hide task is
                        // cancelled and a fresh countdown starts. When they have just been hidden,
                        // the pending task finds them gone and stops.
                        if (forwardBackwardLayout.getVisibility() == View.VISIBLE){
                            seekCountdown = 3;
                            if (hideControlsTask != null && handler != null) {
                                handler.removeCallbacks(hideControlsTask);
                            }
                            hideControlsTask = new HideControlsRunnable();
                            if (handler != null) {
                                handler.post(hideControlsTask);
                            }
                        }

                    }
                    else {
                        // A tap counts a view only if one has not already been counted for the
                        // current pass. recordView then posts the event with onClickPlay set to
                        // true.
                        if (!viewRecorded) {
                            recordView(true);
                        }
                        viewRecorded = true;

                        playImage.setVisibility(View.GONE);
                        loadingBar.setVisibility(View.VISIBLE);
                        ((BaseAdapter) adapter).setPlayer(ViewHolderGroupBattle.this);
                        // The holder is registered as the adapter's player first, and then
                        // preparePlayer builds playback from getMediaSource. The spinner stays up
                        // until onPlaybackStarted or ProgressRunnable hides it.
                        ViewHolderGroupBattle.this.preparePlayer(true);
                    }
                }
            });

            forwardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Forward acts only in the first part: it jumps to the start of the second
                    // part, getDuration1 seconds in, so 12.5 gives seekTo(12500). In the second
                    // part a tap only restarts the hide countdown.
                    if (isForwardPlayback){
                        isForwardPlayback = false;
                        updateSeekIcons(false);
                        float duration1 = battle.getVideo().getDuration1();
                        long position = (long) (duration1 * 1000);
                        seekTo(position);
                    }

                    seekCountdown = 3;
                    if (hideControlsTask != null && handler != null) {
                        handler.removeCallbacks(hideControlsTask);
                    }
                    hideControlsTask = new HideControlsRunnable();
                    if (handler != null) {
                        handler.post(hideControlsTask);
                    }
                }
            });

            backwardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Backward acts only in the second part: it returns to 0 and clears the bar at
                    // once instead of waiting for the next poll.
                    if (!isForwardPlayback){
                        isForwardPlayback = true;
                        updateSeekIcons(true);
                        seekTo(0L);
                        progressBar.setProgress(0);
                    }

                    seekCountdown = 3;
                    if (hideControlsTask != null && handler != null) {
                        handler.removeCallbacks(hideControlsTask);
                    }
                    hideControlsTask = new HideControlsRunnable();
                    if (handler != null) {
                        handler.post(hideControlsTask);
                    }
                }
            });

            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    EventBusPoster.post(new BAEventGroupBattleMoreInfo());
                }
            });
        }
    }

    /**
     * Opens the profile screen with the id under the extra BA_INTENT_USERID and plays a slide-in
     * transition. The cast needs the context to be an Activity.
     */
    private void openProfile(String userId) {
        Intent intent = new Intent(context, BAProfileActivity.class);
        intent.putExtra("BA_INTENT_USERID", userId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
    }

    @Override
    public void onPlaybackStarted() {
        super.onPlaybackStarted();
        playImage.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        coverGif.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);

        // The duration is captured once per onPlaybackStarted() call and used as the denominator in
        // ProgressRunnable.
        videoDuration = getDuration();

        // onDetachedFromWindow() nulls the handler, so a call here without onAttachedToWindow() in
        // between gets a fresh one.
        if (handler == null) {
            handler = new Handler();
        }
        if (progressUpdater == null) {
            progressUpdater = new ProgressRunnable();
        }

        // Posting runs the first poll right away, and ProgressRunnable schedules the following
        // ones itself.
        handler.post(progressUpdater);
    }

    /**
     * Puts the row into a loading state while the source buffers: cover and spinner visible, play
     * icon hidden, bar reset to 0.
     */
    @Override
    public void onVideoPreparing() {
        super.onVideoPreparing();

        coverGif.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.GONE);
        progressBar.setProgress(0);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the row to its idle look and restores the forward state, so the next start begins in
     * the first part with the matching icons.
     */
    @Override
    public void onPlaybackCompleted() {
        super.onPlaybackCompleted();
        handler.removeCallbacks(progressUpdater);
        playImage.setVisibility(View.VISIBLE);
        forwardBackwardLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        coverGif.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        isForwardPlayback = true;
        if (battle != null && battle.isTypeBattleOut()){
            updateSeekIcons(true);
        }
        playerView.hideController();
    }

    @Override
    public void onSettled(PlayerManager helper) {
        // Only logs, so settling after a scroll starts no playback here.
        Log.d(TAG, "got selected after scrolling");
    }

    @Override
    public void onPlaybackPaused() {
        // The progress loop stops at its next poll once isPlaying() returns false, so only the
        // views need resetting here.
        super.onPlaybackPaused();
        forwardBackwardLayout.setVisibility(View.GONE);
        playImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        coverGif.setVisibility(View.VISIBLE);
        playImage.setVisibility(View.VISIBLE);
        // The play icon stays hidden if playerView.isPlaying() returns true when this runs.
        if (playerView != null && playerView.isPlaying()) {
            playImage.setVisibility(View.GONE);
        }
        isForwardPlayback = true;

        // Creates a new handler and progress task each time. onDetachedFromWindow() drops them, and
        // onPlaybackStarted() posts progressUpdater.
        handler = new Handler();
        progressUpdater = new ProgressRunnable();
    }

    @Override
    public void onDetachedFromWindow() {
        // Pending posts are cancelled before the handler is dropped, so neither runnable runs
        // again for this detached row. The nulls make onAttachedToWindow or onPlaybackStarted
        // build new ones.
        super.onDetachedFromWindow();
        forwardBackwardLayout.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        progressBar.setProgress(0);

        if (handler != null && progressUpdater != null){
            handler.removeCallbacks(progressUpdater);
            if (hideControlsTask != null) {
                handler.removeCallbacks(hideControlsTask);
            }
        }

        handler = null;
        progressUpdater = null;
        hideControlsTask = null;
    }

    /**
     * viewsCount is raised before posting, so a count of 41 is sent as 42. onClickPlay tells
     * whether a tap or the progress loop counted the view, and both callers set viewRecorded to
     * true afterwards.
     */
    private void recordView(boolean onClickPlay){
        ++viewsCount;
        if (!viewRecorded) {
            EventBusPoster.post(new BAEventViewBattle(battleId, viewsCount, onClickPlay));
        }
    }

    /**
     * forward true means the first part is playing: the forward icon is enabled and the backward
     * icon disabled, and false swaps them. The forward icon sits to the right of its text and the
     * backward icon to the left.
     */
    private void updateSeekIcons(boolean forward){
        if (forward) {
            forwardText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.mipmap.ico_fast_forward_enable), null);
            backwardText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ico_fast_backward_disable),
                    null, null, null);
        }
        else{
            forwardText.setCompoundDrawablesWithIntrinsicBounds(null, null,
                    context.getResources().getDrawable(R.mipmap.ico_fast_forward_disable), null);
            backwardText.setCompoundDrawablesWithIntrinsicBounds(context.getResources().getDrawable(R.mipmap.ico_fast_backward_enable),
                    null, null, null);
        }
    }

    /**
     * Polls the player while it plays. For battle-outs, comparing the playhead with getDuration1
     * seconds sets isForwardPlayback and the icons. Progress is scaled to 0–1000, so 5000 ms into
     * a 20000 ms clip gives 250.
     */
    class ProgressRunnable implements Runnable {

        public void run() {
            float currentPosition = ViewHolderGroupBattle.this.getCurrentPosition();
            if (battle!=null && battle.isTypeBattleOut()){
                isForwardPlayback = currentPosition < battle.getVideo().getDuration1()*1000;
                updateSeekIcons(isForwardPlayback);
            }
            if (-1 != currentPosition && -1 != videoDuration) {
                int progress = (int) (1000 * currentPosition / videoDuration);
                // Reaching the last 0.4% of the clip, or progress falling below the last shown
                // value, clears the flag. When the looping source starts over, the early window
                // below then counts another view.
                if (progress >= 996 || progress < progressBar.getProgress()){
                    viewRecorded = false;
                }
                progressBar.setProgress(progress);
                // The early window is progress under 50 of 1000, that is the first 5% of the clip,
                // or under one second of a 20 second clip.
                if (progress < 50 && !viewRecorded){
                    recordView(false);
                    viewRecorded = true;
                }
            }
            // The loop reschedules itself only while isPlaying() returns true. Once it returns
            // false, polling stops until onPlaybackStarted() posts progressUpdater again.
            if (ViewHolderGroupBattle.this.isPlaying()) {
                handler.postDelayed(this, 100);
                if (coverGif.getVisibility() == View.VISIBLE){
                    coverGif.setVisibility(View.GONE);
                }
                if (loadingBar.getVisibility() == View.VISIBLE){
                    loadingBar.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Hides the seek controls after a short countdown. With seekCountdown at 3, the run posted at
     * once lowers it to 2, the run one second later lowers it to 1, and the run at two seconds
     * hides the layout. It stops without acting if the controls are already hidden.
     */
    class HideControlsRunnable implements Runnable {
        @Override
        public void run() {
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                if (seekCountdown > 1) {
                    handler.postDelayed(this, 1000);
                    seekCountdown--;
                } else {
                    forwardBackwardLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void setHint(CharSequence hint) {
        // Called by the caption spans built in onBind. The tapped text goes to HashTagHelper
        // unchanged, with this holder's context.
        HashTagHelper.openProfileNoop(context, hint);
    }

    @Override
    public void setMessage(CharSequence message) {
        // Same as setHint, but it calls openProfile rather than openProfileNoop.
        HashTagHelper.openProfile(context, message);
    }

    @Override
    public void setLabel(CharSequence label) {
        // Turns the label into a String and passes it with an empty second argument. The context
        // is wrapped in a WeakReference as an Activity, so it must be one.
        DeepLinkRouter.handleBattleAppUrl(new WeakReference<Activity>((Activity) context), label + "", "");
    }
}
