// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): the error type the listeners receive.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {
}
