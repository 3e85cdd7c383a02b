/*
 * A LinearLayoutManager that sizes the RecyclerView from its content. onMeasure measures every
 * adapter item through measureChild, sums sizes along the orientation and takes the cross size
 * from the first item. smoothScrollToPosition uses a scroller whose speed comes from scrollSpeed.
 */
package com.PrilaTro.BattleApp.view;

import android.content.Context;
import android.graphics.PointF;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

public class BALinearLayoutManager extends LinearLayoutManager {
    private Context context;
    private final int [] measuredChildSize = new int[2];
    private int scrollDuration = 100;
    private float scrollSpeed = 0.03F;

    private int [] childSize = new int[2];

    public BALinearLayoutManager(Context context) {
        super(context);
        this.context = context;
    }

    public BALinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        this.context = context;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);

        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);

        int width = 0;
        int height = 0;

        Log.d("state:", state.toString());

        int size = getItemCount();
        // Measures each item, not just the visible ones, so this cost grows with getItemCount.
        for(int i = 0; i < size; i++) {
            try {
                // The height spec has mode UNSPECIFIED, so items without a fixed height are
                // measured with no height limit. If fetching a position throws, the error is
                // printed and childSize still holds the previous item's values, which are added
                // again.
                measureChild(recycler, i, widthSpec, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            // Horizontal sums widths and keeps the first item's height; vertical sums heights and
            // keeps the first item's width.
            if(getOrientation() == HORIZONTAL){
                width += childSize[0];
                if(i == 0){
                    height = childSize[1];
                }
            }else{
                height += childSize[1];
                if(i == 0){
                    width = childSize[0];
                }
            }
        }
        // EXACTLY replaces the content height with the spec size, then falls through the empty
        // cases. AT_MOST and UNSPECIFIED keep the summed height. For example, items of 100, 120
        // and 100 give 320 under AT_MOST, with no cap.
        switch (heightMode){
            case View.MeasureSpec.EXACTLY:
                height = heightSize;
            case View.MeasureSpec.AT_MOST:

            case View.MeasureSpec.UNSPECIFIED:

        }
        // The width is taken from the size part of the measure spec.
        setMeasuredDimension(widthSize, height);
    }

    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSpec,
                              int heightSpec, int[] measuredDimension) {
        // The view comes from the recycler and goes back to it by recycleView once its size is
        // read.
        View view = recycler.getViewForPosition(position);
        if (view != null) {
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();

            // Padding is taken from the spec before the item's own height param decides the child
            // spec.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop()
                    + getPaddingBottom(), p.height);

            view.measure(widthSpec, childHeightSpec);

            // Margins are added so the totals include the space around each item.
            measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
            measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;

            recycler.recycleView(view);
        }
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        super.onLayoutChildren(recycler, state);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller linearSmoothScroller =
                new LinearSmoothScroller(recyclerView.getContext()) {
                @Override
                public PointF computeScrollVectorForPosition(int targetPosition) {
                    return BALinearLayoutManager.this.computeScrollVectorForPosition(targetPosition);
                }

                // Returns milliseconds per pixel. With a density of 3, that is 0.03 / 3 = 0.01, so
                // a 1000-pixel scroll takes about 10 ms.
                @Override
                protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    return scrollSpeed / displayMetrics.density;
                }
            };
        linearSmoothScroller.setTargetPosition(position);
        startSmoothScroll(linearSmoothScroller);
    }
}
