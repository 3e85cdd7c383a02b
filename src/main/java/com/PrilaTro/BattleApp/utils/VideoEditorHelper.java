/*
 * Builds ffmpeg-style argument arrays and runs each one through VideoEditor.executeVideoEditor.
 * The commands extract small still frames from one or two videos, re-encode a video with a chain
 * of decoder and encoder fallbacks, and convert audio to stereo. Other commands trim, cut, or mix
 * two audio tracks with a per-channel delay. Most commands are built as lists and copied into a
 * String[]. The stereo and trim helpers instead split one string on spaces, so the paths passed to
 * them must not contain spaces. getVideoDuration reads a file's length in seconds through
 * MediaPlayer, or through the metadata retriever when the player cannot open the file.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.lansosdk.videoeditor.VideoEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class VideoEditorHelper {
    private static final String logTag = "as";


    /**
     * Takes ten frames at 0.1 s to 0.55 s in 0.05 s steps and writes each as one image 160 pixels
     * wide. The height follows the aspect ratio, and the images go to numbered GIF frame paths.
     */
    public static void extractFrames(Context context, VideoEditor videoEditor,
                                     String recordingPath, String battlePath) {
        String[] forRecording = {"00:00:00.1", "00:00:00.15", "00:00:00.2", "00:00:00.25",
                "00:00:00.3", "00:00:00.35", "00:00:00.4", "00:00:00.45", "00:00:00.5", "00:00:00.55"};
        List<String> frameTimes = Arrays.asList(forRecording);

        // With a battle video, the recording's frames take indices 10 to 19 and the battle video's
        // frames take 0 to 9, so the battle frames come first. Without a battle video, the
        // recording uses indices 0 to 9.
        int offset = battlePath == null ? 0 : 10;

        Log.d("BAVideoUtil", "get recording video frames");
        for (int i = 0; i < frameTimes.size(); i++) {
            String destinationPath = FilePaths.getGifFramePath(context, i + offset);
            List<String> command = new ArrayList<>();
            String frameTime = frameTimes.get(i);
            command.add("-i");
            command.add(recordingPath);
            command.add("-ss");
            command.add(frameTime);
            command.add("-vf");
            // A height of -1 keeps the source aspect ratio; lanczos sets the scaling filter.
            command.add("scale=160:-1:flags=lanczos");
            command.add("-vframes");
            command.add("1");
            // -y overwrites a frame file left from an earlier run instead of stopping to ask.
            command.add("-y");
            command.add(destinationPath);
            // executeVideoEditor takes a String[], so the list is copied into one element by
            // element.
            String[] cmd = new String[command.size()];
            for (int n = 0; n < command.size(); n++) {
                cmd[n] = command.get(n);
            }
            videoEditor.executeVideoEditor(cmd);
        }

        // With a recording only, work stops after its ten frames.
        if (battlePath == null) {
            return;
        }

        Log.d("BAVideoUtil", "get battle video frames");
        for (int i = 0; i < frameTimes.size(); i++) {
            // No offset here: the battle frames fill indices 0 to 9.
            String destinationPath = FilePaths.getGifFramePath(context, i);
            List<String> command = new ArrayList<>();
            String frameTime = frameTimes.get(i);
            command.add("-i");
            command.add(battlePath);
            command.add("-ss");
            command.add(frameTime);
            command.add("-vf");
            command.add("scale=160:-1:flags=lanczos");
            command.add("-vframes"); // extracts 1 frame
            command.add("1"); // extracts 1 frame
            command.add("-y");
            command.add(destinationPath);

            String[] cmd = new String[command.size()];
            for (int n = 0; n < command.size(); n++) {
                cmd[n] = command.get(n);
            }
            videoEditor.executeVideoEditor(cmd);
        }
    }

    /**
     * Returns the length in seconds as a float, e.g. 12500 ms becomes 12.5, or 0 when no duration
     * can be read.
     */
    public static float getVideoDuration(Context context, String path) {
        float result = 0;

        // MediaPlayer.create returns null when it cannot prepare the source, which selects the
        // metadata path below. The player is released as soon as its duration is read.
        MediaPlayer mp = MediaPlayer.create(context, Uri.parse(path));
        if (mp != null) {
            int duration = mp.getDuration();
            mp.release();
            // getDuration can report -1 when the length is unknown; that and 0 both give 0.
            result = duration > 0 ? duration / (1f * 1000) : 0;
        } else {
            // MediaPlayer could not open the file, read the duration from its metadata instead
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String time = null;
            try {
                // Any runtime failure while opening or reading leaves time as null, which gives a
                // result of 0 below.
                retriever.setDataSource(context, Uri.parse(path));
                time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } catch (RuntimeException e) {
                Log.w("videoDuration", "metadata read failed", e);
            }
            try {
                // Release is in its own try, so it still runs after a failed read.
                retriever.release();
            } catch (java.io.IOException e) {
                Log.w("videoDuration", "release failed", e);
            }
            // The metadata duration is a string of milliseconds, e.g. "8000" becomes 8.0.
            result = time != null ? Long.parseLong(time) / (1f * 1000) : 0;
        }

        Log.d("videoDuration", "duration:" + result);
        return result;
    }

    /**
     * Tries up to three re-encodes, stopping at the first that returns 0. First comes the
     * lansoh264_dec decoder with the lansoh264_enc encoder, then the "h264" decoder with the same
     * encoder, then lansoh264_dec with libx264. waterPath is the output file in each command, and
     * the returned value is the last attempt's result.
     */
    public static int addWaterMark(VideoEditor videoEditor, String videoPath, String waterPath, int outBitRate) {
        int ret = encodeWithDecoder(videoEditor, "lansoh264_dec", videoPath, waterPath, outBitRate);
        Log.i(logTag, "executeAddWaterMark  ret =:" + ret);
        if (ret != 0) {
            Log.i(logTag, "use soft decoder to add water mark");
            ret = encodeWithDecoder(videoEditor, "h264", videoPath, waterPath, outBitRate);
        }

        if (ret != 0) {
            ret = encodeWithX264(videoEditor, "lansoh264_dec", videoPath, waterPath, outBitRate);
        }
        return ret;
    }

    /**
     * Audio is stream-copied. The bitrate goes through VideoEditor.checkBitRate, and the pixel
     * format is forced to yuv420p.
     */
    private static int encodeWithDecoder(VideoEditor videoEditor, String decoder,
                                         String videoPath, String waterPath, int outBitRate) {
        List<String> command = new ArrayList<>();
        command.add("-vcodec");
        command.add(decoder);
        command.add("-i");
        command.add(videoPath);
        command.add("-acodec");
        command.add("copy");
        command.add("-vcodec");
        command.add("lansoh264_enc");
        command.add("-b:v");
        command.add(VideoEditor.checkBitRate(outBitRate));
        command.add("-pix_fmt");
        command.add("yuv420p");
        command.add("-y");
        command.add(waterPath);

        String[] cmd = new String[command.size()];
        for (int i1 = 0; i1 < command.size(); i1++) {
            cmd[i1] = command.get(i1);
        }

        return videoEditor.executeVideoEditor(cmd);
    }

    /**
     * Unlike encodeWithDecoder, this passes outBitRate through as a plain number and sets no pixel
     * format.
     */
    private static int encodeWithX264(VideoEditor videoEditor, String decoder,
                                      String videoPath, String waterPath, int outBitRate) {
        Log.i(logTag, "is nvidia codec. use x264 to encode data....");
        List<String> command = new ArrayList<>();
        command.add("-vcodec");
        command.add(decoder);
        command.add("-i");
        command.add(videoPath);
        command.add("-acodec");
        command.add("copy");
        command.add("-vcodec");
        command.add("libx264");
        command.add("-b:v");
        command.add(String.valueOf(outBitRate));
        command.add("-y");
        command.add(waterPath);

        String[] cmd = new String[command.size()];
        for (int i = 0; i < command.size(); i++) {
            cmd[i] = command.get(i);
        }

        return videoEditor.executeVideoEditor(cmd);
    }

    public static void convertToStereo(VideoEditor videoEditor, String inputPath, String outputPath) {
        // -ac 2 makes two audio channels at 128000 bit/s. The string is split on single spaces, so
        // each path must be free of spaces.
        videoEditor.executeVideoEditor(("-i " + inputPath + " -ac 2 -b:a 128000 -y " + outputPath).split(" "));
    }

    /**
     * With -ss before -i, the input is seeked before reading, and the audio is stream-copied. For
     * example, startTime 1.5 builds "-ss 1.5 -i in -acodec copy -y out".
     */
    public static void trimAudioStart(float startTime, VideoEditor videoEditor, String inputPath, String outputPath) {
        StringBuffer buffer = new StringBuffer("-ss ");
        buffer.append(startTime);
        // Appending "" leaves the buffer unchanged.
        buffer.append("");
        buffer.append(" -i ");
        buffer.append(inputPath);
        buffer.append(" -acodec copy -y ");
        buffer.append(outputPath);
        videoEditor.executeVideoEditor(buffer.toString().split(" "));
        Log.d("RecordingAsync", buffer.toString());
    }

    public static void mixAudioWithDelay(VideoEditor videoEditor, String audioPath, String delayedAudioPath,
                                         String outputPath, int leftDelay, int rightDelay) {
        List<String> command = new ArrayList<>();
        // delays the second input per channel, then mixes it into the first one
        String filter = String.format(Locale.US,
                "[1:a]adelay=%d|%d[delaya1]; [0:a][delaya1]amix=inputs=2:duration=shortest:dropout_transition=2",
                leftDelay, rightDelay);
        command.add("-i");
        command.add(audioPath);
        command.add("-i");
        command.add(delayedAudioPath);
        command.add("-filter_complex");
        command.add(filter);
        command.add("-acodec");
        // The mixed result is re-encoded with the libfaac AAC encoder rather than copied, since a
        // filter output cannot be stream-copied.
        command.add("libfaac");
        command.add("-y");
        command.add(outputPath);

        String[] cmd = new String[command.size()];
        for (int i = 0; i < command.size(); i++) {
            cmd[i] = command.get(i);
        }
        videoEditor.executeVideoEditor(cmd);
    }

    /**
     * Keeps the first duration seconds from the start of the input with stream copy. For example,
     * 7.5 becomes "-t 7.5" through float-to-string concatenation.
     */
    public static void cutAudio(VideoEditor videoEditor, float duration, String inputPath, String outputPath) {
        List<String> command = new ArrayList<>();
        command.add("-ss");
        command.add("0");
        command.add("-i");
        command.add(inputPath);
        command.add("-acodec");
        command.add("copy");
        command.add("-t");
        command.add("" + duration);
        command.add("-y");
        command.add(outputPath);

        String[] cmd = new String[command.size()];
        for (int i = 0; i < command.size(); i++) {
            cmd[i] = command.get(i);
        }
        videoEditor.executeVideoEditor(cmd);
    }

}
