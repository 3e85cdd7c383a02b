// Stand-in for the LanSong video SDK's onSegmentRecordViewProgressListener (com.lansosdk, vendor-only jar, on no registry).
package com.lansosdk.box;

public interface onSegmentRecordViewProgressListener {
    void onProgress(SegmentRecordRunnable recorder, long recordTimeUs);
}
