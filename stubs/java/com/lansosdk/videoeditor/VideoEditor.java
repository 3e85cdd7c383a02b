// Stand-in for the LanSong video SDK's VideoEditor (com.lansosdk, vendor-only jar + ffmpeg .so). With no codec here each
// command writes its output from its input: a copy of the (first) input, the inputs one after another where the command
// joins files (TS to MP4, MP4 concatenation), and for a picture output (png/jpg/gif) from a video the frame the
// platform's MediaMetadataRetriever gives, or a black frame of the video's size where it decodes none, scaled to a
// "scale=W:" width. Progress goes to the listener on the looper of the thread that created the editor (else the main
// one), ending with 100. Commands return 0 on success and -1 when an input is missing or the output can't be written.
package com.lansosdk.videoeditor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoEditor {

    private final Handler handler;
    private onVideoEditorProgressListener progressListener;

    public VideoEditor() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setOnProgessListener(onVideoEditorProgressListener listener) {
        progressListener = listener;
    }

    public static String checkBitRate(int srcBitRate) {
        return String.valueOf(srcBitRate);
    }

    public static boolean encoderAddAudio(String oldMp4, String newMp4, String tmpDir, String dstMp4) {
        return new VideoEditor().join(dstMp4, newMp4) == 0;
    }

    /**
     * Only -i, -ss and a -vf whose filter chain holds scale=W: are read, and the loop stops two
     * slots short of the end, so an option there is skipped; ffmpeg, which the SDK runs these
     * commands through, applies every option, including the scale height, which is ignored here.
     */
    public int executeVideoEditor(String[] cmd) {
        List<String> inputs = new ArrayList<>();
        String seek = "0";
        int scaleWidth = 0;
        for (int i = 0; i < cmd.length - 2; i++) {
            if (cmd[i].equals("-i")) {
                inputs.add(cmd[++i]);
            } else if (cmd[i].equals("-ss")) {
                seek = cmd[++i];
            } else if (cmd[i].equals("-vf") && cmd[i + 1].matches("(.*,)?scale=\\d+:.*")) {
                scaleWidth = Integer.parseInt(cmd[++i].replaceFirst("(.*,)?scale=(\\d+):.*", "$2"));
            }
        }
        if (inputs.isEmpty()) {
            return -1;
        }
        String input = inputs.get(0);
        if (input.contains("%")) {
            // an image2 sequence: its first picture, numbered from 0 to 4 as ffmpeg looks for it
            String pattern = input;
            input = frameName(pattern, 0);
            for (int n = 1; n <= 4 && !new File(input).isFile(); n++) {
                input = frameName(pattern, n);
            }
        }
        String output = cmd[cmd.length - 1];
        if (isPicture(output) && !isPicture(input)) {
            return writeFrame(input, seek, scaleWidth, output);
        }
        return join(output, input);
    }

    public int executeAddWaterMark(String videoFile, String imagePngPath, int overX, int overY, String dstFile, int bitrate) {
        return join(dstFile, videoFile);
    }

    public int executeAddWaterMark(String videoFile, String imagePngPath, float startTimeS, float endTimeS, int overX, int overY,
                                   String dstFile, int bitrate) {
        return join(dstFile, videoFile);
    }

    public int executeConcatMP4(String[] mp4Array, String dstFile) {
        return join(dstFile, mp4Array);
    }

    public int executeConvertMp4toTs(String mp4Path, String dstTs) {
        return join(dstTs, mp4Path);
    }

    public int executeConvertTsToMp4(String[] tsArray, String dstFile) {
        return join(dstFile, tsArray);
    }

    public int executeDeleteAudio(String videoFile, String dstFile) {
        return join(dstFile, videoFile);
    }

    public int executeDeleteVideo(String videoFile, String dstFile) {
        return join(dstFile, videoFile);
    }

    public int executeDecodeVideoToYUV(String videoFile, String decoder, String dstFile) {
        return join(dstFile, videoFile);
    }

    public int executeEncodeYUV2MP4(String srcFile, int width, int height, int bitrate, String dstFile) {
        return join(dstFile, srcFile);
    }

    public int executePcmEncodeAac(String srcPcm, int sampleRate, int channels, String dstFile) {
        return join(dstFile, srcPcm);
    }

    public int executeVideoFrameCrop(String videoFile, int cropWidth, int cropHeight, int x, int y, String dstFile,
                                     String decoder, int bitrate) {
        return join(dstFile, videoFile);
    }

    public int executeVideoMergeAudio(String videoFile, String audioFile, String dstFile) {
        return join(dstFile, videoFile);
    }

    public int executeVideoRotateHorizontally(String videoFile, String decoder, int bitrate, String dstFile) {
        return join(dstFile, videoFile);
    }

    private int join(String output, String... inputs) {
        if (output == null) {
            return -1;
        }
        long total = 0;
        for (String input : inputs) {
            if (input == null || !new File(input).isFile() || new File(input).getAbsoluteFile().equals(new File(output).getAbsoluteFile())) {
                return -1;
            }
            total += new File(input).length();
        }
        long done = 0;
        int reported = 0;
        byte[] buffer = new byte[64 * 1024];
        try (OutputStream out = new FileOutputStream(output)) {
            for (String input : inputs) {
                try (InputStream in = new FileInputStream(input)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        if (done * 100 / total >= reported + 10 && done < total) {
                            reported = (int) (done * 100 / total);
                            progress(reported);
                        }
                    }
                }
            }
        } catch (IOException e) {
            return -1;
        }
        progress(100);
        return 0;
    }

    private int writeFrame(String video, String seek, int width, String output) {
        if (!new File(video).isFile()) {
            return -1;
        }
        Bitmap frame = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(video);
            frame = retriever.getFrameAtTime((long) (seconds(seek) * 1000000));
            retriever.release();
        } catch (RuntimeException | IOException e) {
            // the platform cannot decode this file: a black frame stands in
        }
        if (frame == null) {
            MediaInfo info = new MediaInfo(video);
            boolean sized = info.prepare() && info.vCodecWidth > 0 && info.vCodecHeight > 0;
            frame = Bitmap.createBitmap(sized ? info.vCodecWidth : 160, sized ? info.vCodecHeight : 160, Bitmap.Config.ARGB_8888);
            frame.eraseColor(Color.BLACK);
        }
        if (width > 0 && frame.getWidth() != width) {
            frame = Bitmap.createScaledBitmap(frame, width, Math.max(1, Math.round((float) frame.getHeight() * width / frame.getWidth())), true);
        }
        try (OutputStream out = new FileOutputStream(output)) {
            frame.compress(output.toLowerCase(Locale.ROOT).matches(".*\\.jpe?g") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, out);
        } catch (IOException e) {
            return -1;
        }
        progress(100);
        return 0;
    }

    private void progress(final int percent) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressListener != null) {
                    progressListener.onProgress(VideoEditor.this, percent);
                }
            }
        });
    }

    // ffmpeg's image2 numbering: "%d", or "%Nd" with N digits (zeros allowed, as in "%003d"), zero-padded to N places
    private static String frameName(String pattern, int number) {
        Matcher matcher = Pattern.compile("%(\\d*)d").matcher(pattern);
        if (!matcher.find()) {
            return pattern;
        }
        int width = matcher.group(1).isEmpty() ? 0 : Integer.parseInt(matcher.group(1));
        StringBuilder digits = new StringBuilder(String.valueOf(number));
        while (digits.length() < width) {
            digits.insert(0, '0');
        }
        return pattern.substring(0, matcher.start()) + digits + pattern.substring(matcher.end());
    }

    private static boolean isPicture(String path) {
        return path.toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|gif|bmp|webp)");
    }

    private static float seconds(String time) {
        float seconds = 0;
        try {
            for (String part : time.split(":")) {
                seconds = seconds * 60 + Float.parseFloat(part);
            }
        } catch (NumberFormatException e) {
            return 0;
        }
        return seconds;
    }
}
