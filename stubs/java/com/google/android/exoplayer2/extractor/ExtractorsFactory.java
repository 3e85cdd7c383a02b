// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): the extractors factory type.
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {
}
