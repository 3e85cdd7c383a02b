// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): the media source type.
package com.google.android.exoplayer2.source;

public interface MediaSource {
}
