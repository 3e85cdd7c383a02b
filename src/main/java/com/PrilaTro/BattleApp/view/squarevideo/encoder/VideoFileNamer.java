package com.PrilaTro.BattleApp.view.squarevideo.encoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Environment;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Muxes one video and one audio encoder into the recording file. The muxer starts once every
 * added encoder has its track, and stops when the last of them stops.
 */
public class VideoFileNamer {
    private final MediaMuxer muxer;
    private int encoderCount;
    private int startedCount;
    private boolean isStarted;
    private VideoEncoder videoEncoder;
    private VideoEncoder audioEncoder;

    public VideoFileNamer(String ext) throws IOException {
        String outputPath = com.PrilaTro.BattleApp.view.squarevideo.util.VideoFileNamer
                .getOutputFile(Environment.DIRECTORY_MOVIES, ext).toString();
        muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public void prepare() throws IOException {
        if (videoEncoder != null) videoEncoder.prepare();
        if (audioEncoder != null) audioEncoder.prepare();
    }

    public void startRecording() {
        if (videoEncoder != null) videoEncoder.startRecording();
        if (audioEncoder != null) audioEncoder.startRecording();
    }

    public void stopRecording() {
        if (videoEncoder != null) videoEncoder.stopRecording();
        videoEncoder = null;
        if (audioEncoder != null) audioEncoder.stopRecording();
        audioEncoder = null;
    }

    public synchronized boolean isStarted() {
        return isStarted;
    }

    void addEncoder(VideoEncoder encoder) {
        if (encoder instanceof AudioEncoder) {
            audioEncoder = encoder;
        } else {
            videoEncoder = encoder;
        }
        encoderCount = (videoEncoder != null ? 1 : 0) + (audioEncoder != null ? 1 : 0);
    }

    /**
     * Called by each encoder once its track is added. Returns whether the muxer runs now.
     */
    synchronized boolean start() {
        startedCount++;
        if (encoderCount > 0 && startedCount == encoderCount) {
            muxer.start();
            isStarted = true;
            notifyAll();
        }
        return isStarted;
    }

    synchronized void stop() {
        startedCount--;
        if (encoderCount > 0 && startedCount <= 0) {
            if (isStarted) {
                muxer.stop();
                isStarted = false;
            }
            muxer.release();
        }
    }

    synchronized int addTrack(MediaFormat format) {
        if (isStarted) {
            throw new IllegalStateException("muxer already started");
        }
        return muxer.addTrack(format);
    }

    synchronized void writeSampleData(int trackIndex, ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        if (startedCount > 0) {
            muxer.writeSampleData(trackIndex, data, bufferInfo);
        }
    }
}
