/*
 * Shows one BAMusic header with play controls and Open/Versus tabs, a list of Feed rows drawn as
 * battle cells, and a footer. The bound header holder is kept in a field so outside callers can
 * change play/pause, progress and tab styling directly. The field is set on header bind and attach
 * and cleared on detach, and every header-updating method does nothing while it is null. Header
 * clicks are forwarded to OnBeatDetailListener, which also reports the play state and the selected
 * tab. Tapping a feed row publishes the feed list through MyApplication.feeds and opens
 * BAFeedsActivity.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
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
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.Feed;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import java.util.ArrayList;

/**
 * Adapter that displays a beat detail header followed by Battle cells with images and text
 */

public class AdapterBeatDetail extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, BAMusic, Feed, String> {

    private final String tag = AdapterBeatDetail.class.getSimpleName();

    private Context context;
    private Point size;
    private OnBeatDetailListener listener;
    /**
     * Points at the header only while it is bound or attached; null whenever it has been detached.
     */
    private ViewHolderHeaderBeatDetail headerHolder;

    /**
     * The same list is given to setItems and later published through MyApplication.feeds when a
     * row is tapped.
     */
    private final ArrayList<Feed> feeds;

    public AdapterBeatDetail(Point size, Context context, ArrayList<Feed> values) {
        this.size = size;
        this.context = context;
        this.feeds = values;
        setItems(feeds);
    }

    /**
     * Not-playing look: play icon, with the separator and beat progress hidden rather than
     * removed, so the layout keeps its space.
     */
    public void showPlayState() {
        if (headerHolder == null) return;
        headerHolder.playButton.setBackgroundResource(R.mipmap.btn_play_beat_detail);
        headerHolder.separatorLayout.setVisibility(View.INVISIBLE);
        headerHolder.beatProgress.setVisibility(View.INVISIBLE);
    }

    /**
     * Playing look: pause icon, with the separator and beat progress shown.
     */
    public void showPauseState(){
        if(headerHolder == null) return;
        headerHolder.playButton.setBackgroundResource(R.mipmap.btn_pause_beat_detail);
        headerHolder.separatorLayout.setVisibility(View.VISIBLE);
        headerHolder.beatProgress.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden download bar takes up no space.
     */
    public void setSeekBarVisible(boolean visible){
        if(headerHolder == null) return;
        headerHolder.downloadProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * The value is handed to the download bar unchanged; the caller picks its scale.
     */
    public void setSeekFraction(float fraction){
        if(headerHolder == null) return;
        headerHolder.downloadProgress.setProgress(fraction);
    }

    /**
     * The max and setSeekProgress below must use the same units for the beat bar to fill
     * correctly.
     */
    public void setMaxSeek(int max){
        if(headerHolder == null) return;
        headerHolder.beatProgress.setMax(max);
    }

    public void setSeekProgress(int progress){
        if(headerHolder == null) return;
        headerHolder.beatProgress.setProgress(progress);
    }

    /**
     * Uses the same styling as tapping the Open tab, but does not notify the listener.
     */
    public void selectOpenTab(){
        if(headerHolder == null) return;
        headerHolder.openBeatsText.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimary));
        headerHolder.versusBeatsText.setTextColor(ActivityCompat.getColor(context, R.color.colorWhite));
        headerHolder.openBeatsUnderline.setVisibility(View.VISIBLE);
        headerHolder.versusUnderline.setVisibility(View.INVISIBLE);

    }

    public void setListener(OnBeatDetailListener listener) {
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderHeaderBeatDetail(getInflater(parent).inflate(R.layout.header_beats_detail, parent, false), context);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderBattle(getInflater(parent).inflate(R.layout.cell_recyclerview_discover, parent, false));
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolderFooterOpenBattle(context, getInflater(parent).inflate(R.layout.footer_profile, parent, false));
    }

    @Override
    protected void onBindHeaderViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // Captured for the author click handler, which checks whether the beat is freestyle.
        final BAMusic music = getHeader();
        if (!(holder instanceof ViewHolderHeaderBeatDetail)) return;
        headerHolder = (ViewHolderHeaderBeatDetail) holder;
        headerHolder.bind(music);
        // Binding redraws the header, so the play or pause look is taken again from the listener;
        // with no listener the layout's default stays.
        if (listener != null) {
            if (listener.isPlaying()) {
                showPauseState();
            } else {
                showPlayState();
            }
        }
        headerHolder.openBeatsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerHolder.openBeatsText.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimary));
                headerHolder.versusBeatsText.setTextColor(ActivityCompat.getColor(context, R.color.colorWhite));
                headerHolder.openBeatsUnderline.setVisibility(View.VISIBLE);
                headerHolder.versusUnderline.setVisibility(View.INVISIBLE);

                // The tab styling always changes, but the listener hears about it only when its
                // selected tab is not already 0 (Open). This stops repeat taps from reloading.
                if (listener == null || listener.getSelectedTab() == 0) return;
                listener.onOpenSelected();
            }
        });

        headerHolder.versusBeatsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerHolder.openBeatsText.setTextColor(ActivityCompat.getColor(context, R.color.colorWhite));
                headerHolder.versusBeatsText.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimary));
                headerHolder.openBeatsUnderline.setVisibility(View.INVISIBLE);
                headerHolder.versusUnderline.setVisibility(View.VISIBLE);
                // Same rule for Versus, where tab 1 counts as already selected.
                if (listener == null || listener.getSelectedTab() == 1) return;
                listener.onVersusSelected();
            }
        });

        headerHolder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onPlayClicked();
            }
        });

        headerHolder.useBeatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onNextClicked();
            }
        });

        headerHolder.authorBeatsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on the author row are ignored for freestyle beats.
                if (listener == null || music.isFreeStyle()) return;
                listener.registerReceivers();
            }
        });
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (!(holder instanceof ViewHolderBattle)) return;

        final ViewHolderBattle battle = (ViewHolderBattle) holder;
        final Feed feed = getItem(position);
        // Rows with no Feed behind them keep whatever the recycled holder last showed.
        if (feed == null) return;
        battle.squareLayout.setBackgroundColor(ActivityCompat.getColor(context, R.color.colorStormDust));
        battle.bind(context, feed);
        battle.cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(tag, "position: " + position);

                Intent intent = new Intent(context, BAFeedsActivity.class);
                // The list goes through a static field rather than the intent, so the next screen
                // reads this same list object.
                MyApplication.feeds = feeds;
                // Any tab other than 0, or no listener at all, gives the title VERSUS.
                intent.putExtra("BA_INTENT_TITLE_ACTIVITY",
                        listener == null || listener.getSelectedTab() != 0 ? "VERSUS" : "OPEN");
                // Shifts the adapter position down by one and clamps at zero: position 3 sends 2,
                // and position 0 sends 0.
                intent.putExtra("BA_INTENT_FEEDS_POSITION",
                        position - 1 < 0 ? 0 : position - 1);
                intent.putExtra("BA_BUNDLE_IS_OPEN_BATTLE", true);
                intent.putExtra("BA_INTENT_CAN_LOAD_MORE", true);
                // The new screen scales up from the centre of the tapped cell, starting at zero
                // size.
                ActivityOptionsCompat options = ActivityOptionsCompat.
                        makeScaleUpAnimation(battle.cellLayout, battle.cellLayout.getWidth() / 2, battle.cellLayout.getHeight() / 2, 0, 0);
                ActivityCompat.startActivity(context, intent, options.toBundle());
            }
        });
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ViewHolderFooterOpenBattle)) return;
        ((ViewHolderFooterOpenBattle) holder).applyColors();
    }

    private LayoutInflater getInflater(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A cached header may be reattached without a new bind, so take the reference back here.
        if (holder instanceof ViewHolderHeaderBeatDetail) {
            headerHolder = (ViewHolderHeaderBeatDetail) holder;
            // Reattaching skips onBindHeaderViewHolder, so the play or pause look is synced here
            // as well.
            if (listener != null) {
                if (listener.isPlaying()) {
                    showPauseState();
                } else {
                    showPlayState();
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (holder instanceof ViewHolderHeaderBeatDetail) {
            // Clearing the field makes the header setters no-ops until the header returns.
            headerHolder = null;
        }
    }

    /**
     * Must be set for any header button to act. isPlaying picks the play or pause look, and
     * getSelectedTab returns 0 for Open and 1 for Versus.
     */
    public interface OnBeatDetailListener {
        void onPlayClicked();
        boolean isPlaying();
        void onNextClicked();
        void onOpenSelected();
        void onVersusSelected();
        int getSelectedTab();
        void registerReceivers();
    }
}
