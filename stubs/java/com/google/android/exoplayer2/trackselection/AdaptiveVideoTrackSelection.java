// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): there is no bandwidth to adapt to.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.BandwidthMeter;

public final class AdaptiveVideoTrackSelection {

    public static final class Factory implements TrackSelection.Factory {

        public Factory(BandwidthMeter bandwidthMeter) {
        }
    }
}
