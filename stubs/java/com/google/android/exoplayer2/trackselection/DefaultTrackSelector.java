// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): there are no tracks to select.
package com.google.android.exoplayer2.trackselection;

public final class DefaultTrackSelector extends TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
