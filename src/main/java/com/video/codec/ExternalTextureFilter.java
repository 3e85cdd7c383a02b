/*
 * Adds nothing to SurfaceFilterBase; its constructor passes all six arguments through unchanged.
 */
package com.video.codec;

import android.content.Context;
import android.graphics.SurfaceTexture;

public class ExternalTextureFilter extends SurfaceFilterBase {
    public ExternalTextureFilter(Context context, SurfaceTexture surfaceTexture, int assetsId, int i, int i2, int i3) {
        super(context, surfaceTexture, assetsId, i, i2, i3);
    }
}
