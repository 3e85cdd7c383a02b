/*
 * Lists leaderboard entries and hands each holder the entry, its row position and the current sort
 * type.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BALeader;

import java.util.ArrayList;

public class AdapterTopBattlers extends RecyclerView.Adapter<ViewHolderTopBattlers> {

    private Context context;
    private ArrayList<BALeader> leaders;
    /**
     * Stays 0 until setSortType is called; setting it does not notify, so only rows bound
     * afterwards use the new value.
     */
    private int sortType;


    public AdapterTopBattlers(Context context, ArrayList<BALeader> leaders) {
        this.context = context;
        this.leaders = leaders;
    }

    @Override
    public ViewHolderTopBattlers onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_recyclerview_top_battlers, parent, false);
        return new ViewHolderTopBattlers(view, context);
    }

    @Override
    public void onBindViewHolder(final ViewHolderTopBattlers holder, int position) {
        holder.bind(leaders.get(position), position, sortType);
    }

    @Override
    public int getItemCount() {
        return leaders.size();
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

}
