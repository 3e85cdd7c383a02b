/*
 * Empty holder for a feed row; it only wraps its view.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolderFeedLoadMore extends RecyclerView.ViewHolder {
    protected ViewHolderFeedLoadMore(View itemView) {
        super(itemView);
    }
}
