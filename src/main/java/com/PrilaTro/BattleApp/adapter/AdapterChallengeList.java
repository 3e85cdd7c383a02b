/*
 * Lists challenges in a RecyclerView, drawing each one through ViewHolderChallengeList. When
 * showFooter is on, only the last row is told to show its footer. Toggling the footer redraws the
 * whole list, because the flag for each row is worked out again at bind time.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAChallenge;

import java.util.List;

public class AdapterChallengeList extends RecyclerView.Adapter {

    private List<BAChallenge> challenges;
    private Context context;
    private boolean showFooter;

    public AdapterChallengeList(List<BAChallenge> challenges, Context context) {
        this.challenges = challenges;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateChallengeHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindChallengeHolder((ViewHolderChallengeList) holder, position);
    }

    @Override
    public int getItemCount() {
        return challenges.size();
    }

    /**
     * The holder is given the adapter's context along with the inflated cell view.
     */
    public ViewHolderChallengeList inflateChallengeHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cell_recyclerview_challenge_list,
                        viewGroup,
                        false);
        ViewHolderChallengeList ViewHolderChallengeList = new ViewHolderChallengeList(context, v);
        return ViewHolderChallengeList;
    }

    public void bindChallengeHolder(ViewHolderChallengeList holder, int position) {
        // True only for the final row while the footer is on; with four challenges, only position
        // 3 gets true.
        boolean shouldShowFooter = showFooter && position + 1 == getItemCount();
        BAChallenge challenge = challenges.get(position);
        holder.bind(challenge, shouldShowFooter);
    }

    /**
     * Rebinds every row, because the old last row may need its footer hidden or shown.
     */
    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;

        notifyDataSetChanged();
    }

}
