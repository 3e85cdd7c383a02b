// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): the track groups type the listeners receive.
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {
}
