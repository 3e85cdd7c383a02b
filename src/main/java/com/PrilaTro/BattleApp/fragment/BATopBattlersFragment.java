/*
 * Shows a vertical list of leaders taken from a BABoard that the caller supplies through
 * setBoardData. The board and the highlight row must be set before the view is created:
 * onCreateView copies the leaders into a new list and gives it, along with the highlight value
 * passed as the adapter's sort type, to AdapterTopBattlers. Later calls do not refresh a list that
 * is already shown.
 */
package com.PrilaTro.BattleApp.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterTopBattlers;
import com.PrilaTro.BattleApp.entity.BABoard;
import com.PrilaTro.BattleApp.entity.BALeader;

import java.util.ArrayList;

public class BATopBattlersFragment extends Fragment {
    private BABoard board;
    private RecyclerView recyclerView;
    /**
     * Passed to the adapter as its sort type, not used as a row position by this class.
     */
    private int highlightIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_batop_battlers, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewTopBattlers);
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        ArrayList<BALeader> leaders = new ArrayList<BALeader>();
        // Without a board the list is shown empty instead of failing.
        if (board != null) {
            leaders.addAll(board.getLeaderboard());
        }
        AdapterTopBattlers adapter = new AdapterTopBattlers(getActivity(), leaders);
        adapter.setSortType(highlightIndex);
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Only stores the values; they take effect the next time onCreateView runs.
     */
    public void setBoardData(BABoard board, int highlightRow) {
        this.board = board;
        this.highlightIndex = highlightRow;
    }
}
