/*
 * Abstract RecyclerView adapter that declares group-detail operations, such as setting feeds or a
 * group name and checks per position, while its default adapter methods show nothing.
 */
package com.PrilaTro.BattleApp.interfaces;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.entity.Feed;

import java.util.ArrayList;

public abstract class BAAdapterGroupdetail extends RecyclerView.Adapter {
    public abstract void clearData();
    public abstract void setGroupName(String name);
    public abstract void setFeeds(ArrayList<Feed> newFeeds);
    public abstract boolean canExpand(int position);
    public abstract void refreshData();
    public abstract boolean isSelected(int position);
    public abstract boolean isVisibleAt(int position);

    public abstract boolean isEditable(int position);

    /**
     * With a count of 0, RecyclerView never creates or binds holders, so a subclass must override
     * all three methods to display rows.
     */
    @Override
    public int getItemCount() {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

}
