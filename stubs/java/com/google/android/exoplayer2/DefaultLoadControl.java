// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): nothing is buffered, so there is nothing to control.
package com.google.android.exoplayer2;

public final class DefaultLoadControl implements LoadControl {
}
