/*
 * Lists the accounts a user follows, one BAFollowing per row in the same follow cell layout that
 * the follower list uses, with the profile footer at the end. Rows are drawn by
 * ViewHolderFollowing.bind using the adapter context. The footer is bound by the base class and
 * then recoloured.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAFollowing;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

public class AdapterFollowing extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, String, BAFollowing, String> {

    private Context context;

    public AdapterFollowing(Context context) {
        this.context = context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_recyclerview_follow, parent, false);
        return new ViewHolderFollowing(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is read before the type check; a holder of another type binds nothing.
        BAFollowing following = getItem(position);
        if (holder instanceof ViewHolderFollowing) {
            ((ViewHolderFollowing)holder).bind(context, following);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_profile, parent, false);
        return new ViewHolderFooterOpenBattle(context, view);
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Base binding first, then the colours, so the colours set last are the ones shown.
        super.onBindFooterViewHolder(holder, position);

        if (holder instanceof ViewHolderFooterOpenBattle) {
            ((ViewHolderFooterOpenBattle) holder).applyColors();
        }
    }
}
