/*
 * Creates an EGL display, a recordable RGBA8888 ES2 config and a context lazily, on the first
 * create call. All window surfaces made afterwards share that one context, so a GL thread can
 * switch between them with makeCurrent and draw the same textures to each. surfaceCount tracks the
 * live surfaces. When release drops it to zero, the context is destroyed and the display
 * terminated, and the next create starts over.
 */
package com.video.codec;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * One EGL display and GLES 2 context, set up with the first window surface and torn down when the
 * last one is released. The config is recordable, so the surfaces may feed a MediaCodec encoder.
 */
public final class EglContext {
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;
    private final android.opengl.EGLContext sharedContext;
    private EGLDisplay display = EGL14.EGL_NO_DISPLAY;
    private android.opengl.EGLContext context = EGL14.EGL_NO_CONTEXT;
    private EGLConfig config;
    /**
     * Counts the surfaces returned by create that have not yet been released; it reaching zero is
     * what tears the context down.
     */
    private int surfaceCount;

    public EglContext() {
        this(EGL14.EGL_NO_CONTEXT);
    }

    /**
     * Textures of the shared context can be drawn on this context's surfaces.
     */
    public EglContext(android.opengl.EGLContext sharedContext) {
        this.sharedContext = sharedContext;
    }

    private void setUp() {
        this.display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version at index 0 and the minor version at index 1 of
        // the same array.
        if (this.display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(this.display, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        int[] attribs = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL_RECORDABLE_ANDROID, 1, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // At most one config is requested; a count of 0 means no config matches, which is also
        // treated as failure.
        if (!EGL14.eglChooseConfig(this.display, attribs, 0, configs, 0, 1, numConfigs, 0) || numConfigs[0] == 0) {
            throw new RuntimeException("unable to find a recordable ES2 EGL config");
        }
        this.config = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // With EGL_NO_CONTEXT, from the no-argument constructor, the new context shares nothing.
        this.context = EGL14.eglCreateContext(this.display, this.config, this.sharedContext, contextAttribs, 0);
        if (this.context == null || this.context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    /**
     * The surface must be a Surface or SurfaceTexture.
     */
    public EGLSurface create(Object surface) {
        // The first surface triggers setUp, and so does the first one after a full teardown,
        // because release resets the context to EGL_NO_CONTEXT.
        if (this.context == EGL14.EGL_NO_CONTEXT) {
            setUp();
        }
        int[] attribs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(this.display, this.config, surface, attribs, 0);
        if (eglSurface == null || eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
        // The count rises only after the surface is created successfully, so a throw here leaves
        // it unchanged.
        this.surfaceCount++;
        return eglSurface;
    }

    public void makeCurrent(EGLSurface eglSurface) {
        if (!EGL14.eglMakeCurrent(this.display, eglSurface, eglSurface, this.context)) {
            throw new RuntimeException("eglMakeCurrent failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        return EGL14.eglSwapBuffers(this.display, eglSurface);
    }

    /**
     * Stamps the next swap on this surface with a time in nanoseconds, which an encoder reads as
     * the frame's time.
     */
    public void setPresentationTime(EGLSurface eglSurface, long presentationTimeNs) {
        EGLExt.eglPresentationTimeANDROID(this.display, eglSurface, presentationTimeNs);
    }

    public void release(EGLSurface eglSurface) {
        // A surface that was never created, or a release after the context is already gone,
        // returns without touching the count.
        if (eglSurface == EGL14.EGL_NO_SURFACE || this.display == EGL14.EGL_NO_DISPLAY) {
            return;
        }
        // Unbinding first means the surface being destroyed is no longer current on this thread.
        EGL14.eglMakeCurrent(this.display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(this.display, eglSurface);
        // For example, a display surface and an encoder surface give a count of 2. The first
        // release drops it to 1 and keeps the context; the second drops it to 0 and tears
        // everything down.
        if (--this.surfaceCount == 0) {
            EGL14.eglDestroyContext(this.display, this.context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(this.display);
            // Resetting both fields lets the release check and create's lazy setup see that the
            // context is gone.
            this.display = EGL14.EGL_NO_DISPLAY;
            this.context = EGL14.EGL_NO_CONTEXT;
        }
    }
}
