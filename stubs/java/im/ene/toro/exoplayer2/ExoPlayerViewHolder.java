// Stand-in for Toro 2.2.0's ExoPlayerViewHolder (im.ene.toro2:toro-ext-exoplayer2, not served): a list cell that plays its media source in its ExoPlayerView and reports preparing, started, paused and completed.
package im.ene.toro.exoplayer2;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

import im.ene.toro.PlayerManager;
import im.ene.toro.ToroAdapter;
import im.ene.toro.ToroPlayer;

public abstract class ExoPlayerViewHolder extends ToroAdapter.ViewHolder implements ToroPlayer {

    private final ExoPlayerView videoView;
    private RecyclerView.Adapter adapter;
    /** Whether onPlaybackStarted was the last playback report. */
    private boolean started;

    private final ExoPlayer.EventListener playerListener = new ExoPlayer.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            if (playbackState == ExoPlayer.STATE_READY && playWhenReady && !started) {
                started = true;
                onPlaybackStarted();
            } else if (playbackState == ExoPlayer.STATE_READY && !playWhenReady && started) {
                started = false;
                onPlaybackPaused();
            } else if (playbackState == ExoPlayer.STATE_ENDED && started) {
                started = false;
                onPlaybackCompleted();
            }
        }

        @Override
        public void onLoadingChanged(boolean isLoading) {
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest) {
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
        }

        @Override
        public void onPositionDiscontinuity() {
        }
    };

    public ExoPlayerViewHolder(View itemView) {
        super(itemView);
        videoView = findVideoView(itemView);
    }

    protected abstract ExoPlayerView findVideoView(View itemView);

    protected abstract MediaSource getMediaSource();

    protected abstract void onBind(RecyclerView.Adapter adapter, Object item);

    @Override
    public final void bind(RecyclerView.Adapter adapter, Object item) {
        this.adapter = adapter;
        onBind(adapter, item);
    }

    /** Builds and prepares the player on first use, reporting onVideoPreparing. */
    @Override
    public void preparePlayer(boolean playWhenReady) {
        SimpleExoPlayer player = videoView.getPlayer();
        if (player == null) {
            player = ExoPlayerFactory.newSimpleInstance(itemView.getContext(),
                    new DefaultTrackSelector(new AdaptiveVideoTrackSelection.Factory(new DefaultBandwidthMeter())),
                    new DefaultLoadControl());
            player.addListener(playerListener);
            videoView.setPlayer(player);
            started = false;
            onVideoPreparing();
            player.prepare(getMediaSource());
        }
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public void releasePlayer() {
        SimpleExoPlayer player = videoView.getPlayer();
        if (player != null) {
            player.release();
            videoView.setPlayer(null);
        }
        started = false;
    }

    @Override
    public void pause() {
        if (videoView.getPlayer() != null) {
            videoView.getPlayer().setPlayWhenReady(false);
        }
    }

    @Override
    public void seekTo(long positionMs) {
        if (videoView.getPlayer() != null) {
            videoView.getPlayer().seekTo(positionMs);
        }
    }

    @Override
    public boolean isPlaying() {
        return videoView.isPlaying();
    }

    @Override
    public long getDuration() {
        SimpleExoPlayer player = videoView.getPlayer();
        return player != null && player.getDuration() != C.TIME_UNSET ? player.getDuration() : -1;
    }

    @Override
    public long getCurrentPosition() {
        SimpleExoPlayer player = videoView.getPlayer();
        return player != null ? player.getCurrentPosition() : -1;
    }

    @Override
    public float visibleAreaOffset() {
        Rect visible = new Rect();
        float area = (float) videoView.getWidth() * videoView.getHeight();
        if (area <= 0 || !videoView.getGlobalVisibleRect(visible)) {
            return 0;
        }
        return visible.width() * (float) visible.height() / area;
    }

    /** Three quarters of the video on screen. */
    @Override
    public boolean wantsToPlay() {
        return visibleAreaOffset() >= 0.75f;
    }

    @Override
    public void onVideoPreparing() {
    }

    @Override
    public void onPlaybackStarted() {
    }

    @Override
    public void onPlaybackPaused() {
    }

    @Override
    public void onPlaybackCompleted() {
    }

    @Override
    public void onSettled(PlayerManager manager) {
    }

    /** A cell leaving the window stops playing and frees its player. */
    @Override
    public void onDetachedFromWindow() {
        if (adapter instanceof PlayerManager && ((PlayerManager) adapter).getPlayer() == this) {
            ((PlayerManager) adapter).setPlayer(null);
        }
        releasePlayer();
    }
}
