/*
 * Downloads remote media with Ion into local files and hands it on for sharing: videos go to
 * watermark processing, images to a tweet composer, and WeChat thumbnails to a WeChat share
 * request. The instance methods share one determinate progress HUD on a 0 to 1000 scale. Each of
 * their completion callbacks hides the HUD through a counter of active downloads. Video and WeChat
 * files are written to a temp path and renamed once complete, while the Twitter image is written
 * straight to its share path. The static methods download or share without touching the HUD.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.io.File;

/**
 * progressDialog is a single field per instance, so overlapping downloads on one instance share
 * it until the last of them completes.
 */
public class ShareHelper {
    private final String tag = ShareHelper.class.getSimpleName();
    /**
     * The progress scale shared by setMaxProgress and every progress callback.
     */
    private int maxProgress = 1000;

    private KProgressHUD progressDialog;
    /**
     * Counts the downloads started through showDownloadDialog that have not yet ended through
     * hideDownloadDialog.
     */
    private int activeDownloads;

    /**
     * Returns Ion's Future for the caller to hold. The callback receives the written file or the
     * exception, and no HUD is shown.
     */
    public static Future<File> downloadFile(Context context, String url, String filepath, ProgressCallback progressListener, FutureCallback<File> callback) {
      return Ion.with(context)
                .load(url)
              .progress(progressListener)
              .write(new File(filepath))
              .setCallback(callback);
    }

    /**
     * Cancels the requests that Ion's default instance holds under this context's group.
     */
    public static void cancelDownloads(Context context) {
        Ion.getDefault(context)
                .cancelAll(context);
    }

    /**
     * The temp file is named from the user id and the final file from the URL, so the same video
     * always ends up under one final name.
     */
    public void downloadAndPostVideo(Context context, String url, final String userId, final String firstName, final String lastName, final float primaryVolume, final float secondaryVolume, final boolean shareToFacebook, final Battle battle, final String shareUrl) {
        final String filePath = FilePaths.getHashedVideoFilePath(context, url);
        final String tempPath = FilePaths.getTempVideoPathForId(context, userId);
        final Context ctx = context;

        showDownloadDialog(context);

        Ion.with(context)
                .load(url)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Scales bytes to the HUD range in long arithmetic before the int cast, so
                        // 250 of 1000 bytes gives 1000 × 250 / 1000 = 250.
                        progressDialog.setProgress((int) (maxProgress * downloaded/total));
                        Log.d(tag, "Total:" + total + " downloaded:" + downloaded );
                    }
                })
                .write(new File(tempPath))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        // The HUD is hidden first on every outcome, which keeps the counter
                        // balanced with showDownloadDialog.
                        hideDownloadDialog();
                        if (e == null && result != null) {
                         //rename temp to hashed video name only AFTER video download completes
                         new File(tempPath).renameTo(new File(filePath));

                            // Battle-out battles are watermarked by calling WatermarkProcessor
                            // directly, while other types run WatermarkTask through execute.
                            if (battle.isTypeBattleOut()) {
                                WatermarkProcessor processor = new WatermarkProcessor(ctx, filePath, userId, firstName, lastName, primaryVolume, secondaryVolume, shareToFacebook, battle.isTypeChallenge(), shareUrl, battle.getVideo().isRectangle());
                                processor.processWatermark();
                            } else {
                                WatermarkTask task = new WatermarkTask(ctx, filePath, userId, firstName, lastName, primaryVolume, secondaryVolume, shareToFacebook, battle.isTypeChallenge(), shareUrl, battle.getVideo().isRectangle());
                                task.execute("", "");
                            }
                        } else {
                            // On failure the exception is logged and no rename happens.
                            Log.d(tag, "" + e);
                        }
                    }
                });
    }
    /**
     * Writes straight to a fixed Twitter share path, so each call replaces the previous image. On
     * failure the HUD is hidden and nothing else happens.
     */
    public void downloadAndTweetImage(Context context, String url, final String shareMessage) {

        final String shareFilePath = FilePaths.getTwitterSharePath(context);
        final Context shareContext = context;

        showDownloadDialog(context);

        Ion.with(context)
                .load(url)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        progressDialog.setProgress((int) (maxProgress * downloaded/total));
                        Log.d(tag, "Total:" + total + " downloaded:" + downloaded );
                    }
                })
                .write(new File(shareFilePath))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        hideDownloadDialog();
                        if (e == null && result != null) {
                            File file = new File(shareFilePath);
                            Log.d(tag, "image file tweeter: " + file.toString());

                            // The composer is given the local file as a file Uri.
                            Uri shareUri = Uri.fromFile(file);
                            new TweetComposer.Builder(shareContext)
                                    .text(shareMessage)
                                    .image(shareUri)
                                    .show();

                        }

                    }
                });
    }

    /**
     * Downloads the image to a temp path keyed by uniqueVideoId, renames it to the share path,
     * then passes that path to shareToWeChat. On failure only the HUD is hidden.
     */
    public void downloadAndShareToWeChat(final Context context, final Battle battle, String assetUrl, final String uniqueVideoId, final String firstName, final String lastName, final String shareUrl, final IWXAPI api) {

        final String tempShareImagePath = FilePaths.getWechatShareTempPath(context, uniqueVideoId);
        final String shareImagePath = FilePaths.getWechatSharePath(context, uniqueVideoId);

        showDownloadDialog(context);

        Ion.with(context)
                .load(assetUrl)
                .progress(new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        progressDialog.setProgress((int) (maxProgress * downloaded/total));
                        Log.d(tag, "Total:" + total + " downloaded:" + downloaded );
                    }
                })
                .write(new File(tempShareImagePath))
                .setCallback(new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File result) {
                        hideDownloadDialog();
                        if (e == null && result != null) {

                            //rename temp file to share
                            new File(tempShareImagePath).renameTo(new File(shareImagePath));

                            shareToWeChat(context, battle, firstName, lastName, shareUrl, shareImagePath, api);

                        }
                    }
                });
    }

    /**
     * The title is built from the names. For challenges the description is the challenge message,
     * with ownership taken from whether the current user is user1; for other battles it is the
     * share message.
     */
    public static void shareToWeChat(Context context, Battle battle, String firstName, String lastName, String shareUrl, String sharePath,  IWXAPI api) {
        final String title = BattleFormatUtils.buildViewTitle(firstName, lastName);
        final String description;

        if (battle.isTypeChallenge()) {
            boolean isOwner = CurrentUserUtils.isCurrentUserId(context, battle.getUser1Id());
            description = BattleFormatUtils.buildChallengeMessage(isOwner, battle, false);
        } else {
           description = BattleFormatUtils.buildShareMessage(context, firstName, lastName, shareUrl, false);
        }
        // Final copies, so the sheet listeners can capture these values.
        final Context shareContext =  context;
        final IWXAPI shareApi = api;
        final String shareUrlConst = shareUrl;
        final String titleConst = title;
        final String descriptionConst = description;
        // The thumbnail is decoded and compressed once, and both sheet items send the same bytes.
        final byte[] thumbBytes = ShareUtils2.compressThumbnail(BitmapFactory.decodeFile(sharePath));

        // When the installed WeChat reports an API level at or above this value, the user picks
        // Timeline or Friend; otherwise the request goes straight to Friend. The last argument to
        // buildWebpageShareRequest is false for Timeline and true for Friend.
        if (api.getWXAppSupportAPI() >= 0x21020001) {
            new ActionSheetBuilder(context)
                    .create()
                    .addSheetItem("WeChat Timeline", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                        @Override
                        public void onClick(int index) {
                            AnalyticsUtils.trackShareViaWeChatTimeline(shareContext);
                            SendMessageToWX.Req req = ShareUtils2.buildWebpageShareRequest(shareUrlConst, titleConst, descriptionConst, thumbBytes, false);
                            shareApi.sendReq(req);
                        }
                    })
                    .addSheetItem("WeChat Friend", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                        @Override
                        public void onClick(int index) {
                            AnalyticsUtils.trackShareViaWeChatFriend(shareContext);
                            SendMessageToWX.Req req = ShareUtils2.buildWebpageShareRequest(shareUrlConst, titleConst, descriptionConst, thumbBytes, true);
                            shareApi.sendReq(req);
                        }
                    })
                    .show();

        } else {
            AnalyticsUtils.trackShareViaWeChatFriend(context);
            SendMessageToWX.Req req = ShareUtils2.buildWebpageShareRequest(shareUrl, title, description, thumbBytes, true);
            api.sendReq(req);
        }
    }

    /**
     * Reuses any progressDialog already shown and passes maxProgress, the same scale the
     * progress callbacks use.
     */
    private void showDownloadDialog(Context context){
        // The count goes up before the null check, so every call, including one that reuses the
        // HUD, needs its own hideDownloadDialog.
        activeDownloads++;
        if (progressDialog == null) {
            progressDialog = ProgressHudUtils.createStyledHud(context, KProgressHUD.Style.ANNULAR_DETERMINATE, "Downloading...");
            progressDialog.setMaxProgress(maxProgress);
            progressDialog.show();
        }
    }

    /**
     * Decrements before testing. With two downloads running, the first completion takes the count
     * from 2 to 1 and returns. The second reaches 0, dismisses the HUD and clears the field, so
     * the next download creates a new HUD.
     */
    private void hideDownloadDialog() {
        if (--activeDownloads > 0) {
            return;
        }
        progressDialog.dismiss();
        progressDialog = null;
    }

}
