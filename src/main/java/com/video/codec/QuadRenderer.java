/*
 * Draws the unit-square ShapeMesh as a sized, placed quad. The model matrix moves it to the
 * padding point and scales it, and the caller's projection matrix is multiplied in to form the MVP
 * matrix for GlTexture. The setters only store values, and draw reads them each time.
 */
package com.video.codec;

import android.opengl.Matrix;

/**
 * Places a ShapeMesh in view pixels: centred on the padding point, each side the bitmap's longer
 * side times the scale of that axis.
 */
public final class QuadRenderer {
    private final ShapeMesh mesh;
    private final float[] modelMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private int bitmapWidth;
    private int bitmapHeight;
    private float scaleX = 1.0f;
    private float scaleY = 1.0f;
    private float paddingX;
    private float paddingY;

    public QuadRenderer(ShapeMesh mesh) {
        this.mesh = mesh;
    }

    public void setBitmapSize(int width, int height) {
        this.bitmapWidth = width;
        this.bitmapHeight = height;
    }

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }

    public void setPadding(float paddingX, float paddingY) {
        this.paddingX = paddingX;
        this.paddingY = paddingY;
    }

    public void draw(GlTexture program, float[] projectionMatrix, int textureId) {
        // Using the longer side for both axes keeps the quad square before scaling. For example, a
        // 200x100 bitmap with scale 1 and 0.5 gives side 200 and a quad of 200x100 pixels.
        float side = Math.max(this.bitmapWidth, this.bitmapHeight);
        Matrix.setIdentityM(this.modelMatrix, 0);
        // Translate is applied before scale on the matrix, so vertices are scaled first and then
        // moved. The padding is therefore the quad's centre in unscaled pixel units.
        Matrix.translateM(this.modelMatrix, 0, this.paddingX, this.paddingY, 0.0f);
        Matrix.scaleM(this.modelMatrix, 0, side * this.scaleX, side * this.scaleY, 1.0f);
        // Projection times model, so the model transform applies to vertices before the
        // projection.
        Matrix.multiplyMM(this.mvpMatrix, 0, projectionMatrix, 0, this.modelMatrix, 0);
        program.draw(this.mesh, this.mvpMatrix, textureId);
    }
}
