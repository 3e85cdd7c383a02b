// Stand-in for pavlospt CircleView 1.3 (com.github.pavlospt:circleview, not served): a filled, stroked circle with its title text in the middle.
package com.github.pavlospt;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleView extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String titleText = "";

    public CircleView(Context context, AttributeSet attrs) {
        // Custom XML attributes such as the title, colours and sizes are not read; colours and
        // sizes are fixed here, unlike the library, which takes them from the layout.
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        fillPaint.setColor(Color.DKGRAY);
        strokePaint.setColor(Color.CYAN);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2 * density);
        titlePaint.setColor(Color.CYAN);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(25 * density);
    }

    public void setTitleText(String title) {
        titleText = title;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) - strokePaint.getStrokeWidth();
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, strokePaint);
        // The text is scaled down when the circle is small, so it stays inside it.
        titlePaint.setTextSize(Math.min(25 * getResources().getDisplayMetrics().density, radius));
        canvas.drawText(titleText, cx, cy - (titlePaint.descent() + titlePaint.ascent()) / 2, titlePaint);
    }
}
