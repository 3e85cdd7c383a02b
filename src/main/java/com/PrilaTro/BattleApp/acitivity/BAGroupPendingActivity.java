/*
 * Lists pending group requests. It loads them from the server a page at a time as the user
 * scrolls, and drops entries when matching events arrive on the event bus. afterCreate sends the
 * first request, and the scroll listener sends more while hasMore is true and no request is
 * running. Each page is appended to pendingList, which the adapter also holds, and moves the
 * lastId cursor used by the next request. The loading, loadingMore and hasMore flags are shared
 * between the scroll listener and the request callbacks. They gate requests and choose between the
 * centre spinner and the adapter's footer.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterGroupPending;
import com.PrilaTro.BattleApp.entity.BAGroupPendingResult;
import com.PrilaTro.BattleApp.entity.BAGroupResult;
import com.PrilaTro.BattleApp.entity.BAGroupResultData;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventIgnoreRequest;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.view.RecycleViewDivider;

import rx.Subscriber;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BAGroupPendingActivity extends BaseActivity {
    @BindView(R.id.recyclerViewGroupPending)
    RecyclerView recyclerViewGroupPending;
    @BindView(R.id.progressBarGroupPending)
    ProgressBar progressBarGroupPending;

    private AdapterGroupPending adapter;
    /**
     * True only after a full page arrives; it starts false, so scrolling cannot fetch before the
     * first page has loaded.
     */
    private boolean hasMore;
    /**
     * Set when a request starts and cleared when it completes or fails, so the scroll listener
     * does not send a new request while one is running.
     */
    private boolean loading;
    /**
     * Marks a request started by scrolling, so the footer shows progress instead of the centre
     * spinner.
     */
    private boolean loadingMore;
    /**
     * How many positions before the end of the list the next page is requested.
     */
    private final int loadThreshold = 5;
    /**
     * Id of the last entry received, sent as the paging cursor; it is null for the first request.
     */
    private String lastId;
    private int perPage;
    private ArrayList<BAGroupResult> pendingList = new ArrayList<>();


    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        // Unsubscribing here stops bus events from being delivered to this destroyed screen.
        EventBusPoster.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        // Subscribes the @Subscribe methods below; they run on the main thread, the same thread
        // that changes pendingList.
        EventBusPoster.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIgnoreGroupRequest(BAEventIgnoreRequest event) {
        // An ignored request is removed using the event's request id, which removeRequest compares
        // with each entry's group id.
        removeRequest(event.getRequestId());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinGroupRequest(BAGroupPendingResult result) {
        // A joined group's entry is removed by its group id.
        removeRequest(result.getGroupId());
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bagroup_pending);
        ButterKnife.bind(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getBaseContext());
        recyclerViewGroupPending.setLayoutManager(layoutManager);

        adapter = new AdapterGroupPending(pendingList, this);
        recyclerViewGroupPending.setAdapter(adapter);

        recyclerViewGroupPending.addItemDecoration(
                new RecycleViewDivider(getBaseContext(), 0, 10.0F, getResources().getColor(R.color.colorConcrete)));
        recyclerViewGroupPending.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView mRecycleView, int dx, int dy) {
                super.onScrolled(mRecycleView, dx, dy);
                LinearLayoutManager mLayoutManager = (LinearLayoutManager) mRecycleView.getLayoutManager();
                // Despite its name, this is the adapter's total item count. E.g. with 20 items and
                // position 15 last visible, 20 <= 15 + 5 holds and the next page is requested.
                int visibleItemCount = mLayoutManager.getItemCount();
                int lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
                // Fetch the next page once the list is scrolled close to its end
                if (hasMore && !loading && (visibleItemCount <= lastVisibleItem + loadThreshold)) {
                    // onScrolled fires many times, but the footer is shown only once per page
                    // request.
                    if (!loadingMore) {
                        loadingMore = true;
                        adapter.showFooter();
                    }
                    registerReceivers();
                }
            }
        });
    }

    @Override
    protected void afterCreate() {
        registerReceivers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void registerReceivers() {
        BattleApiClient.getV1Instance().getGroupPending(new Subscriber() {
            @Override
            public void onStart() {
                super.onStart();
                // A request started by scrolling keeps the centre spinner hidden, because the
                // footer already shows progress.
                progressBarGroupPending.setVisibility(loadingMore ? View.INVISIBLE : View.VISIBLE);
                loading = true;
            }

            @Override
            public void onNext(Object response) {
                handleResult((BAGroupResultData) response);
            }

            @Override
            public void onError(Throwable e) {
                loading = false;
                // Clearing hasMore stops scroll-triggered paging; after a failure this screen
                // sends no further requests.
                hasMore = false;
                progressBarGroupPending.setVisibility(View.INVISIBLE);
                if (loadingMore) {
                    loadingMore = false;
                    adapter.hideFooter();
                }
            }

            @Override
            public void onCompleted() {
                loading = false;
                progressBarGroupPending.setVisibility(View.INVISIBLE);
                if (loadingMore) {
                    loadingMore = false;
                    adapter.hideFooter();
                }
            }

            public void handleResult(BAGroupResultData result) {
                // A null or empty response ends paging and leaves the list unchanged.
                if (result == null || result.getData() == null) {
                    hasMore = false;
                    return;
                }
                ArrayList<BAGroupResult> ds = result.getData();
                if (ds.size() == 0) {
                    hasMore = false;
                    return;
                }
                // The last entry's id becomes the cursor for the next request.
                lastId = ds.get(ds.size() - 1).getId();
                // E.g. with perPage 20, a page of 20 keeps hasMore true and a page of 7 ends
                // paging.
                perPage = result.getPerpage();
                // A full page means there may be more to load
                hasMore = perPage == ds.size();
                // Pages are appended to the list the adapter already holds, so one full refresh
                // shows them.
                pendingList.addAll(ds);
                adapter.notifyDataSetChanged();
            }
        }, lastId, userId, userToken);
    }

    /**
     * Removes the first entry whose group id equals the given id and animates only that row away;
     * a null or empty id, or no match, leaves the list as it is.
     */
    public void removeRequest(String groupId) {
        if (TextUtils.isEmpty(groupId)) return;
        BAGroupResult pending = null;
        int index = -1;
        for (int i = 0; i < pendingList.size(); i++) {
            BAGroupResult p = pendingList.get(i);
            if (groupId.equals(p.getGroupId())) {
                pending = p;
                index = i;
                break;
            }
        }
        if (pending == null || -1 == index) return;
        pendingList.remove(pending);
        adapter.notifyItemRemoved(index);
    }
}
