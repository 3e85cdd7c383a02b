/*
 * Shows one group: a grid of member cells followed by a paged feed of the group's battles, both in
 * a single RecyclerView. loadData reads the group from the launching intent and registers for
 * battle-deleted events and for the post-battle broadcast. initViews sizes the grid and sets up
 * paging on scroll, and afterCreate starts loadMembers, which fills the member cells and the users
 * list and then calls loadBattles. The fields reloadFeed, lastBattleId, loadingMore and
 * refreshMembers decide whether the next battle page is appended to the feed or replaces it. Taps
 * in the adapter come back through GroupDetailListener, which opens the rename, share code,
 * add-people, member-list and battle screens; rename and add-people results return through
 * onActivityResult.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.bingoogolapple.bgabanner.BGABannerUtil;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterGroupDetail;
import com.PrilaTro.BattleApp.adapter.AdapterGroupDetail1v1;
import com.PrilaTro.BattleApp.entity.BABattleResponses;
import com.PrilaTro.BattleApp.entity.BAGroupMemberResult;
import com.PrilaTro.BattleApp.entity.BAGroupUser;
import com.PrilaTro.BattleApp.entity.BAGroupUserWrapper;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventDeleteGroupBattle;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventLeaveGroup;
import com.PrilaTro.BattleApp.interfaces.BAAdapterGroupdetail;
import com.PrilaTro.BattleApp.interfaces.GroupDetailListener;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FeedFilter;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.UserPreferences;

import rx.Subscriber;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BAGroupDetailActivity extends BaseActivity implements GroupDetailListener {
    private final String TAG = BAGroupDetailActivity.class.getSimpleName();

    @BindView(R.id.recyclerViewGroupDetail)
    RecyclerView recyclerViewGroupDetail;
    @BindView(R.id.progressBarGroupDetail)
    ProgressBar progressBarGroupDetail;

    private String groupName;
    private String groupId;
    private String groupShareId;
    private String profileUrl;
    private ArrayList<String> profileUrls;
    /**
     * Grid cells for the adapter; the adapter holds this same list, so changing it and then
     * calling notifyDataSetChanged updates the screen.
     */
    private ArrayList<BAGroupUserWrapper> wrappers = new ArrayList<>();
    /**
     * Every member from the latest load, including those beyond the grid's cap; it is passed to
     * the share, add-people and member-list screens.
     */
    private ArrayList<BAGroupUser> users = new ArrayList<>();
    /**
     * Feed items shown below the grid; shared with the adapter through setFeeds.
     */
    private ArrayList<Feed> feeds = new ArrayList<>();
    private UserPreferences prefs;
    private boolean isMuteNotify;
    private BroadcastReceiver postBattleReceiver;
    private boolean is1v1;
    private BAGroupUser user1;
    private BAGroupUser user2;
    private BAGroupUser adminUser;
    /**
     * Columns in the member grid, set to 5 or 4 in initViews; spanCount * pageSize is also the
     * number of member-area cells before an overflow cell is used.
     */
    private int spanCount = 5;
    /**
     * Request codes matched in onActivityResult to tell a rename result from an add-people result.
     */
    private int requestEditName = 100;
    private int requestCreateGroup = 101;
    private GridLayoutManager layoutManager;
    private BAAdapterGroupdetail adapter;
    /**
     * Total spans of the grid layout; 60 divides evenly by 5, 4 and 3, so cells get exactly 12, 15
     * or 20 spans.
     */
    private final int gridSpan = 60;
    /**
     * Rows of member cells shown in the grid.
     */
    private final int pageSize = 3;

    //pagination
    private boolean hasMoreBattles;
    /**
     * True while a scroll-triggered page is loading; it stops the scroll listener from starting a
     * second request, and it is cleared in loadBattles' onCompleted and onError.
     */
    private boolean loadingMore;
    private int perPage;
    private FeedFilter feedMerger;
    /**
     * Id of the last battle received, sent as the page cursor; null asks for the first page.
     */
    private String lastBattleId;
    /**
     * When true, the next non-empty battle page clears feeds before it is added, so the feed
     * starts over from the newest battles.
     */
    private boolean reloadFeed;
    /**
     * Set before members are reloaded after people are added; it makes handleMembers clear the old
     * cells and users and restart the feed.
     */
    private boolean refreshMembers;

    @Override
    public void finish() {
        super.finish();
        // Runs on every close, including the home arrow and leaving the group, so the exit
        // animation is always applied.
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        // Undoes the receiver and EventBus registrations made in loadData.
        unregisterReceiver(postBattleReceiver);
        EventBusPoster.unregister(this);
        super.onDestroy();
    }

    /**
     * Delivered on the main thread, where feeds and the adapter are also changed, and removes a
     * deleted battle from this group's feed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteGroupBattle(BAEventDeleteGroupBattle battle) {
        if (battle == null)
            return;

        // Events for other groups are ignored.
        if (!groupId.equals(battle.getGroupId()))
            return;

        // Only the first feed item whose battle id matches is removed.
        Feed feedDeleted = null;
        for (Feed feed : feeds) {
            if (feed.getBattle().getId().equals(battle.getBattleId())) {
                feedDeleted = feed;
                break;
            }
        }

        if (feedDeleted != null) {
            feeds.remove(feedDeleted);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void loadData() {
        // The group and its display data come from the launching intent; missing booleans default
        // to false.
        groupId = getIntent().getStringExtra("BA_INTENT_GROUP_ID");
        groupShareId = getIntent().getStringExtra("BA_INTENT_GROUP_SHARE_ID");
        groupName = getIntent().getStringExtra("BA_INTENT_GROUP_NAME");
        user1 = getIntent().getParcelableExtra("BA_INTENT_GROUP_USER1");
        user2 = getIntent().getParcelableExtra("BA_INTENT_GROUP_USER2");
        profileUrls = getIntent().getStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS");
        profileUrl = getIntent().getStringExtra("BA_INTENT_GROUP_PROFILE_URL");
        isMuteNotify = getIntent().getBooleanExtra("BA_INTENT_GROUP_IS_MUTE_NOTIFY", false);
        is1v1 = getIntent().getBooleanExtra("BA_INTENT_GROUP_TYPE_1V1", false);
        prefs = new UserPreferences(getBaseContext());

        // A successful battle post resets the cursor and sets reloadFeed, so the first page
        // fetched replaces the feed rather than being appended.
        postBattleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                reloadFeed = true;
                lastBattleId = null;
                loadBattles();
            }
        };

        EventBusPoster.register(this);
        registerReceiver(postBattleReceiver, new IntentFilter("BA_BROADCAST_POST_BATTLE_SUCCESSFUL"));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bagroup_detail);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        toolbar.setBackgroundColor(ActivityCompat.getColor(getBaseContext(), R.color.colorPrimaryDark));
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // Large screens show 5 member columns, other screens 4.
        if (DisplayUtils.isLargeScreen()) {
            spanCount = 5;
        } else {
            spanCount = 4;
        }

        // Both adapter types share the wrappers and feeds lists owned here.
        adapter = is1v1 ? new AdapterGroupDetail1v1(this, wrappers, isMuteNotify) :
                new AdapterGroupDetail(this, wrappers, is1v1, isMuteNotify);
        adapter.setGroupName(groupName);
        adapter.setFeeds(feeds);

        layoutManager = new GridLayoutManager(this, gridSpan); // 12 * 5
        // Gives each position its width out of 60 spans. In a 1v1 group a visible member cell
        // fills the row; otherwise it takes 60 / spanCount, e.g. 12 spans with 5 columns. Editable
        // or selected positions fill the row, and any other item takes 20 spans, so three fit per
        // row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (is1v1) {
                    if (adapter.isVisibleAt(position)) {
                        return gridSpan;
                    } else if (adapter.isEditable(position)) {
                        return gridSpan;
                    } else if (adapter.isSelected(position)) {
                        return gridSpan;
                    } else
                        return 20; // gridSpan / 3
                } else {
                    if (adapter.isVisibleAt(position))
                        return gridSpan / spanCount;
                    else if (adapter.isEditable(position))
                        return gridSpan;
                    else if (adapter.isSelected(position))
                        return gridSpan;
                    else
                        return 20; // gridSpan / 3
                }

            }
        });
        recyclerViewGroupDetail.setHasFixedSize(true);
        recyclerViewGroupDetail.setLayoutManager(layoutManager);
        recyclerViewGroupDetail.setAdapter(adapter);
        // Adds a 0.5 dp border on every side of positions the adapter reports as expandable.
        recyclerViewGroupDetail.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int divider = BGABannerUtil.dp2px(view.getContext(), 0.5f);
                int position = parent.getChildAdapterPosition(view);
                if (adapter.canExpand(position)) {
                    outRect.set(divider, divider, divider, divider);
                }
            }
        });
        recyclerViewGroupDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int visibleItemCount = recyclerView.getChildCount();
                GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
                // True when the items not on screen number no more than the first visible position
                // plus 3. For example, with 40 items, 10 on screen and the first visible at 27, 30
                // <= 30 is true. An empty wrappers list, meaning members are not loaded yet, never
                // triggers paging.
                boolean isAlmostAtTheEnd = layoutManager.getItemCount() - visibleItemCount
                        <= layoutManager.findFirstVisibleItemPosition() + 3 && wrappers.size() > 0;

                // A page is requested only if none is in flight and the last page was full; the
                // adapter data cleared here is restored by refreshData when the request completes
                // or fails.
                if (!loadingMore && isAlmostAtTheEnd && hasMoreBattles) {
                    loadingMore = true;
                    loadBattles();
                    adapter.clearData();
                }
            }
        });
    }

    /**
     * Asks the server to remove the current user from the group; a response posts a leave event
     * and closes the screen, while an error only hides the spinner and the screen stays open.
     */
    private void leaveGroup() {
        BattleApiClient.getV1Instance().leaveGroup(new Subscriber() {
            @Override
            public void onNext(Object o) {
                // The subscriber is untyped, so each item is cast to BAHttpResponse.
                onLeaveGroupResponse((BAHttpResponse) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBarGroupDetail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBarGroupDetail.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                progressBarGroupDetail.setVisibility(View.INVISIBLE);
            }

            public void onLeaveGroupResponse(BAHttpResponse response) {
                // Carries both group ids so that other subscribers can drop this group.
                EventBusPoster.post(new BAEventLeaveGroup(groupId, groupShareId));
                finish();
            }
        }, groupId, userEmail, userToken);
    }

    @Override
    protected void afterCreate() {
        // Paginating Code Snippet \\\
        feedMerger = new FeedFilter();
        loadMembers();
    }

    /**
     * Fetches the members, rebuilds the grid cells and users list, records the admin, and then
     * starts loading battles unless the group is empty.
     */
    private void loadMembers() {
        BattleApiClient.getV1Instance().getGroupMembers(new Subscriber<ArrayList<BAGroupMemberResult>>() {
            @Override
            public void onNext(ArrayList<BAGroupMemberResult> baGroupMemberResults) {
                handleMembers(baGroupMemberResults);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBarGroupDetail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                // The spinner is left on here because handleMembers goes on to loadBattles, which
                // hides it.
                refreshMembers = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBarGroupDetail.setVisibility(View.GONE);
                refreshMembers = false;
            }

            // Called with the server's member list; a null list only hides the spinner.
            public void handleMembers(ArrayList<BAGroupMemberResult> members) {
                if (members == null) {
                    progressBarGroupDetail.setVisibility(View.GONE);
                    return;
                }
                // The wrappers and users are cleared only when the members are reloaded after
                // adding people, so an initial load appends to empty lists.
                if (refreshMembers) {
                    wrappers.clear();
                    users.clear();
                }
                // A 1v1 group always shows two cells, built from the two users in the intent
                // rather than from the server list.
                if (is1v1) {
                    wrappers.add(new BAGroupUserWrapper(true, false, user1, false));
                    wrappers.add(new BAGroupUserWrapper(true, false, user2, false));
                } else {
                    // With 5 columns the cap is 15 cells. Fewer than 15 members gives at most 14
                    // member cells, so e.g. 14 members plus the add cell make three full rows.
                    // With 15 or more members, 13 member cells are followed by one overflow cell
                    // holding up to three pictures from members at indexes 13 to 15, and then the
                    // add cell, for 15 cells in total.
                    int size = members.size();
                    if (size < (spanCount * pageSize)) {
                        for (int i = 0; i < (spanCount * pageSize) - 1 && i < size; i++) {
                            BAGroupMemberResult res = members.get(i);
                            BAGroupUserWrapper wrapper = new BAGroupUserWrapper(false, false, res.getUser(), false);
                            wrappers.add(wrapper);
                        }
                    } else {
                        for (int i = 0; i < (spanCount * pageSize) - 2; i++) {
                            BAGroupMemberResult res = members.get(i);
                            BAGroupUserWrapper wrapper = new BAGroupUserWrapper(false, false, res.getUser(), false);
                            wrappers.add(wrapper);
                        }
                        BAGroupUserWrapper wrapper = new BAGroupUserWrapper(false, false, null, true);
                        for (int i = (spanCount * pageSize) - 2; i < members.size() && i < (spanCount * pageSize) - 2 + 3; i++) {
                            wrapper.addImageToList(members.get(i).getProfilePictureUrl());
                        }
                        wrappers.add(wrapper);
                    }

                    // Add-people cell, always the last of the member cells in a group.
                    BAGroupUserWrapper wrapper = new BAGroupUserWrapper(false, true, null, false);
                    wrappers.add(wrapper);
                }

                adapter.notifyDataSetChanged(); // detect changed

                // Every member is added to users, not just those that fit in the grid; if several
                // are flagged admin, the last one wins.
                for (BAGroupMemberResult res : members) {
                    BAGroupUser user = res.getUser();
                    users.add(user);
                    if (res.isAdmin()) {
                        adminUser = user;
                    }
                }
                // An empty group fetches no battles, so the spinner is hidden here.
                if (members.size() == 0) {
                    progressBarGroupDetail.setVisibility(View.GONE);
                } else {
                    // After people are added, the feed restarts from the first page.
                    if (refreshMembers) {
                        reloadFeed = true;
                        lastBattleId = null;
                    }
                    loadBattles();
                }
            }

        }, groupId, userEmail, userToken);
    }

    /**
     * Requests the battle page that follows lastBattleId and appends it to feeds, or replaces
     * feeds when reloadFeed is set.
     */
    private void loadBattles() {
        BattleApiClient.getV1Instance().getGroupBattles(new Subscriber<BABattleResponses>() {
            @Override
            public void onNext(BABattleResponses baBattleResponses) {
                handleBattles(baBattleResponses);
            }

            @Override
            public void onCompleted() {
                // Hides the spinner and, for a scroll-triggered page, restores the adapter data
                // cleared by the scroll listener.
                progressBarGroupDetail.setVisibility(View.GONE);
                if (loadingMore) {
                    adapter.refreshData();
                    loadingMore = false;
                }
            }

            public void handleBattles(BABattleResponses responses) {
                if (responses == null || responses.getData() == null) {
                    return;
                }
                // The server's page size is used to tell whether another page may exist.
                perPage = responses.getPerPage();

                // hasMoreBattles is true only when a full page arrived; e.g. with perPage 10, 10
                // battles means keep paging and 7 means stop.
                ArrayList<Battle> battles = responses.getData();
                // Check paginating \\
                hasMoreBattles = battles.size() == perPage;
                // An empty page leaves feeds, the cursor and a pending reloadFeed as they are.
                if (battles.size() == 0) {
                    return;
                }
                // The last battle's id becomes the cursor for the next request.
                lastBattleId = battles.get(battles.size() - 1).getId();
                // Reload after a new battle was posted \\
                if (reloadFeed) {
                    feeds.clear();
                    reloadFeed = false;
                }
                // Each page goes through the same FeedFilter, which is kept for the whole screen,
                // before it is appended.
                feeds.addAll(feedMerger.filterRepeatedThreads(Feed.createFromBattles(battles)));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Throwable e) {
                progressBarGroupDetail.setVisibility(View.GONE);
                // Same restore as onCompleted, so a failed page does not leave the adapter cleared
                // or block further paging.
                if (loadingMore) {
                    adapter.refreshData();
                    loadingMore = false;
                }
                // Reload after a new battle was posted \\
                reloadFeed = false;
            }
        }, groupId, lastBattleId, userEmail, userToken);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's back arrow closes the screen through finish, which plays the exit
        // animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The rename screen returns the new name, which the adapter shows at once.
        if (requestEditName == requestCode && RESULT_OK == resultCode) {
            groupName = data.getStringExtra("BA_INTENT_GROUP_NAME");
            adapter.setGroupName(groupName);
            adapter.notifyDataSetChanged();
        } else if (requestCreateGroup == requestCode && RESULT_OK == resultCode) {
            refreshMembers = true;
            loadMembers();
        }
    }

    @Override
    public void onNameClick() { // Rename group
        // Renaming is blocked when the group has 100 or more members and the current user's email
        // does not match the admin's id. For example, with 120 members and no admin found, the
        // dialog shows with an empty name.
        if (users.size() >= 100 && (adminUser == null || !userEmail.equals(adminUser.getId()))) {
            String text = "There are too many people, and only the group creator @%s is allowed to change the name.";
            String admin = "";
            if (adminUser != null) {
                admin = adminUser.getUsername();
            }
            // The admin's username fills the %s and is shown in bold; the OK button only closes
            // the dialog.
            String mes = String.format(text, admin);
            String boldText = admin;
            CharSequence message = BattleFormatUtils.boldSubstring(mes, boldText);
            ReportHelper.createDialog(this, false, "Oops!", message,
                    "OK", null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, null);
            return;
        }
        // The rename screen returns its result to onActivityResult under requestEditName.
        Intent intent = new Intent(this, BAGroupNameActivity.class);
        intent.putExtra("BA_INTENT_GROUP_ID", groupId);
        intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
        startActivityForResult(intent, requestEditName);
        overridePendingTransition(R.anim.in_from_left, R.anim.hold);
    }

    @Override
    public void onQrClick() {
        // Opens the group's share-code screen with the full member list.
        Intent intent = new Intent(this, BABattleCodeGroupActivity.class);
        intent.putExtra("BA_INTENT_GROUP_ID", groupId);
        intent.putExtra("BA_INTENT_GROUP_SHARE_ID", groupShareId);
        intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
        intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", is1v1);
        intent.putParcelableArrayListExtra("BA_INTENT_USER_LIST", users);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.hold);
    }

    @Override
    public void onNotificationToggle(boolean mute) {
        // mute false calls notifyGroup and mute true calls unNotifyGroup; on a response the new
        // state is broadcast with the group id, and errors are ignored.
        if (!mute) {
            BattleApiClient.getV1Instance().notifyGroup(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleNotifyResponse((BAHttpResponse) o);
                }

                public void handleNotifyResponse(BAHttpResponse response) {
                    BroadcastSender.sendGroupNotify(getBaseContext(), groupId, false);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }
            }, groupId, userEmail, userToken);
        } else {
            BattleApiClient.getV1Instance().unNotifyGroup(new Subscriber() {
                @Override
                public void onNext(Object o) {
                    handleUnNotifyResponse((BAHttpResponse) o);
                }

                public void handleUnNotifyResponse(BAHttpResponse response) {
                    BroadcastSender.sendGroupNotify(getBaseContext(), groupId, true);
                }

                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }
            }, groupId, userEmail, userToken);
        }
    }

    @Override
    public void onAddClick() {
        // The add-people screen gets the current members and returns its result under
        // requestCreateGroup.
        Intent intent = new Intent(this, BAGroupCreationActivity.class);
        intent.putExtra("BA_INTENT_NAVIGATION_BACK", true);
        intent.putExtra("BA_INTENT_GROUP_ID", groupId);
        intent.putParcelableArrayListExtra("BA_INTENT_USER_LIST", users);
        startActivityForResult(intent, requestCreateGroup);
        overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
    }

    @Override
    public void onViewAllClick() {
        // Opens the full member list.
        Intent intent = new Intent(this, BAGroupMemberActivity.class);
        intent.putParcelableArrayListExtra("BA_INTENT_USER_LIST", users);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.hold);
    }

    @Override
    public void onBattleClick(int subsection, View view, boolean isVisible) {
        // Opens the group's battle screen with a scale-up animation that starts from the centre of
        // the tapped view.
        Intent intent = new Intent(this, BAGroupBattleActivity.class);
        intent.putExtra("BA_INTENT_GROUP_ID", groupId);
        intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", profileUrls);
        intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", profileUrl);
        intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
        intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", is1v1);
        ActivityOptionsCompat options = ActivityOptionsCompat.
                makeScaleUpAnimation(view, view.getWidth() / 2, view.getHeight() / 2, 0, 0);
        ActivityCompat.startActivity(this, intent, options.toBundle());
    }

    @Override
    public void onLeaveClick() {
        // Asks for confirmation first; only Leave calls leaveGroup, and Cancel does nothing.
        ReportHelper.createDialog(this, false, "Leave Group?", "Are you sure to leave group?",
                "Leave", "Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        leaveGroup();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
    }

    @Override
    public void onTimeLineClick() {

    }

    @Override
    public void onFavoriteClick() {

    }
}
