package com.PrilaTro.BattleApp.utils;

import android.os.AsyncTask;

import java.io.File;
import java.util.Locale;

/**
 * Measures or empties a directory off the main thread and reports on the main thread.
 */
public class FileUtils2 {

    public interface ResultCallback {
        void onResult(String result);
    }

    /**
     * Reports the total size of the files under dir, e.g. "12 MB".
     */
    public void calculateSize(final File dir, final ResultCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return formatSize(sizeOf(dir));
            }

            @Override
            protected void onPostExecute(String result) {
                callback.onResult(result);
            }
        }.execute();
    }

    /**
     * Deletes everything under dir but keeps dir itself, then reports the size left.
     */
    public void deleteFiles(final File dir, final ResultCallback callback) {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                File[] children = dir.listFiles();
                if (children != null) {
                    for (File child : children) {
                        delete(child);
                    }
                }
                return formatSize(sizeOf(dir));
            }

            @Override
            protected void onPostExecute(String result) {
                callback.onResult(result);
            }
        }.execute();
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /**
     * One decimal below 10 of a unit, whole numbers otherwise: 512 B, 1.5 KB, 12 MB.
     */
    private static String formatSize(long bytes) {
        String[] units = {"B", "KB", "MB", "GB"};
        double size = bytes;
        int unit = 0;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return size < 10 && unit > 0
                ? String.format(Locale.US, "%.1f %s", size, units[unit])
                : String.format(Locale.US, "%d %s", Math.round(size), units[unit]);
    }
}
