package com.video.codec;

import java.nio.FloatBuffer;

/**
 * Vertex and texture coordinates of a shape, drawn as a triangle strip. The rectangle is a unit
 * square centred on the origin, with the bitmap's top row at its top edge.
 */
public final class ShapeMesh {
    private static final float[] RECTANGLE_COORDS = {-0.5f, -0.5f, 0.5f, -0.5f, -0.5f, 0.5f, 0.5f, 0.5f};
    private static final float[] RECTANGLE_TEX_COORDS = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};
    final FloatBuffer vertices;
    final FloatBuffer texCoords;
    final int vertexCount;

    public ShapeMesh(ShapeType type) {
        // RECTANGLE is the only shape.
        this.vertices = BufferUtil.floatBuffer(RECTANGLE_COORDS);
        this.texCoords = BufferUtil.floatBuffer(RECTANGLE_TEX_COORDS);
        this.vertexCount = RECTANGLE_COORDS.length / 2;
    }
}
