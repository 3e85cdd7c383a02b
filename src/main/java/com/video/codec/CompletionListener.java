package com.video.codec;

/**
 * Told on the handler's thread once EncoderProfile has written the whole output.
 */
public interface CompletionListener {
    void onCompleted(EncoderProfile encoderProfile);
}
