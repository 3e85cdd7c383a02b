// Stand-in for the LanSong video SDK's onSegmentStartListener (com.lansosdk, vendor-only jar, on no registry).
package com.lansosdk.box;

public interface onSegmentStartListener {
    void onStart();
}
