package com.video.codec;

import android.view.Surface;

/**
 * The EGL window surface on an encoder's input Surface, with a context of its own.
 */
public final class EncoderSurface extends EglSurfaceBase {
    public EncoderSurface(Surface surface) {
        super(new EglContext());
        create(surface);
    }
}
