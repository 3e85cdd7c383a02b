// Stand-in for Toro 2.2.0's ExoPlayerView (im.ene.toro2:toro-ext-exoplayer2, not served): a cell's black video area holding the cell's stand-in player; nothing is rendered.
package im.ene.toro.exoplayer2;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

public class ExoPlayerView extends SimpleExoPlayerView {

    public ExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Prepared, asked to play and not at its end. */
    public boolean isPlaying() {
        SimpleExoPlayer player = getPlayer();
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() != ExoPlayer.STATE_ENDED;
    }
}
