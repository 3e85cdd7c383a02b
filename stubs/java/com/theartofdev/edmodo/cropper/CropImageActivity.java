// Stand-in for Android-Image-Cropper 2.4's CropImageActivity (not served): crops the source image at its centre to the asked aspect ratio, scales it to fit the requested size and returns it as a JPEG in the cache folder.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent options = getIntent();
        Intent result = new Intent();
        try {
            Uri output = crop((Uri) options.getParcelableExtra(CropImage.EXTRA_SOURCE),
                    options.getIntExtra(CropImage.EXTRA_ASPECT_X, 0), options.getIntExtra(CropImage.EXTRA_ASPECT_Y, 0),
                    options.getIntExtra(CropImage.EXTRA_WIDTH, 0), options.getIntExtra(CropImage.EXTRA_HEIGHT, 0));
            result.putExtra(CropImage.EXTRA_RESULT_URI, output);
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            result.putExtra(CropImage.EXTRA_RESULT_ERROR, e);
            setResult(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, result);
        }
        // The activity finishes inside onCreate and shows no screen, so the user never sees or
        // moves a crop frame; the library's activity shows the image with a movable frame and
        // returns only once the user confirms the crop.
        finish();
    }

    private Uri crop(Uri source, int aspectX, int aspectY, int reqWidth, int reqHeight) throws IOException {
        Bitmap bitmap = decode(source, reqWidth, reqHeight);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (aspectX > 0 && aspectY > 0) {
            // The largest centred rectangle of the asked aspect, e.g. 1:1 of 800x600 is 600x600.
            if ((long) width * aspectY > (long) height * aspectX) {
                width = height * aspectX / aspectY;
            } else {
                height = width * aspectY / aspectX;
            }
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);
        if (reqWidth > 0 && reqHeight > 0 && (width > reqWidth || height > reqHeight)) {
            float scale = Math.min((float) reqWidth / width, (float) reqHeight / height);
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        }
        File file = File.createTempFile("cropped", ".jpg", getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        try {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }

    /** Decodes the source, halving it while it stays at least twice the requested size. */
    private Bitmap decode(Uri source, int reqWidth, int reqHeight) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = getContentResolver().openInputStream(source);
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (reqWidth > 0 && reqHeight > 0 && bounds.outWidth / (options.inSampleSize * 2) >= reqWidth
                && bounds.outHeight / (options.inSampleSize * 2) >= reqHeight) {
            options.inSampleSize *= 2;
        }
        in = getContentResolver().openInputStream(source);
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) {
                throw new IOException("Failed to decode image: " + source);
            }
            return bitmap;
        } finally {
            in.close();
        }
    }
}
