// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): repeats its child source without end.
package com.google.android.exoplayer2.source;

public final class LoopingMediaSource implements MediaSource {

    private final MediaSource childSource;

    public LoopingMediaSource(MediaSource childSource) {
        this.childSource = childSource;
    }

    /** For the stand-in player, which loops over the child's duration. */
    public MediaSource getChildSource() {
        return childSource;
    }
}
