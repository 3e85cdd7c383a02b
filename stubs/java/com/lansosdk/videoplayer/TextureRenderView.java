// Stand-in for the LanSong video SDK's TextureRenderView (com.lansosdk, vendor-only jar): the app's own
// PreviewRenderView is the same view (it measures itself to the video's aspect, turned by the rotation), so this
// one extends it. The platform makes a TextureView's surface on its first hardware-layer draw, which this host has
// none of: here the listener gets the surface once the view has a size, its size changes after that, and its end
// when the view detaches.
package com.lansosdk.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;

import com.example.lansongeditordemo.view.PreviewRenderView;

public class TextureRenderView extends PreviewRenderView {

    private SurfaceTexture texture;

    public TextureRenderView(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        SurfaceTextureListener listener = getSurfaceTextureListener();
        if (getSurfaceTexture() != null || listener == null || w <= 0 || h <= 0) {
            return;
        }
        if (texture == null) {
            texture = new SurfaceTexture(0);
            listener.onSurfaceTextureAvailable(texture, w, h);
        } else {
            listener.onSurfaceTextureSizeChanged(texture, w, h);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (texture != null && getSurfaceTextureListener() != null) {
            getSurfaceTextureListener().onSurfaceTextureDestroyed(texture);
        }
        texture = null;
    }
}
