package com.PrilaTro.BattleApp.view.squarevideo.encoder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC encoder of 16-bit mono microphone audio at 44100 Hz.
 */
public class AudioEncoder extends VideoEncoder {
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;
    private static final int SAMPLES_PER_FRAME = 1024;
    private final int audioSource;

    /**
     * @param useMic true records from MIC, false from CAMCORDER (as SegmentRecordView does)
     */
    public AudioEncoder(VideoFileNamer muxer, EncoderListener listener, boolean useMic) {
        super(muxer, listener);
        audioSource = useMic ? MediaRecorder.AudioSource.MIC : MediaRecorder.AudioSource.CAMCORDER;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK, AudioFormat.CHANNEL_IN_MONO);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mediaCodec.start();
        listener.onPrepared(this);
    }

    @Override
    void startRecording() {
        super.startRecording();
        new Thread(new Runnable() {
            @Override
            public void run() {
                record();
            }
        }, "AudioEncoderRecord").start();
    }

    private void record() {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLES_PER_FRAME * 2 * 4);
        AudioRecord audioRecord = new AudioRecord(audioSource, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        try {
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) return;
            ByteBuffer buffer = ByteBuffer.allocateDirect(SAMPLES_PER_FRAME * 2);
            audioRecord.startRecording();
            while (isCapturing && !requestStop && !isEOS) {
                buffer.clear();
                int read = audioRecord.read(buffer, SAMPLES_PER_FRAME * 2);
                if (read > 0) {
                    buffer.position(read);
                    buffer.flip();
                    encode(buffer, read, getPTSUs());
                    frameAvailableSoon();
                }
            }
            audioRecord.stop();
        } finally {
            audioRecord.release();
        }
    }
}
