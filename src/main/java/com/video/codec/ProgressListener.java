package com.video.codec;

/**
 * Told on the handler's thread after each encoded frame, with its presentation time in
 * microseconds.
 */
public interface ProgressListener {
    void onProgress(EncoderProfile encoderProfile, long presentationTimeUs);
}
