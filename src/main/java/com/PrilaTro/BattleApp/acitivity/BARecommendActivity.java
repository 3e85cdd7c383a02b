/*
 * Shows a paged list of recommended users and then lets the user move on to the main screen. The
 * first page is requested in afterCreate. Later pages are requested by a scroll listener once the
 * user nears the end of the list, and each page is appended to the recommended list that the
 * adapter displays. The scroll listener and the request callbacks share the isLoading and hasMore
 * flags and the page counter, and these decide when another request may start. Done and Skip both
 * open MainActivity and close this screen, while back presses are ignored.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterRecommend;
import com.PrilaTro.BattleApp.entity.BARecommended;
import com.PrilaTro.BattleApp.entity.BARecommendedResult;
import com.PrilaTro.BattleApp.net.BattleApiClient;

import rx.Subscriber;

import java.util.ArrayList;

public class BARecommendActivity extends BaseActivity{

    @BindView(R.id.recyclerViewRecommend)
    RecyclerView recyclerViewRecommend;
    @BindView(R.id.layoutDoneRecommend)
    LinearLayout layoutDoneRecommend;
    @BindView(R.id.layoutSkipRecommend)
    LinearLayout layoutSkipRecommend;
    @BindView(R.id.progressBarRecommend)
    ProgressBar progressBarRecommend;

    private final String logTag = BARecommendActivity.class.getSimpleName();
    private AdapterRecommend recommendAdapter;

    /**
     * Set by the scroll listener when it starts a request and cleared in onCompleted or onError,
     * so scrolling cannot start a second request while one is pending.
     */
    private boolean isLoading;
    /**
     * Starts false, so scrolling requests nothing until a first page has come back full; it is
     * recomputed from the size of each page.
     */
    private boolean hasMore;
    /**
     * Number of the page the next request asks for; starts at 1 in the constructor and advances
     * only after a non-null result with data.
     */
    private int page;
    private int recommendPerPage;
    /**
     * List handed to the adapter; pages are only appended to it with addAll, and
     * notifyDataSetChanged makes the adapter redraw.
     */
    private ArrayList<BARecommended> recommended = new ArrayList<>();

    public BARecommendActivity(){
        super();
        page = 1;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_barecommend);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        setSupportActionBar(toolbar);

        recyclerViewRecommend.setHasFixedSize(true);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewRecommend.setLayoutManager(layoutManager);

        recommendAdapter = new AdapterRecommend(recommended, this);
        recyclerViewRecommend.setAdapter(recommendAdapter);
        recyclerViewRecommend.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                // Loads more when the items left beyond the visible ones are no more than the
                // first visible position plus 5. Example: 20 items, 8 visible, first visible 7
                // gives 12 <= 12, so a request starts.
                boolean loadMore = (totalItemCount - visibleItemCount) <= (firstVisibleItem + 5);
                if(!isLoading && loadMore && hasMore){
                    isLoading = true;
                    // The footer stays shown until handleResult or onError turns it off again.
                    recommendAdapter.setHasFooter(true);
                    recommendAdapter.notifyDataSetChanged();
                    loadRecommendations();
                }
            }
        });
        layoutDoneRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerReceivers();
            }
        });

        layoutSkipRecommend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerReceivers();
            }
        });
    }

    /**
     * Opens MainActivity with the rotate animation and closes this screen; the finish override
     * below then applies its own hold and slide-down transition.
     */
    private void registerReceivers() {
        Intent intent = new Intent(BARecommendActivity.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
        finish();
    }

    /**
     * Requests page 1 once the screen is built; hasMore is still false here, so the scroll
     * listener stays idle until this result arrives.
     */
    @Override
    protected void afterCreate() {
        loadRecommendations();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.hold,
                R.anim.ba_slide_down);
    }

    /**
     * Loads the next page of recommendations and appends it to the list.
     */
    private void loadRecommendations(){

        Subscriber<BARecommendedResult> s = new Subscriber<BARecommendedResult>() {
            @Override
            public void onNext(BARecommendedResult r) {
                handleResult(r);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBarRecommend.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBarRecommend.setVisibility(View.GONE);
                isLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBarRecommend.setVisibility(View.GONE);
                Log.d(logTag, ""+e);
                isLoading = false;
                recommendAdapter.setHasFooter(false);
                recommendAdapter.notifyDataSetChanged();
            }

            // With a per-page size of 10, a page of 10 items sets hasMore and advances page to 2;
            // a page of 7 clears hasMore, so scrolling stops requesting. A null result or null
            // data only hides the footer and leaves page unchanged.
            public void handleResult(BARecommendedResult result) {
                if(result!=null && result.getData()!=null){
                    recommendAdapter.setHasFooter(false);
                    ArrayList<BARecommended> newTopics = result.getData();
                    recommendPerPage = result.getPerPage();
                    page++;
                    hasMore = newTopics.size() == recommendPerPage;
                    recommended.addAll(newTopics);
                    recommendAdapter.notifyDataSetChanged();
                }else {
                    recommendAdapter.setHasFooter(false);
                    recommendAdapter.notifyDataSetChanged();
                }
            }
        };

        // page is read when the call is made, so handleResult must advance it before the next
        // scroll-triggered call; userEmail and userToken come from the parent class.
        BattleApiClient.getV1Instance().getRankedRecommendedUsers(s, userEmail, page, userToken);
    }

    /**
     * Not calling super swallows the back press, so leaving this screen goes through the Done or
     * Skip buttons.
     */
    @Override
    public void onBackPressed() {

    }
}
