/*
 * Shows recommended items in a list, passing each holder its item, whether it is the first row,
 * and whether it should take the pink background.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BARecommended;

import java.util.ArrayList;

public class AdapterRecommend extends RecyclerView.Adapter<ViewholderRecommend> {

    private ArrayList<BARecommended> recommends;
    private Context context;
    private boolean hasFooter;

    public AdapterRecommend(ArrayList<BARecommended> recommends, Context context) {
        this.recommends = recommends;
        this.context = context;
    }


    @Override
    public ViewholderRecommend onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_recyclerview_recommends, parent, false);
        ViewholderRecommend vh = new ViewholderRecommend(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewholderRecommend holder, int position) {
        // Only the last row gets the pink flag, and only when a footer is set; with 5 items and a
        // footer, only position 4 gets it.
        boolean pinkBgColor = hasFooter && (recommends.size() > 0) && position == (recommends.size() - 1);
        holder.bind(context, recommends.get(position), position == 0, pinkBgColor);
    }

    @Override
    public int getItemCount() {
        return recommends.size();
    }

    /**
     * Does not notify the adapter, so the change reaches only rows bound after it is set.
     */
    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
    }
}
