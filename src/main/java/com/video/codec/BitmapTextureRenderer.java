/*
 * Draws a bitmap as a textured rectangle over a view of viewWidth by viewHeight pixels. The
 * constructor uploads the bitmap into a new GL texture, builds an orthographic matrix in pixel
 * units and gives the QuadRenderer the padding, bitmap size and an aspect-preserving scale. draw
 * hands that texture, matrix and id to the quad, updateBitmap replaces the pixels in the same
 * texture, and release frees the texture objects. Every GL call here needs a current GL context on
 * the calling thread.
 */
package com.video.codec;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

public final class BitmapTextureRenderer {
    private int bitmapHeight;
    private int bitmapWidth;
    private float[] mvpMatrix = new float[16];
    private final ShapeMesh shape = new ShapeMesh(ShapeType.RECTANGLE);
    private GlTexture texture;
    private Bitmap bitmap;
    private int textureId = -1;
    private QuadRenderer quad = null;
    private boolean sizeSet = false;
    private int viewWidth, viewHeight;
    private float paddingX = 0.0f;
    private float paddingY = 0.0f;

    public BitmapTextureRenderer(Bitmap bitmap, int viewWidth, int viewHeight, int paddingX, int paddingY) {
        this.bitmap = bitmap;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        this.paddingX = (float) paddingX;
        this.paddingY = (float) paddingY;
        this.bitmapWidth = this.bitmap.getWidth();
        this.bitmapHeight = this.bitmap.getHeight();
        if (this.bitmap != null) {
            this.quad = new QuadRenderer(this.shape);
            this.texture = new GlTexture(TextureTarget.TEXTURE_2D);
            this.textureId = uploadTexture(this.bitmap, true, -1);
        }
        // The quad setup runs only when both view sizes are positive; otherwise mvpMatrix keeps
        // its initial values and no scale is set.
        if (this.viewWidth > 0 && this.viewHeight > 0 && !this.sizeSet) {
            // Maps x from 0 to viewWidth and y from 0 to viewHeight onto clip space, so the quad's
            // padding and size are given in pixels.
            Matrix.orthoM(this.mvpMatrix, 0, 0.0f, (float) this.viewWidth, 0.0f,
                    (float) this.viewHeight, -1.0f, 1.0f);
            this.quad.setPadding(this.paddingX, this.paddingY);
            this.quad.setBitmapSize(this.bitmapWidth, this.bitmapHeight);
            // Keeps the bitmap's aspect ratio. A 400x100 bitmap gives scale (1, 0.25), and a
            // 100x400 bitmap gives (0.25, 1).
            if (this.bitmapWidth > this.bitmapHeight) {
                this.quad.setScale(1.0f, ((float) this.bitmapHeight) / ((float) this.bitmapWidth));
            } else {
                this.quad.setScale(((float) this.bitmapWidth) / ((float) this.bitmapHeight), 1.0f);
            }
            this.sizeSet = true;
        }
    }

    /**
     * With texture -1 it creates a texture, sets its parameters and uploads the whole bitmap.
     * Otherwise it overwrites the existing texture from its origin, so the new bitmap must fit
     * inside the size first uploaded. In both paths the bitmap is recycled, so callers must not
     * use it afterwards.
     */
    private static int uploadTexture(Bitmap bitmap, boolean scale, int texture) {
        int[] textureId = new int[1];
        if (texture == -1) {
            GLES20.glGenTextures(1, textureId, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
            GLES20.glTexParameterf(3553, 10240, 9729.0f);
            GLES20.glTexParameterf(3553, 10241, 9729.0f);
            GLES20.glTexParameterf(3553, 10242, 33071.0f);
            GLES20.glTexParameterf(3553, 10243, 33071.0f);
            GLUtils.texImage2D(3553, 0, bitmap, 0);
        } else {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
            GLUtils.texSubImage2D(3553, 0, 0, 0, bitmap);
            textureId[0] = texture;
        }
        bitmap.recycle();
        return textureId[0];
    }

    public final void release() {
        if (this.texture != null) {
            this.texture.release();
            this.texture = null;
        }
        // Resetting to -1 keeps a second release from deleting the same id again.
        if (this.textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{this.textureId}, 0);
            this.textureId = -1;
        }
    }

    /**
     * Does nothing unless the constructor received a bitmap, since quad is created only then; the
     * texture id stays the same after the update.
     */
    final void updateBitmap(Bitmap bitmap) {
        if (this.quad != null && bitmap != null) {
            this.textureId = uploadTexture(bitmap, true, this.textureId);
        }
    }

    public final void draw() {
        this.quad.draw(this.texture, this.mvpMatrix, this.textureId);
    }
}
