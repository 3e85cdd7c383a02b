// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): the track selector type the factory takes.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
