/*
 * Draws a divider after each child of a RecyclerView and reserves the space for it. It uses the
 * theme's listDivider drawable, and when built with a height and a color it also paints a solid
 * bar over the same rectangle. getItemOffsets opens a gap of dividerHeight pixels after each item,
 * and onDraw fills that gap along the axis chosen by the constructor's orientation. VERTICAL draws
 * upright bars to the right of items; HORIZONTAL draws flat bars beneath them.
 */
package com.PrilaTro.BattleApp.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.PrilaTro.BattleApp.utils.DisplayUtils;

public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    /**
     * The theme attribute read in the constructor to fetch the list divider drawable.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private Drawable divider;

    private int orientation;
    /**
     * Thickness in pixels: 2 unless the four-argument constructor converts a dp value.
     */
    private int dividerHeight = 2;

    /**
     * Null unless a color was given; when set, a filled rectangle is painted on top of any
     * drawable.
     */
    private Paint paint;

    public RecycleViewDivider(Context context, int orientation) {
        // Only the two LinearLayoutManager constants are accepted, and any other value throws
        // IllegalArgumentException.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("wrong parameter\uff01");
        }
        this.orientation = orientation;
        // Resolved from the context's theme; divider stays null when the theme has no listDivider,
        // and the TypedArray is recycled once it has been read.
        TypedArray typedArray = context.obtainStyledAttributes(ATTRS);
        divider = typedArray.getDrawable(0);
        typedArray.recycle();
    }

    public RecycleViewDivider(Context context, int orientation, float dividerHeight, @ColorInt int dividerColor) {
        this(context, orientation);
        // Replaces the default 2 px with the converted dp value.
        this.dividerHeight = DisplayUtils.dpToPx(context, dividerHeight);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(dividerColor);
        paint.setStyle( Paint.Style.FILL );
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every child, the last one included, gets the gap where its bar is drawn: at its right
        // edge for vertical bars, at its bottom edge otherwise.
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, dividerHeight, 0);
        } else {
            outRect.set(0, 0, 0, dividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawVerticalDividers(c, parent);
        } else {
            drawHorizontalDividers(c, parent);
        }
    }

    private void drawHorizontalDividers(Canvas canvas, RecyclerView parent) {
        int parentLeft = parent.getPaddingLeft();
        // Each bar spans the parent's width inside its left and right padding.
        int parentRight = parent.getMeasuredWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Only the currently attached children are visited, so bars are drawn for on-screen items
        // only.
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts just below the child's bottom margin and is dividerHeight tall: a
            // child ending at 300 with an 8 px margin and a 2 px height gets a bar from 308 to
            // 310.
            int parentTop = child.getBottom() + params.bottomMargin;
            int parentBottom = parentTop + dividerHeight;

            if (divider != null) {
                divider.setBounds(parentLeft, parentTop, parentRight, parentBottom);
                divider.draw(canvas);
            }

            if (paint != null) {
                canvas.drawRect(parentLeft, parentTop, parentRight, parentBottom, paint);
            }
        }
    }

    private void drawVerticalDividers(Canvas canvas, RecyclerView parent) {

        int parentTop = parent.getPaddingTop();
        // Each bar spans the parent's height inside its top and bottom padding.
        int parentBottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // A child whose right edge is at 200, with a 4 px right margin and a 2 px height, gets
            // a bar from x 204 to 206.
            int parentLeft = child.getRight() + params.rightMargin;
            int parentRight = parentLeft + dividerHeight;

            if (divider != null) {
                divider.setBounds(parentLeft, parentTop, parentRight, parentBottom);
                divider.draw(canvas);
            }

            if (paint != null) {
                canvas.drawRect(parentLeft, parentTop, parentRight, parentBottom, paint);
            }
        }
    }
}
