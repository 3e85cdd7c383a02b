// Stand-in for the LanSong video SDK's TextureRenderView (com.lansosdk, vendor-only jar): a TextureView that, in the
// default ratio 0 (fit parent), measures itself to the aspect of the video size it is given, turned by the rotation.
// The platform makes a TextureView's surface on its first hardware-layer draw, which this host has none of: here the
// listener gets the surface once the view has a size, its size changes after that, and its end when the view detaches.
package com.lansosdk.videoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

public class TextureRenderView extends TextureView {

    private int ratio;
    private int videoWidth;
    private int videoHeight;
    private int sarNum = 1;
    private int sarDen = 1;
    private int rotation;
    private SurfaceTexture texture;

    public TextureRenderView(Context context) {
        super(context);
    }

    public View getView() {
        return this;
    }

    public void setDispalyRatio(int aspectRatio) {
        ratio = aspectRatio;
        requestLayout();
    }

    public void setVideoRotation(int degree) {
        rotation = degree;
        setRotation(degree);
    }

    public void setVideoSize(int width, int height) {
        if (width > 0 && height > 0) {
            videoWidth = width;
            videoHeight = height;
            requestLayout();
        }
    }

    public void setVideoSampleAspectRatio(int num, int den) {
        if (num > 0 && den > 0) {
            sarNum = num;
            sarDen = den;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (ratio == 0 && videoWidth > 0 && videoHeight > 0 && width > 0 && height > 0) {
            float aspect = (float) videoWidth * sarNum / sarDen / videoHeight;
            if (rotation == 90 || rotation == 270) {
                aspect = 1 / aspect;
            }
            if (width > height * aspect) {
                width = (int) (height * aspect);
            } else {
                height = (int) (width / aspect);
            }
        }
        setMeasuredDimension(width, height);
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
