/*
 * Robolectric tests of the WAV writer that WriterFactory.create builds from a Recorder and an
 * output file. GivenPcm is a fake recorder and source that hands out fixed PCM in two chunks
 * through ChunkWriter.Default. mic() puts a shadowed AudioRecord that returns bytes of 1 behind
 * the app's real AudioRecordSource. The tests cover start followed right away by stop, stop called
 * before start, and the exact 44-byte header followed by all of the PCM.
 */
package audio;

import static org.junit.Assert.*;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;

import java.io.File;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WavFileWriterTest {
    /** 16-bit mono at 44100 Hz that hands out the given PCM in two chunks. */
    static class GivenPcm implements Recorder, AudioSource {
        /**
         * Needs at least 600 bytes: copyOfRange throws when the second chunk's start is past the
         * array's end.
         */
        final byte[] pcm;
        GivenPcm(byte[] pcm) { this.pcm = pcm; }
        @Override public void writeTo(OutputStream stream) throws java.io.IOException {
            ChunkWriter writer = new ChunkWriter.Default();
            // For the 1000-byte test array this writes bytes 0–599 first and then 600–999, so the
            // writer has to append chunks in order.
            writer.write(Arrays.copyOfRange(pcm, 0, 600), stream);
            writer.write(Arrays.copyOfRange(pcm, 600, pcm.length), stream);
        }
        @Override public void stop() { }
        @Override public AudioSource getSource() { return this; }
        @Override public AudioRecord getAudioRecord() { return null; }
        @Override public void setRecording(boolean recording) { }
        /**
         * 16 is the value of AudioFormat.CHANNEL_IN_MONO.
         */
        @Override public int getChannelConfig() { return 16; }
        @Override public int getSampleRate() { return 44100; }
        /**
         * Same as the split point used by writeTo.
         */
        @Override public int getBufferSize() { return 600; }
        @Override public byte getBitsPerSample() { return 16; }
        @Override public boolean isRecording() { return false; }
    }

    /** The app's microphone source (16-bit mono at 44100 Hz); the mic hands out bytes of 1 every 20 ms. */
    static AudioSource mic() {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                // The 20 ms sleep on each read leaves the writer thread time to see a stop between
                // reads.
                try { Thread.sleep(20); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
                // Filling with 1 lets a test tell recorded PCM apart from zero padding or header
                // bytes.
                Arrays.fill(data, offset, offset + size, (byte) 1);
                return size;
            }
        });
        return new AudioSource.AudioRecordSource(MediaRecorder.AudioSource.MIC, AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, 44100);
    }

    /** stop() right after start() ends the recording: the writer thread does not start recording again after the stop. */
    @Test(timeout = 10_000)
    public void stopRightAfterStartEndsRecording() throws Exception {
        // Three rounds make a race between the writer thread and stop() more likely to show.
        for (int i = 0; i < 3; i++) {
            File file = File.createTempFile("rec", ".wav");
            AudioWriter writer = WriterFactory.create(new Recorder.ChunkRecorder(mic()), file);
            writer.start();
            writer.stop();
            // Length is read right after stop; the 100 ms wait covers about five 20 ms mic reads,
            // so any write still going on would change it.
            long length = file.length();
            Thread.sleep(100);
            assertEquals("recording went on after stop()", length, file.length());
            file.delete();
        }
    }

    /** Stopped before it started (a pause before the first frame), then started and stopped: PCM follows the header. */
    @Test(timeout = 10_000)
    public void stopBeforeStartThenRecordingStillWritesPcm() throws Exception {
        File file = File.createTempFile("rec", ".wav");
        AudioWriter writer = WriterFactory.create(new Recorder.ChunkRecorder(mic()), file);
        // The stop comes first, and the start that follows still has to record.
        writer.stop();
        writer.start();
        // 200 ms is about ten 20 ms reads, so some PCM is expected before the stop.
        Thread.sleep(200);
        writer.stop();

        byte[] wav = Files.readAllBytes(file.toPath());
        // 44 is the header size, so a longer file has at least one PCM byte, and that byte must be
        // the mic's fill value 1.
        assertTrue("PCM after the header, file is " + wav.length + " bytes", wav.length > 44);
        assertEquals(1, wav[44]);
    }

    @Test
    public void writesHeaderThenAllPcm() throws Exception {
        byte[] pcm = new byte[1000];
        // Values i*7+1 wrap modulo 256, so bytes out of order or repeated would fail the array
        // comparison.
        for (int i = 0; i < pcm.length; i++) pcm[i] = (byte) (i * 7 + 1);
        File file = File.createTempFile("rec", ".wav");

        AudioWriter writer = WriterFactory.create(new GivenPcm(pcm), file);
        writer.start();
        writer.stop();

        byte[] wav = Files.readAllBytes(file.toPath());
        assertEquals(44 + 1000, wav.length);
        ByteBuffer h = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
        // The RIFF size counts everything after its own 8 bytes: 36 header bytes plus 1000 of
        // data, i.e. file length 1044 minus 8.
        assertEquals(36 + 1000, h.getInt(4));
        assertEquals("WAVEfmt ", new String(wav, 8, 8, "US-ASCII"));
        // 16 is the size of a plain PCM fmt chunk.
        assertEquals(16, h.getInt(16));
        assertEquals(1, h.getShort(20));          // PCM
        assertEquals(1, h.getShort(22));          // channels
        assertEquals(44100, h.getInt(24));
        // Byte rate is 44100 samples/s × 1 channel × 2 bytes = 88200; block align is 1 channel × 2
        // bytes = 2.
        assertEquals(88200, h.getInt(28));        // byte rate
        assertEquals(2, h.getShort(32));          // block align
        assertEquals(16, h.getShort(34));         // bits per sample
        assertEquals("data", new String(wav, 36, 4, "US-ASCII"));
        assertEquals(1000, h.getInt(40));
        assertArrayEquals(pcm, Arrays.copyOfRange(wav, 44, wav.length));
    }
}
