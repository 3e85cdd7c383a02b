package com.video.codec;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the first video track of a file and renders each frame into the given Surface.
 */
public final class VideoDecoder {
    private final Surface surface;
    private final String path;
    private MediaExtractor extractor;
    private MediaCodec codec;
    private final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
    private boolean inputDone = false;
    private boolean endOfStream = false;

    public VideoDecoder(Surface surface, String path) {
        this.surface = surface;
        this.path = path;
    }

    public void prepare() throws IOException {
        this.extractor = new MediaExtractor();
        this.extractor.setDataSource(this.path);
        for (int i = 0; i < this.extractor.getTrackCount(); i++) {
            MediaFormat format = this.extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith("video/")) {
                this.extractor.selectTrack(i);
                this.codec = MediaCodec.createDecoderByType(mime);
                // EncoderProfile applies the rotation itself (orientation hint), so the frames come out unrotated.
                format.setInteger(MediaFormat.KEY_ROTATION, 0);
                this.codec.configure(format, this.surface, null, 0);
                return;
            }
        }
        throw new IOException("no video track in " + this.path);
    }

    public void start() {
        this.codec.start();
    }

    /**
     * Queues the next sample, or the end of stream after the last one, if an input buffer is free.
     */
    public void feedInput() {
        if (this.inputDone) {
            return;
        }
        int index = this.codec.dequeueInputBuffer(10000);
        if (index < 0) {
            return;
        }
        ByteBuffer buffer = this.codec.getInputBuffer(index);
        int size = buffer == null ? -1 : this.extractor.readSampleData(buffer, 0);
        if (size < 0) {
            this.codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            this.inputDone = true;
        } else {
            this.codec.queueInputBuffer(index, 0, size, this.extractor.getSampleTime(), 0);
            this.extractor.advance();
        }
    }

    /**
     * Renders the next decoded frame to the surface and returns its time in microseconds, or -1
     * when no frame was ready.
     */
    public long pollOutputPts() {
        int index = this.codec.dequeueOutputBuffer(this.bufferInfo, 10000);
        if (index < 0) {
            return -1;
        }
        if ((this.bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            this.endOfStream = true;
        }
        boolean render = this.bufferInfo.size > 0;
        this.codec.releaseOutputBuffer(index, render);
        return render ? this.bufferInfo.presentationTimeUs : -1;
    }

    public boolean isEndOfStream() {
        return this.endOfStream;
    }

    public void release() {
        if (this.codec != null) {
            this.codec.stop();
            this.codec.release();
            this.codec = null;
        }
        if (this.extractor != null) {
            this.extractor.release();
            this.extractor = null;
        }
    }
}
