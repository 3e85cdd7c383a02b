// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): nothing is extracted.
package com.google.android.exoplayer2.extractor;

public final class DefaultExtractorsFactory implements ExtractorsFactory {
}
