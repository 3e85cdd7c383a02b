/*
 * Shows one group-detail cell per BAGroupUser in a list. RecyclerView calls onCreateViewHolder to
 * inflate a cell into a ViewholderGroupMember, then onBindViewHolder to pass the user at that
 * position, with the stored context, to the holder.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAGroupUser;

import java.util.ArrayList;

public class AdapterGroupMember extends RecyclerView.Adapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<BAGroupUser> users;

    public AdapterGroupMember(Context c, ArrayList<BAGroupUser> localDataSet) {
        context = c;
        inflater = LayoutInflater.from(c);
        users = localDataSet;
    }

    public ViewholderGroupMember createMemberViewHolder(ViewGroup parent,
                                                        int viewType) {
        // With attachToRoot false, the cell gets layout params from the parent, and the
        // RecyclerView attaches it itself.
        View view = inflater.inflate(
                R.layout.cell_recyclerview_group_detail,parent, false);
        ViewholderGroupMember holder = new ViewholderGroupMember(view);
        return holder;
    }

    public void bindMemberViewHolder(ViewholderGroupMember member, int position) {
        BAGroupUser user = users.get(position);
        member.bindMember(context, user);
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, not a copy.
        return users.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast holds because onCreateViewHolder only creates ViewholderGroupMember instances.
        bindMemberViewHolder((ViewholderGroupMember) holder,position);
    }
}
