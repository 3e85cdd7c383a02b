package com.video.codec;

/**
 * The shapes a ShapeMesh can hold.
 */
public enum ShapeType {
    RECTANGLE
}
