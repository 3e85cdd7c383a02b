// Stand-in for Toro 2.2.0's ExoPlayerHelper (im.ene.toro2:toro-ext-exoplayer2, not served): the media source for a video URI.
package im.ene.toro.exoplayer2;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class ExoPlayerHelper {

    private ExoPlayerHelper() {
    }

    /** The stand-in player reads any format the same way, so the extension changes nothing. */
    public static MediaSource buildMediaSource(Context context, Uri uri, DataSource.Factory mediaDataSourceFactory,
                                               Handler handler, String overrideExtension) {
        return new ExtractorMediaSource(uri, mediaDataSourceFactory, new DefaultExtractorsFactory(), handler, null);
    }
}
