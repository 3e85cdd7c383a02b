/*
 * Shows a paged, category-filtered list of activity entries fetched through BattleApiClient into
 * the activities list that ActivityAdapter2 renders. loadActivities sends one request for
 * categoryType and the cursor lastActivityId, with null meaning the first page; its subscriber
 * appends results, moves the cursor and clears the loading flags. Loads start from afterCreate,
 * from scrolling near the end, from swipe-to-refresh, which reloads from the start, and from the
 * title popup, which switches category. The loadingMore and refreshing flags stop scrolling from
 * starting a second load, and a running request is unsubscribed before a refresh, a category
 * switch or destruction.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.ActivityAdapter2;
import com.PrilaTro.BattleApp.entity.BAActivity;
import com.PrilaTro.BattleApp.entity.BAActivityResult;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventRefreshActivity;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.ViewAnimations;
import com.PrilaTro.BattleApp.view.CategoryPopup;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BAActivitesForMeActivity extends BaseActivity {
    @BindView(R.id.listViewActivityForMe)
    StickyListHeadersListView listViewActivityForMe;
    @BindView(R.id.swipeContainerActivityForMe)
    SwipeRefreshLayout swipeContainerActivityForMe;
    @BindView(R.id.progressBarActivityForMe)
    ProgressBar progressBarActivityForMe;

    /**
     * Paging cursor: id of the last item loaded, sent with the next request; null means start from
     * the first page.
     */
    private String lastActivityId;
    /**
     * Last-read value from the first page's result, handed to the adapter after each load.
     */
    private String lastReadId;
    private boolean loadingMore;
    /**
     * True while a refresh runs; makes the result replace the list instead of extending it.
     */
    private boolean refreshing;
    private int perPage;
    private final List<BAActivity> activities = new ArrayList<>();
    private ActivityAdapter2 adapter;
    /**
     * True only when the last page came back full, so there may be more to fetch.
     */
    private boolean hasMore;
    /**
     * The request in flight, kept so it can be unsubscribed; each load replaces it.
     */
    private Subscriber<BAActivityResult> subscriber;
    private String categoryType = "all";
    @BindView(R.id.textViewTitleActivity)
    TextView textViewTitleActivity;
    @BindView(R.id.imageViewTitleCategoryArrow)
    ImageView imageViewTitleCategoryArrow;
    @BindView(R.id.layoutTitleActivity)
    LinearLayout layoutTitleActivity;
    /**
     * Index of the chosen category; picks the title and icon in getCategoryTitle and
     * getCategoryIcon and is passed to the popup.
     */
    private int categoryIndex;
    @BindView(R.id.textViewCategoryActivities)
    TextView textViewCategoryActivities;
    @BindView(R.id.imageViewCateGoryIcon)
    ImageView imageViewCateGoryIcon;

    @Override
    public void finish() {
        super.finish();
        // The exit transition is set right after finish, so leaving by any path, including the
        // home button, plays it.
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    /**
     * Items left before the end that trigger the next page: with 30 items, the first visible at 20
     * and 6 visible, 20 + 6 + 5 = 31 >= 30, so a load starts.
     */
    final private int scrollThreshold = 5;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_baactivites_for_me);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.mipmap.ic_arrow_back_white_24dp);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        layoutTitleActivity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow flips when the popup opens and flips back in onDismiss2.
                ViewAnimations.flip(imageViewTitleCategoryArrow, false);
                CategoryPopup popup = new CategoryPopup(BAActivitesForMeActivity.this);
                popup.show(new CategoryPopup.CategoryListener() {
                    @Override
                    public void onAll() {
                        categoryIndex = 0;
                        // The index is set first even if nothing changes; only this choice also
                        // posts a refresh event, and both steps are skipped when "all" is already
                        // shown.
                        if (categoryType.equals("all")) return;
                        EventBusPoster.post(new BAEventRefreshActivity());
                        switchCategory("all");
                    }

                    @Override
                    public void onRequests() {
                        categoryIndex = 1;
                        switchCategory("battle");
                    }

                    @Override
                    public void onFriends() {
                        categoryIndex = 3;
                        switchCategory("friend");
                    }

                    @Override
                    public void onLoves() {
                        categoryIndex = 4;
                        switchCategory("love");
                    }

                    @Override
                    public void onVotes() {
                        categoryIndex = 5;
                        switchCategory("vote");
                    }

                    @Override
                    public void onComments() {
                        categoryIndex = 6;
                        switchCategory("comment");
                    }

                    @Override
                    public void onMentions() {
                        categoryIndex = 7;
                        switchCategory("mention");
                    }

                    @Override
                    public void onDismiss2() {
                        ViewAnimations.flip(imageViewTitleCategoryArrow, true);
                    }
                }, categoryIndex).show();
            }
        });

        // lastReadId is still null here; the adapter gets the real value through setLastReadMark
        // after each result.
        adapter = new ActivityAdapter2(this, activities, lastReadId);
        listViewActivityForMe.setAdapter(adapter);

        swipeContainerActivityForMe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the first page and resets the heading to the default category, with no
                // icon (resource 0).
                registerReceivers();
                categoryIndex = 0;
                EventBusPoster.post(new BAEventRefreshActivity());

                textViewCategoryActivities.setText(getString(R.string.category_for_me));
                imageViewCateGoryIcon.setImageResource(0);
            }
        });

        listViewActivityForMe.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Skipped while any load runs, because onScroll fires repeatedly during a scroll.
                if (!loadingMore && !refreshing) {
                    if (hasMore && (firstVisibleItem + visibleItemCount + scrollThreshold >= totalItemCount)) {
                        // Set before the request so the next onScroll callbacks do not start a
                        // duplicate load; the adapter's more indicator shows meanwhile.
                        loadingMore = true;
                        adapter.setShowMore(true);
                        loadActivities();
                    }
                }
            }
        });
    }


    private void registerReceivers() {
        // A refresh is ignored while a next-page load runs.
        if (loadingMore) {
            return;
        }
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        // Unlike a category switch, the list is not cleared here; handleResult clears it when the
        // first page arrives because refreshing is set.
        refreshing = true;
        categoryType = getString(R.string.type_activity_all);
        lastActivityId = null;
        hasMore = false;
        loadActivities();
    }

    private void switchCategory(final String category) {
        if (categoryType.equals(category)) return;
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        categoryType = category;
        lastActivityId = null;
        hasMore = false;
        // The list is emptied at once so entries of the old category never mix with the new ones.
        activities.clear();
        adapter.notifyDataSetChanged();
        loadActivities();

        textViewCategoryActivities.setText(getCategoryTitle());
        // The icon is hidden for index 0, which has no icon.
        imageViewCateGoryIcon.setVisibility(categoryIndex == 0 ? View.GONE : View.VISIBLE);
        imageViewCateGoryIcon.setImageResource(getCategoryIcon());
    }

    private void loadActivities() {
        // A new subscriber per call replaces the field, so only the latest request can be
        // cancelled.
        subscriber = new Subscriber<BAActivityResult>() {
            @Override
            public void onError(Throwable e) {
                // On error every indicator and flag is reset so scrolling or refresh can retry;
                // the cursor is unchanged, so a retry asks for the same page.
                progressBarActivityForMe.setVisibility(View.GONE);
                loadingMore = false;
                refreshing = false;
                swipeContainerActivityForMe.setRefreshing(false);
                adapter.setShowMore(false);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The center progress bar shows only for first and category loads; paging and
                // refresh have their own indicators.
                progressBarActivityForMe.setVisibility(loadingMore || refreshing ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBarActivityForMe.setVisibility(View.GONE);
                loadingMore = false;
                refreshing = false;
            }

            @Override
            public void onNext(BAActivityResult baActivityResult) {
                handleResult(baActivityResult);
            }

            public void handleResult(BAActivityResult baActivityResult) {
                adapter.setShowMore(false);
                // hasMore is cleared first, so a result with no data list ends paging.
                hasMore = false;
                swipeContainerActivityForMe.setRefreshing(false);
                perPage = baActivityResult.getPerPage();

                if (lastActivityId == null) {
                    // The last-read value is taken only from a first-page result.
                    lastReadId = baActivityResult.getLastRead();
                }
                progressBarActivityForMe.setVisibility(View.GONE);
                List<BAActivity> item = baActivityResult.getData();
                // With no data the list is left unchanged; loadingMore is reset later in
                // onCompleted.
                if (item == null) {
                    refreshing = false;
                    return;
                }
                // A full page means more may follow: with perPage 20, 20 items keep paging on and
                // 13 end it.
                hasMore = item.size() == perPage;
                if (item.size() > 0) {
                    // An empty page keeps the old cursor.
                    lastActivityId = item.get(item.size() - 1).getId();
                }

                if (refreshing) {
                    activities.clear();
                }
                activities.addAll(item);
                adapter.setLastReadMark(lastReadId);
                adapter.notifyDataSetChanged();
                loadingMore = false;
                refreshing = false;
            }
        };
        BattleApiClient.getV1Instance()
                .getActivityForMe(subscriber, userEmail, categoryType, lastActivityId, userToken);
    }

    /**
     * Returns 0, meaning no image, for index 0 or any index not listed.
     */
    private int getCategoryIcon() {
        switch (categoryIndex) {
            case 1:
                return R.mipmap.ico_requests_activities;
            case 2:
                return R.mipmap.ico_my_feed_activities;
            case 3:
                return R.mipmap.ico_friends_activities;
            case 4:
                return R.mipmap.ico_loves_activities;
            case 5:
                return R.mipmap.ico_votes_activities;
            case 6:
                return R.mipmap.ico_comments_activities;
            case 7:
                return R.mipmap.ico_mentions_activities;
        }
        return 0;
    }

    /**
     * Out-of-range indexes fall back to the category_all title.
     */
    private String getCategoryTitle() {
        switch (categoryIndex) {
            case 0:
                return getString(R.string.category_for_me);
            case 1:
                return getString(R.string.category_battles);
            case 2:
                return getString(R.string.category_follow);
            case 3:
                return getString(R.string.category_friends);
            case 4:
                return getString(R.string.category_loves);
            case 5:
                return getString(R.string.category_votes);
            case 6:
                return getString(R.string.category_comments);
            case 7:
                return getString(R.string.category_mentions);
        }
        return getString(R.string.category_all);
    }


    @Override
    protected void afterCreate() {
        // First page for the default category; needs initViews to have run, since the result
        // handler uses the adapter and bound views.
        loadActivities();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops a late response from touching the views of a destroyed screen.
        if (subscriber != null && !subscriber.isUnsubscribed()) {
            subscriber.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    protected void loadData() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the screen, which also plays the exit transition set in finish.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
