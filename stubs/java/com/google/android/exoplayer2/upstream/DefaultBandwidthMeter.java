// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): nothing is loaded, so nothing is measured.
package com.google.android.exoplayer2.upstream;

public final class DefaultBandwidthMeter implements BandwidthMeter {
}
