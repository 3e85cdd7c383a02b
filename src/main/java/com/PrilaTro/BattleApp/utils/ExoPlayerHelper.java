/*
 * Builds a SimpleExoPlayer that plays one clip over and over inside a given SimpleExoPlayerView,
 * with the view's controls and keep-screen-on turned off. The clip string is parsed into a URI,
 * read through a default data source and extractors, and wrapped in a looping source before the
 * player is prepared. Starting playback and releasing the player are left to the caller.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.LoopingMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveVideoTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Holds only one static factory method and no state.
 */
public class ExoPlayerHelper {

    /**
     * fixedWidth only chooses the view's resize mode. Every other setting is the same on each
     * call, and each call creates a new player that the caller owns.
     */
    public static SimpleExoPlayer createLoopingPlayer(Context context, SimpleExoPlayerView playerView, String clip, boolean fixedWidth){
        new DefaultBandwidthMeter();
        // The bandwidth meter feeds the adaptive selection factory, which lets the track selector
        // pick among video tracks by measured bandwidth.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveVideoTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        // Uses DefaultLoadControl, so buffering follows the library's default thresholds.
        SimpleExoPlayer exoPlayer = ExoPlayerFactory.newSimpleInstance(context, trackSelector, new DefaultLoadControl());

        //bind the player to the view
        playerView.setPlayer(exoPlayer);
        // The player does not hold the screen awake while this view shows video.
        playerView.setKeepScreenOn(false);

        // Turn off player control
        playerView.setUseController(false);

        // Passes 1 when fixedWidth is true and 2 otherwise as the view's resize mode.
        playerView.setResizeMode(fixedWidth ? 1 : 2);

        // Produces DataSource instances through which media data is loaded.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context,
                Util.getUserAgent(context, "ExoPlayer"));
        // Produces Extractor instances for parsing the media data.
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // This is the MediaSource representing the media to be played.
        ExtractorMediaSource videoSource = new ExtractorMediaSource(Uri.parse(clip), dataSourceFactory, extractorsFactory, null, null);
        // A LoopingMediaSource built from just the child source repeats it indefinitely, so the
        // player never reaches its ended state on its own.
        LoopingMediaSource loopingSource = new LoopingMediaSource(videoSource);
        // Prepare the player with the source.
        exoPlayer.prepare(loopingSource);

        // The player is prepared but playWhenReady keeps its default of false. The caller must
        // start playback and must call release() when done, because nothing here frees the
        // decoders.
        return exoPlayer;
    }

}
