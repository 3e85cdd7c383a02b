// Stand-in for the LanSong video SDK's onDrawPadSizeChangedListener (com.lansosdk, vendor-only jar, on no registry).
package com.lansosdk.box;

public interface onDrawPadSizeChangedListener {
    void onSizeChanged(int viewWidth, int viewHeight);
}
