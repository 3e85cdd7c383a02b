/*
 * Empty header holder for a load-more row; it only wraps the given item view.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolderHeaderLoadmore extends RecyclerView.ViewHolder {

    protected ViewHolderHeaderLoadmore(View itemView) {
        super(itemView);
    }
}
