// Stand-in for ExoPlayer r2.2.0's SimpleExoPlayer (not served): no decoding; the states and listener calls of a real player (buffering and ready after prepare, play, pause, seek, ended, stop, release) on a clock.
package com.google.android.exoplayer2;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

import java.util.concurrent.CopyOnWriteArraySet;

public class SimpleExoPlayer implements ExoPlayer {

    private final Context context;
    private final Handler handler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final CopyOnWriteArraySet<EventListener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            positionMs = durationMs;
            clockStartMs = -1;
            setState(STATE_ENDED);
        }
    };
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private boolean looping;
    private long durationMs = C.TIME_UNSET;
    private long positionMs;
    /** Uptime at which the position last started to advance, or -1 while it stands still. */
    private long clockStartMs = -1;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public int getPlaybackState() {
        return state;
    }

    /**
     * Goes to buffering, then, in later main-loop turns like a real player, reports the timeline,
     * the tracks and ready.
     */
    @Override
    public void prepare(MediaSource mediaSource) {
        handler.removeCallbacksAndMessages(null);
        looping = mediaSource instanceof LoopingMediaSource;
        MediaSource source = looping ? ((LoopingMediaSource) mediaSource).getChildSource() : mediaSource;
        // No media is opened for playback, so a missing or unplayable source never reaches
        // onPlayerError as it would with a real player.
        durationMs = source instanceof ExtractorMediaSource ? readDuration(((ExtractorMediaSource) source).getUri()) : C.TIME_UNSET;
        positionMs = 0;
        clockStartMs = -1;
        handler.post(new Runnable() {
            @Override
            public void run() {
                setState(STATE_BUFFERING);
                for (EventListener listener : listeners) {
                    listener.onLoadingChanged(true);
                    // The timeline passed carries none of the media's windows or periods, and the
                    // track arrays are empty, unlike a real player's, which describe the loaded
                    // media.
                    listener.onTimelineChanged(new Timeline() {
                    }, null);
                    listener.onTracksChanged(new TrackGroupArray(), new TrackSelectionArray());
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (EventListener listener : listeners) {
                            listener.onLoadingChanged(false);
                        }
                        setState(STATE_READY);
                    }
                });
            }
        });
    }

    /** The duration of a local file, asset or content URI; a network stream's stays unknown. */
    private long readDuration(Uri uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            String scheme = uri.getScheme();
            String path = uri.getPath();
            if (scheme == null && path != null && path.startsWith("/android_asset/")) {
                AssetFileDescriptor fd = context.getAssets().openFd(path.substring("/android_asset/".length()));
                retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
                fd.close();
            } else if (scheme == null || "file".equals(scheme)) {
                retriever.setDataSource(path);
            } else if ("content".equals(scheme) || "android.resource".equals(scheme)) {
                retriever.setDataSource(context, uri);
            } else {
                // An http or other network stream keeps an unknown duration here, while a real
                // player learns it from the loaded media.
                return C.TIME_UNSET;
            }
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration != null ? Long.parseLong(duration) : C.TIME_UNSET;
        } catch (Exception e) {
            return C.TIME_UNSET;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private void setState(int newState) {
        state = newState;
        updateClock();
        notifyState();
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    /** Starts or stops the position clock, and schedules the end of a finite, non-looping source. */
    private void updateClock() {
        positionMs = getCurrentPosition();
        handler.removeCallbacks(endTask);
        boolean advancing = playWhenReady && state == STATE_READY;
        clockStartMs = advancing ? SystemClock.uptimeMillis() : -1;
        if (advancing && !looping && durationMs != C.TIME_UNSET) {
            handler.postDelayed(endTask, Math.max(0, durationMs - positionMs));
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            updateClock();
            notifyState();
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void seekTo(long positionMs) {
        this.positionMs = durationMs != C.TIME_UNSET ? Math.min(Math.max(0, positionMs), durationMs) : Math.max(0, positionMs);
        clockStartMs = -1;
        if (state == STATE_ENDED) {
            setState(STATE_READY);
        } else {
            updateClock();
        }
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    @Override
    public void stop() {
        if (state != STATE_IDLE) {
            handler.removeCallbacksAndMessages(null);
            positionMs = getCurrentPosition();
            setState(STATE_IDLE);
        }
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        listeners.clear();
        positionMs = getCurrentPosition();
        clockStartMs = -1;
        state = STATE_IDLE;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs;
        if (clockStartMs >= 0) {
            position += SystemClock.uptimeMillis() - clockStartMs;
        }
        if (durationMs != C.TIME_UNSET && durationMs > 0) {
            position = looping ? position % durationMs : Math.min(position, durationMs);
        }
        return position;
    }
}
