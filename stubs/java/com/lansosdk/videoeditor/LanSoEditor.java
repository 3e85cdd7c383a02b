// Stand-in for the LanSong video SDK's LanSoEditor (com.lansosdk, vendor-only jar + .so): there is no native library to load.
package com.lansosdk.videoeditor;

import android.content.Context;

public class LanSoEditor {

    private LanSoEditor() {
    }

    public static void initSo(Context context, String keyFileName) {
    }
}
