package com.PrilaTro.BattleApp.view.gridImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of avatars as tall as the view, each overlapping the one before it by a third, starting at
 * the left; what runs past the right edge is clipped.
 */
public class BAOverLayImageView extends LQRNineGridImageView {

    public BAOverLayImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int side = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int cell = MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cell, cell);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int side = Math.max(0, b - t - getPaddingTop() - getPaddingBottom());
        int step = side - side / 3;
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, getPaddingTop(), x + side, getPaddingTop() + side);
            x += step;
        }
    }
}
