/*
 * Binds each User to an inflated search cell, passing the adapter's own context to every holder;
 * the footer flag is true only on the last row.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.User;

import java.util.List;

public class AdapterAddFriend extends RecyclerView.Adapter<ViewHolderAddFriend> {

    private Context context;
    private List<User> users;
    private boolean showFooter;

    public AdapterAddFriend(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    @Override
    public ViewHolderAddFriend onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_listview_search, parent,
                false);
        return new ViewHolderAddFriend(view, context);
    }

    @Override
    public void onBindViewHolder(ViewHolderAddFriend viewHolderAddFriend, int position) {
        // The footer flag needs three things: setShowFooter(true), a non-empty list and the final
        // position. With 5 users only position 4 gets true, and every other row gets false.
        viewHolderAddFriend.bind(users.get(position), showFooter && users.size() > 0 && position == users.size() - 1);
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        // A full refresh is needed because the row that has to gain or lose the footer is not
        // tracked.
        notifyDataSetChanged();
    }
}
