// Stand-in for ExoPlayer r2.2.0's SimpleExoPlayerView (not served): a black video area holding its player; nothing is rendered.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    // No frames are drawn, so there is no controller to show and no frame to fit.
    public void setUseController(boolean useController) {
    }

    public void setResizeMode(int resizeMode) {
    }

    public void hideController() {
    }
}
