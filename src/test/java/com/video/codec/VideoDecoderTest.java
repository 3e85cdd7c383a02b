/*
 * Checks that a video track tagged with a 90-degree rotation reaches the decoder's codec
 * configured with rotation 0, using Robolectric's fake extractor and codec.
 */
package com.video.codec;

import static org.junit.Assert.assertEquals;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoDecoderTest {

    /** A filtered post: EncoderProfile writes the take's rotation as the output's hint, so the decoder must not rotate too. */
    @Test
    public void portraitTakeDecodedUnrotated() throws Exception {
        MediaFormat track = MediaFormat.createVideoFormat("video/avc", 1280, 720);
        track.setInteger(MediaFormat.KEY_ROTATION, 90);
        // Registers a 1280x720 AVC track with rotation 90 and 16 bytes of sample data under the
        // path the decoder opens.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("/sdcard/take.mp4"), track, new byte[16]);
        // A decoder for the same MIME type lets prepare create and configure a codec; the empty
        // callback leaves buffers untouched.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> { }));
        VideoDecoder decoder = new VideoDecoder(null, "/sdcard/take.mp4");
        decoder.prepare();
        // The codec field is private, so reflection reads the format it was configured with.
        Field codec = VideoDecoder.class.getDeclaredField("codec");
        codec.setAccessible(true);
        assertEquals(0, ((MediaCodec) codec.get(decoder)).getInputFormat().getInteger(MediaFormat.KEY_ROTATION));
    }
}
