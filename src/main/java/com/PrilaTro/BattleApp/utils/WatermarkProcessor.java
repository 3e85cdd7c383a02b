/*
 * Burns a name or hashtag overlay into a video with an EncoderProfile encoder. The result is
 * written to a middle file, and progress is shown in a popup. When a second name is present, the
 * progress callback swaps in a second overlay bitmap once playback time passes primaryDuration. On
 * completion, an AsyncTask merges audio into the encoded video, producing a temp file. That file
 * is renamed to the final path, then either handed to the Instagram share or confirmed as saved,
 * and finally registered in the media store. The popup, the swap flag and the three paths are
 * shared between processWatermark, the encoder callbacks and the merge task.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.ProgressPopup;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.VideoEditor;
import com.video.codec.EncoderProfile;
import com.video.codec.CompletionListener;
import com.video.codec.ProgressListener;

import java.io.File;

public class WatermarkProcessor {
    private final String tag = WatermarkProcessor.class.getSimpleName();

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
    private boolean keepOriginal;
    private ProgressPopup progressDialog;

    private String outputPath;
    private String tempVideoPath;
    private String tempFilePath;

    // true until the second watermark has been swapped in
    private boolean pendingMix = true;

    /**
     * username must be non-null because it is upper-cased here. A null fullName means a single
     * mention and leaves secondaryMention null.
     */
    public WatermarkProcessor(Context context, String videoPath, String fileKey, String username,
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

        // Three paths from FilePaths. The encoder writes tempVideoPath, the audio merge writes
        // tempFilePath, and the rename moves that file to outputPath, which depends on fileKey.
        outputPath = FilePaths.getVideoWatermarkPath(context, fileKey);
        tempVideoPath = FilePaths.getVideoWatermarkMiddlePath(context);
        tempFilePath = FilePaths.getVideoWatermarkTempPath(context);

        Log.d(tag, "watermark2 videoWatermark duration1:" + primaryDuration + " duration2:" + secondaryDuration);
    }

    public void processWatermark() {

        Log.d(tag, "watermark task2");

        progressDialog = new ProgressPopup(context);
        progressDialog.show(shareToInstagram).show();

        // For Instagram, the caption tags go to the clipboard, e.g. hashtag "dance" copies
        // "#VideoDuel #dance". A toast tells the user what to paste.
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
            ToastUtils.showLongToast(context, toastMsg);
        }

        try {
            String imagePath1 = null;
            String imagePath2 = null;

            // Hashtag mode makes a single image even when fullName is set. Otherwise there is one
            // image for a single name, or two variants, flagged true and false, for two names.
            if (useHashtag) {
                imagePath1 = ImageUtils.createHashtagImage(context, mentionTag, hashtag, keepOriginal);
            }
            else {
                if (secondaryMention == null) {
                    imagePath1 = ImageUtils.createTextOverlayImageAlt(context, mentionTag, null, null, keepOriginal);
                } else {
                    imagePath1 = ImageUtils.createTextOverlayImageAlt(context, mentionTag, secondaryMention, true, keepOriginal);
                    imagePath2 = ImageUtils.createTextOverlayImageAlt(context, mentionTag, secondaryMention, false, keepOriginal);
                }
            }

            // Without a first overlay image nothing is encoded and the popup is dismissed.
            if(imagePath1 == null) {
                Log.d(tag, "image path is null");
                progressDialog.dismiss();
                return;
            }

            final MediaInfo mediaInfo = new MediaInfo(videoPath);
            if (mediaInfo.prepare()) {
                // Output size matches the source's coded size, and the bitrate is raised by half,
                // e.g. 4000000 becomes 6000000. The encoder writes to tempVideoPath.
                final EncoderProfile enc = new EncoderProfile(context, videoPath, mediaInfo.vCodecWidth, mediaInfo.vCodecHeight,
                        (int)mediaInfo.vFrameRate, (int)mediaInfo.vRotateAngle,
                        mediaInfo.vCodecWidth, mediaInfo.vCodecHeight,
                        (int) (mediaInfo.vBitRate * 1.5f), tempVideoPath);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                final Bitmap bmp = BitmapFactory.decodeFile(imagePath1, options);
                // bmp2 comes from a null path when there is no second image.
                final Bitmap bmp2 = BitmapFactory.decodeFile(imagePath2, options);

                if(bmp == null) {
                    progressDialog.dismiss();
                    return;
                }

                // The offsets come from the bitmap width only, e.g. a 720-wide video and a
                // 200-wide bitmap give 720 - 100 - 10 = 610 and 100 + 5 = 105.
                enc.setOverlay(bmp, mediaInfo.vCodecWidth - bmp.getWidth()/2 - 10, bmp.getWidth()/2+5);
                enc.setMirror(true);
                enc.setProgressListener(new ProgressListener() {
                    @Override
                    public void onProgress(EncoderProfile encoder, long timpUs) {
                        // timpUs is compared in microseconds against the summed durations in
                        // seconds. For example, with 10 s + 5 s, 7500000 µs gives 100 * 7500000 /
                        // 15000000 = 50.
                        progressDialog.setProgress((int) (100 * timpUs / ((primaryDuration + secondaryDuration) * 1000 * 1000)));
                        // Once encoding passes the first part's length, the overlay switches to
                        // the second bitmap, but only with a second name and only once.
                        if (timpUs > primaryDuration * 1000 * 1000 && pendingMix) {
                            if (secondaryMention != null) {
                                pendingMix = false;
                                enc.setPendingBitmap(bmp2);
                            }
                        }

                        Log.d(tag, timpUs+"");
                    }
                });

                enc.setCompletionListener(new CompletionListener() {
                    @Override
                    public void onCompleted(EncoderProfile encoder) {
                        // The audio merge starts only after the encoder reports completion,
                        // because it reads the finished tempVideoPath; the two empty arguments are
                        // not read.
                        new AudioMergeTask().execute(new String[]{"",""});
                    }
                });

                enc.start();
            }
            else {
                Log.d(tag, "error adding watermark");
                progressDialog.dismiss();
            }
        }
        catch(Exception e)
        {
            Log.d(tag, e.toString());
            progressDialog.dismiss();
        }
    }

    /**
     * An inner, non-static class, so it reads the enclosing processor's paths, popup and flags
     * directly.
     */
    class AudioMergeTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            // Runs off the main thread; the merge's return value is not checked, and the rename
            // below is what decides success.
            VideoEditor.encoderAddAudio(videoPath, tempVideoPath, FilePaths.getCacheFolderPathEnsured(context), tempFilePath);
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog != null) {
                progressDialog.dismiss();
            }

            File oldFile = new File(tempFilePath);
            File newFile = new File(outputPath);
            // renameTo reports failure as false rather than throwing, which leads to the error
            // toast and skips the media store entry.
            boolean success = oldFile.renameTo(newFile);

            // The share or saved message and the media store entry depend on the rename succeeding.
            if (success) {
                if (shareToInstagram) {
                    ShareUtils.shareToInstagram(context, outputPath, username, fullName);
                } else {
                    ProgressHudUtils.showCheckmarkHud(context, ActivityCompat.getColor(context, R.color.colorGreen), "Saved to Camera Roll!", null);
                }
            } else {
                ToastUtils.showLongToast(context, "Could not save the video.");
                return;
            }
            // Seconds are truncated to whole numbers, e.g. 10.7 + 5.6 = 16.3 gives 16; only
            // primaryDuration counts with a single name.
            long totalDuration = secondaryMention == null ? (long) primaryDuration : (long) (primaryDuration + secondaryDuration);
            FilePaths.insertVideoIntoMediaStore(context, newFile.getAbsolutePath(), System.currentTimeMillis(), totalDuration);
        }
    }

}
