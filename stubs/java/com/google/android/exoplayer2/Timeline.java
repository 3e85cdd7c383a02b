// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): the timeline type the listeners receive.
package com.google.android.exoplayer2;

public abstract class Timeline {
}
