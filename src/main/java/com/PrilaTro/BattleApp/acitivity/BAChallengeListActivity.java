/*
 * Shows a paged list of challenges in a RecyclerView, fetching pages from BattleApiClient and
 * letting the user propose a new challenge by email. afterCreate fetches the first page, and the
 * scroll listener fetches later ones by calling registerReceivers again with lastChallengeId as
 * the cursor. The flags loading, loadingMore and hasMore are shared between the scroll listener
 * and the request's Subscriber callbacks and keep the listener from starting a request while
 * another is running. The adapter shares the challenges list, so results appended there are what
 * it displays.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterChallengeList;
import com.PrilaTro.BattleApp.adapter.BASimpleDividerDecoration;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAChallengeResult;
import com.PrilaTro.BattleApp.net.BattleApiClient;

import rx.Subscriber;

import java.util.ArrayList;

public class BAChallengeListActivity extends BaseActivity {
    @BindView(R.id.recyclerViewChallenges)
    RecyclerView recyclerViewChallenges;

    @BindView(R.id.progressBarChallengList)
    ProgressBar progressBarChallengList;

    @BindView(R.id.imageViewAddChallenge)
    ImageView imageViewAddChallenge;

    private AdapterChallengeList challengeAdapter;

    private ArrayList<BAChallenge> challenges = new ArrayList<BAChallenge>();

    /**
     * Cursor for the next page: the id of the last challenge received, null before the first page,
     * so the first request passes null.
     */
    private String lastChallengeId;
    /**
     * False until a page arrives, so scrolling cannot trigger loads before the first response; it
     * stays true only while pages come back full.
     */
    private boolean hasMore;
    private boolean loading;
    /**
     * Set by the scroll listener before a request starts and cleared by whichever callback ends
     * that request.
     */
    private boolean loadingMore;

    @Override
    public void finish() {
        super.finish();
        // Must run right after finish to replace the default transition: "hold" is the enter
        // animation for the screen shown next and "out_to_right" the exit animation of this one.
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The layout must be set before findViewById and ButterKnife.bind below, which look up
        // views in it.
        setContentView(R.layout.activity_bachallenge_list);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Binding must come before the RecyclerView setup that follows, which uses the bound
        // fields.
        ButterKnife.bind(this);
        // The adapter gets the same list instance that handleResult appends to.
        challengeAdapter = new AdapterChallengeList(challenges, this);
        recyclerViewChallenges.setHasFixedSize(true);
        recyclerViewChallenges.setLayoutManager(new LinearLayoutManager(getBaseContext()));
        recyclerViewChallenges.setAdapter(challengeAdapter);
        recyclerViewChallenges.addItemDecoration(new BASimpleDividerDecoration(getBaseContext()));
        recyclerViewChallenges.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerViewChallenges.getLayoutManager();
                int itemCount = linearLayoutManager.getItemCount();
                // load the next page once the last visible item is within 5 of the end
                if (itemCount <= ((LinearLayoutManager) recyclerViewChallenges.getLayoutManager()).findLastVisibleItemPosition() + 5) {
                    // With 20 items and the last visible position 15, 20 <= 20 holds and a load
                    // starts; these flags make the repeated onScrolled calls in that zone start
                    // nothing more.
                    if (!loading && !loadingMore
                            && hasMore) {
                        challengeAdapter.setShowFooter(true);
                        loadingMore = true;
                        // Despite its name this fetches the next page, using the current
                        // lastChallengeId.
                        registerReceivers();
                    }
                }
            }
        });
        imageViewAddChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // EXTRA_EMAIL takes an array of recipient addresses, here a single one from
                // resources.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_add_challenge)});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.subject_email_add_challenge));
                emailIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.content_email_add_challenge));
                // The chooser lets the user pick which app sends the message.
                BAChallengeListActivity.this.startActivity(Intent.createChooser(emailIntent, getString(R.string.msg_send_via_email)));
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void afterCreate() {
        // The first page is requested here, with lastChallengeId still null.
        registerReceivers();
    }

    private void registerReceivers() {

        BattleApiClient.getV1Instance().getChallengeList(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        // The Subscriber is raw, so each emitted object is cast to
                        // BAChallengeResult here.
                        handleResult((BAChallengeResult) o);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        // Marks a request in flight so the scroll listener starts no other until
                        // onCompleted or onError clears it.
                        loading = true;
                        progressBarChallengList.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCompleted() {
                        progressBarChallengList.setVisibility(View.INVISIBLE);
                        loading = false;
                        // handleResult may already have hidden the footer and cleared loadingMore;
                        // the check avoids doing it twice.
                        if (loadingMore) {
                            challengeAdapter.setShowFooter(false);
                            loadingMore = false;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error path resets the same state as completion so the spinner does
                        // not stay visible and a later scroll can retry; hasMore and the cursor
                        // are left as they were.
                        loading = false;
                        progressBarChallengList.setVisibility(View.INVISIBLE);
                        if (loadingMore) {
                            challengeAdapter.setShowFooter(false);
                            loadingMore = false;
                        }
                    }

                    public void handleResult(BAChallengeResult result) {
                        if (result != null && result.getData() != null) {
                            ArrayList<BAChallenge> items = result.getData();
                            challenges.addAll(items);
                            // For a scroll-triggered page, hiding the footer is the only adapter
                            // call made here; for the first page notifyDataSetChanged redraws the
                            // list.
                            if (loadingMore) {
                                challengeAdapter.setShowFooter(false);
                                loadingMore = false;
                            } else {
                                challengeAdapter.notifyDataSetChanged();
                            }
                            int perPage = result.getPerPage();
                            // A full page is taken to mean more exist: with perPage 10, 10 items
                            // gives true and 7 gives false, which stops further scroll loads.
                            hasMore = perPage == items.size();
                            // The cursor advances only when items arrived, so an empty page leaves
                            // it at the previous last id.
                            if (items.size() > 0) {
                                lastChallengeId = items.get(items.size() - 1).getId();
                            }
                        } else {
                            // A missing result or data list ends paging.
                            hasMore = false;
                        }
                    }
                }, lastChallengeId, userEmail, userToken
        );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        // The home item closes the screen through finish, with its animation, and is still passed
        // on to the superclass.
        return super.onOptionsItemSelected(item);
    }

}
