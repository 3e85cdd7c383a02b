/*
 * An AsyncTask that burns a name or hashtag overlay into a video with
 * VideoEditor.executeAddWaterMark. onPreExecute shows the progress popup and, for Instagram,
 * copies the caption tags. doInBackground builds the overlay images and runs one watermark pass,
 * or two passes chained through tempVideoPath when a second name is set. onPostExecute renames the
 * result to the final path, shares or confirms the save, and adds the file to the media store.
 * Each editor pass reports 0 to 100 through one listener, and a flag maps two passes onto a single
 * 0 to 100 bar.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.ProgressPopup;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoeditor.onVideoEditorProgressListener;

import java.io.File;
import java.io.IOException;

public class WatermarkTask extends AsyncTask<String, String, String> {
    private final String tag = WatermarkTask.class.getSimpleName();

    private Context context;
    private String videoPath;
    private String mentionTag;
    private String secondaryMention;
    private String username;
    private String fullName;
    private float primaryDuration;
    private float secondaryDuration;
    private String fileKey;


    private boolean shareToInstagram;
    private boolean useHashtag;
    private String hashtag;
    private boolean keepOriginal = false;
    private ProgressPopup progressDialog;
    /**
     * Set when any pass first reports 100, so later percentages count toward the upper half of a
     * two-pass bar.
     */
    private boolean progressFinished;

    private VideoEditor videoEditor;

    private String outputPath;
    private String tempVideoPath;
    private String tempFilePath;

    public WatermarkTask(Context context, String videoPath, String fileKey, String username,
                         String fullName, float primaryDuration, float secondaryDuration,
                         boolean shareToInstagram, boolean useHashtag, String hashtag, boolean keepOriginal) {
        this.context = context;
        this.videoPath = videoPath;
        mentionTag = "@" + username.toUpperCase();
        secondaryMention = fullName == null ? null : "@" + fullName.toUpperCase();
        this.username = username;
        this.fullName = fullName;
        this.primaryDuration = primaryDuration;
        this.secondaryDuration = secondaryDuration;
        this.fileKey = fileKey;
        this.shareToInstagram = shareToInstagram;
        this.useHashtag = useHashtag;
        this.hashtag = hashtag;
        this.keepOriginal = keepOriginal;

        videoEditor = new VideoEditor();
        videoEditor.setOnProgessListener(new onVideoEditorProgressListener() {
            @Override
            public void onProgress(VideoEditor v, int percent) {
                // with a second watermark pass, each pass counts for half of the progress
                int totalPercent = fullName == null || useHashtag ? percent : (progressFinished ? percent + 100 : percent) / 2;

                // progressDialog is created in onPreExecute, which runs before doInBackground,
                // where the editor reports progress.
                progressDialog.setProgress(totalPercent);
                if (100 == percent) {
                    progressFinished = true;
                }
            }
        });

        // The single pass, or the second of two passes, writes tempFilePath; the first of two
        // writes tempVideoPath, and onPostExecute moves tempFilePath to outputPath.
        outputPath = FilePaths.getVideoWatermarkPath(context, fileKey);
        tempVideoPath = FilePaths.getVideoWatermarkMiddlePath(context);
        tempFilePath = FilePaths.getVideoWatermarkTempPath(context);

        Log.d(tag, "videoWatermark duration1:" + primaryDuration + " duration2:" + secondaryDuration);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.d(tag, "begin add water mark");

        progressDialog = new ProgressPopup(context);
        progressDialog.show(shareToInstagram).show();

        // For Instagram, the caption tags go to the clipboard, e.g. hashtag "dance" copies
        // "#VideoDuel #dance". The hashtag message is then shown three times.
        if (shareToInstagram) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

            String str, toastMsg;
            if (useHashtag) {
                str = String.format("#VideoDuel #%s", hashtag);
                toastMsg = String.format("%s#VideoDuel #%s\n%s", "For best discovery, please paste\n", hashtag, "into your Instagram caption.");
            } else {
                toastMsg = "\"#VideoDuel\" is copied to your clipboard!";
                str = "#VideoDuel";
            }
            ClipData clip = ClipData.newPlainText("simple text", str);
            clipboard.setPrimaryClip(clip);
            if (useHashtag) {
                for (int i = 0; i < 3; i++) {
                    ToastUtils.showLongToast(context, toastMsg);
                }
            } else {
                ToastUtils.showLongToast(context, toastMsg);
            }
        }
    }

    @Override
    protected String doInBackground(String... args) {
        String imagePath1;
        String imagePath2;
        MediaInfo mediaInfo = null;

        try {
            // Hashtag mode makes one image and no second image, so the single-pass branch below is
            // taken even when fullName is set.
            if (useHashtag) {
                imagePath1 = ImageUtils.createHashtagImage(context, mentionTag, hashtag, keepOriginal);
                imagePath2 = null;
            }
            else {
                if (secondaryMention == null) {
                    imagePath1 = ImageUtils.createTextOverlayImage(context, mentionTag, null, null, keepOriginal);
                    imagePath2 = null;
                } else {
                    imagePath1 = ImageUtils.createTextOverlayImage(context, mentionTag, secondaryMention, true, keepOriginal);
                    imagePath2 = ImageUtils.createTextOverlayImage(context, mentionTag, secondaryMention, false, keepOriginal);
                }
            }

            mediaInfo = new MediaInfo(videoPath);
            if (mediaInfo.prepare()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // inJustDecodeBounds reads only the image size into outWidth and outHeight without
                // allocating a bitmap.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imagePath1, options);

                int mWaterMarkWidth = options.outWidth;
                int mWaterMarkHeight = options.outHeight;

                Log.d(tag, "---------------------------Add watermark----------------");

                int offsetX = 10;
                int offsetY = 5;
                // Places the mark 10 px from the right and 5 px from the bottom, e.g. a 720x1280
                // video and a 200x60 image give 510 and 1215.
                int primaryX = mediaInfo.vCodecWidth - mWaterMarkWidth - offsetX;
                int primaryY = mediaInfo.vCodecHeight - mWaterMarkHeight - offsetY;

                // One pass writes straight to tempFilePath at 1.2 times the source bitrate, e.g.
                // 5000000 becomes 6000000.
                if (secondaryMention == null || imagePath2 == null) {
                    videoEditor.executeAddWaterMark(videoPath, imagePath1, primaryX, primaryY, tempFilePath, (int) (mediaInfo.vBitRate * 1.2f));
                } else {
                    // The first pass covers the span from 0 to primaryDuration with the first
                    // image into tempVideoPath. The second reads that file and covers
                    // primaryDuration to the video's full duration with the second image, writing
                    // tempFilePath.
                    videoEditor.executeAddWaterMark(videoPath, imagePath1, 0, primaryDuration, primaryX, primaryY, tempVideoPath, (int) (mediaInfo.vBitRate * 1.2f));
                    videoEditor.executeAddWaterMark(tempVideoPath, imagePath2, primaryDuration, mediaInfo.vDuration, primaryX, primaryY, tempFilePath, (int) (mediaInfo.vBitRate * 1.2f));
                }

                Log.d(tag, "---------------------------Add watermark finished----------------");
            } else {
                Log.d(tag, "error adding watermark");
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // The popup is dismissed before the rename result is checked, so it closes on both success
        // and failure.
        if (progressDialog != null && context != null) {
            progressDialog.dismiss();
        }

        File oldFile = new File(tempFilePath);
        File newFile = new File(outputPath);
        // A failed or skipped encode leaves no temp file, so the rename returns false and the
        // error toast is shown.
        boolean success = oldFile.renameTo(newFile);

        // The share or saved message and the media store entry depend on the rename succeeding.
        if (success) {
            if (shareToInstagram) {
               ShareUtils.shareToInstagram(context, outputPath, username, fullName);
            }
            else {
                ProgressHudUtils.showCheckmarkHud(context, ActivityCompat.getColor(context, R.color.colorGreen), "Saved to Camera Roll!", null);
            }
        } else {
            ToastUtils.showLongToast(context, "Could not save the video.");
            return;
        }
        // Seconds are truncated to whole numbers, e.g. 10.7 + 5.6 = 16.3 gives 16; with no second
        // name, only primaryDuration counts.
        long totalDuration = secondaryMention == null ? (long) primaryDuration : (long) (primaryDuration + secondaryDuration);
        FilePaths.insertVideoIntoMediaStore(context, newFile.getAbsolutePath(), System.currentTimeMillis(), totalDuration);
    }
}
