/*
 * Looks up the favorite and timeline layouts once, when the holder is built, and exposes them as
 * public fields so binding code needn't search the item view again.
 */
package com.PrilaTro.BattleApp.entity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.PrilaTro.BattleApp.R;

public class ViewholderGroupDetailSelector extends RecyclerView.ViewHolder {

    public RelativeLayout layoutFavorite;
    public RelativeLayout layoutTimeLine;

    public ViewholderGroupDetailSelector(View itemView) {
        super(itemView);
        layoutFavorite = (RelativeLayout)itemView.findViewById(R.id.layoutFavorite);
        layoutTimeLine = (RelativeLayout)itemView.findViewById(R.id.layoutTimeLine);
    }
}
