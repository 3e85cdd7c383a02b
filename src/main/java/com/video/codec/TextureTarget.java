package com.video.codec;

import android.opengl.GLES20;

/**
 * The texture target a GlTexture program samples from.
 */
public enum TextureTarget {
    TEXTURE_2D(GLES20.GL_TEXTURE_2D);

    final int glTarget;

    TextureTarget(int glTarget) {
        this.glTarget = glTarget;
    }
}
