package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Load-more row holder with no fields or behaviour of its own.
 */
public class ViewHolderFeedLoadMore extends RecyclerView.ViewHolder {
    protected ViewHolderFeedLoadMore() {
        super(null);
    }
}
