/*
 * Shows starred battles as a grid of tiles followed by a footer, built on the header-adapter base
 * class with item and footer holders defined here. Each tile's height comes from the screen width
 * stored on the application. Taps and long taps go to the listener taken from the constructor's
 * context. The footer row only has its colors applied.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

public class AdapterStarredBattle extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, String, Feed, String> {

    private Context context;
    private StarredBattleListener listener;
    private Point screenSize;


    public interface StarredBattleListener {
        void onBattleTapped(int pos, View viewFeed);
        void onBattleLongTapped(Feed feed, View starIcon);
    }


    public AdapterStarredBattle(Context context) {
        this.context = context;
        // The context must implement StarredBattleListener, or this cast throws ClassCastException
        // when the adapter is built.
        this.listener = (StarredBattleListener) context;
        this.screenSize = MyApplication.getInstance().getScreenSize();
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemFeed = getInflater(parent).inflate(R.layout.cell_recyclerview_starred_battle, parent, false);
        FrameLayout frameLayout = (FrameLayout) itemFeed.findViewById(R.id.layoutStarredBattle);
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) frameLayout.getLayoutParams();
        //set height of frameLayout to a third of the screen width minus the dividers
        params.height = (screenSize.x - DisplayUtils.dpToPx(context, 3.0F)) / 3;
        frameLayout.setLayoutParams(params);
        RecyclerView.ViewHolder vh = new ViewHolderStarredBattle(itemFeed);
        return vh;
    }

    @Override
    protected void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int i) {
        final int position = i;
        final Feed feed = getItem(position);
        if (holder instanceof ViewHolderStarredBattle) {
            final ViewHolderStarredBattle starredHolder = (ViewHolderStarredBattle) holder;
            starredHolder.bind(feed);

            starredHolder.layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reports the item position as given, unlike the profile grid, which shifts it
                    // down by one.
                    if (listener != null) listener.onBattleTapped(position, starredHolder.layout);
                }
            });

            starredHolder.layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) listener.onBattleLongTapped(feed, starredHolder.starIcon);
                    // Returning true consumes the long press, so the click listener does not also
                    // fire for it.
                    return true;
                }
            });
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View itemFooter = getInflater(parent).inflate(R.layout.footer_profile, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolderFooterOpenBattle(context, itemFooter);
        return vh;
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof ViewHolderFooterOpenBattle) {
            ViewHolderFooterOpenBattle profileHolder = (ViewHolderFooterOpenBattle) holder;
            profileHolder.applyColors();
        }
    }

    private LayoutInflater getInflater(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }
}
