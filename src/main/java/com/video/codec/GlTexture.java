/*
 * Compiles, at construction, a program that draws a textured quad through an MVP matrix, so a GL
 * context must be current at that point. QuadRenderer supplies the matrix and a ShapeMesh. draw
 * binds the texture on the chosen target, feeds the mesh's separate position and
 * texture-coordinate buffers, draws them as a triangle strip, and then unbinds texture and program
 * again.
 */
package com.video.codec;

import android.opengl.GLES20;

/**
 * The program that draws a texture of one target through an MVP matrix.
 */
public final class GlTexture {
    private static final String VERTEX_SHADER = "uniform mat4 uMVPMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec2 aTextureCoord;\n"
            + "varying vec2 vTextureCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMVPMatrix * aPosition;\n"
            + "    vTextureCoord = aTextureCoord;\n"
            + "}\n";
    /**
     * The sampler is a sampler2D, which matches TEXTURE_2D, the one TextureTarget value.
     */
    private static final String FRAGMENT_SHADER = "precision mediump float;\n"
            + "varying vec2 vTextureCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n"
            + "}\n";
    private final int target;
    private int programId;
    private final int mvpMatrixLoc;
    private final int positionLoc;
    private final int texCoordLoc;

    public GlTexture(TextureTarget target) {
        this.target = target.glTarget;
        this.programId = BufferUtil.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        this.positionLoc = GLES20.glGetAttribLocation(this.programId, "aPosition");
        this.texCoordLoc = GLES20.glGetAttribLocation(this.programId, "aTextureCoord");
        this.mvpMatrixLoc = GLES20.glGetUniformLocation(this.programId, "uMVPMatrix");
    }

    public void release() {
        GLES20.glDeleteProgram(this.programId);
        this.programId = -1;
    }

    void draw(ShapeMesh mesh, float[] mvpMatrix, int textureId) {
        GLES20.glUseProgram(this.programId);
        // The sTexture uniform is never set, so it keeps its default of unit 0; the texture is
        // therefore bound on unit 0.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(this.target, textureId);
        GLES20.glUniformMatrix4fv(this.mvpMatrixLoc, 1, false, mvpMatrix, 0);
        GLES20.glEnableVertexAttribArray(this.positionLoc);
        // A stride of 8 bytes is two floats, so each vertex reads an x,y pair. The texture
        // coordinates are read the same way from their own buffer.
        GLES20.glVertexAttribPointer(this.positionLoc, 2, GLES20.GL_FLOAT, false, 8, mesh.vertices);
        GLES20.glEnableVertexAttribArray(this.texCoordLoc);
        GLES20.glVertexAttribPointer(this.texCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mesh.texCoords);
        // The vertex count comes from the mesh: 4 for the rectangle, which forms two triangles in
        // the strip.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mesh.vertexCount);
        GLES20.glDisableVertexAttribArray(this.positionLoc);
        GLES20.glDisableVertexAttribArray(this.texCoordLoc);
        // Unbinding the texture and program leaves no state behind for later GL code on this
        // context.
        GLES20.glBindTexture(this.target, 0);
        GLES20.glUseProgram(0);
    }
}
