/*
 * Adds the same fixed offset on every side of each item, ignoring position and layout. The value
 * is taken as raw pixels, so two adjacent items sit twice that distance apart while the outer
 * items keep one spacing.
 */
package com.PrilaTro.BattleApp.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecorationOpenBattle extends RecyclerView.ItemDecoration {

    private int spacing;

    public GridSpacingItemDecorationOpenBattle(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.right = spacing;
        outRect.top = spacing;
        outRect.bottom = spacing;
        outRect.left = spacing;
    }
}
