/*
 * Gives the decoder a Surface to write into and turns each decoded frame into a drawable texture.
 * The constructor creates an external texture through ExternalOesTexture and wraps it in a
 * SurfaceTexture and a Surface. onFrameAvailable, called from another thread, and awaitFrame hand
 * off each frame through frameLock, after which draw renders it through oesTexture and then any
 * bitmap overlay. A current GL context is needed when building and when drawing.
 */
package com.video.codec;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public final class SurfaceTextureInput implements SurfaceTexture.OnFrameAvailableListener {
    private int[] textureIds = new int[1];
    private SurfaceTexture surfaceTexture;
    private Surface surface = null;
    /**
     * Gates the overlay: draw renders the bitmap overlay only while this is true.
     */
    public boolean flipped = true;
    private boolean frameAvailable;
    private Object frameLock = new Object();
    private int sourceWidth, sourceHeight;
    private int outputWidth = -1;
    private int outputHeight = -1;
    private BitmapTextureRenderer filter;
    private ExternalOesTexture oesTexture;
    private float[] transformMatrix = new float[16];

    public SurfaceTextureInput(int sourceWidth, int sourceHeight, int outputWidth, int outputHeight) {
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.oesTexture = new ExternalOesTexture(null);
        this.oesTexture.init(this.sourceWidth, this.sourceHeight, this.outputWidth, this.outputHeight);
        this.textureIds[0] = this.oesTexture.createTexture();
        this.surfaceTexture = new SurfaceTexture(this.textureIds[0]);
        this.surfaceTexture.setOnFrameAvailableListener(this);
        this.surface = new Surface(this.surfaceTexture);
    }

    public final void release() {
        GLES20.glDeleteTextures(1, this.textureIds, 0);
        if (this.oesTexture != null) {
            this.oesTexture.release(true);
            this.oesTexture = null;
        }
        // The listener is detached before the SurfaceTexture is released so no frame callback
        // arrives during teardown.
        this.surfaceTexture.setOnFrameAvailableListener(null);
        if (this.surface != null) {
            this.surface.release();
        }
        this.surfaceTexture.release();
        this.surface = null;
        if (this.filter != null) {
            this.filter.release();
            this.filter = null;
        }
    }

    final void updateBitmap(Bitmap bitmap) {
        if (this.filter != null && bitmap != null) {
            this.filter.updateBitmap(bitmap);
        }
    }

    /**
     * The overlay's view is sized to the source dimensions, and paddingX and paddingY are passed
     * on as its padding.
     */
    public final void setOverlay(Bitmap bitmap, int paddingX, int paddingY) {
        this.filter = new BitmapTextureRenderer(bitmap, this.sourceWidth, this.sourceHeight, paddingX, paddingY);
    }

    public final boolean setFilter(GPUImageFilter glFilter) {
        return this.oesTexture.setFilter(glFilter);
    }

    /**
     * Blending is on only for these draws, so the overlay drawn second is combined with the video
     * frame beneath it.
     */
    public final void draw() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(16384);
        GLES20.glEnable(GLES20.GL_BLEND);
        GLES20.glBlendFunc(1, 771);
        this.oesTexture.setTextureId(this.textureIds[0]);
        this.oesTexture.draw(this.transformMatrix);
        if (this.filter != null && this.flipped) {
            this.filter.draw();
        }
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    public final Surface getSurface() {
        return this.surface;
    }

    public final void awaitFrame() {//等待新数据帧可用
        synchronized (this.frameLock) {
            // Only one 500 ms wait is made: if it ends without a frame, whether by timeout or an
            // early wake-up, the method throws.
            while (!this.frameAvailable) {
                try {
                    this.frameLock.wait(500);
                    if (!this.frameAvailable) {
                        throw new RuntimeException("Surface frame wait timed out");
                    }
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }
            this.frameAvailable = false;
        }
        // updateTexImage latches the newest frame into the texture on the GL thread, and the
        // refreshed matrix is what draw passes to oesTexture.
        this.surfaceTexture.updateTexImage();//更新纹理图像
        this.surfaceTexture.getTransformMatrix(this.transformMatrix);//获取变换矩阵
    }

    @Override
    public final void onFrameAvailable(SurfaceTexture surfaceTexture) {
        synchronized (this.frameLock) {
            // Each frame must be consumed by awaitFrame before the next arrives, otherwise this
            // throws on the callback thread.
            if (this.frameAvailable) {
                throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
            }
            this.frameAvailable = true;
            this.frameLock.notifyAll();
        }
    }
}
