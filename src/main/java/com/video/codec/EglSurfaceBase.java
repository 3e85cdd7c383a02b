/*
 * Holds one EGL surface handle and forwards each operation to the shared EglContext together with
 * that handle. create must come before makeCurrent, setPresentationTime or swapBuffers2. release
 * hands the surface back to the context and resets the handle to EGL_NO_SURFACE, which lets create
 * be called again.
 */
package com.video.codec;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.util.Log;

public class EglSurfaceBase {
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private EglContext eglContext;

    protected EglSurfaceBase(EglContext eglContext) {
        this.eglContext = eglContext;
    }

    public final void release() {
        this.eglContext.release(this.eglSurface);
        this.eglSurface = EGL14.EGL_NO_SURFACE;
    }

    public final void setPresentationTime(long presentationTimeNs) {
        this.eglContext.setPresentationTime(this.eglSurface, presentationTimeNs);
    }

    /**
     * Associates an EGL surface with the native window surface.
     */
    public final void create(Object surface) {
        // A second create without a release in between throws rather than overwriting a live
        // surface.
        if (this.eglSurface != EGL14.EGL_NO_SURFACE) {
            throw new IllegalStateException("surface already created");
        }
        this.eglSurface = this.eglContext.create(surface);
    }


    public final void makeCurrent() {
        this.eglContext.makeCurrent(this.eglSurface);
    }

    /**
     * Swaps the buffers of the surface to publish the current frame.
     *
     * @return false on failure
     */
    public final boolean swapBuffers2() {
        boolean result = this.eglContext.swapBuffers(this.eglSurface);
        if (!result) {
            Log.d("MediaKit", "WARNING: swapBuffers() failed");
        }
        return result;
    }
}
