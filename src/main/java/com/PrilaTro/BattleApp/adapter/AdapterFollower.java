/*
 * Lists the people who follow a user, one BAFollower per row in the follow cell layout, with the
 * profile footer at the end. All row drawing is left to ViewHolderFollower.bind, which is given
 * the adapter context with the item. The footer is bound by the base class first and then has its
 * colours applied.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAFollower;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

public class AdapterFollower extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, String, BAFollower, String> {

    private Context context;

    public AdapterFollower(Context context) {
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_recyclerview_follow, parent, false);
        return new ViewHolderFollower(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is read before the type check, so a non-follower holder still fetches it but
        // binds nothing.
        BAFollower follower = getItem(position);
        if (holder instanceof ViewHolderFollower) {
            ((ViewHolderFollower) holder).bind(context, follower);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_profile, parent, false);
        return new ViewHolderFooterOpenBattle(context, view);
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The base class binding runs first, so applyColors can override anything it sets.
        super.onBindFooterViewHolder(holder, position);

        if (holder instanceof ViewHolderFooterOpenBattle) {
            ((ViewHolderFooterOpenBattle) holder).applyColors();
        }
    }
}
