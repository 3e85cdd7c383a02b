/*
 * Runs a HandlerThread that owns one EglContext. That context has a window surface on the display
 * texture and, when record params are set before start, a second surface on a VideoEncoder's
 * input. setUp builds an ExternalOesTexture whose texture backs the SurfaceTexture behind
 * getSurface(). Each frame arriving there runs onFrameAvailable on the GL thread, which draws the
 * frame once per surface. The expected order is start, then getSurface or addFilter, then release,
 * which queues tearDown and quits the thread after it.
 */
package com.video.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Live filter renderer: frames written to getSurface() (by a player or camera) are drawn through
 * the current GPU filter onto the display SurfaceTexture, on a GL thread of its own. With record
 * params set before start, each frame is also encoded to that file.
 */
public class SurfaceFilterBase implements SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "SurfaceFilterBase";
    private final SurfaceTexture displayTexture;
    private final int viewWidth, viewHeight;
    private final int sourceWidth, sourceHeight;
    private final float[] transformMatrix = new float[16];
    private HandlerThread glThread;
    private Handler glHandler;
    private EglContext eglContext;
    private EGLSurface displaySurface = EGL14.EGL_NO_SURFACE;
    private EGLSurface encoderSurface = EGL14.EGL_NO_SURFACE;
    /**
     * Written on the GL thread and read by addFilter on the caller's thread; volatile makes the
     * write visible there.
     */
    private volatile ExternalOesTexture oesTexture;
    /**
     * Kept so a filter given before start becomes the initial filter in setUp.
     */
    private GPUImageFilter filter;
    private int[] textureId = new int[1];
    private SurfaceTexture inputTexture;
    private Surface inputSurface;
    private VideoEncoder videoEncoder;
    private int recordWidth, recordHeight, recordBitrate, recordFrameRate;
    private String recordPath;

    /**
     * The source size is the size of the frames coming in; zero means the view size.
     */
    public SurfaceFilterBase(Context context, SurfaceTexture displayTexture, int viewWidth, int viewHeight,
                             int sourceWidth, int sourceHeight) {
        this.displayTexture = displayTexture;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        // Zero or negative falls back to the view size; a 0x0 source on a 720x1280 view becomes
        // 720x1280.
        this.sourceWidth = sourceWidth > 0 ? sourceWidth : viewWidth;
        this.sourceHeight = sourceHeight > 0 ? sourceHeight : viewHeight;
    }

    public void setRecordParams(int width, int height, int bitrate, int frameRate, String path) {
        this.recordWidth = width;
        this.recordHeight = height;
        this.recordBitrate = bitrate;
        this.recordFrameRate = frameRate;
        this.recordPath = path;
    }

    /**
     * Returns once the GL thread has made the input surface.
     */
    public void start() {
        this.glThread = new HandlerThread("FilterRenderer");
        this.glThread.start();
        this.glHandler = new Handler(this.glThread.getLooper());
        // The latch makes start block until setUp has run. It is counted down in finally so a
        // throwing setUp does not leave the caller waiting forever.
        final CountDownLatch ready = new CountDownLatch(1);
        this.glHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    setUp();
                } finally {
                    ready.countDown();
                }
            }
        });
        try {
            ready.await();
        } catch (InterruptedException e) {
            // If interrupted, start returns early with the flag restored, and getSurface may still
            // return null.
            Thread.currentThread().interrupt();
        }
    }

    public Surface getSurface() {
        return this.inputSurface;
    }

    /**
     * Replaces the filter the frames are drawn through, from the next frame on.
     */
    public boolean addFilter(GPUImageFilter filter) {
        this.filter = filter;
        ExternalOesTexture oes = this.oesTexture;
        // With no GL side yet this returns true, and setUp picks up the stored filter. Otherwise
        // it returns false only when the same filter is already active.
        return oes == null || oes.setFilter(filter);
    }

    public void release() {
        // Before start, or after an earlier release, there is nothing to tear down.
        if (this.glHandler == null) {
            return;
        }
        this.glHandler.post(new Runnable() {
            @Override
            public void run() {
                tearDown();
            }
        });
        // quitSafely lets messages already due, including the tearDown just posted, run before the
        // looper stops.
        this.glThread.quitSafely();
        this.glHandler = null;
    }

    private void setUp() {
        this.eglContext = new EglContext();
        // The first create also sets up the EGL context the encoder surface then shares.
        this.displaySurface = this.eglContext.create(this.displayTexture);
        if (this.recordPath != null) {
            try {
                this.videoEncoder = new VideoEncoder();
                this.videoEncoder.configure(this.recordWidth, this.recordHeight, this.recordBitrate,
                        this.recordFrameRate, this.recordPath);
                // The encoder's input surface is wrapped before startDefault is called.
                this.encoderSurface = this.eglContext.create(this.videoEncoder.getInputSurface());
                this.videoEncoder.startDefault();
            } catch (IOException e) {
                Log.e(TAG, "cannot record to " + this.recordPath, e);
                // A failed recording setup frees the encoder and continues with display only.
                this.videoEncoder.release();
                this.videoEncoder = null;
            }
        }
        // The display surface must be current before the GL calls in init and createTexture.
        this.eglContext.makeCurrent(this.displaySurface);
        ExternalOesTexture oes = new ExternalOesTexture(this.filter);
        oes.init(this.sourceWidth, this.sourceHeight, this.viewWidth, this.viewHeight);
        this.textureId[0] = oes.createTexture();
        oes.setTextureId(this.textureId[0]);
        this.inputTexture = new SurfaceTexture(this.textureId[0]);
        // Passing glHandler delivers each frame callback on the GL thread, where the context is
        // current.
        this.inputTexture.setOnFrameAvailableListener(this, this.glHandler);
        this.inputSurface = new Surface(this.inputTexture);
        // Published last, so addFilter on another thread sees the texture only once it is fully
        // set up.
        this.oesTexture = oes;
    }

    /**
     * Runs on the GL thread, since the listener was given its handler.
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Frames arriving after tearDown cleared the texture are ignored.
        if (this.oesTexture == null) {
            return;
        }
        this.eglContext.makeCurrent(this.displaySurface);
        // updateTexImage latches the newest frame into the OES texture and must run with the
        // context current.
        this.inputTexture.updateTexImage();
        this.inputTexture.getTransformMatrix(this.transformMatrix);
        GLES20.glViewport(0, 0, this.viewWidth, this.viewHeight);
        this.oesTexture.draw(this.transformMatrix);
        this.eglContext.swapBuffers(this.displaySurface);
        if (this.videoEncoder != null) {
            this.eglContext.makeCurrent(this.encoderSurface);
            GLES20.glViewport(0, 0, this.recordWidth, this.recordHeight);
            this.oesTexture.draw(this.transformMatrix);
            // SurfaceTexture timestamps are in nanoseconds, the unit setPresentationTime takes.
            this.eglContext.setPresentationTime(this.encoderSurface, this.inputTexture.getTimestamp());
            this.eglContext.swapBuffers(this.encoderSurface);
            this.videoEncoder.drainEncoder();
        }
    }

    private void tearDown() {
        ExternalOesTexture oes = this.oesTexture;
        // Clearing this first makes addFilter and any later frame see no texture during teardown.
        this.oesTexture = null;
        if (this.inputTexture != null) {
            // The listener is removed before release so no more frame callbacks are queued.
            this.inputTexture.setOnFrameAvailableListener(null);
            this.inputTexture.release();
            this.inputSurface.release();
        }
        if (oes != null) {
            // The texture and filter program belong to this context, so a surface of it must be
            // current to delete them.
            this.eglContext.makeCurrent(this.displaySurface);
            GLES20.glDeleteTextures(1, this.textureId, 0);
            oes.release(true);
        }
        if (this.videoEncoder != null) {
            // This drops the surface count from 2 to 1, so the context stays alive for the display
            // release below.
            this.eglContext.release(this.encoderSurface);
            this.videoEncoder.stop();
            this.videoEncoder.release();
            this.videoEncoder = null;
        }
        if (this.eglContext != null) {
            // This is the last live surface, so this release destroys the context and terminates
            // the display.
            this.eglContext.release(this.displaySurface);
        }
    }
}
