/*
 * Shows a paged list of either the followers or the followed accounts of a user, chosen by an
 * intent flag, and fetches further pages from BattleApiClient as the list is scrolled. loadData
 * reads the flag, the listed user's id, and the stored user id and token. initViews sets up the
 * toolbar, the list and the one adapter that matches the flag, and afterCreate requests the first
 * page. Each response appends its items to the list the adapter was given, stores the last item's
 * id as the cursor for the next request, and updates hasMore. The scroll listener and the
 * subscribers share isLoading and isLoadingMore, which keep new requests out while one is running
 * and choose between the full-screen spinner and the list footer.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterFollower;
import com.PrilaTro.BattleApp.adapter.AdapterFollowing;
import com.PrilaTro.BattleApp.entity.BAFollower;
import com.PrilaTro.BattleApp.entity.BAFollowerResult;
import com.PrilaTro.BattleApp.entity.BAFollowing;
import com.PrilaTro.BattleApp.entity.BAFollowingResult;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.UserPreferences;

import rx.Subscriber;

import java.util.ArrayList;

public class BAFollowActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private AdapterFollower adapterFollower;
    private AdapterFollowing adapterFollowing;

    private ProgressBar progressBar;
    /**
     * Assigned only in loadData, and it decides which request, adapter, list and cursor the whole
     * screen uses, so only one of each pair below is used.
     */
    private boolean isFollowers;
    private String searchUserId;
    /**
     * Id of the last item received so far, passed to the next request as the page cursor; it is
     * null for the first page.
     */
    private String lastFollowingId;
    private String lastFollowerId;
    private ArrayList<BAFollower> followers = new ArrayList<>();
    private ArrayList<BAFollowing> followings = new ArrayList<>();
    private String TAG = BAFollowActivity.class.getSimpleName();

    //for infinity paging
    private boolean isLoading;
    /**
     * Set by the scroll listener and cleared by the subscribers; the first page leaves it false,
     * so that request shows the full-screen progress bar.
     */
    private boolean isLoadingMore;
    /**
     * Starts false, so scrolling cannot request another page before the first response arrives;
     * after that it stays true only while the last page came back full.
     */
    private boolean hasMore;

    private String userId6;
    private String accessToken;

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that this animation pair replaces the default one for the
        // closing transition.
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bafollow);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        myToolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        myToolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        myToolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        TextView textViewTitleFollow = (TextView) findViewById(R.id.textViewTitleFollow);
        // isFollowers was read from the intent in loadData, which runs before initViews.
        textViewTitleFollow.setText(isFollowers ? "FOLLOWERS" : "FOLLOWING");

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewFollow);
        progressBar = (ProgressBar) findViewById(R.id.progressBarFollow);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // Only the adapter for the selected mode is created and the other field stays null, so
        // every later adapter call sits behind the same isFollowers test.
        if (isFollowers) {
            adapterFollower = new AdapterFollower(this);
            adapterFollower.setItems(followers);
            // The footer starts empty and hidden; the scroll listener shows it when another page
            // is requested, and the response handlers hide it again.
            adapterFollower.setFooter("");
            adapterFollower.hideFooter();
            recyclerView.setAdapter(adapterFollower);
        } else {
            adapterFollowing = new AdapterFollowing(this);
            adapterFollowing.setItems(followings);
            adapterFollowing.setFooter("");
            adapterFollowing.hideFooter();
            recyclerView.setAdapter(adapterFollowing);
        }
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                // Example: with 40 items, 10 attached children and the first visible row at 25, 40
                // - 10 = 30 <= 30, so loading starts with about 5 rows still to go.
                boolean isCloseToEnd = (totalItemCount - visibleItemCount) <= pastVisibleItems + 5;
                Log.d(TAG, "is close to the end:" + isCloseToEnd + " isLoading:" + isLoading + " hasMore:" + hasMore);

                // isLoading blocks a second request while one is running, since scroll events keep
                // firing during a fetch; hasMore stops requests after a short page.
                if (!isLoading && isCloseToEnd && hasMore) {
                    // Set before loadPage so that onStart shows the list footer instead of the
                    // full-screen progress bar.
                    isLoadingMore = true;
                    if (isFollowers) {
                        adapterFollower.showFooter();
                    } else {
                        adapterFollowing.showFooter();
                    }
                    loadPage();
                }
            }
        });
    }

    @Override
    protected void loadData() {
        searchUserId = getIntent().getStringExtra("BA_INTENT_SEARCH_USERID");
        // Defaults to false, so without the extra the screen shows followed accounts.
        isFollowers = getIntent().getBooleanExtra("BA_INTENT_IS_FOLLOWERS", false);
        UserPreferences userPreferences = new UserPreferences(this);
        userId6 = userPreferences.getUserId();
        accessToken = userPreferences.getToken();

        // With no search id the screen lists the signed-in user's own followers or followings.
        if (searchUserId == null) {
            searchUserId = userId6;
        }
    }

    @Override
    protected void afterCreate() {
        // Runs with a null cursor and isLoadingMore false, so the first page shows the full-screen
        // progress bar.
        loadPage();
    }

    private void loadPage() {
        if (isFollowers) {
            // Each request passes the viewer's id, the listed user's id, the cursor and the token,
            // and the subscriber appends to the same list the adapter was given.
            BattleApiClient.getV1Instance().getFollowers(new Subscriber() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressBar.setVisibility(isLoadingMore ? View.GONE : View.VISIBLE);
                    isLoading = true;
                    isLoadingMore = false;
                }

                @Override
                public void onCompleted() {
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                    isLoadingMore = false;
                }

                @Override
                public void onError(Throwable e) {
                    progressBar.setVisibility(View.GONE);
                    Log.d(TAG, e.toString());
                    isLoading = false;
                    isLoadingMore = false;
                    adapterFollower.hideFooter();
                }

                @Override
                public void onNext(Object obj) {
                    BAFollowerResult result = (BAFollowerResult) obj;

                    // Loading state is cleared before the null check, so a response without data
                    // still lets later scrolling trigger new requests.
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                    isLoadingMore = false;
                    adapterFollower.hideFooter();
                    if (result == null || result.getData() == null)
                        return;
                    ArrayList<BAFollower> data = result.getData();
                    // A full page means more may exist. With 20 per page, 20 results keep paging
                    // on and 13 stop it. If the last page is exactly full, one more request
                    // returns an empty page and sets hasMore to false.
                    hasMore = result.getPerPage() == data.size();
                    if (!data.isEmpty())
                        lastFollowerId = data.get(data.size() - 1).getId();
                    // Appends rather than replaces, so each page adds rows below the ones already
                    // shown.
                    followers.addAll(data);
                    adapterFollower.notifyDataSetChanged();
                }
            }, userId6, searchUserId, lastFollowerId, accessToken);

        } else {
            // Works like the follower branch, using the following list, adapter and cursor
            // instead.
            BattleApiClient.getV1Instance().getFollowing(new Subscriber() {
                @Override
                public void onStart() {
                    super.onStart();
                    progressBar.setVisibility(isLoadingMore ? View.GONE : View.VISIBLE);
                    isLoading = true;
                }

                @Override
                public void onCompleted() {
                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                    isLoadingMore = false;
                }

                @Override
                public void onError(Throwable e) {
                    progressBar.setVisibility(View.GONE);
                    Log.d(TAG, e.toString());
                    isLoading = false;
                    isLoadingMore = false;
                    adapterFollowing.hideFooter();
                }

                @Override
                public void onNext(Object obj) {
                    BAFollowingResult result = (BAFollowingResult) obj;

                    progressBar.setVisibility(View.GONE);
                    isLoading = false;
                    isLoadingMore = false;
                    adapterFollowing.hideFooter();
                    if (result == null || result.getData() == null)
                        return;
                    ArrayList<BAFollowing> data = result.getData();
                    hasMore = result.getPerPage() == data.size();
                    if (!data.isEmpty())
                        lastFollowingId = data.get(data.size() - 1).getId();
                    followings.addAll(data);
                    adapterFollowing.notifyDataSetChanged();
                }
            }, userId6, searchUserId, lastFollowingId, accessToken);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection


        switch (item.getItemId()) {
            // The toolbar's up arrow arrives as android.R.id.home, and finish() plays the
            // slide-out animation set above; the superclass result is still returned afterwards.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


}
