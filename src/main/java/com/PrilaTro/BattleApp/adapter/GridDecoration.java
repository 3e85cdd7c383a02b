/*
 * Abstract RecyclerView decoration that separates grid items with filled bars in one color, and
 * the subclass decides for each position which of the four sides get a bar. The constructor
 * converts the spacing from dp to pixels once, and two methods share it. getItemOffsets reserves
 * room around each item, and onDraw paints the bars beneath the visible children. Both call
 * getEdgeFlags with the item's layout position, so the subclass must give the same answer to both
 * calls for the painted bars to line up with the reserved gaps.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

public abstract class GridDecoration extends RecyclerView.ItemDecoration {

    /**
     * Bar thickness in whole pixels, derived from the dp value given to the constructor.
     */
    private int spacing;
    /**
     * Anti-aliased fill paint in the constructor's color, reused for every bar.
     */
    private Paint paint;

    public GridDecoration(Context context, float spacingDp, @ColorInt int color) {
        // applyDimension multiplies dp by display density and the cast truncates: 8 dp at density
        // 2.0 gives 16 px, and 1.5 dp at density 1.0 gives 1 px.
        spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP
                , spacingDp, context.getResources().getDisplayMetrics());
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Lets an integer dp value be passed; it is widened to float and handed to the main
     * constructor.
     */
    public GridDecoration(Context context, int spacingDp, @ColorInt int color) {
        this(context, (float)spacingDp, color);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the children currently attached are visited, so bars are painted for the visible
        // rows alone.
        int childCount = parent.getChildCount();

        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();
            int position = layoutParams.getViewLayoutPosition();

            // The flags are read by index 0 to 3 as left, top, right and bottom, so the subclass
            // must return at least four elements.
            boolean[] edgeFlags = getEdgeFlags(position);
            if (edgeFlags[0]) {
                drawLeft(child, c, parent);
            }

            if (edgeFlags[1]) {
                drawTop(child, c, parent);
            }

            if (edgeFlags[2]) {
                drawRight(child, c, parent);
            }

            if (edgeFlags[3]) {
                drawBottom(child, c, parent);
            }
        }

    }

    private void drawBottom(View child, Canvas c, RecyclerView parent) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();

        // The horizontal bar reaches spacing pixels past the margins on both ends, so it also
        // fills the corner squares beside the child where a vertical bar ends.
        int left  = child.getLeft() - layoutParams.leftMargin - spacing;
        int right = child.getRight() + layoutParams.rightMargin + spacing;
        int top   = child.getBottom() + layoutParams.bottomMargin;
        int bottom = top + spacing;

        c.drawRect(left, top, right, bottom, paint);
    }

    private void drawTop(View child, Canvas c, RecyclerView parent) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();

        int left  = child.getLeft() - layoutParams.leftMargin - spacing;
        int right = child.getRight() + layoutParams.rightMargin + spacing;
        // Ends where the child's top margin begins and reaches spacing pixels upward from there.
        int bottom  = child.getTop() - layoutParams.topMargin;
        int top    = bottom - spacing;

        c.drawRect(left, top, right, bottom, paint);
    }

    private void drawLeft(View child, Canvas c, RecyclerView parent) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();

        // Vertical bar, lengthened by spacing above and below the margins, placed just left of the
        // left margin.
        int top  = child.getTop() - layoutParams.topMargin - spacing;
        int bottom = child.getBottom() + layoutParams.bottomMargin + spacing;
        int right  = child.getLeft() - layoutParams.leftMargin;
        int left   = right - spacing;

        c.drawRect(left, top, right, bottom, paint);
    }


    private void drawRight(View child, Canvas c, RecyclerView parent) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)child.getLayoutParams();

        int top  = child.getTop() - layoutParams.topMargin - spacing;
        int bottom = child.getBottom() + layoutParams.bottomMargin + spacing;
        // Starts right after the right margin and extends spacing pixels outward.
        int left   = child.getRight() + layoutParams.rightMargin;
        int right  = left + spacing;

        c.drawRect(left, top, right, bottom, paint);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams)view.getLayoutParams();
        int position = layoutParams.getViewLayoutPosition();

        boolean[] edgeFlags = getEdgeFlags(position);

        // The sides take half the spacing and the top and bottom the full spacing; with spacing
        // 16, a flagged left or right reserves 8 px and a flagged top or bottom reserves 16 px.
        outRect.set(edgeFlags[0] ? spacing / 2 : 0,
                edgeFlags[1] ? spacing : 0,
                edgeFlags[2] ? spacing / 2 : 0,
                edgeFlags[3] ? spacing : 0);
    }

    // Returns four flags for the item at the position: left, top, right and bottom divider.
    public abstract boolean[] getEdgeFlags(int position);
}
