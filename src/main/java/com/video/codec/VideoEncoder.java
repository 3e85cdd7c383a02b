/*
 * Encodes frames drawn onto a MediaCodec input Surface as H.264 and writes them into an MP4 file
 * through MediaMuxer. Calls go in this order: configure, getInputSurface for the renderer, start
 * or startDefault, drainEncoder repeatedly while frames are drawn, stop, then release. The muxer's
 * one track is added inside drain only when the codec reports its output format, so drain and stop
 * share trackIndex and muxerStarted. Any output that arrives before that point is not written.
 */
package com.video.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder fed through its input Surface, writing an MP4 file with one video track.
 */
public final class VideoEncoder {
    private static final String TAG = "VideoEncoder";
    /**
     * codec, muxer and inputSurface are null until configure and set back to null by release.
     */
    private MediaCodec codec;
    private MediaMuxer muxer;
    private Surface inputSurface;
    /**
     * Reused by every dequeueOutputBuffer call; it describes only the buffer dequeued most
     * recently.
     */
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    /**
     * Stays -1 until drain sees INFO_OUTPUT_FORMAT_CHANGED and adds the track.
     */
    private int trackIndex = -1;
    private boolean muxerStarted = false;

    /**
     * Looks the H.264 encoder up once, so a device without one shows in the log before recording
     * starts.
     */
    public static void init() {
        // The 480x480 size serves only this lookup; the size later passed to configure is not
        // checked here.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 480, 480);
        if (new MediaCodecList(MediaCodecList.REGULAR_CODECS).findEncoderForFormat(format) == null) {
            Log.w(TAG, "no H.264 encoder on this device");
        }
    }

    public void configure(int width, int height, int bitrate, int frameRate, String outputPath) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        // Surface color format makes the codec take its input from createInputSurface rather than
        // from queued byte buffers.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        // A key frame every second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        this.codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        this.codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // MediaCodec allows the input surface only between configure and start, so this call has
        // to stay here.
        this.inputSurface = this.codec.createInputSurface();
        this.muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    public Surface getInputSurface() {
        return this.inputSurface;
    }

    /**
     * The rotation, in degrees, is written to the file as its orientation hint.
     */
    public void start(int rotation) {
        // The hint has to be set before muxer.start(), which first runs inside drain, so calling
        // this before any drain meets that rule.
        this.muxer.setOrientationHint(rotation);
        this.codec.start();
    }

    /**
     * Leaves the orientation hint unset.
     */
    public void startDefault() {
        this.codec.start();
    }

    /**
     * Moves whatever output is ready to the muxer, without waiting.
     */
    public void drainEncoder() {
        // With a zero timeout the loop ends at the first poll that finds no output.
        drain(false);
    }

    /**
     * Ends the input and drains up to the end of stream, waiting at most about a second for it.
     */
    public void stop() {
        this.codec.signalEndOfInputStream();
        // Each idle poll waits 10000 µs (10 ms), and drain gives up after 100 of them, so about 1
        // s in total.
        drain(true);
        this.codec.stop();
        // MediaMuxer.stop throws if the muxer never started, which happens when no output format
        // arrived.
        if (this.muxerStarted) {
            this.muxer.stop();
            this.muxerStarted = false;
        }
    }

    /**
     * Each resource is null-checked and then cleared, so a second call, or a call after a failed
     * configure, releases nothing twice.
     */
    public void release() {
        if (this.codec != null) {
            this.codec.release();
            this.codec = null;
        }
        if (this.muxer != null) {
            this.muxer.release();
            this.muxer = null;
        }
        if (this.inputSurface != null) {
            this.inputSurface.release();
            this.inputSurface = null;
        }
    }

    private void drain(boolean endOfStream) {
        // Not reset when output arrives, so the 100-poll cap counts all idle polls across the
        // whole drain.
        int idlePolls = 0;
        while (true) {
            int index = this.codec.dequeueOutputBuffer(this.bufferInfo, endOfStream ? 10000 : 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // A non-ending drain stops at the first empty poll; an ending drain keeps waiting
                // until end of stream or the idle cap.
                if (!endOfStream || ++idlePolls >= 100) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                this.trackIndex = this.muxer.addTrack(this.codec.getOutputFormat());
                this.muxer.start();
                this.muxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = this.codec.getOutputBuffer(index);
                // A codec-config buffer gets size 0, so it is released below without being
                // written.
                if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The muxer takes the codec config from the output format instead.
                    this.bufferInfo.size = 0;
                }
                // Samples that come before the muxer has started are skipped, not buffered.
                if (this.bufferInfo.size > 0 && this.muxerStarted && data != null) {
                    // Limits the buffer to the valid range, e.g. offset 0 and size 512 give
                    // position 0 and limit 512.
                    data.position(this.bufferInfo.offset);
                    data.limit(this.bufferInfo.offset + this.bufferInfo.size);
                    this.muxer.writeSampleData(this.trackIndex, data, this.bufferInfo);
                }
                // Every dequeued buffer is handed back, even an unwritten one; otherwise the codec
                // would run out of output buffers.
                this.codec.releaseOutputBuffer(index, false);
                if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "unexpected end of stream");
                    }
                    break;
                }
            }
        }
    }
}
