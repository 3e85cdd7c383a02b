// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): the "unknown time" constant.
package com.google.android.exoplayer2;

public final class C {

    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
