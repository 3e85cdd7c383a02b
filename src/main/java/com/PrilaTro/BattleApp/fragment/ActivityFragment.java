/*
 * Shows a paged feed of activities in a sticky-header list, loading the first page lazily and more
 * pages as the user scrolls. The category index from the arguments picks the source: 1 reads one
 * user's further posts from the v1 API after a given id, and any other index reads the general
 * feed from the v3 API by type. Every load goes through fetchActivities, which pages with maxId
 * (the id of the last item received) and sets hasMore from whether the page came back full. The
 * loading and refreshing flags are shared by the scroll listener, the refresh triggers and both
 * subscribers, and they decide whether a new fetch may start. A refresh resets the cursor, and its
 * first page replaces the list instead of being appended.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.adapter.ActivityAdapter;
import com.PrilaTro.BattleApp.entity.BAActivity;
import com.PrilaTro.BattleApp.entity.BAActivityResult;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventRefreshActivity;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.BottomTabBar;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class ActivityFragment extends BaseLazyFragment {
    private String TAG = ActivityFragment.class.getSimpleName();

    /**
     * Backing list handed to the adapter by reference; pages are appended to it, and it is cleared
     * only when a refresh result arrives.
     */
    private final List<BAActivity> activities = new ArrayList<>();
    /**
     * Posts counted per sender id across every page loaded since the last refresh, used by
     * limitPostsPerUser; for the general feed it is cleared together with the list on refresh.
     */
    private final HashMap<String, Integer> userPostCounts = new HashMap<>();
    private ProgressBar progressBar;
    private StickyListHeadersListView listView;
    private ActivityAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private BroadcastReceiver refreshReceiver;

    private LinearLayout refreshLayout;
    /**
     * Kept apart from the view so that createContentView can restore the banner's state when the
     * view is rebuilt.
     */
    private boolean refreshVisible;
    private View emptyView;


    /**
     * Paging cursor sent with each request; null asks for the first page, which the general-feed
     * subscriber uses to know when to take lastRead and the unread count.
     */
    private String maxId;
    /**
     * Sent only by the v3 call; category 1 sets it to "more" but its request does not carry it.
     */
    private String type = "all";
    /**
     * Starting cursor for category 1, restored on every refresh so that the list restarts after
     * that id rather than at the newest item.
     */
    private String maxIdArg;
    private String userId;

    private boolean refreshing;
    private boolean loading;
    /**
     * True only while the last page came back full; the scroll listener fetches nothing more while
     * it is false.
     */
    private boolean hasMore;
    private int perPage;
    /**
     * Last-read marker from the server's first page; the adapter receives null at construction and
     * the real value through setLastReadDate after each page.
     */
    private String lastRead;
    /**
     * How many rows from the end of the list the next page is requested.
     */
    private int threshold = 5;

    private int categoryIndex = 0;

    // Newinstance constructor for creating fragment
    // with arguments
    public static ActivityFragment newInstance(int categoryIndex) {
        // Leaves the max id and user id arguments unset, so createContentView reads them as null.
        ActivityFragment fragment = new ActivityFragment();
        Bundle args = new Bundle();
        args.putInt("BA_BUNDLE_CATEGORY_INDEX", categoryIndex);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Category 1 makes createContentView start paging after maxId and fetch the posts of userId.
     */
    public static ActivityFragment newInstance(int categoryIndex,
                                               String maxId,
                                               String userId) {
        ActivityFragment fragment = new ActivityFragment();
        Bundle args = new Bundle();
        args.putInt("BA_BUNDLE_CATEGORY_INDEX", categoryIndex);
        args.putString("BA_BUNDLE_MAXID", maxId);
        args.putString("BA_BUNDLE_USER_ID", userId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Delivered on the main thread by the bus registered in onCreate; it reloads the first page
     * the same way a tab reselection does.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshActivity(BAEventRefreshActivity event) {
        if (event == null) {
            return;
        }

        onOpenTabSelected();
    }

    /**
     * Hooks this fragment up to the event bus
     *
     * @param savedInstanceState savedInstanceState
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusPoster.register(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater,
                                     ViewGroup container,
                                     Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity,
                container,
                false);


        // get arguments
        Bundle args = getArguments();
        categoryIndex = args.getInt("BA_BUNDLE_CATEGORY_INDEX");
        maxIdArg = args.getString("BA_BUNDLE_MAXID");
        userId = args.getString("BA_BUNDLE_USER_ID");


        // Index 0 keeps the "all" feed with no cursor; index 1 switches to user-post mode and
        // starts after the given id. Any other index keeps type "all" and a null cursor.
        if (0 == categoryIndex) {
            type = "all";
        } else if (1 == categoryIndex) {
            type = "more";
            maxId = maxIdArg;
        }


        // top bar
        View customActionbarView = view.findViewById(R.id.layoutCustomActionBar);
        // The custom action bar shows only for the general feed.
        customActionbarView.setVisibility(0 == categoryIndex ? View.VISIBLE : View.GONE);


        listView = (StickyListHeadersListView) view.findViewById(R.id.listViewActivity);
        emptyView = view.findViewById(R.id.viewEmptyActivity);



        // The adapter shares the activities list, so changes to the list appear after
        // notifyDataSetChanged.
        adapter = new ActivityAdapter(this,
                this.activities,
                this.lastRead);
        listView.setAdapter(adapter);

        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerActivity);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A swipe reloads the first page through the same path as a tab reselection.
                onOpenTabSelected();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // No new page is requested while a load or a refresh is in flight, so the same
                // cursor is not sent twice.
                if (loading || refreshing) {
                    return;
                }

                if (!hasMore) {
                    return;
                }

                // With 20 rows and 12 visible from row 4, 4 + 12 + 5 = 21 >= 20, so the next page
                // is fetched; from row 2 the sum is 19 and nothing happens.
                if (!(firstVisibleItem + visibleItemCount + threshold >= totalItemCount)) {
                    return;
                }

                // need more
                loading = true;

                // loading is set first so that later scroll callbacks return early; the adapter is
                // told that more is coming, and the subscribers set this back to false when a
                // result or error arrives.
                adapter.setHasMore(true);
                fetchActivities();
            }
        });

        refreshLayout = (LinearLayout) view.findViewById(R.id.layoutRefresh);
        // After a rebuild, the banner shows again only if it was pending and the host is
        // MainActivity.
        refreshLayout.setVisibility(refreshVisible && getActivity() instanceof MainActivity ? View.VISIBLE : View.GONE);
        refreshLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onOpenTabSelected, a click always resets to the "all" type with no
                // cursor, whatever the category.
                if (loading) {
                    return;
                }
                refreshing = true;
                type = getString(R.string.type_activity_all);
                maxId = null;
                hasMore = false;
                fetchActivities();

                refreshLayout.setVisibility(View.GONE);
                refreshVisible = false;
                // The swipe spinner is turned on by hand because this refresh did not come from a
                // swipe.
                swipeRefresh.setRefreshing(true);
            }
        });

        progressBar = (ProgressBar) view.findViewById(R.id.progressBarActivity);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        return view;
    }

    /**
     * Restarts the feed at its first page: for category 1 that is the page after maxIdArg,
     * otherwise the newest page of the general feed. Setting refreshing makes the next result
     * replace the list rather than extend it.
     */
    public void onOpenTabSelected() {
        Log.d(TAG, "refresh activity in mainactivity");


        if (loading) {
            // prevent fetch while loading
            return;
        }

        refreshing = true;

        if (1 == categoryIndex) {
            type = "more";
            maxId = maxIdArg;
        } else {
            type = getString(R.string.type_activity_all);
            maxId = null;
        }

        // hasMore stays false until a result shows a full page, so scrolling cannot request
        // another page meanwhile.
        hasMore = false;

        fetchActivities();
        refreshLayout.setVisibility(View.GONE);
        refreshVisible = false;

    }

    @Override
    protected void onLazyLoad() {
        // Runs once when the fragment is first shown: it hides the banner, registers the receiver
        // that brings the banner back on a BA_LOCAL_BROADCAST_NEED_REFRESH broadcast (only under
        // MainActivity), then starts the first load.
        refreshLayout.setVisibility(View.GONE);
        refreshVisible = false;

        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (getActivity() instanceof MainActivity) {
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshVisible = true;
                }
            }
        };

        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(refreshReceiver,
                        new IntentFilter("BA_LOCAL_BROADCAST_NEED_REFRESH"));

        // First fetch, with the cursor set in createContentView and neither flag set, so the
        // central progress bar shows.
        fetchActivities();
    }

    @Override
    public void onDestroy() {
        // The receiver exists only once onLazyLoad has run.
        if (null != refreshReceiver) {
            LocalBroadcastManager.getInstance(getActivity())
                    .unregisterReceiver(refreshReceiver);
        }

        EventBusPoster.unregister(this);

        super.onDestroy();
    }

    private void fetchActivities() {

        // Token and user id are read from the stored preferences on every fetch.
        UserPreferences preferences = new UserPreferences(getActivity());
        String token = preferences.getToken();
        String myUserId = preferences.getUserId();

        // Category 1 fetches one user's posts from the v1 API without the per-user cap or unread
        // handling.
        if (1 == categoryIndex) {
            Subscriber postSubscriber = new Subscriber() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (null != progressBar) {
                        // The central bar shows only for a plain first load; paging and refreshes
                        // are shown through the adapter's has-more state and the swipe spinner.
                        progressBar.setVisibility(loading || refreshing ? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void onCompleted() {
                    if (null != progressBar) {
                        progressBar.setVisibility(View.GONE);
                    }

                    // Clearing both flags here and in onError lets the next scroll or refresh
                    // fetch again.
                    loading = false;
                    refreshing = false;
                }

                @Override
                public void onError(Throwable e) {
                    if (null != progressBar) {
                        progressBar.setVisibility(View.GONE);
                    }

                    loading = false;
                    refreshing = false;

                    if (null != swipeRefresh) {
                        swipeRefresh.setRefreshing(false);
                        adapter.setHasMore(false);
                    }
                }

                @Override
                public void onNext(Object o) {
                    // The raw Subscriber receives Object, so each item is cast to
                    // BAActivityResult.
                    BAActivityResult baActivity = (BAActivityResult) o;
                    if (null != listView) {
                        adapter.setHasMore(false);
                        swipeRefresh.setRefreshing(false);
                        progressBar.setVisibility(View.GONE);
                    }

                    hasMore = false;
                    perPage = baActivity.getPerPage();

                    List<BAActivity> result = baActivity.getData();
                    if (null == result) {
                        return;
                    }

                    // A full page means more may follow: with perPage 20, a page of 20 items sets
                    // hasMore and a page of 13 ends paging. The last item's id becomes the next
                    // cursor.
                    hasMore = perPage == result.size();
                    if (!result.isEmpty()) {
                        maxId = result.get(result.size() - 1).getId();
                    }

                    // On refresh this page replaces the list; otherwise it is appended.
                    if (refreshing) {
                        // clear activities if refreshing
                        activities.clear();
                    }

                    activities.addAll(result);

                    // Sections held by the adapter are cleared before the grown list is redrawn.
                    adapter.clearSections();
                    if (null != listView) {
                        adapter.notifyDataSetChanged();
                    }

                    loading = false;
                    refreshing = false;
                }
            };
            BattleApiClient.getV1Instance().getMorePostActivities(postSubscriber,
                    myUserId,
                    userId,
                    maxId,
                    token);
        } else {

            // General feed from the v3 API, with unread tracking and the per-user post cap.
            Subscriber subscriber = new Subscriber() {
                @Override
                public void onStart() {
                    super.onStart();
                    if (null != progressBar) {
                        progressBar.setVisibility(loading || refreshing ? View.GONE : View.VISIBLE);
                    }
                }

                @Override
                public void onCompleted() {
                    if (null != progressBar) {
                        progressBar.setVisibility(View.GONE);
                        // The empty view shows only when nothing has loaded for the "all" type.
                        emptyView.setVisibility(activities.size() == 0 && type.equals(getString(R.string.type_activity_all)) ? View.VISIBLE : View.GONE);
                    }

                    loading = false;
                    refreshing = false;
                }

                @Override
                public void onError(Throwable e) {
                    loading = false;
                    refreshing = false;
                    if (null != listView) {
                        progressBar.setVisibility(View.GONE);
                        swipeRefresh.setRefreshing(false);
                        adapter.setHasMore(false);
                        // On failure the empty state is still shown when nothing has loaded for
                        // the "all" type.
                        emptyView.setVisibility(activities.size() == 0 && type.equals(getString(R.string.type_activity_all)) ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void onNext(Object o) {
                    BAActivityResult baActivity = (BAActivityResult) o;
                    if (null != listView) {
                        adapter.setHasMore(false);
                        swipeRefresh.setRefreshing(false);
                    }

                    hasMore = false;
                    perPage = baActivity.getPerPage();
                    // A null cursor marks the first page, whose last-read time and unread count
                    // are kept; later pages leave both alone.
                    if (null == maxId) {
                        // update lastRead
                        lastRead = baActivity.getLastRead();
                        adapter.setNewCount(baActivity.getUnreadForMe());
                    }

                    progressBar.setVisibility(View.GONE);

                    List<BAActivity> result = baActivity.getData();
                    if (null == result) {
                        return;
                    }

                    // A first or refreshed page tells MainActivity that the unread count is now
                    // zero.
                    if (refreshing || 0 == activities.size()) {
                        selectMainTab();
                    }

                    // calculate if has more
                    hasMore = perPage == countNotForMe(result);
                    if (!result.isEmpty()) {
                        maxId = result.get(result.size() - 1).getId();
                    }

                    if (refreshing) {
                        // clear activities if refreshing
                        activities.clear();
                        // The per-user counts restart with the list, so the cap applies afresh
                        // from the first page.
                        userPostCounts.clear();
                    }

                    // The cap is applied as the page joins the list, while the cursor above comes
                    // from the unfiltered page.
                    activities.addAll(limitPostsPerUser(result));
                    adapter.setLastReadDate(lastRead);

                    if (null != listView) {
                        adapter.notifyDataSetChanged();
                    }

                    // after 200 ms, move the list back to the first item
                    if (null != listView && refreshing) {
                        listView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                listView.setSelectionFromTop(0, 0);
                            }
                        }, 200);
                    }

                    // loading is not cleared here; onCompleted clears it after this item.
                    refreshing = false;
                }
            };

            // Sends the current type and cursor; the result arrives through the subscriber above.
            BattleApiClient.getV3Instance().getActivities(subscriber,
                    myUserId,
                    type,
                    maxId,
                    token);
        }

    }

    /**
     * Returns how many items are not flagged as for me; an empty list gives 0.
     */
    private int countNotForMe(final List<BAActivity> baActivities) {
        int myCount = 0;
        for (BAActivity activity : baActivities) {
            if (!activity.isForMe()) {
                myCount += 1;
            }
        }

        return myCount;
    }

    /**
     * Keeps at most ten posts per user and marks the tenth one
     *
     * @param activities activities
     * @return posts
     **/
    private List<BAActivity> limitPostsPerUser(List<BAActivity> activities) {
        List<BAActivity> result = new ArrayList<>();
        for (BAActivity activity : activities) {
            // Non-post items pass through uncapped, and the type comparison ignores case; getType
            // must not return null here.
            if (!"post".equals(activity.getType().toLowerCase())) {
                // not post
                result.add(activity);
                continue;
            }

            String fromUserId = activity.getFromUserId();
            // For each sender, the first post stores 1 and posts two to nine raise the count to 9.
            // The tenth raises it to 10 and is flagged, and from the eleventh on no branch
            // matches, so the post is dropped. Counts last across pages until a refresh clears
            // them.
            if (userPostCounts.containsKey(fromUserId)) {
                int currentCount = userPostCounts.get(fromUserId);
                if (currentCount < 9) {
                    // just add count and add to result
                    userPostCounts.put(fromUserId, currentCount + 1);
                    result.add(activity);
                } else if (currentCount == 9) {
                    // 第十次 set isTenth
                    userPostCounts.put(fromUserId, currentCount + 1);
                    activity.setTenth(true);
                    result.add(activity);
                }
            } else {
                userPostCounts.put(fromUserId, 1);
                result.add(activity);
            }
        }

        return result;
    }

    private void selectMainTab() {
        FragmentActivity activity = this.getActivity();
        // Only a MainActivity host is notified; it is cast to the tab bar's listener and told that
        // the unread count is 0.
        if (null != activity && activity instanceof MainActivity) {
            ((BottomTabBar.TabSelectionListener) activity).onUnreadChanged(0);
        }

    }


}
