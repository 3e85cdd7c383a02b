/*
 * Shows the current user's block list in a paged RecyclerView with pull-to-refresh, load-on-scroll
 * and an edit mode. Each fetch goes through registerReceivers, which builds a new Subscriber and
 * requests the page held in page; the loading and refreshing flags keep fetches from overlapping.
 * A refresh resets page to 1 and saves the old value so an error can restore it, and its result
 * replaces the list instead of extending it. The edit and done buttons switch the adapter's
 * selection mode, and the adapter reports mode changes back through onSelectionModeChanged.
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
import android.widget.Button;
import android.widget.ProgressBar;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterBlock;
import com.PrilaTro.BattleApp.entity.BABlock;
import com.PrilaTro.BattleApp.entity.BABlockResult;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;

import rx.Subscriber;

import java.util.ArrayList;

public class BABlockListActivity extends BaseActivity implements View.OnClickListener, AdapterBlock.BlockSelectionListener {

    private String TAG = BABlockListActivity.class.getSimpleName();

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AdapterBlock adapter;
    /**
     * Holds the most recent request only; it is unsubscribed in onDestroy so no callback touches
     * views after the activity is gone.
     */
    private Subscriber<BABlockResult> subscriber;

    private boolean hasMore;
    /**
     * Next page to request: starts at 1 and is incremented after each non-empty result.
     */
    private int page;
    /**
     * Page saved when a refresh starts, restored by onError if that refresh fails.
     */
    private int pageBeforeRefresh;
    private int perPage;
    private boolean refreshing;
    private boolean loading;
    private String token;
    private String userId3;

    private ProgressBar progressBar;
    private Button editButton;
    private Button doneButton;

    /**
     * Shared with the adapter and changed in place, so the adapter sees new items after
     * notifyDataSetChanged.
     */
    private final ArrayList<BABlock> blocks = new ArrayList<>();

    public BABlockListActivity() {
        page = 1;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right); //for pushing from right animation
    }

    @Override
    protected void onDestroy() {
        if (subscriber != null) {
            subscriber.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        // token holds the value from getUserId and userId3 the one from getAccessToken, and
        // getBlockList receives them in that order.
        token = CurrentUserUtils.getUserId(this);
        userId3 = CurrentUserUtils.getAccessToken(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bablock_list);

        //init toolbar and button
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //init swiperefreshview
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainerBlock);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewBlock);
        progressBar = (ProgressBar) findViewById(R.id.progressBarBlock);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull is ignored while any fetch is running; otherwise it refetches from page
                // 1.
                if (refreshing || loading) {
                    return;
                }
                refreshing = true;
                pageBeforeRefresh = page;
                page = 1;
                registerReceivers();
            }
        });

        //init bottom button
        editButton = (Button) findViewById(R.id.action_edit_block);
        doneButton = (Button) findViewById(R.id.action_done_block);
        editButton.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        //init recycler view
        adapter = new AdapterBlock(this, blocks);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                //check if close to end
                boolean ifCloseToEnd = (layoutManager.getItemCount() - visibleItemCount) <= (layoutManager.findFirstVisibleItemPosition() + 5);
                Log.d(TAG, "is close to the end:" + ifCloseToEnd + " isLoading:" + loading + " hasMore:" + hasMore);
                if (refreshing || loading || !ifCloseToEnd || !hasMore) {
                    return;
                }
                // The adapter flag is cleared again in onBlocksLoaded or onError.
                adapter.setLastItemOnly(true);
                registerReceivers();
            }
        });
    }

    @Override
    protected void afterCreate() {
        // Fetches page 1 once the activity is created.
        registerReceivers();
    }

    /**
     * Despite its name, this fetches the block page for the current page value.
     */
    private void registerReceivers() {
        //init data
        subscriber = new Subscriber<BABlockResult>() {
            @Override
            public void onStart() {
                super.onStart();

                loading = true;
                // During a pull-to-refresh the swipe spinner already shows progress, so the
                // progress bar stays hidden.
                progressBar.setVisibility(refreshing ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onNext(BABlockResult item) {
                onBlocksLoaded(item);
            }

            @Override
            public void onCompleted() {
                hideLoading();
            }

            @Override
            public void onError(Throwable throwable) {
                if (refreshing) {
                    // Rolls back the reset to page 1 so scrolling resumes from where it was.
                    page = pageBeforeRefresh;
                }
                hideLoading();
                adapter.setLastItemOnly(false);
            }

            //append the fetched blocks to the list
            public void onBlocksLoaded(BABlockResult item) {
                adapter.setLastItemOnly(false);
                loading = false;
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                // A null result clears the flags but keeps the list and the page number unchanged.
                if (item == null || item.getData() == null) {
                    refreshing = false;
                    return;
                }

                page++;
                perPage = item.getPerPage();
                ArrayList<BABlock> newBlocks = item.getData();
                // Example: with perPage 20, a page of 20 items allows another fetch, while a page
                // of 13 marks the end.
                hasMore = (newBlocks.size() == perPage); // if size less than perPage, we don't need to continue to do the following search
                // The old list is cleared only after new data arrives, so it stays on screen
                // during a refresh.
                if (refreshing) { //clear list when refreshing
                    blocks.clear();
                    refreshing = false;
                }
                blocks.addAll(newBlocks);
                adapter.notifyDataSetChanged();
            }
        };

        BattleApiClient.getV1Instance().getBlockList(subscriber, token, page, userId3);
    }

    private void hideLoading() {
        loading = false;
        refreshing = false;
        progressBar.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (android.R.id.home == item.getItemId()) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the buttons in step when the adapter reports a mode change.
     */
    @Override
    public void onSelectionModeChanged(boolean selectionMode) {
        //change the view of the buttons
        doneButton.setVisibility(selectionMode ? View.VISIBLE : View.GONE);
        editButton.setVisibility(selectionMode? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Edit enters selection mode and swaps it for the done button; done reverses both.
        if (R.id.action_edit_block == v.getId()) {
            adapter.setSelectionMode(true);
            editButton.setVisibility(View.GONE);
            doneButton.setVisibility(View.VISIBLE);
            return;
        }

        if (R.id.action_done_block == v.getId()) {
            doneButton.setVisibility(View.GONE);
            editButton.setVisibility(View.VISIBLE);
            adapter.setSelectionMode(false);
        }
    }
}
