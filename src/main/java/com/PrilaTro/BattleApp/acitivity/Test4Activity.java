/*
 * Shows featured feeds in a RecyclerView whose cells each play their battle video in a loop.
 * initViews binds the list and adds a scroll listener that, once scrolling stops, writes each
 * visible cell's on-screen area ratio into its header. afterCreate fetches the featured feeds,
 * appends them to the shared feeds list and refreshes FeedAdapter. Each VideoViewHolder holds at
 * most one current player: bind releases the previous one before creating the next, and the square
 * layout's detach callback also releases it.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAFeedData;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.ExoPlayerHelper;
import com.PrilaTro.BattleApp.view.SquareFrameLayout;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

import rx.Subscriber;

import java.util.ArrayList;

public class Test4Activity extends BaseActivity {
    private final String tag = Test4Activity.class.getSimpleName();
    @BindView(R.id.recyclerViewTest4)
    RecyclerView recyclerViewTest4;
    /**
     * Filled by the feed callback and read by FeedAdapter; the code here only ever appends to it.
     */
    private ArrayList<Feed> feeds = new ArrayList<>();
    private FeedAdapter adapter;
    private String token;


    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_test4);
        ButterKnife.bind(this);
        adapter = new FeedAdapter();
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewTest4.setLayoutManager(layoutManager);
        recyclerViewTest4.setHasFixedSize(true);
        recyclerViewTest4.setAdapter(adapter);
        recyclerViewTest4.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                Log.d(tag, "onScrolled");

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                Log.d(tag, "onScrollStateChanged:" + newState);
                int first = -1;
                int last = -1;
                // Only the idle state is handled, so ratios are refreshed once scrolling settles
                // rather than on every scroll event.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        //find out first and last
                        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                            LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            first = manager.findFirstVisibleItemPosition();
                            last = manager.findLastVisibleItemPosition();
                        }

                        //loop through visible items
                        if (first > last || (first == -1 && last == -1)) {
                            break;
                        }
                        for (int x = first; x <= last; x++) {


                            //get each holder by position
                            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(x);
                            // findViewHolderForAdapterPosition can return null for a position with
                            // no laid-out holder; such positions are skipped.
                            if (holder != null && holder instanceof VideoViewHolder) {
                                VideoViewHolder viewHolder = (VideoViewHolder) holder;
                                SimpleExoPlayerView playerView = viewHolder.getPlayerView();
                                float ratio = getVisibleRatio(playerView);
                                viewHolder.showRatio(ratio);

                            }
                        }


                        break;

                }

            }
        });

    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void afterCreate() {
        registerReceivers();
    }

    /**
     * Divides the on-screen area by the full area. getDrawingRect gives the view's full width and
     * height; getGlobalVisibleRect gives the clipped visible part and returns false when none of
     * it is visible. Example: a 400×400 view with 300 rows showing gives 400·300 / 160000 = 0.75.
     * Returns 0 when nothing is visible or the view has zero area, which also avoids dividing by
     * zero.
     */
    private float getVisibleRatio(SimpleExoPlayerView playerView) {
        Rect visibleRect = new Rect();
        playerView.getDrawingRect(visibleRect);
        int visibleRectSize = visibleRect.width() * visibleRect.height();
        Rect partialVisibleRect = new Rect();
        Point offset = new Point();
        boolean flag = playerView.getGlobalVisibleRect(partialVisibleRect, offset);
        if (flag && visibleRectSize > 0) {
            float ratio = (float) (partialVisibleRect.height() * partialVisibleRect.width()) / (float) visibleRectSize;
            return ratio;
        } else {
            return 0;
        }


    }

    /**
     * Requests the featured feeds with the inherited userEmail and userToken and this class's
     * token field. The subscriber appends the result to feeds and refreshes the adapter; errors
     * are only logged.
     */
    private void registerReceivers() {

        BattleApiClient.getV1Instance().getFeaturedFeeds(new Subscriber<BAFeedData>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.d(tag, "e:" + e);

            }

            @Override
            public void onNext(BAFeedData battleAppFeeds) {
                handleFeeds(battleAppFeeds);
            }

            private void handleFeeds(BAFeedData battleAppFeeds) {
                if (battleAppFeeds != null && battleAppFeeds.getFeeds() != null) {
                    Log.d(tag, "feeds size:" + battleAppFeeds.getFeeds().size());
                    feeds.addAll(battleAppFeeds.getFeeds());
                    // Rebinding the rows makes bind create a player for each cell it binds.
                    adapter.notifyDataSetChanged();
                } else {
                    Log.d(tag, "error feeds list is null");
                }

            }
        }, userEmail, token, userToken);

        Log.d(tag, "id:" + userEmail);

    }


    /**
     * Every row is a VideoViewHolder, so the cast in onBindViewHolder always holds.
     */
    class FeedAdapter extends RecyclerView.Adapter {

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createVideoViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            bindVideoViewHolder((VideoViewHolder) holder, position);

        }

        @Override
        public int getItemCount() {
            return feeds.size();
        }

        public VideoViewHolder createVideoViewHolder(ViewGroup parent, int viewType) {
            View cell = LayoutInflater.from((parent.getContext()))
                    .inflate(R.layout.test_cell_recyclerview, parent, false);
            return new VideoViewHolder(cell);
        }

        public void bindVideoViewHolder(VideoViewHolder holder, int position) {
            final Feed feed = feeds.get(position);
            holder.bind(feed);
        }
    }

    /**
     * Holds one cell's views and the player now attached to it; currentPlayer lets a later bind
     * release the player the recycled cell used before.
     */
    class VideoViewHolder extends RecyclerView.ViewHolder {
        private ImageView coverImage;
        private SimpleExoPlayerView playerView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            coverImage = (ImageView) itemView.findViewById(R.id.imageViewCoverTest);
            playerView = (SimpleExoPlayerView) itemView.findViewById(R.id.exoPlayerViewBattleTest);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progressTest);
            squareLayout = (SquareFrameLayout) itemView.findViewById(R.id.squareLayoutTest);
            headerText = (TextView) itemView.findViewById(R.id.tvHeader);
        }

        private ProgressBar progressBar;
        private SquareFrameLayout squareLayout;
        private TextView headerText;
        private SimpleExoPlayer currentPlayer;
        private void bind(Feed feed) {
            final SimpleExoPlayer player;
            // The statement below loads the feed's thumbnail with Ion into the cover image; the
            // cast exposes intoImageView on the builder that load returns.
            final ImageView imageView = this.coverImage;
            ((com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(Test4Activity.this)
                    .load(feed.getBattle()
                            .getVideo()
                            .getThumbnailUrl())).intoImageView(imageView);
            headerText.setText("");
            // Measured at bind time; the scroll listener overwrites it with a fresh ratio once
            // scrolling stops.
            float ratio = getVisibleRatio(playerView);
            headerText.setText(""+ratio);
            Log.d(Test4Activity.this.tag+"onbind", "onbind ratio:" + ratio);



            // Holders are recycled, so the old player is stopped and released before a new one is
            // made; without this, each rebind would leave the previous player unreleased.
            if (currentPlayer != null) {
                currentPlayer.stop();
                currentPlayer.release();
            }
            player = ExoPlayerHelper.createLoopingPlayer(Test4Activity.this.getBaseContext(),
                    this.playerView,
                    feed.getBattle()
                            .getVideo()
                            .getVideoUrl(),
                    true);
            // Stored so that the next bind and the detach callback can release it.
            currentPlayer = player;
            player.addListener(new ExoPlayer.EventListener() {
                @Override
                public void onTimelineChanged(Timeline timeline, Object manifest) {

                }

                @Override
                public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

                }

                @Override
                public void onLoadingChanged(boolean isLoading) {

                }

                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int state) {

                    // Buffering and ready hide the cover image; idle shows it again and hides the
                    // progress bar. Other states leave both views as they were.
                    switch (state) {
                        case ExoPlayer.STATE_BUFFERING:
                            coverImage.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            // buffering state
                            Log.d(tag + "state", "STATE_BUFFERING");
                            break;
                        case ExoPlayer.STATE_IDLE:
                            coverImage.setVisibility(View.VISIBLE);
                            progressBar.setVisibility(View.GONE);
                            Log.d(tag + "state", "STATE_IDLE");

                            break;
                        case ExoPlayer.STATE_READY:
                            coverImage.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                            Log.d(tag + "state", "STATE_READY");
                            break;
                        default:
                            break;

                    }

                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {

                }

                @Override
                public void onPositionDiscontinuity() {

                }
            });
            // release the player when the layout signals it
            this.squareLayout.setSquareFrameLayoutListener(new SquareFrameLayout.DetachListener() {
                @Override
                public void onDetached() {
                    if (player != null) {
                        player.stop();
                        player.release();
                        // Each bind installs a new listener that captures its own player.
                        // currentPlayer is cleared only if it is still that player, so a detach
                        // cannot drop a newer player set by a later bind.
                        if (currentPlayer == player) {
                            currentPlayer = null;
                        }
                    }
                }
            });

        }


        /**
         * Lets the scroll listener measure this cell's visible ratio.
         */
        public SimpleExoPlayerView getPlayerView() {
            return this.playerView;
        }

        public void showRatio(float ratio) {
            headerText.setText(""+ratio);
        }
    }

}
