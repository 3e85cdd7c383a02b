/*
 * Shows a grid of battle feed thumbnails with a footer, built on HeaderRecyclerViewAdapter. Each
 * item cell's height is set to a third of the screen width. Tapping a cell opens BAFeedsActivity
 * at that feed's position. The whole feed list is handed over through a static field on
 * MyApplication, together with a title and flags chosen by isOpenBattle.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import java.util.List;

public class AdapterMoreBattle extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, String, Feed, String> {
    private final String tag = AdapterMoreBattle.class.getSimpleName();
    private boolean isOpenBattle;
    private Context context;
    private List<Feed> feeds;
    /**
     * The screen size is read once in the constructor. The Activity cast there means the adapter
     * must be built with an Activity context.
     */
    private Point screenSize;

    public AdapterMoreBattle(Context context, List<Feed> arrayData, boolean isOpenBattle) {
        this.context = context;
        this.feeds = arrayData;
        screenSize = DisplayUtils.getScreenSize((Activity) context);
        this.isOpenBattle = isOpenBattle;
    }

    // creates an item cell sized to a third of the screen width
    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = getInflater(parent);
        View view = inflater.inflate(R.layout.cell_recyclerview_discover, parent, false);
        FrameLayout cellLayout = (FrameLayout) view.findViewById(R.id.layoutCellOpenBattle);
        GridLayoutManager.LayoutParams cellParams = (GridLayoutManager.LayoutParams) cellLayout.getLayoutParams();
        // The screen width minus 3dp, split into three. For example, on a 1080px-wide screen where
        // 3dp converts to 9px, each cell is (1080 - 9) / 3 = 357px tall.
        int imageSize = (screenSize.x - DisplayUtils.dpToPx(context, 3f)) / 3;
        cellParams.height = imageSize;
        cellLayout.setLayoutParams(cellParams);

        return new ViewHolderBattle(view);
    }

    // creates the footer cell
    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = getInflater(parent);
        View view = inflater.inflate(R.layout.footer_profile, parent, false);
        return new ViewHolderFooterOpenBattle(context, view);
    }

    // binds an item cell
    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // getItem resolves the feed for this position from the base adapter's item data.
        final Feed feed = getItem(position);
        final ViewHolderBattle feedHolder = (ViewHolderBattle) holder;
        feedHolder.bind(context, feed);
        feedHolder.cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BAFeedsActivity.class);
                // The full feed list goes through a static field rather than the intent, so the
                // opened screen can start at BA_INTENT_FEEDS_POSITION within the same list.
                MyApplication.feeds = feeds;

                // The activity title, and the open-battle flag passed below, both come from
                // isOpenBattle.
                int title = isOpenBattle ? R.string.title_activity_open_battles : R.string.title_activity_recent_battles;
                intent.putExtra("BA_INTENT_TITLE_ACTIVITY", context.getString(title));
                intent.putExtra("BA_INTENT_FEEDS_POSITION", position);
                intent.putExtra("BA_BUNDLE_IS_OPEN_BATTLE", isOpenBattle);
                intent.putExtra("BA_INTENT_CAN_LOAD_MORE", true);
                context.startActivity(intent);
            }
        });
    }

    // binds the footer cell
    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderFooterOpenBattle) {
            ((ViewHolderFooterOpenBattle) holder).applyColors();
        }
    }

    private LayoutInflater getInflater(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }
}
