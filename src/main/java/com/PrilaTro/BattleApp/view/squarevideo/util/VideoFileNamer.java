package com.PrilaTro.BattleApp.view.squarevideo.util;

import android.os.Environment;

import java.io.File;

/**
 * The one file a recording is written to. Every call gives the same path, so the screens that
 * record, merge, preview and clean up all meet on it; for ".mp4" in Movies it is the file the
 * camera recorder writes (SegmentRecordView.getRecordUri, FilePaths.getRecordedVideoPath).
 */
public class VideoFileNamer {
    private static final String DIR_NAME = "BattleAppRecord";
    private static final String FILE_NAME = "BattleVideo";

    /**
     * @param type a public directory type such as Environment.DIRECTORY_MOVIES
     * @param ext  the extension with its dot, such as ".mp4"
     */
    public static File getOutputFile(String type, String ext) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(type), DIR_NAME);
        dir.mkdirs();
        return new File(dir, FILE_NAME + ext);
    }
}
