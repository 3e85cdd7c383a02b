// Stand-in for GPUImage (the app's GPUImage-style copy with a two-argument save callback, not served in that form): saves the image, without the filter's colours, into the app's cache folder.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;

public class GPUImage {

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri, String filePath);
    }

    private final Context context;
    private Bitmap image;

    public GPUImage(Context context) {
        this.context = context;
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    public void setFilter(GPUImageFilter filter) {
    }

    /**
     * Writes the image to folderName/fileName under the external cache folder (the internal one
     * without external storage) and reports it in a later main-loop turn; a failed write reports
     * a null uri.
     */
    public void saveToPictures(String folderName, String fileName, final OnPictureSavedListener listener) {
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        final File file = new File(new File(base, folderName), fileName);
        Uri uri = null;
        try {
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            try {
                image.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            uri = Uri.fromFile(file);
        } catch (Exception e) {
            android.util.Log.e("GPUImage", "cannot save " + file, e);
        }
        final Uri savedUri = uri;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPictureSaved(savedUri, file.getAbsolutePath());
            }
        });
    }
}
