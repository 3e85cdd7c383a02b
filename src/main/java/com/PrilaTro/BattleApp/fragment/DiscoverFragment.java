/*
 * Shows a three-column grid of battle feeds under a leaderboard header, with two tabs and a user
 * search overlay. Feeds load page by page through BattleApiClient. Each tab keeps its own cursor
 * (the id of the last feed received) and its own has-more flag, but both tabs share the one feeds
 * list the adapter displays, so switching tabs or refreshing empties it. Pull-to-refresh,
 * scrolling near the end and tab selection all lead to loadRecommendFeeds or loadFollowFeeds,
 * guarded by the refreshing and loadingMore flags. checkTimestamp decides whether the header board
 * is fetched anew or loaded from the saved copy.
 */
package com.PrilaTro.BattleApp.fragment;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.bingoogolapple.bgabanner.BGABannerUtil;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterDiscover;
import com.PrilaTro.BattleApp.adapter.ViewHolderSearch;
import com.PrilaTro.BattleApp.entity.BABoard;
import com.PrilaTro.BattleApp.entity.BADiscoverTimeStamp;
import com.PrilaTro.BattleApp.entity.BAFeedData;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BASearchAddResult;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.BoardListener;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.utils.KeyboardUtils;
import com.PrilaTro.BattleApp.utils.ToastUtils;
import com.PrilaTro.BattleApp.view.IconCenterEditText;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.PrilaTro.BattleApp.view.materialSearchView.MaterialSearchView;
import com.PrilaTro.BattleApp.interfaces.DoneListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.common.collect.Lists;
import com.karumi.headerrecyclerview.HeaderSpanSizeLookup;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter reports tab taps back through the TabListener methods below and asks getSelectedTab
 * which tab to draw as selected.
 */
public class DiscoverFragment extends BaseLazyFragment implements AdapterDiscover.TabListener {

    //VVV   Search VVV
    private String searchQuery;
    /**
     * True while a further search page is in flight. It stops onScroll from sending duplicate
     * requests and makes the last result row show its loading footer.
     */
    private boolean loadingSearchMore;
    /**
     * Set only when the last search page came back full, meaning its size equals the server's
     * perPage. It is cleared on each new query and whenever a result is handled.
     */
    private boolean hasMoreSearch;
    private int searchPerPage;
    private SearchAdapter searchAdapter;
    /**
     * Backing list for SearchAdapter. It grows page by page and is emptied when a new query is
     * submitted.
     */
    private ArrayList<User> searchResults;
    private IconCenterEditText searchEditText;
    private LinearLayout    addFriendLayout, clearButton;
    private MaterialSearchView searchView;
    /**
     * Next page number to request. It starts at 1 and advances only after a page that holds at
     * least one user.
     */
    private int searchPage;
    /**
     * How many rows before the end of the search list the next page is requested.
     */
    private int searchThreshold;
    //^^^   Search ^^^


    private ImageView backToTopButton;
    /**
     * Lets only one board check run at a time. It is cleared when the check goes to the saved
     * board, when a fetched board arrives, or when the fetch fails.
     */
    private boolean fetchingTimestamp;
    /**
     * True from a pull-to-refresh until its first page arrives or fails. While it is set, scroll
     * paging is blocked and the arriving page replaces feeds instead of being appended.
     */
    private boolean refreshing;
    /**
     * True while a next page requested by scrolling is loading. It is reset in onCompleted,
     * onError and handleFeeds.
     */
    private boolean loadingMore;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private AdapterDiscover adapter;
    private ProgressBar progressBar;

    /**
     * Number of grid columns. The header spans all of them.
     */
    private final int spanCount;
    private final List<Feed> recommendFeeds;
    private final List<Feed> followFeeds;
    /**
     * The single list the adapter shows for the current tab. The same instance is handed to the
     * adapter, so every change here must be followed by notifyDataSetChanged.
     */
    private final List<Feed> feeds;
    /**
     * Page size reported by the last feed response. It is compared with the page length to decide
     * whether more pages exist.
     */
    private int perPage;
    private Subscriber<BAFeedData> recommendSubscriber;
    private Subscriber<BAFeedData> followSubscriber;
    private String accessToken, sessionKey;
    private final String TAG = DiscoverFragment.class.getSimpleName();
    /**
     * A tab has more pages only when its last response held exactly perPage feeds.
     */
    private boolean hasMoreRecommend;
    private boolean hasMoreFollow;
    /**
     * Id of the last open-tab feed received, sent as the paging cursor. A null cursor requests the
     * first page.
     */
    private String recommendCursor;
    private String followCursor;

    private final String recommendSection = "SECTION1";
    private final String followSection = "SECTION2";
    /**
     * 0 is the recommend (open) tab and 1 is the follow (versus) tab. Feed responses for the tab
     * that is not current are dropped.
     */
    private int currentTab;
    /**
     * Starts as an empty board so the header has something to bind before the first board loads.
     */
    private BABoard board = new BABoard();

    public DiscoverFragment() {
        spanCount = 3;
        recommendFeeds = Lists.newArrayList();
        followFeeds = Lists.newArrayList();
        feeds = Lists.newArrayList();

        //VVV   Search VVV
        searchPage = 1;
        searchThreshold = 5;
        searchResults = new ArrayList<User>();
        //^^^   Search ^^^

        currentTab = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter is null until createContentView has run, so the tab call is skipped before
        // then.
        if(adapter == null) return;
        adapter.selectOpenTab();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(adapter == null) return;
        adapter.selectVersusTab();
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_discover, container, false);

        // Shown only while the grid is scrolled away from the top. Tapping it hides it at once and
        // scrolls the grid back to position 0.
        backToTopButton = (ImageView) view.findViewById(R.id.imageViewBackToTop);
        backToTopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToTopButton.setVisibility(View.INVISIBLE);
                recyclerView.smoothScrollToPosition(0);
            }
        });

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerOpenBattle);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A second pull while a refresh is still in flight is ignored.
                if(refreshing) return;
                refreshing = true;
                // Each refresh also rechecks the leaderboard header.
                checkTimestamp();
                if(currentTab == 0) {
                    // Clearing the cursor makes the request start from the first page. Because
                    // refreshing is set, handleFeeds then replaces feeds instead of appending.
                    recommendCursor = null;
                    loadRecommendFeeds();
                } else {
                    followCursor = null;
                    loadFollowFeeds();
                }
            }
        });

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewOpenBattle);
        // The adapter holds the same feeds list this fragment fills.
        adapter = new AdapterDiscover(getActivity(), feeds);
        adapter.setListener(this);
        adapter.setHeader(board);
        adapter.setItems(feeds);
        // The footer starts empty and hidden. It is shown only while a next page loads.
        adapter.setFooter("");
        adapter.hideFooter();

        final GridLayoutManager manager = new GridLayoutManager(getActivity(), spanCount);
        // HeaderSpanSizeLookup makes the header row span all three columns, while each feed cell
        // takes one.
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup(adapter, manager));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Position 0 is the header and gets no spacing. Every other cell gets 0.5dp on
                // each side, so neighbouring cells end up 1dp apart.
                if(parent.getChildAdapterPosition(view) > 0) {
                    int space = BGABannerUtil.dp2px(view.getContext(), 0.5f);
                    outRect.set(space, space, space, space);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final int firstVisiblePosition = ((GridLayoutManager)DiscoverFragment.this.recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                // When scrolling stops away from the top, the button appears and then hides after
                // 2000 ms, unless the user has started dragging again by then.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if(firstVisiblePosition == 0) {
                        backToTopButton.setVisibility(View.INVISIBLE);
                    } else {
                        backToTopButton.setVisibility(View.VISIBLE);
                        DiscoverFragment.this.recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if(DiscoverFragment.this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) return;
                                backToTopButton.setVisibility(View.INVISIBLE);
                            }
                        }, 2000);
                    }
                } else if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // While the user drags away from the top, the button stays visible.
                    if(firstVisiblePosition != 0) {
                        backToTopButton.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int childCount = recyclerView.getChildCount();

                GridLayoutManager manager = (GridLayoutManager)recyclerView.getLayoutManager();
                int totalItemCount = manager.getItemCount();

                int firstVisibleItem = manager.findFirstVisibleItemPosition();
                // Load the next page once the list is scrolled near its end
                boolean shouldLoadMore = (childCount + firstVisibleItem + 3)  >= totalItemCount && feeds.size() > 0;
                // Paging stops for a tab once its last page came back short.
                if(currentTab == 0 && !hasMoreRecommend) return;
                if(currentTab == 1 && !hasMoreFollow) return;
                // Blocked while a page or a refresh is already loading, so scrolling starts at
                // most one request at a time.
                if(!shouldLoadMore || loadingMore || refreshing) return;
                loadingMore = true;
                // The footer spinner stays until handleFeeds or onError hides it.
                showLoadMoreFooter(true);
                if(currentTab == 0) {
                    loadRecommendFeeds();
                } else {
                    loadFollowFeeds();
                }
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBarOpenBattle);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        // Both values are read once here and passed to every API call made by this fragment.
        accessToken = CurrentUserUtils.getUserId(getActivity());
        sessionKey = CurrentUserUtils.getAccessToken(getActivity());

        // VVV  set up searchView VVV
        searchEditText = (IconCenterEditText) view.findViewById(R.id.editTextDiscover);

        addFriendLayout = (LinearLayout)view.findViewById(R.id.layoutAddFriendDiscover);
        addFriendLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host activity must implement DoneListener, or this cast throws
                // ClassCastException.
                DoneListener ml = (DoneListener) getActivity();
                if (ml != null) {
                    ml.onDone();
                }
            }
        });


        clearButton = (LinearLayout)view.findViewById(R.id.layoutClearEditText);
        // Starts hidden. It is handed to the search view below, together with addFriendLayout as
        // its cover.
        clearButton.setVisibility(View.GONE);

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the search view first, then empties the field and reopens the keyboard so
                // the user can type again.
                searchView.resetSearch();
                searchEditText.setText(null);
                searchEditText.requestFocus();
                KeyboardUtils.showKeyboard(getActivity(),searchEditText);
            }
        });

        searchView = (MaterialSearchView) view.findViewById(R.id.searchViewDiscover);
        searchView.setEditTextView(searchEditText);
        searchView.setClearButton(clearButton);
        searchView.setClearButtonCover(addFriendLayout);

        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        searchAdapter = new SearchAdapter();
        // The header view is added before setAdapter and sits above the results.
        searchView.addHeaderView(getActivity().getLayoutInflater().inflate(R.layout.view_header_listview_search, null));
        searchView.setAdapter(searchAdapter);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit is consumed without starting a search.
                if (TextUtils.isEmpty(query)) return true;
                // Do search
                searchView.dismissSearch();
                searchView.clearFocus();
                // A new query restarts paging at page 1 and empties the old results before the
                // request goes out.
                searchPage = 1;
                searchQuery = query;
                searchAdapter.clearResults();
                hasMoreSearch = false;
                searchUsers(query, searchPage);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returns false, so typing alone does not search. Only a submit does.
                return false;
            }
        });
        searchView.setOnSearchViewListener(new MaterialSearchView.OnSearchViewListener() {
            @Override
            public void onSearchViewShown() {
                // The feed grid is hidden while search is open and restored when search closes.
                swipeRefresh.setVisibility(View.GONE);
            }

            @Override
            public void onSearchViewClosed() {
                searchEditText.requestFocus();
                swipeRefresh.setVisibility(View.VISIBLE);
            }
        });
        searchView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Requests the next page once within searchThreshold rows of the end. Example:
                // first visible 10, 8 visible, threshold 5 and 23 rows gives 10 + 8 + 5 = 23 >=
                // 23, so page searchPage is fetched.
                if (hasMoreSearch && !loadingSearchMore) {
                    boolean loadMore =
                            firstVisibleItem + visibleItemCount + searchThreshold >= totalItemCount;
                    if (loadMore) {
                        // Set before notifyDataSetChanged so that getView shows the loading row
                        // under the last result.
                        loadingSearchMore = true;
                        searchAdapter.notifyDataSetChanged();
                        searchUsers(searchQuery, searchPage);
                    }
                }
            }
        });

        // ^^^  set up searchView  ^^^

        view.findViewById(R.id.imageButtonAddFriendDiscover).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoneListener ml = (DoneListener) getActivity();
                if(ml != null) {
                    ml.onDone();
                }
            }
        });

        return view;
    }

    /**
     * Shows or hides the adapter's loading footer at the end of the grid.
     */
    private void showLoadMoreFooter(boolean isShow){
        if(isShow){
            adapter.showFooter();
        }
        else{
            adapter.hideFooter();
        }
    }

    @Override
    protected void onBeforeLoad() {
        // Only the header board is checked here. Feeds are not loaded.
        checkTimestamp();
    }

    @Override
    protected void onLazyLoad() {
        // Loads the header board and the first page of tab 0, the tab set in the constructor.
        checkTimestamp();
        loadRecommendFeeds();
    }

    //VVV  Search Code VVV
    private void searchUsers(String query, int page){
        // Search users
        BattleApiClient.getV1Instance().getSearchAddResults(new Subscriber<BASearchAddResult>() {
            // Each response goes to handleSearchResult. Loading flags are reset in that method and
            // again in onCompleted and onError, so a failed request still lets scrolling page
            // again.
            @Override
            public void onNext(BASearchAddResult searchAddResult) {
                handleSearchResult(searchAddResult);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The full search spinner shows only for a first page. Later pages rely on the row
                // footer instead.
                if (!loadingSearchMore) {
                    searchView.setLoading(true);
                }
            }

            @Override
            public void onCompleted() {
                searchView.setLoading(false);
                loadingSearchMore = false;
            }

            @Override
            public void onError(Throwable e) {
                searchView.setLoading(false);
                loadingSearchMore = false;
            }

            // Loading state is reset before the null check, so even an empty response ends the
            // spinner. Example with perPage 20: 20 users are appended, searchPage advances and
            // paging continues; 7 users are appended and paging stops; 0 users shows the empty
            // view and leaves searchPage unchanged.
            public void handleSearchResult(BASearchAddResult searchResult) {
                searchView.setLoading(false);
                loadingSearchMore = false;
                // Redrawing with loadingSearchMore now false removes the loading footer from the
                // last row.
                searchAdapter.notifyDataSetChanged();
                hasMoreSearch = false;
                if (searchResult == null || searchResult.getData() == null) return;
                searchAdapter.appendResults(searchResult.getData());
                searchPerPage = searchResult.getPerPage();
                if (searchResult.getData().size() > 0) {
                    searchPage++;
                    searchView.showResults();
                    hasMoreSearch = searchResult.getData().size() == searchPerPage;
                } else {
                    searchView.showEmpty();
                }
            }
        }, accessToken, query, page, sessionKey);
    }
    //^^^  Search Code ^^^



    private void checkTimestamp() {
        // A check already in flight absorbs this call.
        if(fetchingTimestamp) return;
        // With no activity no check starts, and the flag stays clear so a later call can try
        // again.
        if(getActivity() == null) {
            fetchingTimestamp = false;
            return;
        }
        fetchingTimestamp = true;
        BattleApiClient.checkDiscoverUpdate(getActivity(), new BADiscoverTimeStamp.CallBack() {
            @Override
            public void isNeedUpdate(boolean isNeedUpdate) {
                // A newer board on the server is fetched. Otherwise the saved copy is shown and
                // the guard is cleared here.
                if(isNeedUpdate) {
                    fetchBoard();
                } else {
                    fetchingTimestamp = false;
                    loadCachedBoard();
                }
            }
        });
    }

    /**
     * Fetches the board from the server and puts it in the header. The board-check guard is
     * cleared on success and on failure, so the next refresh can check again.
     */
    private void fetchBoard() {
        BattleApiClient.fetchDiscoverBoard(new BoardListener() {
            @Override
            public void onBoardUpdated(BABoard board) {
                updateBoard(board);
                fetchingTimestamp = false;
            }

            @Override
            public void onMessage(String message) {
                fetchingTimestamp = false;
                ToastUtils.showShortToast(getActivity(), "Failed to update leaderboard!");
            }

        }, getActivity());
    }

    /**
     * Loads the saved board. If that fails, it falls back to fetching from the server.
     */
    private void loadCachedBoard() {
        BattleApiClient.loadSavedBoard(new BoardListener() {
            @Override
            public void onBoardUpdated(BABoard board) {
                updateBoard(board);
            }

            @Override
            public void onMessage(String message) {
                fetchBoard();
            }
        }, getActivity());
    }

    /**
     * Replaces the header board and redraws the whole grid. The discover view is tracked only when
     * the board's isTrack flag is set.
     */
    private void updateBoard(BABoard board) {
        this.board = board;
        adapter.setHeader(board);
        adapter.notifyDataSetChanged();
        if(board.isTrack()) {
            AnalyticsUtils.trackViewDiscover();
        }
    }

    /**
     * Requests one page of the open tab, starting after recommendCursor. The result is handled by
     * the subscriber stored in recommendSubscriber.
     */
    private void loadRecommendFeeds() {
        recommendSubscriber = new Subscriber<BAFeedData>() {
            @Override
            public void onNext(BAFeedData data) {
                handleFeeds(data);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The centre spinner shows only for a tab's initial load. Refresh and paging have
                // their own indicators.
                if(refreshing || loadingMore) return;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {

                // An error ends every loading state, refreshing included, so both refresh and
                // paging can be retried.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                if(loadingMore) {
                    showLoadMoreFooter(false);
                }
                loadingMore = false;
                refreshing = false;
            }

            public void handleFeeds(BAFeedData feedData) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                if(loadingMore) {
                    showLoadMoreFooter(false);
                }
                loadingMore = false;
                // A null payload ends a refresh but leaves feeds, cursor and has-more flag
                // unchanged.
                if(feedData == null || feedData.getFeeds() == null) {
                    refreshing = false;
                    return;
                }
                // A response that arrives after the user switched tabs is dropped, so it cannot
                // mix into the other tab's list.
                if(currentTab != 0) return;
                perPage = feedData.getPerPage();
                ArrayList<Feed> res = feedData.getFeeds();
                // Example: perPage 20 with 20 feeds means more may follow. With 15 feeds, this was
                // the last page.
                hasMoreRecommend = perPage  == res.size();
                if(!res.isEmpty()) {
                    // The last feed's id becomes the cursor for the next page. An empty page keeps
                    // the old cursor.
                    recommendCursor = res.get(res.size() - 1).getId();
                }
                // Old feeds are cleared only now that the new page has arrived, so they stay on
                // screen during the refresh.
                if(refreshing) {
                    recommendFeeds.clear();
                    feeds.clear();
                    refreshing = false;
                }
                feeds.addAll(res);
                adapter.notifyDataSetChanged();
            }
        };
        BattleApiClient.getV1Instance().getOpenBattle(recommendSubscriber, accessToken, recommendCursor, sessionKey);
    }

    /**
     * Same flow as loadRecommendFeeds, but for tab 1: it requests getRecentBattle with
     * followCursor and updates hasMoreFollow.
     */
    private void loadFollowFeeds() {
        followSubscriber = new Subscriber<BAFeedData>() {
            @Override
            public void onNext(BAFeedData data) {
                handleFeeds(data);
            }

            @Override
            public void onStart() {
                super.onStart();
                if(refreshing || loadingMore) return;
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                if(loadingMore) {
                    showLoadMoreFooter(false);
                }
                loadingMore = false;
                refreshing = false;
            }

            public void handleFeeds(BAFeedData feedData) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                if(loadingMore) {
                    showLoadMoreFooter(false);
                }
                loadingMore = false;
                if(feedData == null || feedData.getFeeds() == null) {
                    refreshing = false;
                    return;
                }
                // Dropped when the open tab became current before this response arrived.
                if(1 != currentTab) return;
                perPage = feedData.getPerPage();
                ArrayList<Feed> res = feedData.getFeeds();
                // More pages may exist only when the page is full, as in the open tab.
                hasMoreFollow = perPage == res.size();
                if(!res.isEmpty()) {
                    followCursor = res.get(res.size() - 1).getId();
                }
                if(refreshing) {
                    followFeeds.clear();
                    feeds.clear();
                    refreshing = false;
                }
                feeds.addAll(res);
                adapter.notifyDataSetChanged();
            }
        };
        BattleApiClient.getV1Instance().getRecentBattle(followSubscriber, accessToken, followCursor, sessionKey);
    }


    /**
     * Reports whether the search overlay is currently open.
     */
    public boolean isSearchShown(){
        return searchView.isShowing();
    }

    /**
     * Resets the search view through resetSearch, the same call the clear button uses.
     */
    public void closeSearch(){
        searchView.resetSearch();
    }


    @Override
    public void onOpenTabSelected() {
        currentTab = 0;
        feeds.clear();
        recommendFeeds.clear();
        adapter.notifyDataSetChanged();
        recommendCursor = null;
        loadRecommendFeeds();
    }

    @Override
    public void onVersusTabSelected() {
        currentTab = 1;
        feeds.clear();
        followFeeds.clear();
        adapter.notifyDataSetChanged();
        followCursor = null;
        loadFollowFeeds();
    }

    @Override
    public int getSelectedTab() {
        return currentTab;
    }


    /**
     * Lists searchResults in the search view, reusing row views through ViewHolderSearch. Each row
     * shows a user's names, round avatar, vip badge and follow button.
     */
    public class SearchAdapter extends BaseAdapter {
        /**
         * Taken from the activity when the adapter is built in createContentView, so the fragment
         * must be attached at that point.
         */
        LayoutInflater inflater = getActivity().getLayoutInflater();

        @Override
        public int getCount() {
            return searchResults.size();
        }

        @Override
        public Object getItem(int position) {
            return searchResults.get(position);
        }

        @Override
        public long getItemId(int i) {
            // The row position serves as its id.
            return i;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            final View convertView;
            final ViewHolderSearch cellHolder;
            // A new row is inflated only when no view is passed in for reuse. Reused rows get
            // their holder back from the view's tag.
            if (view == null) {
                convertView = inflater.inflate(R.layout.cell_listview_search, viewGroup, false);
                cellHolder = new ViewHolderSearch(convertView);
                convertView.setTag(cellHolder);
            } else {
                convertView = view;
                cellHolder = (ViewHolderSearch) view.getTag();
            }

            final User item = (User) getItem(i);
            if (item != null) {

                cellHolder.nameText.setText(item.getUsername());
                cellHolder.fullNameText.setText(item.getFullName());
                cellHolder.infoText.setText(item.getFormatVideoFollows());

                // Glide loads the avatar as a bitmap, and setResource wraps it in a circular
                // drawable before it is shown.
                Glide.with(getActivity())
                        .load(item.getProfilePictureUrl())
                        .asBitmap().centerCrop().
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        placeholder(R.mipmap.ico_avatar_50).
                        into(new BitmapImageViewTarget(cellHolder.circleImage) {
                            @Override
                            protected void setResource(Bitmap bitmap) {
                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                                drawable.setCircular(true);
                                cellHolder.circleImage.setImageDrawable(drawable);
                            }
                        });

                // The badge shows only when the user's type is exactly "vip".
                cellHolder.vipImage.setVisibility("vip".equals(item.getType())? View.VISIBLE : View.GONE);
                // The follow button is hidden on the current user's own row.
                cellHolder.followButton.setVisibility(CurrentUserUtils.isCurrentUser(getActivity(), item) ? View.GONE : View.VISIBLE);
                cellHolder.followButton.setBackgroundResource(CurrentUserUtils.isFollowedByCurrentUser(getActivity(), item) ? R.mipmap.btn_unfollow : R.mipmap.btn_follow);
                cellHolder.followButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Follow state is read again at click time, so one button follows
                        // directly, or unfollows after confirmation in the action sheet.
                        if (CurrentUserUtils.isFollowedByCurrentUser(getActivity(), item)) {
                            new ActionSheetBuilder(getActivity())
                                    .create()
                                    .setCancelable(true)
                                    .setCanceledOnTouchOutside(true)
                                    .addButton("Unfollow", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                                        @Override
                                        public void onClick(int index) {
                                            // The button image and local state change only when
                                            // the server sends a response through onNext.
                                            BattleApiClient.getV1Instance().unfollow(new Subscriber<BAHttpResponse>() {
                                                @Override
                                                public void onNext(BAHttpResponse response) {
                                                    handleResponse(response);
                                                }

                                                @Override
                                                public void onCompleted() {

                                                }

                                                // Errors are ignored, so the button keeps its old
                                                // image.
                                                @Override
                                                public void onError(Throwable e) {

                                                }

                                                public void handleResponse(BAHttpResponse response) {
                                                    CurrentUserUtils.resetFollowed(item);
                                                    cellHolder.followButton.setBackgroundResource(R.mipmap.btn_follow);
                                                    // The broadcast needs a context. Local state and the
                                                    // button image are already updated at this point.
                                                    if(getActivity() == null) return;
                                                    BroadcastSender.sendUnfollow(getActivity(), item.getId());
                                                }
                                            }, accessToken, item.getId(), sessionKey);
                                        }
                                    }).show();
                        } else {
                            // Follow goes through the V2 client, while unfollow uses V1.
                            BattleApiClient.getV2Instance().follow(new Subscriber<BAHttpResponse>() {
                                @Override
                                public void onNext(BAHttpResponse response) {
                                    handleResponse(response);
                                }

                                @Override
                                public void onCompleted() {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                public void handleResponse(BAHttpResponse response) {
                                    // Only a response updates the button, the local follow mark
                                    // and the broadcast. Errors are ignored.
                                    cellHolder.followButton.setBackgroundResource(R.mipmap.btn_unfollow);
                                    CurrentUserUtils.markFollowedByCurrentUser(getActivity(), item);
                                    BroadcastSender.sendFollow(getActivity(), item.getId());
                                }
                            }, accessToken, item.getId(), sessionKey);
                        }
                    }
                });

                cellHolder.cellLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The user is looked up by the row position captured when the row was
                        // bound.
                        User user = (User) getItem(i);
                        HashTagHelper.openProfile(getActivity(), user.getUsername(), user);
                    }
                });

                // The loading footer shows only on the last row, and only while the next page
                // loads.
                cellHolder.loadMoreLayout.setVisibility(loadingSearchMore && i== searchResults.size()-1 ? View.VISIBLE : View.GONE );
            }

            return convertView;
        }

        /**
         * Appends a page to the shared list and redraws the list.
         */
        public void appendResults(ArrayList<User> results){
            searchResults.addAll(results);
            notifyDataSetChanged();
        }

        /**
         * Empties the list for a new query and redraws it.
         */
        public void clearResults(){
            searchResults.clear();
            notifyDataSetChanged();
        }
    }


}
