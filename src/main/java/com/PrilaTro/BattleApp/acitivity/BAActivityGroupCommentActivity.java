/*
 * Shows a paged, sticky-header list of group activities fetched from BattleApiClient, with
 * pull-to-refresh and loading on scroll. Each request goes through registerReceivers, which passes
 * lastId as a cursor. Its subscriber appends the page or replaces the list, then updates hasMore,
 * lastId and lastRead. The flags loading and refreshing keep a scroll-triggered load and a refresh
 * from starting while another request they guard is still running. The views are used inside the
 * callbacks, so ButterKnife.bind in initViews must run before the first request, which afterCreate
 * starts.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.ActivityAdapter3;
import com.PrilaTro.BattleApp.entity.BAActivity;
import com.PrilaTro.BattleApp.entity.BAActivityResult;
import com.PrilaTro.BattleApp.net.BattleApiClient;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BAActivityGroupCommentActivity extends BaseActivity {

    private final String logTag = BAActivityGroupCommentActivity.class.getSimpleName();

    @BindView(R.id.listViewActivityGroup)
    StickyListHeadersListView listViewActivityGroup;
    @BindView(R.id.swipeContainerActivity)
    SwipeRefreshLayout swipeContainerActivity;
    @BindView(R.id.progressBarActivityGroup)
    ProgressBar progressBarActivityGroup;
    private boolean loading;
    private boolean refreshing;
    /**
     * True only when the last page returned exactly perPage items, so a short page stops scroll
     * loading.
     */
    private boolean hasMore;

    private String lastRead;
    /**
     * Id of the last item received, sent as the paging cursor. A null value asks for the first
     * page.
     */
    private String lastId;


    private ActivityAdapter3 adapter;
    private int perPage;

    private List<BAActivity> activities = new ArrayList<>();
    /**
     * Number of rows before the end of the list at which the next page is requested.
     */
    private int loadMoreThreshold=5;

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so that the exit slides out to the right while the underlying
        // screen holds.
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes the screen, and the item still goes to the superclass.
        if (item.getItemId() == android.R.id.home)
            finish();

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initViews(Bundle savedInstance) {
        setContentView(R.layout.activity_bagroup_comment);
        ButterKnife.bind(this);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        myToolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        myToolbar.setBackgroundColor(ActivityCompat.getColor(getBaseContext(), R.color.colorPrimaryDark));
        setSupportActionBar(myToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // lastRead is still null here. The adapter gets the real value through setUsername once
        // the first page arrives.
        adapter = new ActivityAdapter3(this, activities, lastRead);
        listViewActivityGroup.setAdapter(adapter);
        listViewActivityGroup.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (!loading && !refreshing && hasMore) {
                    //load the next page when the end of the list is near
                    if (firstVisibleItem + visibleItemCount + loadMoreThreshold >= totalItemCount) {

                        loading = true;
                        adapter.setShowProgress(true);
                        registerReceivers();
                    }
                }
            }
        });
        swipeContainerActivity.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh is ignored while a page load is running. Clearing lastId restarts from
                // the first page, and setting hasMore to false stops scroll loading until the
                // result arrives.
                if (!loading) {
                    refreshing = true;
                    lastId = null;
                    hasMore = false;
                    registerReceivers();
                }
            }
        });
    }

    @Override
    protected void loadData() {}


    @Override
    protected void afterCreate() {
        registerReceivers();
    }

    private void registerReceivers() {
        BattleApiClient.getV2Instance().getGroupActivities(new Subscriber() {
            @Override
            public void onNext(Object result) {
                handleResult((BAActivityResult) result);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The centre progress bar appears only for the initial load. Paging shows the
                // adapter's row spinner instead, and a refresh shows the swipe indicator.
                progressBarActivityGroup.setVisibility((loading || refreshing)?View.GONE:View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBarActivityGroup.setVisibility(View.GONE);
                // Resetting the flags here also covers a null data result, which returns from
                // handleResult before it resets them itself.
                loading = false;
                refreshing = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBarActivityGroup.setVisibility(View.GONE);
                loading = false;
                refreshing = false;
                swipeContainerActivity.setRefreshing(false);
                adapter.setShowProgress(false);
                Log.d(logTag, "error:"+e);
            }

            public void handleResult(BAActivityResult result){
                adapter.setShowProgress(false);
                swipeContainerActivity.setRefreshing(false);
                perPage = result.getPerPage();
                // lastId is still the cursor of this request, so lastRead is taken only from a
                // first-page result.
                if (lastId == null) lastRead = result.getLastRead();
                progressBarActivityGroup.setVisibility(View.GONE);
                List<BAActivity> data = result.getData();
                // A null page leaves the list, hasMore and lastId unchanged.
                if (data == null){
                    return;
                }
                hasMore = data.size() == perPage;
                // The next request continues after the last item of this page. An empty page keeps
                // the old cursor, but hasMore is already false unless perPage is 0.
                if (!data.isEmpty()) lastId = data.get(data.size() -1).getId();

                // A refresh replaces the whole list, while a page load appends to it.
                if (refreshing)
                activities.clear();

                activities.addAll(data);
                adapter.setUsername(lastRead);
                adapter.notifyDataSetChanged();
                loading = false;
                if(refreshing) {
                    // The jump to the top is delayed by 200 ms, presumably so that it happens
                    // after the list has redrawn with the new data.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listViewActivityGroup.setSelectionFromTop(0, 0);
                        }
                    }, 200);
                }
                refreshing = false;
            }

        }, userEmail, lastId, userToken);
    }
}
