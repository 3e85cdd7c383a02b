package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide transformation that crops a bitmap to a centered circle and strokes a border ring just
 * inside its edge.
 */
public class CircleBorderTransform extends BitmapTransformation {

    private float borderWidth;
    private Paint borderPaint;

    /**
     * Circular transformation with border effect.
     * The center of the circle is the center point of its given Bitmap.
     * The diameter is the smaller of the Bitmap's width and height, less half the border width.
     * @param context       Context passed to the base transformation.
     * @param borderWidth   Width of the border in dips.
     * @param borderColor   Color of the border.
     */
    public CircleBorderTransform(Context context, int borderWidth, int borderColor) {
        super(context);

        // Converts dips to pixels with the system density, e.g. 2 dip at density 3.0 gives a 6 px
        // stroke.
        this.borderWidth = (float) borderWidth * Resources.getSystem().getDisplayMetrics().density;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        // A stroke is centered on the circle's path, so half its width lies on each side of the
        // radius.
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(this.borderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropCircle(pool, toTransform);
    }

    /**
     * Returns null for a null source. The output is square with side min(width, height) minus half
     * the border, truncated: 200x150 with a 6 px border gives 147.
     */
    private Bitmap cropCircle(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // Get the smallest size of the bitmap as we need to make it a circle.
        int size = (int) (Math.min(source.getWidth(), source.getHeight()) - borderWidth / 2f);
        // Now crop the bitmap to a square to fit inside the circle.
        Bitmap squared = Bitmap.createBitmap(source,
                (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);

        // Reuse a bitmap from the pool.
        final Bitmap recycled = pool.get(size, size, Bitmap.Config.ARGB_8888);
        // If there is no bitmap, create one.
        Bitmap result = recycled != null ? recycled : Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // CLAMP only matters at the edges; squared is exactly size by size, so the circle samples
        // inside it.
        BitmapShader shader = new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        paint.setAntiAlias(true);

        float radius = size / 2f;
        canvas.drawCircle(radius, radius, radius, paint);
        if (borderPaint != null) {
            // Pulling the radius in by half the stroke keeps the whole ring inside the bitmap:
            // radius 73.5 with a 6 px stroke draws at 70.5, outer edge at 73.5.
            float borderRadius = radius - borderWidth / 2f;
            canvas.drawCircle(radius, radius, borderRadius, borderPaint);
        }
        return result;
    }

    @Override
    public String getId() {
        // Glide keys its cache on this id, so it includes the border width and color.
        return getClass().getName() + "-" + borderWidth + "-" + borderPaint.getColor();
    }
}
