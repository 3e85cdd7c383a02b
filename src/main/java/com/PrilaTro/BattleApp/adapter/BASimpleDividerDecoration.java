/*
 * Leaves a gap of the divider height under every row and paints a bar in the divider color into
 * the gaps between visible rows, spanning the list's width inside its padding.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.PrilaTro.BattleApp.R;

public class BASimpleDividerDecoration extends RecyclerView.ItemDecoration {

    private Paint dividerPaint;
    private int dividerHeight;

    public BASimpleDividerDecoration(Context context) {
        this.dividerPaint = new Paint();
        dividerPaint.setColor(context.getResources().getColor(R.color.colorLightGray30));
        this.dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.divider_height);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item, the last included, gets the bottom gap; onDraw only leaves the last visible
        // one unpainted.
        outRect.bottom = dividerHeight;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();

        // calculate left and right position
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();

        // With 4 visible children, bars are drawn under children 0, 1 and 2 only.
        for (int i = 0; i < childCount - 1; i++) { // last child doesn't have divider
            View view = parent.getChildAt(i);

            int dividerStartPos = view.getBottom();

            // A child whose bottom is at 200 px, with a 2 px divider, gets a bar from y 200 to
            // 202.
            c.drawRect(left, dividerStartPos, right, dividerStartPos + dividerHeight, dividerPaint);
        }
    }
}
