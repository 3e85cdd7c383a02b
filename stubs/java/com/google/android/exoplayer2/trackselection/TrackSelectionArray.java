// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): the track selections type the listeners receive.
package com.google.android.exoplayer2.trackselection;

public final class TrackSelectionArray {
}
