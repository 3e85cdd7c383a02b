/*
 * Keeps one list of groups in step with the server and with live events. onCreate reads the
 * credentials and registers on the event bus. createContentView builds the adapter over the groups
 * list and wires scroll paging and swipe refresh. The first lazy load adds the group-created
 * receiver and runs refresh. refresh marks the load as a reset and fires the pending-count and
 * groups requests. onLoaded clears the flags, updates the empty view and footer, and asks the
 * parent to recount the badge. Event-bus handlers patch a group in place or fall back to refresh.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAGroupCreationActivity;
import com.PrilaTro.BattleApp.adapter.AdapterGroupFragment;
import com.PrilaTro.BattleApp.entity.BAGroupMessage;
import com.PrilaTro.BattleApp.entity.BAGroupResult;
import com.PrilaTro.BattleApp.entity.BAGroupResultData;
import com.PrilaTro.BattleApp.entity.BARequestPending;
import com.PrilaTro.BattleApp.entity.BARequestPubnub;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventRefreshGroup;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventResetUnread;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;

import rx.Subscriber;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The groups page of the feed tab: pending invites in the header, then the user's groups, newest
 * message first, paged by the last group's id and message time. New messages move their group to the
 * top and count as unread.
 */
public class GroupFragment extends BaseLazyFragment implements AdapterGroupFragment.OnGroupReadListener {

    @BindView(R.id.recyclerViewGroup)
    RecyclerView recyclerViewGroup;
    @BindView(R.id.progressBarGroup)
    ProgressBar progressBarGroup;
    @BindView(R.id.swipeContainerGroup)
    SwipeRefreshLayout swipeContainerGroup;
    @BindView(R.id.frameLayoutGroup)
    FrameLayout frameLayoutGroup;
    @BindView(R.id.layoutEmptyGroup)
    LinearLayout layoutEmptyGroup;
    @BindView(R.id.layoutEmptyGroupCreatation)
    LinearLayout layoutEmptyGroupCreatation;

    private Unbinder unbinder;
    private AdapterGroupFragment adapter;
    /**
     * Final, so every change made here goes to the one list object given to adapter.setItems.
     */
    private final ArrayList<BAGroupResult> groups = new ArrayList<>();
    private BroadcastReceiver groupCreatedReceiver;
    private String userId;
    private String token;
    /**
     * True from the groups request's onStart until onLoaded. It blocks both refresh and scroll
     * paging. The pending-count request does not touch it.
     */
    private boolean loading;
    /**
     * True from refresh() until onLoaded. It makes loadGroups send a null cursor and makes onNext
     * clear the list before adding.
     */
    private boolean refreshing;
    /**
     * True only when the last page came back full: with perpage 20, 20 results allow another
     * scroll load, while 13 stop paging.
     */
    private boolean hasMore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = CurrentUserUtils.getUserId(getActivity());
        token = CurrentUserUtils.getAccessToken(getActivity());
        // Paired with the unregister in onDestroy, so events can arrive after onDestroyView; the
        // handlers check recyclerViewGroup for that reason.
        EventBusPoster.register(this);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group, container, false);
        unbinder = ButterKnife.bind(this, view);
        progressBarGroup.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        adapter = new AdapterGroupFragment(getActivity());
        adapter.setListener(this);
        adapter.setItems(groups);
        // Zero-count placeholder header until the pending count arrives.
        adapter.setHeader(new BARequestPending("", "", 0));
        adapter.setFooter("");
        adapter.hideFooter();
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerViewGroup.setLayoutManager(layoutManager);
        recyclerViewGroup.setAdapter(adapter);
        recyclerViewGroup.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads once the last visible position is within 5 of the item count: with 30
                // items, position 25 triggers a load and 24 does not.
                if (hasMore && !loading && layoutManager.findLastVisibleItemPosition() + 5 >= layoutManager.getItemCount()) {
                    adapter.showFooter();
                    loadGroups();
                }
            }
        });

        swipeContainerGroup.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
        layoutEmptyGroupCreatation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), BAGroupCreationActivity.class));
                getActivity().overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
            }
        });
        return view;
    }

    @Override
    protected void onLazyLoad() {
        // Added here rather than in onCreate; onDestroy unregisters only if this ran, hence its
        // null check there.
        groupCreatedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refresh();
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(groupCreatedReceiver,
                new IntentFilter("BA_LOCAL_BROADCAST_GROUP_CREATED"));
        refresh();
    }

    private void refresh() {
        // A refresh asked for while a groups request runs is dropped, not queued. After unbind the
        // views are null, so nothing loads either.
        if (loading || recyclerViewGroup == null) {
            return;
        }
        // Must be set before loadGroups reads it to pick the cursor.
        refreshing = true;
        loadPendingCount();
        loadGroups();
    }

    private void loadGroups() {
        // A null cursor asks for the first page. Otherwise the last loaded group's id and
        // timestamp mark where the next page starts.
        BAGroupResult last = refreshing || groups.isEmpty() ? null : groups.get(groups.size() - 1);
        BattleApiClient.getV1Instance().getGroups(new Subscriber<BAGroupResultData>() {
            @Override
            public void onStart() {
                super.onStart();
                loading = true;
                // Paired with the false event posted in onLoaded.
                EventBusPoster.post(new BAEventRefreshGroup(true));
                // The full-screen spinner shows only for an empty list that is not already showing
                // the swipe indicator.
                if (groups.isEmpty() && !swipeContainerGroup.isRefreshing()) {
                    progressBarGroup.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNext(BAGroupResultData result) {
                if (refreshing) {
                    // The list is cleared only when the first page arrives, so old rows stay
                    // visible during a refresh.
                    groups.clear();
                }
                // A null result or null data leaves hasMore false and ends paging.
                hasMore = false;
                if (result != null && result.getData() != null) {
                    groups.addAll(result.getData());
                    hasMore = result.getData().size() == result.getPerpage();
                }
            }

            @Override
            public void onCompleted() {
                onLoaded();
            }

            @Override
            public void onError(Throwable e) {
                // Errors take the same exit as completion, so the flags reset and a later scroll
                // or swipe can retry.
                onLoaded();
            }
        }, last == null ? null : last.getId(), last == null ? null : last.getTimeStamp(), userId, token);
    }

    private void onLoaded() {
        loading = false;
        // Flags reset before the view check, so a reply after the view is gone does not leave
        // loading stuck at true.
        refreshing = false;
        EventBusPoster.post(new BAEventRefreshGroup(false));
        if (recyclerViewGroup == null) {
            return;
        }
        progressBarGroup.setVisibility(View.GONE);
        swipeContainerGroup.setRefreshing(false);
        layoutEmptyGroup.setVisibility(groups.isEmpty() ? View.VISIBLE : View.GONE);
        // After a full page the footer is hidden until the next scroll load; after a short page
        // the adapter is marked finished.
        if (hasMore) {
            adapter.hideFooter();
        } else {
            adapter.markLoadFinished();
        }
        onOpenTabSelected();
    }

    private void loadPendingCount() {
        BattleApiClient.getV1Instance().getGroupPendingCount(new Subscriber<BAGroupResultData>() {
            @Override
            public void onNext(BAGroupResultData result) {
                // A null result or null data counts as zero invites.
                int count = result == null || result.getData() == null ? 0 : result.getData().size();
                // The reply can arrive before createContentView has built the adapter.
                if (adapter == null) {
                    return;
                }
                // Without invites the header shows only its requests label.
                String inviter = count == 0 ? "" : result.getData().get(0).getInviterUserName();
                // Only the first entry's inviter is named. A count of 1 gives "<inviter> invited
                // you to a group."; a count of 3 gives "<inviter> and others invited you to
                // groups."
                adapter.setHeader(count == 0 ? new BARequestPending("", "", 0) : new BARequestPending("Group Requests",
                        count == 1 ? inviter + " invited you to a group." : inviter + " and others invited you to groups.", count));
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onCompleted() {
            }

            // Errors are ignored, and the header keeps its previous state.
            @Override
            public void onError(Throwable e) {
            }
        }, userId, token);
    }

    /**
     * Sum of the unread messages over the loaded groups.
     */
    public int getUnreadTotal() {
        // Counts only loaded groups; groups on pages not yet fetched add nothing.
        int total = 0;
        for (BAGroupResult group : groups) {
            total += group.getUnreadNum();
        }
        return total;
    }

    /**
     * Called when a group is opened or the list changed: the feed tab recounts its badge.
     */
    @Override
    public void onOpenTabSelected() {
        // Only a BAFeedContainerFragment parent is told; any other parent gets no call.
        if (getParentFragment() instanceof BAFeedContainerFragment) {
            ((BAFeedContainerFragment) getParentFragment()).refreshUnreadBadge();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupMessage(BAGroupMessage message) {
        // Without a view the message is dropped entirely, neither applied nor refreshed.
        if (message == null || recyclerViewGroup == null) {
            return;
        }
        for (int i = 0; i < groups.size(); i++) {
            BAGroupResult group = groups.get(i);
            // The message's group id is the equals receiver, so a null id throws.
            if (message.getGroupId().equals(group.getGroupId())) {
                group.setGroupMessage(message);
                group.setLastMessage(message.getCreatedAt());
                // The user's own messages do not raise the unread count.
                if (!CurrentUserUtils.isCurrentUserId(getActivity(), message.getUserId())) {
                    group.inCreaseUnread();
                }
                // Moves the group to the top: a match at index 3 goes to 0, and the old indexes 0
                // to 2 shift to 1 to 3.
                groups.add(0, groups.remove(i));
                adapter.notifyDataSetChanged();
                onOpenTabSelected();
                return;
            }
        }
        // A message for a group not among the loaded ones reloads everything.
        refresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupRequest(BARequestPubnub request) {
        if (request == null) {
            return;
        }
        // Any request event refreshes, which reloads the pending count as well as the groups.
        refresh();
    }

    /**
     * The header was tapped and the pending invites open, so its count is cleared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onResetPending(BAEventResetUnread event) {
        if (event == null || adapter == null) {
            return;
        }
        // The reset is local only; no request is sent.
        adapter.setHeader(new BARequestPending("", "", 0));
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroyView() {
        // Unbinding nulls the bound views; later callbacks rely on that through their
        // recyclerViewGroup checks.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (groupCreatedReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(groupCreatedReceiver);
        }
        EventBusPoster.unregister(this);
        super.onDestroy();
    }
}
