/*
 * Shows a user's starred battles in a three-column grid, loaded page by page through
 * getStarredBattles. registerReceivers sends one request for the current page. Its Subscriber
 * appends the results to feeds, advances page and clears the isRefreshing and isLoadingMore flags,
 * which the scroll listener and swipe-to-refresh check before starting another request. Scrolling
 * near the end fetches the next page, a swipe reloads from page 1, and a long tap lets the list's
 * owner star or unstar a battle. A local broadcast receiver, registered in loadData and
 * unregistered in onDestroy, updates the starred state of a matching feed.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterStarredBattle;
import com.PrilaTro.BattleApp.adapter.GridSpacingItemDecoration;
import com.PrilaTro.BattleApp.entity.BAFeedData;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ToastUtils;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.karumi.headerrecyclerview.HeaderSpanSizeLookup;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.Iterator;

public class BAStarredBattleActivity extends BaseActivity
        implements AdapterStarredBattle.StarredBattleListener {

    private final String tag = BAStarredBattleActivity.class.getSimpleName();

    private final int spanCount = 3;

    @BindView(R.id.swipeContainerStarredBattle)
    SwipeRefreshLayout swipeContainerStarredBattle;
    @BindView(R.id.recyclerViewStarredBattle)
    RecyclerView recyclerViewStarredBattle;
    @BindView(R.id.progressBarStarredBattle)
    ProgressBar progressBarStarredBattle;
    @BindView(R.id.textViewTitleStarredBattle)
    TextView textViewTitleStarredBattle;
    @BindView(R.id.layoutCloseStarredBattle)
    FrameLayout layoutCloseStarredBattle;

    private AdapterStarredBattle adapter;

    /**
     * searchUserId is the user whose starred battles are listed; username is only shown as the
     * title.
     */
    private String searchUserId;
    private String username;
    private boolean isRefreshing;
    /**
     * page is the next page to request. It starts at 1 and advances after each successful
     * response. pageBeforeRefresh holds page's value while a refresh runs, so a failed refresh can
     * put it back.
     */
    private int page = 1;
    private int pageBeforeRefresh = 1;
    /**
     * hasMore, isLoadingMore and isRefreshing gate the scroll listener: a new page is requested
     * only when more may exist and no request is already running.
     */
    private boolean hasMore;
    private boolean isLoadingMore;
    private int perPage;
    /**
     * This is the list handed to the adapter in initViews; it is changed in place, and each change
     * is followed by notifyDataSetChanged.
     */
    private ArrayList<Feed> feeds = new ArrayList<>();

    private StarredBattleReceiver starredReceiver;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.ba_slide_down);
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in loadData.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(this.starredReceiver);
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        this.searchUserId = getIntent().getStringExtra("BA_INTENT_USERID");
        this.username = getIntent().getStringExtra("BA_INTENT_USERNAME");
        starredReceiver = new StarredBattleReceiver();
        // Only the unstar action is listened for, and only through LocalBroadcastManager, so only
        // broadcasts sent within this app reach the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(starredReceiver,
                new IntentFilter("BA_LOCAL_BROADCAST_UNSTAR_BATTLE"));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bastarred_battle);
        ButterKnife.bind(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);

        this.textViewTitleStarredBattle.setText(this.username);
        this.progressBarStarredBattle.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        this.layoutCloseStarredBattle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BAStarredBattleActivity.this.finish();
            }
        });
        this.adapter = new AdapterStarredBattle(this);
        this.adapter.setItems(this.feeds);
        // The footer is set up once and hidden. The scroll listener shows it while a further page
        // loads, and handleFeeds or onError hides it again.
        this.adapter.setFooter("");
        this.adapter.hideFooter();
        this.recyclerViewStarredBattle.setHasFixedSize(true);
        GridLayoutManager starredBattleGrid = new GridLayoutManager(this, this.spanCount);
        // The span lookup takes its sizes from the adapter, so the footer row can take a different
        // span from the battle cells.
        starredBattleGrid.setSpanSizeLookup(new HeaderSpanSizeLookup(this.adapter, starredBattleGrid));
        this.recyclerViewStarredBattle.setLayoutManager(starredBattleGrid);
        this.recyclerViewStarredBattle.setAdapter(this.adapter);
        this.recyclerViewStarredBattle
                .addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dpToPx(this, 0.5f)));
        this.recyclerViewStarredBattle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // load the next page when close to the end of the list
                if (layoutManager.getItemCount() - visibleItemCount <= layoutManager.findFirstVisibleItemPosition() + 3
                        && !BAStarredBattleActivity.this.isLoadingMore && !BAStarredBattleActivity.this.isRefreshing &&
                        BAStarredBattleActivity.this.hasMore) {
                    // isLoadingMore is set before the request so that further scroll events do not
                    // start a second one.
                    BAStarredBattleActivity.this.isLoadingMore = true;
                    BAStarredBattleActivity.this.adapter.showFooter();
                    BAStarredBattleActivity.this.registerReceivers();
                }
            }
        });
        // Pull-to-refresh stays disabled until the first request completes or fails; either
        // outcome re-enables it.
        this.swipeContainerStarredBattle.setEnabled(false);
        this.swipeContainerStarredBattle.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (BAStarredBattleActivity.this.isRefreshing) return;
                // A refresh during load-more is refused and its spinner stopped, so the two never
                // change the page counter at the same time.
                if (BAStarredBattleActivity.this.isLoadingMore) {
                    BAStarredBattleActivity.this.swipeContainerStarredBattle.setRefreshing(false);
                    return;
                }
                BAStarredBattleActivity.this.isRefreshing = true;
                // The current page is saved before the reset to 1; onError restores it if the
                // refresh fails.
                BAStarredBattleActivity.this.pageBeforeRefresh = BAStarredBattleActivity.this.page;
                BAStarredBattleActivity.this.page = 1;
                BAStarredBattleActivity.this.registerReceivers();
            }
        });
    }

    @Override
    protected void afterCreate() {
        Log.d(this.tag, "load data to get starred battles");
        // Starts the first page load once the views exist.
        this.registerReceivers();
    }

    /**
     * Requests the current page for searchUserId, passing userEmail and userToken, which this
     * class uses but does not declare, so they come from BaseActivity. Callers set isLoadingMore
     * or isRefreshing, and page, beforehand; the Subscriber reads and resets them.
     */
    private void registerReceivers() {
        BattleApiClient.getV1Instance().getStarredBattles(new Subscriber() {
            @Override
            public void onNext(Object o) {
                this.handleFeeds((BAFeedData) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d(tag, "onStart");
                // The centre progress bar appears only for a plain load; refresh and load-more
                // show progress through the swipe spinner and the footer instead.
                if (!BAStarredBattleActivity.this.isRefreshing && !BAStarredBattleActivity.this.isLoadingMore) {
                    BAStarredBattleActivity.this.progressBarStarredBattle.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCompleted() {
                BAStarredBattleActivity.this.progressBarStarredBattle.setVisibility(View.GONE);
                BAStarredBattleActivity.this.swipeContainerStarredBattle.setRefreshing(false);
                BAStarredBattleActivity.this.swipeContainerStarredBattle.setEnabled(true);
                // Both flags are cleared only after the data has been handled, and clearing them
                // lets the scroll listener or a swipe start the next request.
                BAStarredBattleActivity.this.isRefreshing = false;
                BAStarredBattleActivity.this.isLoadingMore = false;
            }

            @Override
            public void onError(Throwable t) {
                BAStarredBattleActivity.this.progressBarStarredBattle.setVisibility(View.GONE);
                BAStarredBattleActivity.this.swipeContainerStarredBattle.setRefreshing(false);
                BAStarredBattleActivity.this.swipeContainerStarredBattle.setEnabled(true);
                BAStarredBattleActivity.this.isLoadingMore = false;
                // After a failed load-more, page is left unchanged, so the same page is asked for
                // next time. A failed refresh goes back to the page reached before it.
                if (BAStarredBattleActivity.this.isRefreshing) {
                    BAStarredBattleActivity.this.page = BAStarredBattleActivity.this.pageBeforeRefresh;
                }
                BAStarredBattleActivity.this.isRefreshing = false;
                BAStarredBattleActivity.this.adapter.hideFooter();
                Log.d(tag, "onError: " + t);
            }

            public void handleFeeds(BAFeedData baFeedData) {
                Log.d(tag, "onNext");
                BAStarredBattleActivity.this.adapter.hideFooter();
                // A missing payload or list stops paging but leaves the current feeds and page
                // untouched.
                if (baFeedData == null || baFeedData.getFeeds() == null) {
                    Log.d(tag, "baFeedData is null");
                    BAStarredBattleActivity.this.hasMore = false;
                    return;
                }
                ArrayList<Feed> currentFeeds = baFeedData.getFeeds();
                BAStarredBattleActivity.this.perPage = baFeedData.getPerPage();
                // A full page means more may follow. With perPage 18, a page of 18 keeps hasMore
                // true, and a page of 5 ends paging.
                BAStarredBattleActivity.this.hasMore = currentFeeds.size() >= BAStarredBattleActivity.this.perPage;
                Log.d(tag, "starred fees size:" + currentFeeds.size());
                // On a refresh the old items are dropped only once replacements have arrived, so a
                // failed refresh keeps the grid as it was.
                if (BAStarredBattleActivity.this.isRefreshing) {
                    BAStarredBattleActivity.this.feeds.clear();
                    BAStarredBattleActivity.this.isRefreshing = false;
                }
                BAStarredBattleActivity.this.feeds.addAll(currentFeeds);
                BAStarredBattleActivity.this.adapter.notifyDataSetChanged();
                // After a refresh, page goes from 1 to 2, ready for the next load-more.
                BAStarredBattleActivity.this.page++;
            }
        }, this.userEmail, this.searchUserId, this.page, this.userToken);
        Log.d(this.tag, "userIdBaseActivity:" + this.userEmail + " searchUserId:" + this.searchUserId);
    }

    /**
     * Hands the whole list over through the static MyApplication.feeds rather than the intent,
     * puts the tapped position, the current page and searchUserId in as extras, and scales the new
     * screen up from the centre of the tapped cell.
     */
    @Override
    public void onBattleTapped(int position, View sharedView) {
        MyApplication.feeds = this.feeds;
        Intent starredBattleFeedsIntent = new Intent(this, BAFeedsActivity.class);
        starredBattleFeedsIntent.putExtra("BA_INTENT_TITLE_ACTIVITY", "TIMELINE");
        starredBattleFeedsIntent.putExtra("BA_INTENT_FEEDS_POSITION", position);
        starredBattleFeedsIntent.putExtra("BA_INTENT_FEEDS_PAGE", this.page);
        starredBattleFeedsIntent.putExtra("BA_INTENT_SEARCH_USERID", this.searchUserId);
        ActivityCompat.startActivity(this, starredBattleFeedsIntent,
                ActivityOptionsCompat.makeScaleUpAnimation(sharedView,
                        sharedView.getWidth() / 2, sharedView.getHeight() / 2, 0, 0)
                        .toBundle());
    }

    @Override
    public void onBattleLongTapped(final Feed feed, final View itemView) {
        // Starring and unstarring are offered only when the list belongs to the current user; long
        // taps on anyone else's list do nothing.
        if (!CurrentUserUtils.isCurrentUserId(this, this.searchUserId)) {
            return;
        }
        // A starred feed gets the remove dialog and any other feed gets the add dialog. Throughout
        // this file, priority 1 marks a starred feed and 0 an unstarred one.
        if (feed.isStaredBattle()) {
            ReportHelper.createDialog(this,
                    false,
                    getString(R.string.title_remove_star),
                    getString(R.string.msg_remove_star_battle),
                    getString(R.string.btn_confirm),
                    getString(R.string.btn_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each confirmation creates its own spinner HUD, which is dismissed on
                            // completion or on error.
                            final KProgressHUD progressHud = ProgressHudUtils.createSpinnerHud(BAStarredBattleActivity.this);
                            progressHud.show();
                            BattleApiClient.getV1Instance().unStarBattle(new Subscriber() {
                                @Override
                                public void onNext(Object o) {
                                    this.handleResponse((BAHttpResponse) o);
                                }

                                @Override
                                public void onCompleted() {
                                    progressHud.dismiss();
                                }

                                @Override
                                public void onError(Throwable t) {
                                    progressHud.dismiss();
                                    ToastUtils.showShortToast(BAStarredBattleActivity.this, "Removing Star failed!");
                                }

                                public void handleResponse(BAHttpResponse baHttpResponse) {
                                    ProgressHudUtils.showCheckmarkHud(BAStarredBattleActivity.this,
                                            ActivityCompat.getColor(BAStarredBattleActivity.this, R.color.colorPrimary),
                                            "Star Removed!", null);
                                    // The feed stays in feeds with priority 0; only its on-screen
                                    // cell is set to GONE.
                                    feed.setPriority(0);
                                    itemView.setVisibility(View.GONE);
                                }
                            }, BAStarredBattleActivity.this.userEmail, feed.getBattle().getId(),
                                    BAStarredBattleActivity.this.userToken);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        } else {
            ReportHelper.createDialog(this,
                    false,
                    getString(R.string.title_add_star),
                    getString(R.string.msg_add_star_battle),
                    getString(R.string.btn_confirm),
                    getString(R.string.btn_cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final KProgressHUD progressHud = ProgressHudUtils.createSpinnerHud(BAStarredBattleActivity.this);
                            progressHud.show();
                            BattleApiClient.getV1Instance().starBattle(new Subscriber() {
                                @Override
                                public void onNext(Object o) {
                                    this.handleResponse((BAHttpResponse) o);
                                }

                                @Override
                                public void onCompleted() {
                                    progressHud.dismiss();
                                }

                                @Override
                                public void onError(Throwable t) {
                                    progressHud.dismiss();
                                    ToastUtils.showShortToast(BAStarredBattleActivity.this, "Star failed!");
                                }

                                public void handleResponse(BAHttpResponse baHttpResponse) {
                                    // Starring sets priority 1 and makes the long-tapped cell
                                    // visible.
                                    feed.setPriority(1);
                                    ProgressHudUtils.showCheckmarkHud(BAStarredBattleActivity.this,
                                            ActivityCompat.getColor(BAStarredBattleActivity.this, R.color.colorGreenToastBG),
                                            "Star Added!", null);
                                    itemView.setVisibility(View.VISIBLE);
                                }
                            }, BAStarredBattleActivity.this.userEmail, feed.getBattle().getId(),
                                    BAStarredBattleActivity.this.userToken);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
        }
    }

    /**
     * Updates the starred state of the first feed whose id matches the broadcast's
     * BA_INTENT_FEED_ID. A missing flag extra counts as false and sets priority 0. The adapter is
     * refreshed whether or not a match was found.
     */
    class StarredBattleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String feedId = intent.getStringExtra("BA_INTENT_FEED_ID");
            boolean isStarredBattle = intent.getBooleanExtra("BA_INTENT_IS_STARRED_BATTLE", false);
            Iterator<Feed> feedItr = BAStarredBattleActivity.this.feeds.iterator();
            while (feedItr.hasNext()) {
                Feed feed = feedItr.next();
                // feed.getId() is the receiver of equals, so a null feedId simply matches nothing.
                if (feed.getId().equals(feedId)) {
                    feed.setPriority(isStarredBattle ? 1 : 0);
                    break;
                }
            }
            BAStarredBattleActivity.this.adapter.notifyDataSetChanged();
        }
    }
}
