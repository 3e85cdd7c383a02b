/*
 * Lists open or recent battles in a three-column grid that pages by cursor. The constructor
 * argument read in onCreate picks the endpoint. createContentView builds the adapter around the
 * shared feeds list, wires scroll-based paging and pull-to-refresh, and starts the first load.
 * loadBattles sends one request with the current maxFeedId. The subscriber then updates the flags
 * isLoadingMore, isRefreshing and hasMore and appends to, or replaces, feeds. The scroll listener
 * and the refresh listener check those flags before calling loadBattles.
 */
package com.PrilaTro.BattleApp.fragment;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterMoreBattle;
import com.PrilaTro.BattleApp.adapter.GridSpacingItemDecorationOpenBattle;
import com.PrilaTro.BattleApp.entity.BAFeedData;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.karumi.headerrecyclerview.HeaderSpanSizeLookup;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class BAMoreBattleFragment extends BaseLazyFragment {

    private final String TAG = BAMoreBattleFragment.class.getSimpleName();
    private RecyclerView recyclerView;
    private AdapterMoreBattle adapter;
    /**
     * The adapter holds this same list, so it is changed in place and then notifyDataSetChanged is
     * called.
     */
    private List<Feed> feeds = new ArrayList<Feed>();
    private Subscriber<BAFeedData> feedSubscriber;
    private boolean isLoadingMore;
    /**
     * Paging cursor: null asks for the first page; otherwise it holds the id of the last feed
     * received.
     */
    private String maxFeedId;
    private boolean isRefreshing;
    /**
     * Starts false, so scrolling cannot trigger a page load until the first response has set it.
     */
    private boolean hasMore;
    private int perPage;
    private ProgressBar loadingBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private final int spanCount = 3;
    private boolean isOpenBattle;

    private String authToken;
    private String clientId;

    public BAMoreBattleFragment() {
        super();
    }

    public static BAMoreBattleFragment newInstance(boolean isOpenBattle) {
        BAMoreBattleFragment fragment = new BAMoreBattleFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("BA_BUNDLE_IS_OPEN_BATTLE", isOpenBattle);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing key defaults to recent battles.
        isOpenBattle = getArguments().getBoolean("BA_BUNDLE_IS_OPEN_BATTLE", false);
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bamore_battle, container, false);
        loadingBar = (ProgressBar) view.findViewById(R.id.progressBarMoreBattle);
        loadingBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewMoreBattle);
        recyclerView.setHasFixedSize(true);

        adapter = new AdapterMoreBattle(getActivity(), feeds, isOpenBattle);
        adapter.setItems(feeds);
        // A footer is created but kept hidden; it is shown only while a load-more request is
        // running.
        adapter.setFooter("");
        adapter.hideFooter();
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), spanCount);
        layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(adapter, layoutManager));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The 0.5 dp spacing is converted to pixels for this display.
        recyclerView.addItemDecoration(new GridSpacingItemDecorationOpenBattle(DisplayUtils.dpToPx(getActivity(), 0.5f)));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int childCount = recyclerView.getChildCount();
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // Near-end test, e.g. 30 items, 12 children and first visible 16: 30 - 12 = 18 ≤
                // 16 + 3 = 19, so the next page loads.
                boolean needLimit = layoutManager.getItemCount() - childCount <= layoutManager.findFirstVisibleItemPosition() + spanCount;
                // The flags stop a second request from starting while a page or a refresh is still
                // pending.
                if (needLimit && !isLoadingMore && !isRefreshing && hasMore) {
                    isLoadingMore = true;
                    adapter.showFooter();
                    loadBattles();
                }
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerMoreBattle);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (isRefreshing) return;
                isRefreshing = true;
                // Refresh restarts from the first page; the old feeds are only cleared when the
                // response arrives, so the list stays visible meanwhile.
                maxFeedId = null;
                loadBattles();
            }
        });
        authToken = CurrentUserUtils.getUserId(getActivity());
        clientId = CurrentUserUtils.getAccessToken(getActivity());
        // Initial load with a null cursor; the flags are false, so the centre spinner shows.
        loadBattles();
        return view;
    }


    private void loadBattles () {
        // A new subscriber is created on every call and replaces the field.
        feedSubscriber = new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleFeedData((BAFeedData)o);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The spinner is shown only for the first load; refresh and load-more have their
                // own indicators.
                if (!isRefreshing && !isLoadingMore) {
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCompleted() {
                loadingBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                isLoadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                loadingBar.setVisibility(View.GONE);
                Log.d(TAG, e.toString());
                swipeRefreshLayout.setRefreshing(false);
                isLoadingMore = false;
                isRefreshing = false;
                adapter.hideFooter();
            }

            public void handleFeedData (BAFeedData data) {
                loadingBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                isLoadingMore = false;

                adapter.hideFooter();
                // A null response ends a refresh but leaves the feeds, cursor and hasMore as they
                // were.
                if (data == null || data.getFeeds() == null) {
                    isRefreshing = false;
                    return;
                }


                perPage = data.getPerPage();
                ArrayList<Feed> newFeeds = data.getFeeds();
                // A full page means more may follow, e.g. perPage 20 with 20 feeds gives true; 15
                // feeds gives false and stops scroll paging.
                hasMore = perPage == newFeeds.size();
                if (!newFeeds.isEmpty()) {
                    // The last feed's id becomes the cursor for the next page; an empty page keeps
                    // the old cursor.
                    maxFeedId = newFeeds.get(newFeeds.size() - 1).getId();
                }

                Log.d(TAG, "open battle feedsOpenBattle:" + newFeeds.size());
                // On refresh the new page replaces the list instead of being appended.
                if (isRefreshing) {
                    feeds.clear();
                    isRefreshing = false;
                }

                feeds.addAll((newFeeds));
                adapter.notifyDataSetChanged();

            }
        };
        Log.d(TAG, "get open battles for maxId:" + maxFeedId);
        // The flag from newInstance picks the endpoint; both calls take the same subscriber,
        // credentials and cursor.
        if (isOpenBattle) {
        BattleApiClient.getV1Instance().getOpenBattle(feedSubscriber, authToken, maxFeedId, clientId);
        } else {
            BattleApiClient.getV1Instance().getRecentBattle(feedSubscriber, authToken, maxFeedId, clientId);
        }
    }

}
