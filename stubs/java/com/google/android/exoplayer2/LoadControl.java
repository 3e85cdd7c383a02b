// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): the load control type the factory takes.
package com.google.android.exoplayer2;

public interface LoadControl {
}
