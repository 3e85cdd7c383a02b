/*
 * Frame layout that makes itself square by measuring both sides to the larger of the two sizes it
 * is offered, and that notifies an optional listener when it is detached from its window.
 */
package com.PrilaTro.BattleApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {

    public interface DetachListener {
        void onDetached();
    }

    /**
     * Public, and also set through setSquareFrameLayoutListener; when it is null, detaching
     * notifies no one.
     */
    public DetachListener listener;
    public void setSquareFrameLayoutListener(DetachListener listener){ this.listener = listener; }

    public SquareFrameLayout(Context context) {
        super(context);
    }
    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int preferredWidth = MeasureSpec.getSize(widthMeasureSpec);
        int preferredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Grow the shorter side so the view keeps the ratio.
        float ratio = 1;
        // With a ratio of 1, offered 300 wide by 500 high: calculatedWidth is 500, so the width
        // becomes 500 and the view is 500 by 500. The added 0.5 rounds to the nearest pixel.
        int calculatedHeight = (int) (preferredWidth / ratio + 0.5);
        int calculatedWidth = (int) (preferredHeight * ratio + 0.5);

        if (preferredWidth < calculatedWidth){
            preferredWidth = calculatedWidth;
        }
        else {
            preferredHeight = calculatedHeight;
        }
        // Both sides are passed as EXACTLY, so children are measured against the square whatever
        // mode the parent used.
        super.onMeasure(MeasureSpec.makeMeasureSpec(preferredWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(preferredHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener runs after the framework's detach handling, and only when one has been set.
        if(listener != null){
            listener.onDetached();
        }
    }
}
