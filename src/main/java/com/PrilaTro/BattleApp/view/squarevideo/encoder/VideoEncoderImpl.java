package com.PrilaTro.BattleApp.view.squarevideo.encoder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.video.codec.EglContext;
import com.video.codec.ExternalOesTexture;

import java.io.IOException;

/**
 * H.264 encoder whose input Surface gets the camera texture, drawn on a render thread whose EGL
 * context shares textures with the camera view's.
 */
public class VideoEncoderImpl extends VideoEncoder {
    private static final int FRAME_RATE = 25;
    private static final float BPP = 0.25f;
    private final int width;
    private final int height;
    private Surface inputSurface;
    private HandlerThread renderThread;
    private Handler renderHandler;
    private EglContext eglContext;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private ExternalOesTexture oesTexture;

    public VideoEncoderImpl(VideoFileNamer muxer, EncoderListener listener, int width, int height) {
        super(muxer, listener);
        this.width = width;
        this.height = height;
    }

    @Override
    void prepare() throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) (BPP * FRAME_RATE * width * height));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 10);
        mediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = mediaCodec.createInputSurface();
        mediaCodec.start();
        renderThread = new HandlerThread("VideoEncoderRender");
        renderThread.start();
        renderHandler = new Handler(renderThread.getLooper());
        listener.onPrepared(this);
    }

    /**
     * Called on the camera view's GL thread, with its context and its camera texture.
     */
    public void setEglContext(final EGLContext sharedContext, final int textureId) {
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                eglContext = new EglContext(sharedContext);
                eglSurface = eglContext.create(inputSurface);
                eglContext.makeCurrent(eglSurface);
                oesTexture = new ExternalOesTexture(null);
                oesTexture.init(width, height, width, height);
                oesTexture.setTextureId(textureId);
            }
        });
    }

    /**
     * Draws the camera frame with its transform into the encoder, then asks for a drain.
     */
    public boolean frameAvailableSoon(float[] transformMatrix) {
        if (!isCapturing || requestStop) {
            return false;
        }
        final float[] matrix = transformMatrix.clone();
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (oesTexture == null) return;
                eglContext.makeCurrent(eglSurface);
                GLES20.glViewport(0, 0, width, height);
                oesTexture.draw(matrix);
                eglContext.swapBuffers(eglSurface);
            }
        });
        return frameAvailableSoon();
    }

    @Override
    protected void signalEndOfInputStream() {
        mediaCodec.signalEndOfInputStream();
        isEOS = true;
    }

    @Override
    protected void release() {
        renderHandler.post(new Runnable() {
            @Override
            public void run() {
                if (oesTexture != null) {
                    eglContext.makeCurrent(eglSurface);
                    oesTexture.release(true);
                    oesTexture = null;
                    eglContext.release(eglSurface);
                }
            }
        });
        renderThread.quitSafely();
        try {
            renderThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        super.release();
        if (inputSurface != null) {
            inputSurface.release();
        }
    }
}
