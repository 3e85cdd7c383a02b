// Stand-in for the LanSong video SDK's SDKFileUtils (com.lansosdk, vendor-only jar): file checks and new file names in
// the SDK's box folder (lansongBox on external storage).
package com.lansosdk.videoeditor;

import android.os.Environment;

import java.io.File;

public class SDKFileUtils {

    private SDKFileUtils() {
    }

    public static boolean fileExist(String absolutePath) {
        return absolutePath != null && new File(absolutePath).exists();
    }

    public static String createMp4FileInBox() {
        File box = new File(Environment.getExternalStorageDirectory(), "lansongBox");
        box.mkdirs();
        return new File(box, System.currentTimeMillis() + "_" + System.nanoTime() % 1000000 + ".mp4").getAbsolutePath();
    }
}
