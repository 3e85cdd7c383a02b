/*
 * Shows a paged list of notifications with pull-to-refresh and loading of further pages while
 * scrolling. registerReceivers requests one page from BattleApiClient for the current page
 * counter, and its subscriber appends the results to the notifications list that also backs the
 * adapter. The isLoading and isRefreshing flags stop a scroll or swipe from starting a request
 * while one started that way is still pending; finishLoading clears both when a request completes
 * or fails. The fromStart extra, read in loadData, decides how the screen behaves. When set, it
 * acts as a sheet with a Done row and a slide-down exit. Otherwise it is a page with up navigation
 * that slides out to the right.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterNotificationLists;
import com.PrilaTro.BattleApp.entity.BANotificationEntity;
import com.PrilaTro.BattleApp.entity.BANotificationEntityResult;
import com.PrilaTro.BattleApp.net.BattleApiClient;

import rx.Subscriber;

import java.util.ArrayList;

public class BANotificationActivity extends BaseActivity {
    private final String TAG = BANotificationActivity.class.getSimpleName();

    @BindView(R.id.recyclerViewNotifications) RecyclerView recyclerViewNotifications;
    @BindView(R.id.swipeContainerNotifications) SwipeRefreshLayout swipeContainerNotifications;
    @BindView(R.id.progressBarNotifications) ProgressBar progressBarNotifications;
    @BindView(R.id.layoutDoneNotification) LinearLayout layoutDoneNotification;

    /**
     * Set from the BA_INTENT_FROM_START extra; when true the toolbar gets no back arrow, the Done
     * row is shown and the exit slides down.
     */
    private boolean fromStart;
    /**
     * Backs the adapter directly; the empty-description entry sits at index 0, added in initViews
     * and re-added after a refresh clears the list, so fetched items always follow it.
     */
    private ArrayList<BANotificationEntity> notifications = new ArrayList<>();
    private AdapterNotificationLists notificationAdapter;
    private LinearLayoutManager layoutManager;

    /**
     * Page size reported by the last response, compared with the returned count to decide hasMore.
     */
    private int perPage;
    private boolean isRefreshing;
    private boolean hasMore;
    private boolean isLoading;
    /**
     * Next page to request, starting at 1 and incremented after each non-null result;
     * pageBeforeRefresh keeps the old value so a failed refresh can restore it.
     */
    private int page = 1;
    private int pageBeforeRefresh = 1;

    @Override
    public void finish() {
        super.finish();
        // Screens opened as the start sheet leave by sliding down; all others slide out to the
        // right.
        if (fromStart) {
            overridePendingTransition(R.anim.hold, R.anim.ba_slide_down);
        } else {
            overridePendingTransition(R.anim.hold, R.anim.out_to_right);
        }
    }

    @Override
    protected void loadData() {
        fromStart = getIntent().getBooleanExtra("BA_INTENT_FROM_START", false);
    }

    @Override
    protected void initViews(final Bundle savedInstanceState) {
        setContentView(R.layout.activity_banotification);
        ButterKnife.bind(BANotificationActivity.this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // The back arrow and up navigation are added only when the screen was not opened as the
        // start sheet, which closes through the Done row instead.
        if (!fromStart) {
            toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        }

        setSupportActionBar(toolbar);
        if (!fromStart) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        layoutDoneNotification.setVisibility(fromStart?View.VISIBLE: View.GONE);
        layoutDoneNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                BANotificationActivity.this.finish();
            }
        });

        notifications.add(BANotificationEntity.getEmptyDescritpion());
        notificationAdapter = new AdapterNotificationLists(notifications, BANotificationActivity.this);
        layoutManager = new LinearLayoutManager(this);

        recyclerViewNotifications.setLayoutManager(layoutManager);
        recyclerViewNotifications.setAdapter(notificationAdapter);
        recyclerViewNotifications.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Worked case for the check below: 30 items, 8 attached children and first visible
                // position 18 give 30 - 8 = 22 <= 18 + 5 = 23, so the next page is requested.
                final int visibleItems = recyclerView.getChildCount();
                // Load the next page once the list is within five items of its end
                boolean isCloseToEnd = ((layoutManager.getItemCount() - visibleItems) <= (layoutManager.findFirstVisibleItemPosition() + 5));

                Log.d(TAG, "is close to the end:" + isCloseToEnd + " isLoading:" + isLoading + " hasMore:" + hasMore);

                // Skipped during a refresh or a pending page load, and once a short page has set
                // hasMore false; the adapter is put into its loading state before the request
                // starts.
                if (!isRefreshing && !isLoading && isCloseToEnd && hasMore) {
                    notificationAdapter.setLoading(true);
                    isLoading = true;
                    registerReceivers();
                }
            }
        });

        swipeContainerNotifications.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Ignored while any request is pending; the current page is saved and reset to 1
                // so handleResult replaces the list with the first page.
                if (!isRefreshing && !isLoading) {
                    isRefreshing = true;
                    pageBeforeRefresh = page;
                    page = 1;
                    registerReceivers();
                }
            }
        });
    }

    @Override
    protected void afterCreate() {
        // Initial load of page 1; neither flag is set yet, so onStart shows the central progress
        // bar.
        registerReceivers();
    }

    /**
     * Fetches one page of notifications for the current page with the user's email and token;
     * onNext passes the result to handleResult, then onCompleted or onError resets the loading
     * state.
     */
    private void registerReceivers() {
        BattleApiClient.getV1Instance().getNotificationLists(new Subscriber() {
                                                                 @Override
                                                                 public void onNext(final Object result) {
                                                                     handleResult((BANotificationEntityResult) result);
                                                                 }

                                                                 @Override
                                                                 public void onStart() {
                                                                     super.onStart();
                                                                     // The central bar is only for the initial load;
                                                                     // paging relies on the adapter's loading state and
                                                                     // refresh on the swipe indicator.
                                                                     progressBarNotifications.setVisibility((isLoading || isRefreshing) ? View.GONE : View.VISIBLE);
                                                                 }

                                                                 @Override
                                                                 public void onError(final Throwable e) {
                                                                     // Checked before finishLoading because that clears
                                                                     // isRefreshing; restoring the saved page lets paging
                                                                     // continue where it was.
                                                                     if (isRefreshing) {
                                                                         page = pageBeforeRefresh;
                                                                     }
                                                                     finishLoading();
                                                                     notificationAdapter.setLoading(false);

                                                                     Log.d(TAG, "" + e);
                                                                 }

                                                                 @Override
                                                                 public void onCompleted() {
                                                                     finishLoading();
                                                                     notificationAdapter.setLoading(false);
                                                                 }

                                                                 public void handleResult(final BANotificationEntityResult result) {
                                                                     // A null result or null data leaves the list and
                                                                     // page untouched; onCompleted still clears the
                                                                     // flags.
                                                                     if (result == null || result.getData() == null) {
                                                                         return;
                                                                     }

                                                                     perPage = result.getPerPage();
                                                                     ArrayList<BANotificationEntity> listItems = result.getData();
                                                                     // With perPage 20, a page of 20 items keeps hasMore
                                                                     // true, while 7 items set it false and stop further
                                                                     // scroll loads.
                                                                     hasMore = listItems.size() == perPage;
                                                                     page++;

                                                                     // onNext runs before onCompleted, so isRefreshing is
                                                                     // still set here and the list is rebuilt starting
                                                                     // from the empty-description entry.
                                                                     if (isRefreshing) {
                                                                         notifications.clear();
                                                                         notifications.add(BANotificationEntity.getEmptyDescritpion());
                                                                         isRefreshing = false;
                                                                     }

                                                                     notifications.addAll(listItems);
                                                                     notificationAdapter.setLoading(false);
                                                                     Log.d(TAG, "size: " + listItems.size());
                                                                 }

                                                             }, userEmail, userEmail, page,
                userToken);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // Home is handled only when up navigation was enabled in initViews.
        if (!fromStart) {
            int id = item.getItemId();

            if (android.R.id.home == id) {
                finish();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Common end state for success and failure: both flags are cleared and both progress
     * indicators hidden so a new scroll or swipe can start a request.
     */
    private void finishLoading() {
        isLoading = false;
        isRefreshing = false;
        progressBarNotifications.setVisibility(View.GONE);
        swipeContainerNotifications.setRefreshing(false);
    }
}
