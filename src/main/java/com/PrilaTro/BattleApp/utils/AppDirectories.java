package com.PrilaTro.BattleApp.utils;

import android.content.Context;

import java.io.File;

/**
 * Everything the app writes for itself (downloads, temporary media, watermarks) lives in its
 * cache directory, on external storage when there is one.
 */
public class AppDirectories {

    public static File getBaseDir(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }

    /**
     * The directory whose size the settings screen shows and clears.
     */
    public static File getCacheDirectory(Context context) {
        return getBaseDir(context);
    }
}
