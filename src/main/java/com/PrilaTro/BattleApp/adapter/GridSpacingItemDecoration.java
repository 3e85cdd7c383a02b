/*
 * Pads every item equally on all four sides with a fixed pixel spacing, whatever its position.
 * Neighbors therefore end up two spacings apart: with spacing 8 the gap between cells is 16.
 */
package com.PrilaTro.BattleApp.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Used directly as pixels, with no dp conversion.
     */
    private int spacing;

    public GridSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = spacing;
        outRect.bottom = spacing;
        outRect.top = spacing;
        outRect.left = spacing;
    }
}
