package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Title row with nothing to bind; only the inflated view is kept.
 */
public class ViewHolderTitleRecentMood extends RecyclerView.ViewHolder {

    public ViewHolderTitleRecentMood(View itemView) {
        super(itemView);
    }
}
