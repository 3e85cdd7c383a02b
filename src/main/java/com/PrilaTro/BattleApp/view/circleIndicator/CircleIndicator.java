/*
 * Draws one dot per adapter page for the ViewPager given to setViewPager, and redraws whenever
 * that pager selects another page. Until setViewPager is called, or while the pager has no
 * adapter, onDraw paints nothing. The dot count is read from the adapter on every draw, so a
 * changed count shows on the next redraw.
 */
package com.PrilaTro.BattleApp.view.circleIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * One dot per page of the ViewPager, centred in a row; the current page's dot is opaque white, the
 * others are faint.
 */
public class CircleIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;

    public CircleIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dot radius is 3dp in pixels, e.g. 9px at density 3.
        radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
    }

    /**
     * Each call adds another page listener to the given pager, and none is ever removed.
     */
    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (viewPager == null || viewPager.getAdapter() == null) {
            return;
        }
        int count = viewPager.getAdapter().getCount();
        // Dot centres sit four radii apart, which leaves a gap of two radii between neighbouring
        // dots.
        float spacing = radius * 4;
        // x is the first dot's centre, chosen so the span from first to last centre is centred,
        // e.g. width 300, 3 dots, spacing 12: (300 - 24) / 2 = 138.
        float x = (getWidth() - (count - 1) * spacing) / 2;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == viewPager.getCurrentItem() ? 0xFFFFFFFF : 0x66FFFFFF);
            canvas.drawCircle(x + i * spacing, y, radius, paint);
        }
    }
}
