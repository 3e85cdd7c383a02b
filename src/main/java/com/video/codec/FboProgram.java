/*
 * Renders an external texture into an offscreen framebuffer whose texture getTextureId returns for
 * later use. The constructor compiles a pass-through shader pair, looks up its two attributes and
 * creates a framebuffer with a width by height texture and a renderbuffer attached. drawFrame
 * draws a quad from caller-supplied vertex and texture-coordinate buffers into that framebuffer.
 * createTexture makes input textures under the target drawFrame samples, and release deletes the
 * program and all three GL objects. All of it needs a current GL context.
 */
package com.video.codec;

import android.opengl.GLES20;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public final class FboProgram {
    /**
     * Two triangles, 0-1-2 and 0-2-3, cover a quad built from four vertices.
     */
    private static short[] indices = new short[]{(short) 0, (short) 1, (short) 2, (short) 0, (short) 2, (short) 3};
    private int programId;
    private int texCoordLoc;
    /**
     * drawFrame binds its input under this target, and createTexture creates textures with the
     * same value.
     */
    private int textureTarget = 36197;
    private int[] framebufferIds;
    private int[] textureIds;
    private int[] renderbufferIds;
    private int positionLoc;
    private ShortBuffer indexBuffer;

    public FboProgram(int width, int height) {
        // GL reads client-side index arrays from native memory, so the six shorts go into a
        // direct, native-order buffer of 12 bytes, rewound to position 0 for drawing.
        ByteBuffer allocateDirect = ByteBuffer.allocateDirect(indices.length * 2);
        allocateDirect.order(ByteOrder.nativeOrder());
        this.indexBuffer = allocateDirect.asShortBuffer();
        this.indexBuffer.put(indices);
        this.indexBuffer.position(0);
        // The vertex shader passes position through unchanged, so callers supply clip-space
        // coordinates; the fragment shader samples a samplerExternalOES, matching the external
        // texture bound in drawFrame.
        this.programId = BufferUtil.createProgram("attribute vec4 position;\nattribute vec4 inputTextureCoordinate;\nattribute vec4 inputTextureCoordinate2;\nvarying vec2 textureCoordinate;\nvarying vec2 textureCoordinate2;\nvoid main() {\n    gl_Position = position;\n    textureCoordinate = (inputTextureCoordinate).xy;\n    textureCoordinate2 = inputTextureCoordinate2.xy;\n}\n", "#extension GL_OES_EGL_image_external : require\nprecision mediump float;\nvarying vec2 textureCoordinate;\nuniform samplerExternalOES inputImageTexture;\nvoid main() {\n    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n}\n");
        this.positionLoc = GLES20.glGetAttribLocation(this.programId, "position");
        BufferUtil.checkLocation(this.positionLoc, "position");
        this.texCoordLoc = GLES20.glGetAttribLocation(this.programId, "inputTextureCoordinate");
        BufferUtil.checkLocation(this.texCoordLoc, "inputTextureCoordinate");
        int programId = this.programId;
        if (this.framebufferIds != null) {
            GLES20.glDeleteFramebuffers(1, this.framebufferIds, 0);
            this.framebufferIds = null;
        }
        if (this.textureIds != null) {
            GLES20.glDeleteTextures(1, this.textureIds, 0);
            this.textureIds = null;
        }
        if (this.renderbufferIds != null) {
            GLES20.glDeleteRenderbuffers(1, this.renderbufferIds, 0);
            this.renderbufferIds = null;
        }
        this.framebufferIds = new int[1];
        this.textureIds = new int[1];
        this.renderbufferIds = new int[1];
        GLES20.glGenFramebuffers(1, this.framebufferIds, 0);
        GLES20.glGenRenderbuffers(1, this.renderbufferIds, 0);
        GLES20.glGenTextures(1, this.textureIds, 0);
        GLES20.glBindFramebuffer(36160, this.framebufferIds[0]);
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(3553, this.textureIds[0]);
        // Passing null allocates texture storage of width by height without uploading pixels;
        // drawFrame fills it.
        GLES20.glTexImage2D(3553, 0, 6408, width, height, 0, 6408, 5121, null);
        GLES20.glTexParameteri(3553, 10242, 33071);
        GLES20.glTexParameteri(3553, 10243, 33071);
        GLES20.glTexParameteri(3553, 10240, 9729);
        GLES20.glTexParameteri(3553, 10241, 9729);
        GLES20.glFramebufferTexture2D(36160, 36064, 3553, this.textureIds[0], 0);
        GLES20.glBindRenderbuffer(36161, this.renderbufferIds[0]);
        GLES20.glRenderbufferStorage(36161, 33189, width, height);
        GLES20.glFramebufferRenderbuffer(36160, 36096, 36161, this.renderbufferIds[0]);
        // An incomplete framebuffer throws with the status and current GL error, so a bad size
        // fails here rather than at the first draw.
        int glCheckFramebufferStatus = GLES20.glCheckFramebufferStatus(36160);
        if (glCheckFramebufferStatus != 36053) {
            throw new RuntimeException(this + ": Failed to set up render buffer with status " + glCheckFramebufferStatus + " and error " + GLES20.glGetError());
        }
    }

    public final int getTextureId() {
        return this.textureIds[0];
    }

    /**
     * Positions are read with CoordsPerVertex floats per vertex and texture coordinates with four,
     * with strides in bytes. The framebuffer is cleared to transparent before drawing, and
     * program, texture and framebuffer bindings are reset to 0 afterwards so later drawing goes to
     * the default framebuffer.
     */
    public final void drawFrame(FloatBuffer squareVertices, int i, int i2, int CoordsPerVertex, int squareVertexDataStride, FloatBuffer textureCacheBuffer, int inputTexture, int textureCacheBufferDataStride) {
        GLES20.glBindFramebuffer(36160, this.framebufferIds[0]);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(16640);
        BufferUtil.checkGlError();
        GLES20.glUseProgram(this.programId);
        BufferUtil.checkGlError();
        GLES20.glActiveTexture(33984);
        GLES20.glBindTexture(this.textureTarget, inputTexture);
        GLES20.glEnableVertexAttribArray(this.positionLoc);
        BufferUtil.checkGlError();
        GLES20.glVertexAttribPointer(this.positionLoc, CoordsPerVertex, 5126, false, squareVertexDataStride, squareVertices);
        BufferUtil.checkGlError();
        GLES20.glEnableVertexAttribArray(this.texCoordLoc);
        BufferUtil.checkGlError();
        GLES20.glVertexAttribPointer(this.texCoordLoc, 4, 5126, false, textureCacheBufferDataStride, textureCacheBuffer);
        BufferUtil.checkGlError();
        GLES20.glDrawElements(4, indices.length, 5123, this.indexBuffer);
        BufferUtil.checkGlError();
        GLES20.glDisableVertexAttribArray(this.positionLoc);
        GLES20.glDisableVertexAttribArray(this.texCoordLoc);
        GLES20.glBindTexture(this.textureTarget, 0);
        GLES20.glUseProgram(0);
        GLES20.glBindFramebuffer(36160, 0);
    }

    /**
     * Fields are nulled after deletion, so a second release skips the object deletes; getTextureId
     * must not be called afterwards because textureIds is then null.
     */
    public final void release() {
        Log.i("FBOProgram", new StringBuilder("deleting program ").append(this.programId).toString());
        GLES20.glDeleteProgram(this.programId);
        this.programId = -1;
        if (this.framebufferIds != null) {
            GLES20.glDeleteFramebuffers(1, this.framebufferIds, 0);
            this.framebufferIds = null;
        }
        if (this.textureIds != null) {
            GLES20.glDeleteTextures(1, this.textureIds, 0);
            this.textureIds = null;
        }
        if (this.renderbufferIds != null) {
            GLES20.glDeleteRenderbuffers(1, this.renderbufferIds, 0);
            this.renderbufferIds = null;
        }
    }

    /**
     * Creates and binds a new texture under textureTarget, sets its filtering and wrap parameters
     * and returns its id, which can be passed to drawFrame as inputTexture.
     */
    public final int createTexture() {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        BufferUtil.checkGlError();
        int i = ids[0];
        GLES20.glBindTexture(this.textureTarget, i);
        new StringBuilder("glBindTexture ").append(i);
        BufferUtil.checkGlError();
        GLES20.glTexParameterf(36197, 10241, 9728.0f);
        GLES20.glTexParameterf(36197, 10240, 9729.0f);
        GLES20.glTexParameteri(36197, 10242, 33071);
        GLES20.glTexParameteri(36197, 10243, 33071);
        BufferUtil.checkGlError();
        return i;
    }
}
