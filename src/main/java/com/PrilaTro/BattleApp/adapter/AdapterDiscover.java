/*
 * Drives the discover screen's RecyclerView, which has a header, a list of battle cells and a
 * footer. The header shows the BABoard given as the header data, plus two tabs: tab 0 is open and
 * tab 1 is versus. Tapping a tab restyles it at once and tells the TabListener only when the tab
 * actually changes. Tapping a cell hands the whole feed list to BAFeedsActivity through a static
 * field and starts it with a scale-up animation. The last bound header holder is kept so that
 * selectOpenTab and selectVersusTab can start or stop its banner auto-play.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.entity.BABoard;
import com.PrilaTro.BattleApp.entity.Feed;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import java.util.List;

public class AdapterDiscover extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, BABoard, Feed, String> {
    private final String tag = AdapterDiscover.class.getSimpleName();
    /**
     * The same list the caller passed in; it is handed to BAFeedsActivity when a cell is tapped.
     */
    private List<Feed> feeds;
    /**
     * The selected index is 0 for the open tab and 1 for the versus tab, as the click handlers
     * compare.
     */
    public interface TabListener {
        void onOpenTabSelected();
        int getSelectedTab();
        void onVersusTabSelected();
    }
    /**
     * Set on each header bind and null until then, so the tab methods do nothing before the header
     * has been shown.
     */
    private ViewHolderHeaderDiscover headerHolder;
    private Context context;
    private TabListener listener;

    public void setListener(TabListener listener) {
        this.listener = listener;
    }

    public AdapterDiscover(Context context, List<Feed> feeds) {
        this.context = context;
        this.feeds = feeds;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_discover_new, parent, false);
        return new ViewHolderHeaderDiscover(context, view);
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindHeaderViewHolder(holder, position);
        if (!(holder instanceof ViewHolderHeaderDiscover)) {
            return;
        }
        final ViewHolderHeaderDiscover discoverHolder = (ViewHolderHeaderDiscover) holder;
        headerHolder = discoverHolder;
        // With no listener, the header is drawn as if tab 0 were selected.
        headerHolder.bind(context, getHeader(), listener == null ? 0 : listener.getSelectedTab());
        discoverHolder.openLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discoverHolder.openTextView.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimary));
                discoverHolder.versusTextView.setTextColor(ActivityCompat.getColor(context, R.color.colorBlackText));
                discoverHolder.openUnderline.setVisibility(View.VISIBLE);
                discoverHolder.versusUnderline.setVisibility(View.INVISIBLE);
                // Tapping a tab that is already selected only restyles it and does not call the
                // listener again.
                if (listener != null && listener.getSelectedTab() != 0) {
                    listener.onOpenTabSelected();
                }
            }
        });
        discoverHolder.versusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                discoverHolder.openTextView.setTextColor(ActivityCompat.getColor(context, R.color.colorBlackText));
                discoverHolder.versusTextView.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimary));
                discoverHolder.openUnderline.setVisibility(View.INVISIBLE);
                discoverHolder.versusUnderline.setVisibility(View.VISIBLE);
                if (listener != null && listener.getSelectedTab() != 1) {
                    listener.onVersusTabSelected();
                }
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_recyclerview_discover, parent, false);
        return new ViewHolderBattle(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof ViewHolderBattle)) {
            return;
        }
        final ViewHolderBattle battleHolder = (ViewHolderBattle) holder;
        battleHolder.bind(context, getItem(position));
        battleHolder.cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag, "position: " + position);
                Intent intent = new Intent(context, BAFeedsActivity.class);

                // The full list goes through a static field; the intent carries only the start
                // position and the flags.
                MyApplication.feeds = feeds;

                //pass parameters
                String title = "";
                // Any state other than tab 0, including having no listener, gives the "VERSUS"
                // title.
                if (listener != null && listener.getSelectedTab() == 0) {
                    title = "OPEN";
                } else {
                    title = "VERSUS";
                }
                intent.putExtra("BA_INTENT_TITLE_ACTIVITY", title);
                // Subtracts one from the bound position and never goes below zero. Position 3
                // sends 2, and position 0 sends 0.
                int targetPosition = position - 1 < 0 ? 0 : position - 1;
                intent.putExtra("BA_INTENT_FEEDS_POSITION", targetPosition);
                intent.putExtra("BA_BUNDLE_IS_OPEN_BATTLE", true);
                intent.putExtra("BA_INTENT_CAN_LOAD_MORE", true);

                // Scales the new screen up from a zero-size point at the center of the tapped
                // cell.
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeScaleUpAnimation(battleHolder.cellLayout,
                                battleHolder.cellLayout.getWidth() / 2,
                                battleHolder.cellLayout.getHeight() / 2,
                                0, 0);
                ActivityCompat.startActivity(context, intent, options.toBundle());
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View open = LayoutInflater.from(parent.getContext()).inflate(R.layout.footer_profile, parent, false);
        return new ViewHolderFooterOpenBattle(context, open);
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindFooterViewHolder(holder, position);
        if (holder instanceof ViewHolderFooterOpenBattle) {
            ViewHolderFooterOpenBattle open = (ViewHolderFooterOpenBattle) holder;
            // Only footer holders of type ViewHolderFooterOpenBattle get their colors applied;
            // other holders are left as they are.
            open.applyColors();
        }
    }

    /**
     * Restarts the header banner's auto-play when the open tab is chosen.
     */
    public void selectOpenTab() {
        if (headerHolder == null) return;
        headerHolder.startBannerAutoPlay();
    }

    /**
     * Stops the header banner's auto-play when the versus tab is chosen.
     */
    public void selectVersusTab() {
        if (headerHolder == null) return;
        headerHolder.stopBannerAutoPlay();
    }

}
