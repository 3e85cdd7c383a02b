/*
 * Drives a challenge screen made of a header for one BAChallenge, a grid of Feed cells and a
 * footer. The header holds play controls, a use-beat action and recent/popular tabs. Playback
 * state, the selected tab and paging data all come from a ChallengeListener set by the host. The
 * adapter reads the listener to draw the header and to fill the intent when a cell opens
 * BAFeedsActivity. The header holder is kept in headerHolder while it is bound or attached, so the
 * public show and set methods can update the header from outside and do nothing while it is off
 * screen.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import java.util.ArrayList;

public class AdapterChallenge extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, BAChallenge, Feed, String> {

    private final String tag = AdapterChallenge.class.getSimpleName();
    private Context context;
    private ArrayList<Feed> feeds;
    private Point screenSize;
    private ChallengeListener listener;
    /**
     * Set when the header is bound or attached and cleared when it detaches; null means there is
     * no header view to update.
     */
    private ViewHolderHeaderChallenge headerHolder;
    /**
     * Used up by the first header bind of an inactive challenge, so the popular tab highlight is
     * forced only that one time.
     */
    private boolean firstBind = true;

    public AdapterChallenge(Context context, ArrayList<Feed> feeds) {
        this.context = context;
        this.feeds = feeds;
        // Screen size is read once here and used to size every grid cell.
        screenSize = MyApplication.getInstance().getScreenSize();
    }

    public void setListener(ChallengeListener listener) {
        this.listener = listener;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.header_challenge, parent, false);

        return new ViewHolderHeaderChallenge(view);
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindHeaderViewHolder(holder, position);
        if (holder instanceof ViewHolderHeaderChallenge) {
            final ViewHolderHeaderChallenge viewHolderHeaderChallenge = (ViewHolderHeaderChallenge) holder;
            // Kept so that the playback and progress methods can reach this header later.
            headerHolder = viewHolderHeaderChallenge;
            viewHolderHeaderChallenge.bind(context, getHeader());

            // Matches the play/pause button to the listener's current playback state; without a
            // listener the button keeps its layout default.
            if (listener != null) {
                if (listener.isPlaying()) {
                    showPauseButton();
                } else {
                    showPlayButton();
                }
            }

            viewHolderHeaderChallenge.playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }

                    listener.onPlayClicked();
                }
            });

            viewHolderHeaderChallenge.useBeatLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener == null) {
                        return;
                    }

                    listener.onCreateClicked();
                }
            });

            viewHolderHeaderChallenge.recentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolderHeaderChallenge.recentText.setBackgroundColor(ActivityCompat.getColor(context, R.color.colorPrimary30));
                    viewHolderHeaderChallenge.recentText.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimary));
                    viewHolderHeaderChallenge.popularText.setBackgroundColor(ActivityCompat.getColor(context, R.color.colorWhite));
                    viewHolderHeaderChallenge.popularText.setTextColor(ActivityCompat.getColor(context, R.color.colorBlackText));

                    // Tab 0 is recent. The colours always change, but the listener is called only
                    // when the tab actually switches.
                    if (listener == null || listener.getSelectedTab() == 0) {
                        return;
                    }

                    listener.registerReceivers();
                }
            });

            viewHolderHeaderChallenge.popularText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    viewHolderHeaderChallenge.recentText.setBackgroundColor(ActivityCompat.getColor(context, R.color.colorWhite));
                    viewHolderHeaderChallenge.recentText.setTextColor(ActivityCompat.getColor(context, R.color.colorBlackText));
                    viewHolderHeaderChallenge.popularText.setBackgroundColor(ActivityCompat.getColor(context, R.color.colorPrimary30));
                    viewHolderHeaderChallenge.popularText.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimary));

                    // Tab 1 is popular; clicking it again while it is already selected makes no
                    // call.
                    if (listener == null || listener.getSelectedTab() == 1) {
                        return;
                    }

                    listener.onPopularTabClicked();
                }
            });

            // An inactive challenge starts with the popular tab highlighted
            if (!getHeader().isActive() && firstBind) {
                firstBind = false;
                viewHolderHeaderChallenge.recentText.setBackgroundColor(ActivityCompat.getColor(context, R.color.colorWhite));
                viewHolderHeaderChallenge.recentText.setTextColor(ActivityCompat.getColor(context, R.color.colorBlackText));
                viewHolderHeaderChallenge.popularText.setBackgroundColor(ActivityCompat.getColor(context, R.color.colorPrimary30));
                viewHolderHeaderChallenge.popularText.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimary));
            }
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_recyclerview_challenge, parent, false);
        FrameLayout cellLayout = (FrameLayout) view.findViewById(R.id.layoutChallengeCell);
        GridLayoutManager.LayoutParams cellParams = (GridLayoutManager.LayoutParams) cellLayout.getLayoutParams();
        // The height is a third of the screen width minus 3 dp. On a 1080 px wide screen where 3
        // dp is 9 px, that gives (1080 - 9) / 3 = 357 px.
        cellParams.height = (screenSize.x - DisplayUtils.dpToPx(context, 3.0F)) / 3;
        cellLayout.setLayoutParams(cellParams);

        ViewHolderChallenge ViewHolderChallenge = new ViewHolderChallenge(view);
        return ViewHolderChallenge;
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderChallenge) {
            final Feed feed = getItem(position);

            final ViewHolderChallenge viewHolderChallenge = (ViewHolderChallenge) holder;
            viewHolderChallenge.bind(feed.getBattle());
            viewHolderChallenge.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, BAFeedsActivity.class);
                    // The whole feed list is handed to the next screen through a static field
                    // rather than through the intent.
                    MyApplication.feeds = feeds;

                    BAChallenge challenge = getHeader();

                    intent.putExtra("BA_INTENT_TITLE_ACTIVITY", challenge == null ? "" : challenge.getHashtag());
                    // Steps back one from the bound position, never going below zero: position 3
                    // sends 2, and position 0 sends 0.
                    intent.putExtra("BA_INTENT_FEEDS_POSITION", position - 1 < 0 ? 0 : position - 1);
                    intent.putExtra("BA_BUNDLE_IS_OPEN_BATTLE", true);
                    intent.putExtra("BA_INTENT_CAN_LOAD_MORE", true);
                    intent.putExtra("BA_INTENT_IS_CHALLENGE", true);
                    // Recent is passed only when a listener exists and reports tab 0.
                    intent.putExtra("BA_INTENT_IS_CHALLENGE_RECENT", listener != null && listener.getSelectedTab() == 0);
                    // Without a listener the next screen gets a null max id and page 1.
                    intent.putExtra("BA_INTENT_CHALLENGE_MAX_ID", listener != null ? listener.getMaxId() : null);
                    intent.putExtra("BA_INTENT_CHALLENGE_PAGE", listener != null ? listener.getPageNumber() : 1);
                    if (challenge != null) {
                        intent.putExtra("BA_INTENT_CHALLENGE_ID", challenge.getId());
                    }

                    // The new screen scales up from the centre of the tapped cell.
                    ActivityOptionsCompat opts = ActivityOptionsCompat.makeScaleUpAnimation(
                            viewHolderChallenge.cellLayout, viewHolderChallenge.cellLayout.getWidth() / 2,
                            viewHolderChallenge.cellLayout.getHeight() / 2, 0, 0);
                    ActivityCompat.startActivity(context, intent, opts.toBundle());
                }
            });
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.footer_profile, parent, false);

        // The footer reuses the footer_profile layout and is given the context for its colours.
        return new ViewHolderFooterOpenBattle(context, view);
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderFooterOpenBattle) {
            ViewHolderFooterOpenBattle viewHolderFooterOpenBattle = (ViewHolderFooterOpenBattle) holder;
            viewHolderFooterOpenBattle.applyColors();
        }
    }

    /**
     * Shows or hides the download indicator; this is ignored while the header is off screen.
     */
    public void showDownloadProgress(boolean shouldShow) {
        if (headerHolder == null) {
            return;
        }

        headerHolder.downloadProgress.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        // Re-syncs the play/pause state when the header comes back on screen, since playback may
        // have changed while it was detached.
        super.onViewAttachedToWindow(holder);

        if (holder instanceof ViewHolderHeaderChallenge) {
            headerHolder = (ViewHolderHeaderChallenge) holder;
            if (listener != null) {
                if (listener.isPlaying()) {
                    showPauseButton();
                } else {
                    showPlayButton();
                }
            }
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);

        // Clearing the reference stops the control methods from writing to a header that is no
        // longer shown.
        if (holder instanceof ViewHolderHeaderChallenge) {
            headerHolder = null;
        }
    }

    /**
     * Forwards the download progress to the header's indicator, or does nothing when no header is
     * held.
     */
    public void setSliderProgress(float progress) {
        if (headerHolder == null) {
            return;
        }

        headerHolder.downloadProgress.setProgress(progress);
    }

    /**
     * Shows the pause icon and the progress bar. When a listener exists, isShowingPause picks
     * which one of the two separators is visible; without a listener both separators stay as they
     * were.
     */
    public void showPauseButton() {
        if (headerHolder == null) {
            return;
        }

        headerHolder.playButton.setBackgroundResource(R.mipmap.btn_pause_beat_detail);
        headerHolder.progressBar.setVisibility(View.VISIBLE);

        if (listener != null) {
            if (listener.isShowingPause()) {
                headerHolder.separatorLayout.setVisibility(View.VISIBLE);
                headerHolder.separator60Layout.setVisibility(View.INVISIBLE);
            } else {
                headerHolder.separator60Layout.setVisibility(View.VISIBLE);
                headerHolder.separatorLayout.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Hides the progress bar and both separators along with showing the play icon.
     */
    public void showPlayButton() {
        if (headerHolder == null) {
            return;
        }

        headerHolder.playButton.setBackgroundResource(R.mipmap.btn_play_beat_detail);
        headerHolder.separatorLayout.setVisibility(View.INVISIBLE);
        headerHolder.separator60Layout.setVisibility(View.INVISIBLE);
        headerHolder.progressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Sets the playback bar's maximum; pair it with setProgress, which is read against this value.
     */
    public void setProgressMax(int max) {
        if (headerHolder == null) {
            return;
        }

        headerHolder.progressBar.setMax(max);
    }

    public void setProgress(int progress) {
        if (headerHolder == null) {
            return;
        }

        headerHolder.progressBar.setProgress(progress);
    }

    /**
     * Puts the tabs back to the recent-highlighted look, the reverse of the popular styling.
     */
    public void resetTabStyles() {
        if (headerHolder == null) {
            return;
        }

        headerHolder.popularText.setBackgroundColor(ActivityCompat.getColor(context, R.color.colorWhite));
        headerHolder.popularText.setTextColor(ActivityCompat.getColor(context, R.color.colorBlackText));
        headerHolder.recentText.setBackgroundColor(ActivityCompat.getColor(context, R.color.colorPrimary30));
        headerHolder.recentText.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimary));
    }

    /**
     * getSelectedTab reports 0 for recent and 1 for popular, matching the tab click handlers.
     */
    public interface ChallengeListener {
        void onPlayClicked();

        void onCreateClicked();

        int getSelectedTab();

        void registerReceivers();

        void onPopularTabClicked();

        boolean isPlaying();

        int getPageNumber();

        String getMaxId();

        boolean isShowingPause();
    }

}
