/*
 * Linear layout that keeps a width-to-height ratio, 1 by default, by enlarging whichever offered
 * side is too short for that ratio and then measuring both sides exactly.
 */
package com.PrilaTro.BattleApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLinearLayout extends LinearLayout {

    /**
     * Width divided by height; a value of 0 would make calculatedHeight divide by zero.
     */
    private float aspectRatio = 1.0f;

    public SquareLinearLayout(Context context) {
        super(context);
    }
    public SquareLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int preferredHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Grow the shorter side so the view keeps the aspect ratio.
        int calculatedHeight = (int) (preferredWidth / aspectRatio + 0.5);
        // Ratio 2 with 300 by 100 offered: calculatedWidth 200 does not exceed 300, so the height
        // becomes 150 and the view measures 300 by 150.
        int calculatedWidth = (int) (preferredHeight * aspectRatio + 0.5);

        if (preferredWidth < calculatedWidth){
            preferredWidth = calculatedWidth;
        }
        else {
            preferredHeight = calculatedHeight;
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(preferredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(preferredHeight, MeasureSpec.EXACTLY));
    }

    public void setAspectRatio(float aspectRatio) {
        this.aspectRatio = aspectRatio;
        // invalidate only redraws; the new ratio is applied at the next measure pass.
        invalidate();
    }

}
