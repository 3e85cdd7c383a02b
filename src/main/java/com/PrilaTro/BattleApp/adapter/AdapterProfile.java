/*
 * Fills a grid with a profile header, feed tiles and a footer, and uses the header-adapter base
 * class to pick a holder for each section. The header is bound from the BAProfile stored as the
 * header and sends its actions to the same object passed to setListener, which also gets tile
 * taps. The footer only has its colors applied. Each tile's height is set to a third of the screen
 * width minus 3 dp, using the screen size read at construction. After each header bind, the
 * header's avatar view is kept so callers can get it through getHeaderAvatar.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAProfile;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.fragment.MeFragment;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

public class AdapterProfile extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, BAProfile, Feed, String> {

    private final String TAG = AdapterProfile.class.getSimpleName();
    private Context context;
    private Point screenSize;
    private ProfileListener listener;
    /**
     * Set on each header bind; null until the header row has been bound once.
     */
    private ImageView headerAvatar;
    private ViewHolderHeaderProfile.ProfileActions headerListener;


    public interface ProfileListener {
        void onOpenTabSelected();
        void onFeedTapped(int pos, View viewFeed);
    }


    /**
     * The context must be an Activity, because the screen size is read through that cast.
     */
    public AdapterProfile(Context context) {
        this.context = context;
        this.screenSize = DisplayUtils.getScreenSize((Activity) context);
    }

    /**
     * One object acts as both the tile listener and the header's action listener.
     */
    public void setListener(MeFragment listener) {
        this.listener = listener;
        this.headerListener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View itemVariable = getInflater(parent).inflate(R.layout.header_profile, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolderHeaderProfile(itemVariable);
        return vh;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View itemFeed = getInflater(parent).inflate(R.layout.cell_recyclerview_profile, parent, false);
        FrameLayout frameLayout = (FrameLayout) itemFeed.findViewById(R.id.layoutProfile);
        GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) frameLayout.getLayoutParams();
        //set height of frameLayout to a third of the screen width minus the dividers
        params.height = (screenSize.x - DisplayUtils.dpToPx(context, 3.0F)) / 3;
        frameLayout.setLayoutParams(params);
        RecyclerView.ViewHolder vh = new ViewHolderProfile(itemFeed);
        return vh;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View itemFooter = getInflater(parent).inflate(R.layout.footer_profile, parent, false);
        RecyclerView.ViewHolder vh = new ViewHolderFooterOpenBattle(context, itemFooter);
        return vh;
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int i) {
        BAProfile profile = getHeader();
        if (holder instanceof ViewHolderHeaderProfile) {
            ViewHolderHeaderProfile viewHolderHeaderProfile = (ViewHolderHeaderProfile) holder;
            viewHolderHeaderProfile.bind(profile, context, headerListener);
            // Taken after bind so getHeaderAvatar returns the view the header is showing now.
            headerAvatar = viewHolderHeaderProfile.getProfileImage();
        }
    }

    @Override
    protected void onBindItemViewHolder(final RecyclerView.ViewHolder holder, int i) {
        final int position = i;
        final Feed feed = getItem(position);
        ViewHolderProfile vh = (ViewHolderProfile) holder;
        vh.bindProfile(feed, position, context);

        vh.profileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compound feeds open a tab instead of reporting a tile tap.
                if (feed.isCompound()) {
                    if (listener != null) listener.onOpenTabSelected();
                } else {
                    if (listener != null) {
                        // Reports the index one below the tile position, clamped at zero, so
                        // positions 0 and 1 both give 0 and position 4 gives 3.
                        int pos = (position - 1) >= 0 ? position - 1 : 0;
                        listener.onFeedTapped(pos, ((ViewHolderProfile) holder).profileLayout);
                    }
                }
            }
        });
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int i) {
        if (holder instanceof ViewHolderFooterOpenBattle) {
            ViewHolderFooterOpenBattle viewHolderFooterProfile = (ViewHolderFooterOpenBattle) holder;
            viewHolderFooterProfile.applyColors();
        }
    }

    private LayoutInflater getInflater(ViewGroup parent) {
        return LayoutInflater.from(parent.getContext());
    }

    public ImageView getHeaderAvatar() {
        return headerAvatar;
    }
}
