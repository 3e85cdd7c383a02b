package com.video.codec;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Draws an external OES texture (a SurfaceTexture's frame) through a GPU filter: FboProgram first
 * copies the frame, with its transform, into a 2D texture of the source size, then the filter
 * draws that texture into the current viewport. Without a filter the plain GPUImageFilter copies it
 * unchanged. Every call must come from the thread whose GL context is current.
 */
public final class ExternalOesTexture {
    /** Quad corners in the order FboProgram's indices expect. */
    private static final float[] FBO_VERTICES = {-1.0f, -1.0f, 1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f};
    private static final float[] FBO_TEX_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
    private static final float[] CUBE = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    private static final float[] CUBE_TEX_COORDS = {0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f};
    private final FloatBuffer fboVertices = BufferUtil.floatBuffer(FBO_VERTICES);
    private final FloatBuffer fboTexCoords = BufferUtil.floatBuffer(new float[16]);
    private final FloatBuffer cube = BufferUtil.floatBuffer(CUBE);
    private final FloatBuffer cubeTexCoords = BufferUtil.floatBuffer(CUBE_TEX_COORDS);
    private final float[] texCoord = new float[4];
    private final float[] transformed = new float[4];
    private final int[] viewport = new int[4];
    private FboProgram fboProgram;
    private GPUImageFilter filter;
    private GPUImageFilter pendingFilter;
    private boolean filterChanged = true;
    private int textureId = -1;
    private int sourceWidth, sourceHeight;
    private int outputWidth, outputHeight;

    public ExternalOesTexture(GPUImageFilter filter) {
        this.pendingFilter = filter;
    }

    public void init(int sourceWidth, int sourceHeight, int outputWidth, int outputHeight) {
        this.sourceWidth = sourceWidth;
        this.sourceHeight = sourceHeight;
        this.outputWidth = outputWidth;
        this.outputHeight = outputHeight;
        if (this.fboProgram != null) {
            this.fboProgram.release();
        }
        this.fboProgram = new FboProgram(sourceWidth, sourceHeight);
        this.filterChanged = true;
    }

    /**
     * Needs init first, since the texture is made by its FboProgram.
     */
    public int createTexture() {
        return this.fboProgram.createTexture();
    }

    public void setTextureId(int textureId) {
        this.textureId = textureId;
    }

    /**
     * Takes effect at the next draw, on the GL thread. Null goes back to the plain copy. Returns
     * false when the filter is the one already in use.
     */
    public synchronized boolean setFilter(GPUImageFilter filter) {
        if (filter != null && filter == this.filter && !this.filterChanged) {
            return false;
        }
        this.pendingFilter = filter;
        this.filterChanged = true;
        return true;
    }

    public void draw(float[] transformMatrix) {
        synchronized (this) {
            if (this.filterChanged) {
                if (this.filter != null) {
                    this.filter.destroy();
                }
                this.filter = this.pendingFilter != null ? this.pendingFilter : new GPUImageFilter();
                this.filter.init();
                this.filter.onOutputSizeChanged(this.outputWidth, this.outputHeight);
                this.filterChanged = false;
            }
        }
        // Applies the SurfaceTexture transform to each corner's coordinates, four floats each.
        this.fboTexCoords.position(0);
        for (int i = 0; i < 4; i++) {
            this.texCoord[0] = FBO_TEX_COORDS[i * 2];
            this.texCoord[1] = FBO_TEX_COORDS[i * 2 + 1];
            this.texCoord[2] = 0.0f;
            this.texCoord[3] = 1.0f;
            Matrix.multiplyMV(this.transformed, 0, transformMatrix, 0, this.texCoord, 0);
            this.fboTexCoords.put(this.transformed);
        }
        this.fboTexCoords.position(0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, this.viewport, 0);
        GLES20.glViewport(0, 0, this.sourceWidth, this.sourceHeight);
        this.fboProgram.drawFrame(this.fboVertices, 0, 0, 2, 8, this.fboTexCoords, this.textureId, 16);
        GLES20.glViewport(this.viewport[0], this.viewport[1], this.viewport[2], this.viewport[3]);
        this.filter.onDraw(this.fboProgram.getTextureId(), this.cube, this.cubeTexCoords);
    }

    /**
     * Frees the GL objects; with releaseFilter the filter's program too.
     */
    public void release(boolean releaseFilter) {
        if (this.fboProgram != null) {
            this.fboProgram.release();
            this.fboProgram = null;
        }
        if (releaseFilter && this.filter != null) {
            this.filter.destroy();
            this.filter = null;
        }
    }
}
