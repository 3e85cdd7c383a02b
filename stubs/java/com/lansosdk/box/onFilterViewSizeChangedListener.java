// Stand-in for the LanSong video SDK's onFilterViewSizeChangedListener (com.lansosdk, vendor-only jar, on no registry).
package com.lansosdk.box;

public interface onFilterViewSizeChangedListener {
    void onSizeChanged(int viewWidth, int viewHeight);
}
