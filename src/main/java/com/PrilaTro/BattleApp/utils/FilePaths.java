/*
 * Builds every on-device path the app uses and handles a few file chores. Paths are rooted in the
 * app base directory from AppDirectories, which falls back to the application context when the
 * given context is null. Most getters create their folder as a side effect, then append a fixed
 * file name, so each kind of temporary file has exactly one slot that later work overwrites. Other
 * methods delete groups of these files, save and load a leaderboard text file with a version stamp
 * in UserPreferences, and register a finished video with the MediaStore.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.ContentValues;
import android.content.Context;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.squarevideo.util.VideoFileNamer;
import com.google.common.base.Charsets;
import com.google.common.hash.HashFunction;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * This class contains the method to retrieve
 * paths relating to the phones storage
 * */

public class FilePaths {

    public static void createCacheFolder(Context context) {
        // The folder getter already creates the directory, so the check here only matters if the
        // folder vanished in between.
        File file = getCacheFolder(context);
        if (!file.exists()) {
            file.mkdir();
        }
        boolean success = file.exists();
    }

    /**
     * mkdir creates only the last path level, and its result is ignored, so a missing parent
     * directory means the returned File may not exist.
     */
    public static File getCacheFolder(Context context) {
        File file = AppDirectories.getBaseDir(context != null ? context.getApplicationContext() : MyApplication.getAppContext());
        if (!file.exists()) {
            file.mkdir();
        }
        return file;
    }

    /**
     * Same lookup and creation as getCacheFolder, returned as an absolute path string. Most fixed
     * file names below are appended to this.
     */
    public static String getCacheFolderPath(Context context) {
        File file = AppDirectories.getBaseDir(context != null ? context.getApplicationContext() : MyApplication.getAppContext());
        if (!file.exists()) {
            file.mkdir();
        }
        return file.getAbsolutePath();
    }

    /**
     * Each subfolder getter first resolves, and may create, the base folder, then creates the
     * named subfolder if needed. Calling any of them has the side effect of creating directories.
     */
    public static String getGifFolderPath(Context context) {
        File directory = new File(getCacheFolder(context), "Gif");
        if (!directory.exists()) {
            directory.mkdir();
        }
        return directory.getAbsolutePath();
    }

    public static String getBattleAppFolderPath(Context context) {
        File directory = new File(getCacheFolder(context), "Battle App");
        if (!directory.exists()) {
            directory.mkdir();
        }
        return directory.getAbsolutePath();
    }

    public static String getWechatFolderPath(Context context) {
        File directory = new File(getCacheFolder(context), "wechat");
        if (!directory.exists()) {
            directory.mkdir();
        }
        return directory.getAbsolutePath();
    }

    public static String getMusicFolderPath(Context context) {
        File directory = new File(getCacheFolder(context), "music");
        if (!directory.exists()) {
            directory.mkdir();
        }
        return directory.getAbsolutePath();
    }

    public static String getVideoCacheFolderPath(Context context) {
        File directory = new File(getCacheFolder(context), "video-cache");
        if (!directory.exists()) {
            directory.mkdir();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Builds from the path-string variant of the base folder, which ends up at the same directory
     * as the File-based getters.
     */
    public static String getLeaderboardFolderPath(Context context) {
        File directory = new File(getCacheFolderPath(context), "leaderboard");
        if (!directory.exists()) {
            directory.mkdir();
        }
        return directory.getAbsolutePath();
    }

    /**
     * Unlike the other getters, this one calls context.getString, so a null context is not
     * tolerated. It also does not create the filter folder.
     */
    public static String getGpuImagePath(Context context, int pos) {
        File filterDirectory = new File(getCacheFolder(context), context.getString(R.string.gpuimage));
        return filterDirectory + "/" + BattleFormatUtils.filterImageName(pos);
    }

    public static File getMusicFile(Context context, String musicId) {
        String fileName = getMusicFolderPath(context) + "/music_" + musicId + ".m4a";
        return new File(fileName);
    }

    /**
     * limitMusicRecordTime chooses the "_30" suffix, otherwise "_60". Example: musicId "42" with
     * true gives <music folder>/music_challenge_42_30.m4a, so both variants of one track can be
     * cached side by side.
     */
    public static File getChallengeMusicFile(Context context, String musicId, boolean limitMusicRecordTime) {
        String fileName = limitMusicRecordTime ? getMusicFolderPath(context) + "/music_challenge_" + musicId + "_30.m4a" : getMusicFolderPath(context) + "/music_challenge_" + musicId + "_60.m4a";
        return new File(fileName);
    }

    public static String getChallengeMusicPath(Context context, String musicId, boolean limitMusicRecordTime) {
        return limitMusicRecordTime ? getMusicFolderPath(context) + "/music_challenge_" + musicId + "_30.m4a" : getMusicFolderPath(context) + "/music_challenge_" + musicId + "_60.m4a";
    }

    /**
     * Produces the same string as getMusicFile, for callers that need a path rather than a File.
     */
    public static String getMusicPath(Context context, String musicId) {
        return getMusicFolderPath(context) + "/music_" + musicId + ".m4a";
    }

    /**
     * The temp variants add "_temp" before the extension, so a partial download never collides
     * with the finished file of the same id and length.
     */
    public static String getChallengeMusicTempPath(Context context, String musicId, boolean limitMusicRecordTime) {
        return limitMusicRecordTime ? getMusicFolderPath(context) + "/music_challenge_" + musicId + "_30_temp.m4a" : getMusicFolderPath(context) + "/music_challenge_" + musicId + "_60_temp.m4a";
    }

    public static String getMusicTempPath(Context context, String musicId) {
        return getMusicFolderPath(context) + "/music_" + musicId + "_temp.m4a";
    }

    /**
     * These fixed names sit in the base folder itself, so two operations running at once would
     * share the same files. clearTempFiles removes them.
     */
    public static String getTempVideoPath(Context context) {
        return getCacheFolderPath(context) + "/tempVideo.mp4";
    }

    public static String getTempAudioPath(Context context) {
        return getCacheFolderPath(context) + "/tempAudio.m4a";
    }

    public static String getTempAudio2ChannelPath(Context context) {
        return getCacheFolderPath(context) + "/tempAudio2Channel.m4a";
    }

    public static String getTempAudio2ChannelCropPath(Context context) {
        return getCacheFolderPath(context) + "/tempAudio2ChannelCrop.m4a";
    }

    public static String getTempAudioMixPath(Context context) {
        return getCacheFolderPath(context) + "/tempAudioMix.m4a";
    }

    public static String getTempVideoAudioMixPath(Context context) {
        return getCacheFolderPath(context) + "/tempVideoAudioMix.mp4";
    }

    public static String getTempVideoAudioMixMiddlePath(Context context) {
        return getCacheFolderPath(context) + "/tempVideoAudioMixMiddle.mp4";
    }

    public static String getAudioPcmPath(Context context) {
        return getCacheFolderPath(context) + "/audio.pcm";
    }

    public static File getAudioPcmFile(Context context) {
        return new File(getCacheFolderPath(context) + "/audio.pcm");
    }

    public static String getCropVideoPath(Context context) {
        return getCacheFolderPath(context) + "/crop.mp4";
    }

    /**
     * Deletes the VideoFileNamer output in the public Movies directory, then every plain file
     * directly in the base folder. Subfolders such as Gif, music, video-cache and Battle App, and
     * their contents, are left untouched.
     */
    public static void clearTempFiles(Context context) {
        File temp = new File(VideoFileNamer.getOutputFile(Environment.DIRECTORY_MOVIES, ".mp4").toString());
        if (temp.exists())
            temp.delete();
        File tempDir = new File(FilePaths.getCacheFolderPath(context));
        // listFiles walks only one level, so the isFile check is what keeps this from deleting
        // subfolders.
        for (File temp2 : tempDir.listFiles()) {
            if (temp2.isFile()) {
                temp2.delete();
            }
        }
    }

    public static String getBattleVideoPath(Context context) {
        return getCacheFolderPath(context) + "/battleVideo.ts";
    }

    public static String getFilterVideoTsPath(Context context) {
        return getCacheFolderPath(context) + "/FilterVideo.ts";
    }

    /**
     * getCacheFolderPath has already tried to create the folder, so this extra mkdir simply
     * returns false when the folder exists.
     */
    public static String getCacheFolderPathEnsured(Context context) {
        String cacheFolderPath = getCacheFolderPath(context);
        File file = new File(cacheFolderPath);
        file.mkdir();
        return cacheFolderPath;
    }

    public static String getTempAudioOne5thPath(Context context) {
        return getCacheFolderPath(context) + "/tempAudioOne5th.m4a";
    }

    public static String getTempFilterVideoPath(Context context) {
        return getCacheFolderPath(context) + "/tempFilterVideo.mp4";
    }

    public static String getFilterVideoMp4Path(Context context) {
        return getCacheFolderPath(context) + "/filterVideo.mp4";
    }

    /**
     * position is appended as a plain decimal, giving names such as tempFrame3.jpg with no zero
     * padding.
     */
    public static File getTempFrameFile(Context context, int position) {
        String fileName = getCacheFolderPath(context) + "/tempFrame" + position + ".jpg";
        return new File(fileName);
    }

    public static String getTempFramePath(Context context, int position) {
        return getCacheFolderPath(context) + "/tempFrame" + position + ".jpg";
    }

    public static String getFilterVideoStreamPath(Context context) {
        return getCacheFolderPath(context) + "/filterVideoStream.mp4";
    }

    /**
     * The file name is the MD5 of the URL's UTF-8 bytes, written as 32 hex characters with no
     * extension. The same URL always maps to the same cache file, and different URLs almost never
     * collide.
     */
    public static String getHashedVideoPath(Context context, String url) {
        String cacheFilePath = getVideoCacheFolderPath(context);
        HashFunction hasher = Hashing.md5();
        final String videoUrlHash = hasher.hashString(url, Charsets.UTF_8).toString();// derive the file name from the URL
        return cacheFilePath + "/" + videoUrlHash;
    }

    /**
     * Gives the same result as getTempVideoPathForId: VID_<id>_temp.mp4 in the video-cache folder.
     */
    public static String getTempVideoFilePath(Context context, String video_id) {
        String cacheFilePath = getVideoCacheFolderPath(context);

        return cacheFilePath + "/VID_" + video_id + "_temp.mp4";
    }

    public static String getCombineVideoPath(Context context) {
        return getCacheFolderPath(context) + "/combine.mp4";
    }

    /**
     * Computes exactly the same path as getHashedVideoPath.
     */
    public static String getHashedVideoFilePath(Context context, String url) {
        String cacheFilePath = getVideoCacheFolderPath(context);

        HashFunction hasher = Hashing.md5();
        final String videoUrlHash = hasher.hashString(url, Charsets.UTF_8).toString();// derive the file name from the URL

        return cacheFilePath + "/" + videoUrlHash;
    }

    public static String getTempVideoPathForId(Context context, String uniqueId) {
        String cacheFilePath = getVideoCacheFolderPath(context);

        return cacheFilePath + "/VID_" + uniqueId + "_temp.mp4";
    }

    /**
     * Watermark images and videos live in the Battle App subfolder, so clearTempFiles does not
     * remove them.
     */
    public static String getWatermarkPath(Context context, int resId) {
        return getBattleAppFolderPath(context) + "/watermark" + resId + ".png";
    }

    public static String getChallengeWatermarkPath(Context context) {
        return getBattleAppFolderPath(context) + "/watermark_challenge.png";
    }

    public static String getVideoWatermarkPath(Context context, String resId) {
        return getBattleAppFolderPath(context) + "/videoWatermark_" + resId + ".mp4";
    }

    /**
     * Only checks for the file; it says nothing about whether the file is complete.
     */
    public static boolean hasVideoWatermark(Context context, String resId) {
        return new File(getVideoWatermarkPath(context, resId)).exists();
    }

    public static String getVideoWatermarkTempPath(Context context) {
        return getBattleAppFolderPath(context) + "/videoWatermarkTemp.mp4";
    }

    public static String getVideoWatermarkMiddlePath(Context context) {
        return getBattleAppFolderPath(context) + "/videoWatermarkMiddle.mp4";
    }

    public static String getCircleThumbnailPath(Context context) {
        return getCacheFolderPath(context) + "/circleThumbnail.png";
    }

    public static String getUserQrImagePath(Context context) {
        return getCacheFolderPath(context) + "/userQRImage.png";
    }

    public static String getGroupQrImagePath(Context context, String groupId) {
        return getCacheFolderPath(context) + "/groupQRImage_" + groupId + ".png";
    }

    /**
     * Removes frames 0 to 19 using the same naming as getGifFramePath, then the cover and the
     * palette. Frames numbered 20 or above are not deleted.
     */
    public static void deleteGifFiles(Context context) {
        File gifFile;
        String gifFolderPath = getGifFolderPath(context);
        int deletePos = 0;
        while (deletePos < 20) {
            // Zero-padding by hand gives three digits: position 3 becomes gif_003.jpg and position
            // 12 becomes gif_012.jpg.
            if (deletePos < 10) {
                gifFile = new File(String.format(Locale.US, "%s/gif_00%d.jpg", gifFolderPath, deletePos++));
            } else {
                gifFile = new File(String.format(Locale.US, "%s/gif_0%d.jpg", gifFolderPath, deletePos++));
            }
            if (gifFile.exists()) {
                gifFile.delete();
            }
        }

        gifFile = new File(getGifCoverPath(context));
        if (gifFile.exists()) {
            gifFile.delete();
        }

        deletePalettePng(context);
    }

    public static void deletePalettePng(Context context) {
        File temp = new File(getGifFolderPath(context) + "/palette.png");
        if (temp.exists())
            temp.delete();
    }

    /**
     * Example: pos 7 gives gif_007.jpg and pos 15 gives gif_015.jpg. From pos 100 on, the fixed
     * "0" prefix yields four digits, such as gif_0100.jpg.
     */
    public static String getGifFramePath(Context context, int pos) {
        String gifFolderPath = getGifFolderPath(context);
        if (pos < 10) {
            return String.format(Locale.US, "%s/gif_00%d.jpg", gifFolderPath, pos);
        } else {
            return String.format(Locale.US, "%s/gif_0%d.jpg", gifFolderPath, pos);
        }
    }

    /**
     * The placeholder is returned unformatted, for a caller that numbers the frames itself. It is
     * not passed through String.format here.
     */
    public static String getGifFramePattern(Context context) {
        return getGifFolderPath(context) + "/gif_%003d.jpg";
    }

    public static String getGifCoverPath(Context context) {
        return getGifFolderPath(context) + "/cover.gif";
    }

    /**
     * This is the same file that deletePalettePng removes.
     */
    public static String getPalettePath(Context context) {
        return getGifFolderPath(context) + "/palette.png";
    }

    /**
     * filterType is placed in the name as given, so each filter keeps its own share image and its
     * own temp image.
     */
    public static String getWechatSharePath(Context context, String filterType) {
        return FilePaths.getWechatFolderPath(context) + "/IC_WECHAT_SHARE_" + filterType + ".png";
    }

    public static String getWechatShareTempPath(Context context, String filterType) {
        return FilePaths.getWechatFolderPath(context) + "/IC_WECHAT_SHARE_TEMP_" + filterType + ".png";
    }

    public static String getTwitterSharePath(Context context) {
        return getCacheFolderPath(context) + "/IC_TWEETER_SHARE.png";
    }

    public static File getLeaderboardFile(Context context) {
        String filename = getLeaderboardFolderPath(context) + "/leaderboard";
        return new File(filename);
    }

    /**
     * The old file is deleted before writing. The version stamp is stored only after the write
     * succeeds, because an IOException skips storeLeaderboardVersion and is only logged, so a
     * failed write leaves the old stamp in place.
     */
    public static void saveLeaderboard(Context context, String text, int timestamp) {
        try {
            File leaderboardFile = getLeaderboardFile(context);
            if (leaderboardFile.exists()) {
                leaderboardFile.delete();
            }
            Files.write(text, leaderboardFile, Charsets.UTF_8);
            storeLeaderboardVersion(context, timestamp);
        } catch (IOException ex) {
            Log.e("LeaderboadrString", "File write failed: " + ex.toString());
        }
    }

    /**
     * Returns null when the file cannot be read, including when no leaderboard was ever saved.
     * Callers must handle null.
     */
    public static String loadLeaderboard(Context context) {
        try {
            File leaderboardFile = getLeaderboardFile(context);
            String text = Files.toString(leaderboardFile, Charsets.UTF_8);
            return text;
        } catch (IOException ex) {
            Log.e("LeaderboadrString", "File get failed: " + ex.toString());
            return null;
        }
    }

    public static void storeLeaderboardVersion(Context context, int timestamp) {
        UserPreferences preferences = new UserPreferences(context);
        preferences.setLeaderboardTimestamp(timestamp);
    }

    /**
     * Stale only when the stored stamp is strictly older. Example: stored 100 and given 120 gives
     * true, while equal stamps give false.
     */
    public static boolean isLeaderboardOutdated(Context context, int timestamp) {
        UserPreferences preferences = new UserPreferences(context);
        int leaderboardTimestamp = preferences.getLeaderboardTimestamp();
        return leaderboardTimestamp < timestamp;
    }

    /**
     * The long length goes through its string form into Integer.parseInt, so a file of more than
     * Integer.MAX_VALUE bytes throws NumberFormatException.
     */
    public static int getFileSizeInt(File v) {
        return Integer.parseInt(String.valueOf(v.length()));
    }

    /**
     * A missing file makes this return without inserting anything. A dataTaken of 0 is replaced by
     * the current time. DATE_TAKEN and DURATION are in milliseconds here.
     */
    public static void insertVideoIntoMediaStore(Context context, String videoPath, long datatakenInMilliseconds, long duration) {
        File videoFile = new File(videoPath);
        if (!videoFile.exists())
            return;

        final long dateTaken = (datatakenInMilliseconds == 0) ? System.currentTimeMillis() : datatakenInMilliseconds;
        ContentValues values = buildVideoContentValues(videoFile);
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, dateTaken);
        values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        // A null context falls back to the application context, the same way as the folder
        // getters.
        context = context != null ? context.getApplicationContext() : MyApplication.getAppContext();
        context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }

    /**
     * DATE_ADDED and DATE_MODIFIED are stored in seconds, hence the division by 1000. SIZE comes
     * from File.length, which is 0 if the file is missing.
     */
    public static ContentValues buildVideoContentValues(File videoFile) {
        ContentValues values = new ContentValues();

        values.put(MediaStore.Video.VideoColumns.TITLE, videoFile.getName());
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, videoFile.getName());
        values.put(MediaStore.Video.VideoColumns.DATE_MODIFIED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.VideoColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.VideoColumns.DATA, videoFile.getAbsolutePath());
        values.put(MediaStore.Video.VideoColumns.SIZE, videoFile.length());

        return values;
    }

    /**
     * Uses BattleAppRecord under the public Movies directory when that folder is writable, else a
     * fixed folder on the card. Either way the file name is fixed, so each recording replaces the
     * previous one.
     */
    public static String getRecordedVideoPath(){

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES),
                "BattleAppRecord");

        //Create the Directory if it does not exist
        mediaStorageDir.mkdirs();
        if (mediaStorageDir.canWrite()){
            File mediaFile = new File(mediaStorageDir, "BattleVideo.mp4");
            return mediaFile.getAbsolutePath();

        } else {
            //The folder is not writable, so fall back to a fixed path
            File sdCard = new File("/sdcard/BattleVideo");
            if(!sdCard.exists()) {
                sdCard.mkdir();
            }

            return sdCard.getAbsolutePath()+"/BattleVideo.mp4";
        }

    }

    /**
     * Deletes only the user QR image and the circle thumbnail. Group QR images and the Battle App
     * watermark files are kept.
     */
    public static void deleteWatermarkFiles(Context context) {
        File userQrFile = new File(getUserQrImagePath(context));
        File circleThumbnailFile = new File(getCircleThumbnailPath(context));
        if (userQrFile.exists()) {
            userQrFile.delete();
        }
        if (circleThumbnailFile.exists()) {
            circleThumbnailFile.delete();
        }
    }
}
