/*
 * Shows a scrolling list of battle feeds in one of several modes chosen by the fragment's
 * arguments: main feed, featured, popular, recent battles between two users, group timeline,
 * challenges, a user's timeline or favorites, or a list handed over through MyApplication.feeds.
 * Each mode's loader builds an RxJava Subscriber, passes it to BattleApiClient, and appends the
 * response to the feeds list that AdapterFeed renders. The fields refreshing, loadingMore and
 * hasMore, plus a cursor (maxId, challengeMaxId) or page counter, tie together the swipe-refresh
 * listener, the scroll listener and the loaders. Row actions, local broadcasts and EventBus events
 * update rows in place.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BABeatDetailActivity;
import com.PrilaTro.BattleApp.acitivity.BAChallengeActivity;
import com.PrilaTro.BattleApp.acitivity.BACommentActivity;
import com.PrilaTro.BattleApp.acitivity.BAEditCaptionActivity;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.acitivity.BARecentBattlesActivity;
import com.PrilaTro.BattleApp.acitivity.BARecordingActivity;
import com.PrilaTro.BattleApp.adapter.AdapterFeed;
import com.PrilaTro.BattleApp.adapter.ViewHolderFeedCell;
import com.PrilaTro.BattleApp.entity.BABattleResponses;
import com.PrilaTro.BattleApp.entity.BAComment;
import com.PrilaTro.BattleApp.entity.BACommentSimple;
import com.PrilaTro.BattleApp.entity.BAFeedData;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.BANewestFeedID;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventDeleteGroupBattle;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEditCaption;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventHomeKey;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BALinearLayoutManager;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FeedFilter;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ToastUtils;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.utils.ViewAnimations;
import com.PrilaTro.BattleApp.view.RecycleViewDivider;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.koushikdutta.ion.Ion;

import rx.Subscriber;

import im.ene.toro.Toro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives row actions from AdapterFeed through FeedActionListener. onLazyLoad reads adapter,
 * recyclerView and swipeRefresh, which are created in createContentView, so it relies on
 * createContentView having run first.
 */
public class FeedFragment extends BaseLazyFragment implements AdapterFeed.FeedActionListener {
    /**
     * Log tag, used only by the onCompleted trace in onOpenTabSelected.
     */
    private final String TAG = FeedFragment.class.getSimpleName();

    //////// FOR LOADING MORE FEEDS //////
    private int prefetchThreshold = 5;
    /**
     * Set by the scroll listener just before a next-page request and cleared by that loader's
     * response handler, onCompleted or onError. While it is true, no second page request starts,
     * and most loaders' onStart skip the full-screen progress bar because the adapter already
     * shows its own footer.
     */
    private boolean loadingMore;
    /**
     * True when the last response filled a whole page. For example, with perPage 20, a response of
     * 20 items leaves it true and a response of 19 sets it false, which stops the scroll listener
     * from asking for more.
     */
    private boolean hasMore;
    /**
     * 1-based page number, used only by loadTimeline and loadFavorites. Each successful response
     * increments it, a swipe refresh resets it to 1, and the initial value comes from
     * BA_INTENT_FEEDS_PAGE so a handed-over list continues from the page after the one already
     * loaded.
     */
    private int page = 1;

    /////// VIEWS FOR HIDING MENU ///////
    private int scrollDelta;
    /**
     * Whether the parent container's top bar is on screen. The scroll listener uses it to hide or
     * show the bar, and setUserVisibleHint sets it back to true when it puts the bar back at
     * translation 0.
     */
    private boolean toolbarShown = true;


    /////// VIEW FOR THE WHOLE FRAGMENT //////
    private ProgressBar progressBar;
    /**
     * Created in createContentView. setUserVisibleHint and loadFeatured null-check it because they
     * can run when no view exists.
     */
    private RecyclerView recyclerView;
    /**
     * Package-private. It renders the same feeds instance it is given in its constructor, so every
     * change to feeds must be followed by a notify call on this adapter.
     */
    AdapterFeed adapter;
    /**
     * Used by the scroll listener to read the item count and the last visible position for
     * prefetching.
     */
    private LinearLayoutManager layoutManager;

    ///// FOR REFRESHING FRAGMENT //////
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Set by a swipe refresh, the my-feed broadcast or checkNewestFeed. Loaders clear feeds only
     * when the response arrives and this flag is set, so the old rows stay visible until new data
     * replaces them. While it is true, onStart shows no progress bar.
     */
    private boolean refreshing;

    /**
     * Filled in onLazyLoad from UserPreferences and sent with every API request. It is also the
     * viewer id that onFollowChanged passes to CurrentUserUtils.
     */
    String userId;
    /**
     * Session token from UserPreferences, read in onLazyLoad and passed as the last argument of
     * each BattleApiClient call.
     */
    String token;
    /**
     * True from onLazyLoad until the next onResume or setUserVisibleHint. It keeps the featured
     * newer-feed check from firing right after the first load.
     */
    private boolean justLoaded;
    private BroadcastReceiver followReceiver;
    /**
     * Read from BA_BUNDLE_IS_OPEN_BATTLE. It only chooses between getOpenBattle and
     * getRecentBattle in loadMoreFeeds.
     */
    private boolean isOpenBattle;
    /**
     * Read in onCreate. In the fallback branch of onLazyLoad it switches to a single popular-feeds
     * load with swipe refresh disabled, and it keeps fixed-feeds mode from taking
     * MyApplication.feeds.
     */
    private boolean isPopular;
    /**
     * "TIMELINE" or "FAVORITE" selects the page-based loaders. The argument read in
     * createContentView can replace the empty default with null, and "TIMELINE".equals(null) is
     * false, so a null value falls through to the other branches.
     */
    private String titleActivity = "";
    /**
     * Registered only in the main-feed branch of onLazyLoad, so it stays null in every other mode
     * and onDestroy checks it before unregistering.
     */
    private BroadcastReceiver myFeedReceiver;
    /**
     * User whose timeline or favorites are paged. It is read from BA_INTENT_SEARCH_USERID only in
     * the timeline and favorites branch of onLazyLoad.
     */
    private String searchUserId;
    /**
     * In timeline or favorites mode, makes onLazyLoad call adapter.setFinished for the handed-over
     * list.
     */
    private boolean isFeatured;
    /**
     * The one list behind the adapter. The loaders, receivers and event handlers all mutate it on
     * the main thread. onFollowChanged copies it before reading it on a background thread.
     */
    final List<Feed> feeds = new ArrayList<>();

    ///// GROUP TIMELINE ////
    private boolean fixedFeeds;
    /**
     * Group id from the arguments. It is used by loadGroupTimeline and forwarded to the recording
     * screen in onPlayVideo, where it is null unless the arguments supply it.
     */
    private String groupId;
    /**
     * Profile picture URLs of the group, read in onLazyLoad and forwarded unchanged in
     * onPlayVideo.
     */
    private ArrayList<String> groupProfileUrls;
    private String groupProfileUrl;
    private String user1Id, user2Id;
    /**
     * Id of the last item in the most recent response, used as the cursor for the next page by
     * loadGroupTimeline, loadMoreFeeds, loadFeatured and onOpenTabSelected. When it is null the
     * server returns the first page, which is why every refresh path sets it to null.
     */
    private String maxId;
    /**
     * Page size reported by the last response. Loaders compare the response length against it to
     * set hasMore, and loadFeatured also uses it to tell whether the list holds only the first
     * page.
     */
    private int perPage;

    ///// CHALLENGE //////
    private String challengeId;
    /**
     * Read in onCreate so that createContentView can pass it to adapter.setChallengeHidden when it
     * builds the adapter.
     */
    private boolean isChallenge;
    /**
     * Cursor for loadRecentChallenges: the id of the last battle received. It starts from
     * BA_INTENT_CHALLENGE_MAX_ID and is set to null on refresh.
     */
    private String challengeMaxId;

    /**
     * Set when the app comes back to the foreground; checked in onResume
     * to look for newer featured feeds.
     */
    private boolean pendingFeaturedRefresh;

    private Subscriber<BAFeedData> feedSubscriber;
    /**
     * Created in onLazyLoad and read there for the user id and token.
     */
    private UserPreferences session;
    private String groupName;
    private boolean group1v1;
    private LinearLayout groupHintLayout;
    /**
     * Set only by loadRecentBattles, so onDestroy can unsubscribe the recent-battles request.
     */
    private Subscriber<BABattleResponses> battleSubscriber;
    /**
     * Raises a battle's comment count after a comment is posted elsewhere. Registered in onCreate
     * and unregistered in onDestroy.
     */
    private BroadcastReceiver commentReceiver;
    /**
     * Counterpart of commentReceiver that lowers the count after a comment is deleted.
     */
    private BroadcastReceiver deleteCommentReceiver;
    /**
     * Page number for loadChallenges. A refresh resets it to 1, and each response with data
     * increments it.
     */
    private int challengePage = 1;
    /**
     * Shared by onOpenTabSelected and loadTimeline so that a thread seen on an earlier page is
     * filtered out of later pages too. Those loaders clear it on refresh.
     */
    private FeedFilter feedFilter;
    /**
     * Counts of battles per user, carried across pages of both challenge loaders and passed to
     * FeedFilter.limitBattlesPerUser. Cleared when a refresh response arrives.
     */
    private HashMap<String, Integer> seenCounts = new HashMap<>();

    /**
     * Wires up listeners that live for the whole fragment, not only its view: three local
     * broadcast receivers and the EventBus registration. Each one has a matching release in
     * onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A follow or unfollow made on another screen updates the user objects held in this list
        // without reloading it.
        followReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Missing boolean extras read as false, so a broadcast without BA_INTENT_REFRESH
                // updates the user objects but does not redraw the list.
                String followedUserId = intent.getStringExtra("BA_INTENT_USERID");
                boolean isUnFollow = intent.getBooleanExtra("BA_INTENT_IS_UNFOLLOW", false);
                boolean refresh = intent.getBooleanExtra("BA_INTENT_REFRESH", false);

                onFollowChanged(followedUserId, isUnFollow, refresh);
            }
        };

        // Each broadcast adds one to the comment count of the first feed that matches the battle
        // id.
        commentReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                String battleId = intent.getStringExtra("BA_INTENT_BATTLEID");
                onCommentAdded(battleId);
            }
        };

        // Each broadcast subtracts one from the comment count of the first feed that matches the
        // battle id.
        deleteCommentReceiver = new BroadcastReceiver(){

            @Override
            public void onReceive(Context context, Intent intent) {
                String battleId = intent.getStringExtra("BA_INTENT_BATTLEID");
                onCommentDeleted(battleId);
            }
        };

        // Registered on the activity's LocalBroadcastManager in onCreate, not in the view
        // callbacks, so the receivers keep working while the view is destroyed and recreated.
        // onDestroy unregisters them.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(followReceiver, new IntentFilter("BA_LOCAL_BROADCAST_FOLLOW"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(commentReceiver, new IntentFilter("BA_LOCAL_BROADCAST_COMMENT_SUCCESS"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(deleteCommentReceiver, new IntentFilter("BA_LOCAL_BROADCAST_DELETE_COMMENT_SUCCESS"));
        // Paired with EventBusPoster.unregister(this) in onDestroy; keep the two at the two ends
        // of the lifecycle.
        EventBusPoster.register(this);

        // isChallenge must be known before createContentView builds the adapter, which is why it
        // is read here and not in onLazyLoad.
        Bundle args = getArguments();
        if (args != null) {
            isChallenge = args.getBoolean("BA_INTENT_IS_CHALLENGE");
            isPopular = args.getBoolean("BA_IS_INTENT_POPULAR");
        }
    }

    /**
     * Cancels the held network subscriptions and removes every receiver registered in onCreate or
     * onLazyLoad before the base class is destroyed.
     */
    @Override
    public void onDestroy() {
        // Only the subscribers from the last loadMoreFeeds, loadFeatured, onOpenTabSelected or
        // loadRecentBattles call are held here. The other loads keep no reference to their subscriber.
        if (feedSubscriber != null) {
            feedSubscriber.unsubscribe();
        }

        if (battleSubscriber != null) {
            battleSubscriber.unsubscribe();
        }

        // myFeedReceiver exists only in main-feed mode, hence the null check.
        if (myFeedReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(myFeedReceiver);
        }

        if (followReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(followReceiver);
        }

        if (commentReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(commentReceiver);
        }

        if (deleteCommentReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(deleteCommentReceiver);
        }
        EventBusPoster.unregister(this);
        super.onDestroy();
    }

    /**
     * Inflates the layout, builds the adapter over feeds, reads the mode flags, and installs the
     * refresh and scroll listeners. No data is loaded here; onLazyLoad does that.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);

        // initialize the views
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBarFeed);
        // Tints the indeterminate spinner with the primary colour using MULTIPLY blending.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById (R.id.swipeContainerFeed);
        // A swipe refresh reloads from the start in the current mode. Each branch first resets
        // that mode's cursor or page, so the loader requests the first page. Popular and
        // fixed-feeds modes disable the swipe, so they never reach this listener.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Set before the loader runs, so its onStart leaves the progress bar hidden and
                // its handler replaces the list when data arrives.
                refreshing = true;

                Bundle args = getArguments();
                // The order of these checks decides the mode when several flags are set. Recent
                // battles are reloaded only when both user ids are present.
                if (args != null && args.getBoolean("BA_BUNDLE_IS_RECENT")) {
                    String user1Id = args.getString("BA_INTENT_USER1_ID");
                    String user2Id = args.getString("BA_INTENT_USER2_ID");

                    if (user1Id != null && user2Id != null) {
                        loadRecentBattles(user1Id, user2Id);
                    }
                } else if (args != null && args.getBoolean("BA_INTENT_IS_GROUP_TIMELINE")) {
                    // A null cursor makes getGroupBattles return the newest page.
                    maxId = null;
                    loadGroupTimeline();
                } else if (args != null && args.getBoolean("BA_BUNDLE_IS_FEATURED")) {
                    maxId = null;
                    loadFeatured();
                    // setFinished is called both here and when the featured adapter is built, so
                    // the featured adapter is kept in that state after every reload.
                    adapter.setFinished();
                } else if (args != null && args.getBoolean("BA_INTENT_IS_CHALLENGE")) {
                    // Recent challenges page by cursor and popular challenges by page number, so
                    // each resets its own counter.
                    if (args.getBoolean("BA_INTENT_IS_CHALLENGE_RECENT")) {
                        challengeMaxId = null;
                        loadRecentChallenges();
                    } else {
                        challengePage = 1;
                        loadChallenges();
                    }
                } else if (args != null && args.getBoolean("BA_INTENT_CAN_LOAD_MORE")) {
                    maxId = null;
                    loadMoreFeeds();
                } else if ("TIMELINE".equals(titleActivity)) {
                    // Timeline and favorites page by number, so a refresh restarts at page 1.
                    page = 1;
                    loadTimeline();
                } else if ("FAVORITE".equals(titleActivity)) {
                    page = 1;
                    loadFavorites();
                } else {
                    // Fallback: the main feed, with its cursor reset to the newest page.
                    maxId = null;
                    onOpenTabSelected();
                }
            }
        });
        groupHintLayout = (LinearLayout) rootView.findViewById(R.id.layoutGroupHint);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerViewFeed);
        // Row size changes do not resize the RecyclerView itself, which lets it skip relayout of
        // the whole view on adapter changes.
        recyclerView.setHasFixedSize(true);

        layoutManager = new BALinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        float size = 10.0F;
        // A 10-pixel-size divider in the concrete colour between rows.
        recyclerView.addItemDecoration(new RecycleViewDivider(getActivity(), LinearLayoutManager.HORIZONTAL, size, getActivity().getResources().getColor(R.color.colorConcrete)));

        // Inside BAFeedContainerFragment, the first row gets 44 dp of top padding so it starts
        // below that container's top bar. clipToPadding false lets rows scroll under the bar,
        // which the scroll listener hides and shows.
        if (getParentFragment() != null && getParentFragment() instanceof BAFeedContainerFragment) {
            recyclerView.setPadding(0, DisplayUtils.dpToPx(44.0F), 0, 0);
            recyclerView.setClipToPadding(false);
        }

        // The adapter keeps a reference to feeds, so later changes to feeds reach it only through
        // notify calls.
        adapter = new AdapterFeed(getActivity(), feeds);
        Bundle args = getArguments();
        // Featured mode marks the adapter finished as soon as it is built, before any data
        // arrives.
        if (args != null && args.getBoolean("BA_BUNDLE_IS_FEATURED")) {
            adapter.setFinished();
        }
        adapter.setFeedActionListener(this);
        adapter.setChallengeHidden(isChallenge);
        recyclerView.setAdapter(adapter);

        // Fixed feeds are a list handed over from another screen. It is shown as-is: no refresh
        // and no paging.
        fixedFeeds = args != null && args.getBoolean("BA_INTENT_IS_FIXED_FEEDS", false);
        isOpenBattle = args != null && args.getBoolean("BA_BUNDLE_IS_OPEN_BATTLE", false);

        if (args != null) {
            titleActivity = args.getString("BA_INTENT_TITLE_ACTIVITY");
            // The page the caller had already loaded. Timeline and favorites continue from here
            // when the user scrolls.
            page = args.getInt("BA_INTENT_FEEDS_PAGE", 1);
        }

        // Does two jobs on every scroll event: hides or shows the parent's top bar after enough
        // scrolling in one direction, and starts loading the next page when the last visible row
        // comes within prefetchThreshold of the end.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The threshold is checked before this event's dy is added. For example, with the
                // bar shown and three scrolls of dy 8, scrollDelta reaches 24 after the third
                // event, and the slide-out runs on the fourth event, after which the count
                // restarts at 0.
                if (scrollDelta > 20 && toolbarShown) {
                    if (getParentFragment() != null && getParentFragment() instanceof BAFeedContainerFragment) {
                        ViewAnimations.slideOut(((BAFeedContainerFragment) getParentFragment()).getTopContainer());
                        toolbarShown = false;
                        scrollDelta = 0;
                    }
                } else if (scrollDelta < -20 && !toolbarShown) {
                    if (getParentFragment() != null && getParentFragment() instanceof BAFeedContainerFragment) {
                        ViewAnimations.slideIn(((BAFeedContainerFragment) getParentFragment()).getTopContainer());
                        toolbarShown = true;
                        scrollDelta = 0;
                    }
                }

                // Only movement that would flip the bar's state is counted. Scrolling the other
                // way does not reduce the count, so it only resets when the bar changes state.
                if ((toolbarShown && dy > 0) || (!toolbarShown && dy < 0)) {
                    scrollDelta += dy;
                }

                // Prefetch check. For example, with 30 items and the last visible position at 25:
                // 30 <= 25 + 5, so the next page is requested.
                int totalItemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();

                if (hasMore && !fixedFeeds && !loadingMore && totalItemCount <= (lastVisibleItem + prefetchThreshold)) {
                    // Set before the request starts, so the scroll events that follow cannot start
                    // a second request. The adapter shows its loading footer at the same time.
                    loadingMore = true;
                    adapter.setHasMore(true);

                    Bundle args = getArguments();
                    if (args != null && args.getBoolean("BA_INTENT_IS_FIXED_FEEDS", false)) {
                        return;
                    }

                    // Uses the same mode order as the swipe-refresh listener, but keeps the
                    // current cursor or page so the next page follows the rows already shown.
                    if (args != null && args.getBoolean("BA_BUNDLE_IS_RECENT")) {
                        // Recent battles between two users are not paged.
                        hasMore = false;
                        loadingMore = false;
                        adapter.setHasMore(false);
                    } else if (args != null && args.getBoolean("BA_INTENT_IS_GROUP_TIMELINE")) {
                        loadGroupTimeline();
                    } else if (args != null && args.getBoolean("BA_BUNDLE_IS_FEATURED")) {
                        // The featured adapter is marked finished again after each page request.
                        loadFeatured();
                        adapter.setFinished();
                    } else if (args != null && args.getBoolean("BA_INTENT_IS_CHALLENGE")) {
                        if (args.getBoolean("BA_INTENT_IS_CHALLENGE_RECENT")) {
                            loadRecentChallenges();
                        } else {
                            loadChallenges();
                        }
                    } else if (args != null && args.getBoolean("BA_INTENT_CAN_LOAD_MORE")) {
                        loadMoreFeeds();
                    } else if ("TIMELINE".equals(titleActivity)) {
                        loadTimeline();
                    } else if ("FAVORITE".equals(titleActivity)) {
                        loadFavorites();
                    } else {
                        // Main feed: next page after maxId.
                        onOpenTabSelected();
                    }
                }
            }
        });

        return rootView;
    }

    /**
     * Loads one page of group battles after maxId, converts the battles to feeds, and removes
     * repeated threads. It uses a new FeedFilter on each call, so repeated threads are removed
     * only within a single page, not across pages.
     */
    private void loadGroupTimeline() {
        BattleApiClient.getV1Instance().getGroupBattles(new Subscriber<BABattleResponses>() {
            @Override
            public void onNext(BABattleResponses response) {
                handleBattleResponses(response);
            }

            @Override
            public void onStart() {
                super.onStart();
                // A refresh or next-page load already has its own indicator, so the full-screen
                // spinner is shown only for a first load.
                if (refreshing || loadingMore) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                // Ends every loading state, including the swipe spinner, once the stream finishes.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                // On failure the adapter footer is turned off as well, so a failed page does not
                // leave a loading row at the bottom.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loadingMore = false;
                adapter.setHasMore(false);
            }

            public void handleBattleResponses(BABattleResponses responses) {
                // Removes the next-page footer once the response arrives.
                if (loadingMore) {
                    adapter.setHasMore(false);
                    loadingMore = false;
                }

                if (responses != null && responses.getData() != null) {
                    ArrayList<Battle> battles = responses.getData();

                    perPage = responses.getPerPage();
                    // A full page means more may follow. For example, perPage 20 with 20 battles
                    // keeps paging on.
                    hasMore = battles.size() == perPage;

                    if (battles.size() > 0) {
                        // The last battle's id becomes the cursor. An empty page leaves the old
                        // cursor in place.
                        maxId = battles.get(battles.size() - 1).getId();
                    }

                    FeedFilter feedFilter = new FeedFilter();
                    // filterRepeatedThreads takes a raw List, hence the raw casts around the Feed
                    // list built from the battles.
                    ArrayList<Feed> newFeeds = (ArrayList<Feed>) (ArrayList) feedFilter.filterRepeatedThreads((List) Feed.createFromBattles(battles));
                    // The list is replaced only when the refreshed data has arrived.
                    if (refreshing) {
                        feeds.clear();
                        refreshing = false;
                    }

                    feeds.addAll(newFeeds);
                    adapter.notifyDataSetChanged();
                }
            }
        }, groupId, maxId, userId, token);
    }

    /**
     * Picks the first load from the arguments, with the first matching branch winning: a fixed
     * handed-over list, recent battles, group timeline, challenges, featured, load-more feeds,
     * timeline or favorites, and finally popular or main feed. The handed-over branches take
     * MyApplication.feeds once and scroll to the position the user tapped.
     */
    @Override
    protected void onLazyLoad() {
        // Suppresses the featured newer-feed check until the next onResume or visibility change.
        justLoaded = true;

        session = new UserPreferences(getActivity());
        userId = session.getUserId();
        token = session.getToken();
        // onOpenTabSelected, loadFavorites and loadTimeline use this shared filter, so they depend
        // on this line having run.
        feedFilter = new FeedFilter();

        Bundle args = getArguments();
        if (args != null) {
            groupId = args.getString("BA_INTENT_GROUP_ID");
            groupProfileUrls = args.getStringArrayList("BA_INTENT_GROUP_PROFILE_URLS");
            groupProfileUrl = args.getString("BA_INTENT_GROUP_PROFILE_URL");
            groupName = args.getString("BA_INTENT_GROUP_NAME");
            group1v1 = args.getBoolean("BA_INTENT_GROUP_TYPE_1V1", false);
        }

        // Fixed list: shows the static hand-off without any network call and disables swipe
        // refresh. args is non-null here because fixedFeeds is false whenever args is null.
        if (fixedFeeds && !isPopular) {
            if (MyApplication.feeds != null) {
                feeds.addAll(MyApplication.feeds);
                // The static reference is cleared so the list is taken once and no other screen
                // receives the same rows.
                MyApplication.feeds = null;
            }

            adapter.notifyDataSetChanged();
            swipeRefresh.setEnabled(false);

            int position = args.getInt("BA_INTENT_FEEDS_POSITION");
            // The adapter gets the tapped position, and the list scrolls there, so the view opens
            // on the row the user chose.
            adapter.setPendingPosition(position);
            recyclerView.scrollToPosition(position);
        } else if (args != null && args.getBoolean("BA_BUNDLE_IS_RECENT")) {
            user1Id = args.getString("BA_INTENT_USER1_ID");
            user2Id = args.getString("BA_INTENT_USER2_ID");

            if (user1Id != null && user2Id != null) {
                loadRecentBattles(user1Id, user2Id);
            }
        } else if (args != null && args.getBoolean("BA_INTENT_IS_GROUP_TIMELINE")) {
            // Continues the caller's group list from the cursor it had reached. hasMore is set
            // true so scrolling to the end asks for the next page.
            maxId = args.getString("BA_INTENT_GROUP_MAX_ID");
            groupId = args.getString("BA_INTENT_GROUP_ID");
            int position = args.getInt("BA_INTENT_FEEDS_POSITION");
            hasMore = true;

            if (MyApplication.feeds != null) {
                feeds.addAll(MyApplication.feeds);
                MyApplication.feeds = null;
            }

            adapter.notifyDataSetChanged();
            adapter.setPendingPosition(position);
            recyclerView.scrollToPosition(position);
        } else if (args != null && args.getBoolean("BA_INTENT_IS_CHALLENGE")) {
            challengeId = args.getString("BA_INTENT_CHALLENGE_ID");
            // Both challenge cursors are restored, because either loader may run depending on
            // BA_INTENT_IS_CHALLENGE_RECENT.
            challengeMaxId = args.getString("BA_INTENT_CHALLENGE_MAX_ID");
            challengePage = args.getInt("BA_INTENT_CHALLENGE_PAGE", 1);
            hasMore = true;

            if (MyApplication.feeds != null) {
                feeds.addAll(MyApplication.feeds);
                MyApplication.feeds = null;
            }

            adapter.notifyDataSetChanged();

            int position = args.getInt("BA_INTENT_FEEDS_POSITION");
            adapter.setPendingPosition(position);
            recyclerView.scrollToPosition(position);
        } else if (args != null && args.getBoolean("BA_BUNDLE_IS_FEATURED")) {
            // Featured mode always fetches from the server, starting at the newest page because
            // maxId is still null.
            adapter.setFinished();
            loadFeatured();
        } else if (args != null && args.getBoolean("BA_INTENT_CAN_LOAD_MORE")) {
            if (MyApplication.feeds != null) {
                feeds.addAll(MyApplication.feeds);
                MyApplication.feeds = null;
            }

            adapter.notifyDataSetChanged();

            // The cursor comes from the last handed-over row. With an empty hand-off, maxId stays
            // null and the next load fetches the newest page.
            if (feeds.size() > 0) {
                maxId = feeds.get(feeds.size() - 1).getId();
            }

            int position = args.getInt("BA_INTENT_FEEDS_POSITION");
            adapter.setPendingPosition(position);
            recyclerView.scrollToPosition(position);
            hasMore = true;
        } else if ("TIMELINE".equals(titleActivity) || "FAVORITE".equals(titleActivity)) {
            // args is non-null here, since titleActivity can only equal these values after it is
            // read from args.
            searchUserId = args.getString("BA_INTENT_SEARCH_USERID");
            isFeatured = args.getBoolean("BA_INTENT_IS_FEATURED");

            if (MyApplication.feeds != null) {
                feeds.addAll(MyApplication.feeds);
                MyApplication.feeds = null;
            }

            if (isFeatured) {
                adapter.setFinished();
            }

            adapter.notifyDataSetChanged();

            int position = args.getInt("BA_INTENT_FEEDS_POSITION");
            adapter.setPendingPosition(position);
            recyclerView.scrollToPosition(position);
            hasMore = true;
        } else {
            // Popular is loaded once with swipe disabled. The main feed also listens for the
            // update broadcast that reloads it.
            if (isPopular) {
                swipeRefresh.setEnabled(false);
                loadPopularFeeds();
            } else {
                onOpenTabSelected();
                registerFeedUpdateReceiver();
            }
        }
    }

    /**
     * Loads the popular list once and never pages. Both onCompleted and onError set hasMore false,
     * so the scroll listener never asks for more.
     */
    private void loadPopularFeeds() {
        BattleApiClient.getV1Instance().fetchPopular(new Subscriber<ArrayList<Feed>>() {
            @Override
            public void onNext(ArrayList<Feed> response) {
                handleFeeds(response);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                hasMore = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                hasMore = false;
                showToast("Failed to load feeds!");
            }

            public void handleFeeds(ArrayList<Feed> response) {
                // An empty or null response leaves the list as it is.
                if (response == null || response.size() == 0) {
                    return;
                }

                feeds.addAll(response);
                adapter.notifyDataSetChanged();
            }
        }, userId, token);
    }

    /**
     * Pages through popular challenges by number. It limits how many battles per user are shown
     * across pages using seenCounts, which is reset together with the list on refresh.
     */
    private void loadChallenges() {
        BattleApiClient.getV1Instance().getPopularChallenge(new Subscriber<BABattleResponses>() {
            @Override
            public void onNext(BABattleResponses responses) {
                handleBattleResponses(responses);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (refreshing || loadingMore) {
                    return;
                }

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loadingMore = false;
                adapter.setHasMore(false);
            }

            public void handleBattleResponses(BABattleResponses responses) {
                // The indicators are hidden as soon as data arrives, before onCompleted.
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);

                if (loadingMore) {
                    adapter.setHasMore(false);
                    loadingMore = false;
                }

                if (responses != null && responses.getData() != null) {
                    (FeedFragment.this).perPage = responses.getPerPage();
                    ArrayList<Battle> newBattles = responses.getData();
                    hasMore = ((FeedFragment.this).perPage == newBattles.size());
                    // Advanced only when data came back, so a failed or empty response repeats the
                    // same page on the next scroll.
                    challengePage++;

                    if (refreshing) {
                        feeds.clear();
                        refreshing = false;

                        // Refreshing restarts the per-user counts along with the list.
                        seenCounts.clear();
                    }

                    // Trims battles so no user exceeds the limit that FeedFilter applies. The
                    // counts carry over from earlier pages through seenCounts.
                    newBattles = FeedFilter.limitBattlesPerUser(seenCounts, userId, newBattles);
                    feeds.addAll(Feed.createFromBattles(newBattles));
                    adapter.notifyDataSetChanged();
                } else {
                    // With no data, the refresh ends but the old list is kept.
                    refreshing = false;
                }
            }
        }, userId, challengeId, challengePage, token);
    }

    /**
     * Same flow as loadChallenges, but it pages by challengeMaxId, the id of the last battle
     * received, not by page number.
     */
    private void loadRecentChallenges() {
        BattleApiClient.getV1Instance().getRecentChallenge(new Subscriber<BABattleResponses>() {
            @Override
            public void onNext(BABattleResponses responses) {
                handleBattleResponses(responses);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (refreshing || loadingMore) {
                    return;
                }

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loadingMore = false;
                adapter.setHasMore(false);
            }

            public void handleBattleResponses(BABattleResponses responses) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);

                if (loadingMore) {
                    adapter.setHasMore(false);
                    loadingMore = false;
                }

                if (responses != null && responses.getData() != null) {
                    (FeedFragment.this).perPage = responses.getPerPage();
                    ArrayList<Battle> newBattles = responses.getData();
                    hasMore = ((FeedFragment.this).perPage == newBattles.size());
                    if (newBattles.size() > 0) {
                        // An empty page keeps the previous cursor.
                        challengeMaxId = newBattles.get(newBattles.size() - 1).getId();
                    }

                    if (refreshing) {
                        feeds.clear();
                        refreshing = false;

                        seenCounts.clear();
                    }

                    newBattles = FeedFilter.limitBattlesPerUser(seenCounts, userId, newBattles);
                    feeds.addAll(Feed.createFromBattles(newBattles));
                    adapter.notifyDataSetChanged();
                } else {
                    refreshing = false;
                }
            }
        }, userId, challengeId, challengeMaxId, token);
    }

    /**
     * Next page of open or recent battles after maxId. The subscriber is kept in feedSubscriber so
     * onDestroy can unsubscribe it. No thread filtering is applied.
     */
    private void loadMoreFeeds() {
        feedSubscriber = new Subscriber<BAFeedData>() {
            @Override
            public void onNext(BAFeedData feedData) {
                handleFeedData(feedData);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (refreshing || loadingMore) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                loadingMore = false;
                adapter.setHasMore(false);
            }

            public void handleFeedData(BAFeedData feedData) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);

                if (loadingMore) {
                    adapter.setHasMore(false);
                    loadingMore = false;
                }

                if (feedData != null && feedData.getFeeds() != null) {
                    (FeedFragment.this).perPage = feedData.getPerPage();
                    ArrayList<Feed> newFeeds = feedData.getFeeds();
                    hasMore = ((FeedFragment.this).perPage == newFeeds.size());
                    if (newFeeds.size() > 0) {
                        maxId = newFeeds.get(newFeeds.size() - 1).getId();
                    }

                    if (refreshing) {
                        feeds.clear();
                        refreshing = false;
                    }

                    feeds.addAll(newFeeds);
                    adapter.notifyDataSetChanged();
                } else {
                    refreshing = false;
                }
            }
        };

        // isOpenBattle chooses the endpoint; both take the same cursor and paging rules.
        if (isOpenBattle) {
            BattleApiClient.getV1Instance().getOpenBattle(feedSubscriber, userId, maxId, token);
        } else {
            BattleApiClient.getV1Instance().getRecentBattle(feedSubscriber, userId, maxId, token);
        }
    }

    /**
     * Main feed only: a BA_LOCAL_BROADCAST_UPDATE_MY_FEED broadcast reloads the newest page as a
     * refresh. onDestroy unregisters the receiver.
     */
    private void registerFeedUpdateReceiver() {
        myFeedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshing = true;
                maxId = null;
                // The spinner is started here because onStart shows no progress bar while
                // refreshing is set.
                swipeRefresh.setRefreshing(true);
                onOpenTabSelected();
            }
        };
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(myFeedReceiver, new IntentFilter("BA_LOCAL_BROADCAST_UPDATE_MY_FEED"));
    }

    /**
     * Loads featured feeds after maxId. It null-checks views because checkNewestFeed can start it
     * from onResume or a visibility change. The response handler does not reset refreshing;
     * onCompleted and onError do.
     */
    private void loadFeatured() {
        feedSubscriber = new Subscriber<BAFeedData>() {
            @Override
            public void onNext(BAFeedData feedData) {
                handleFeedData(feedData);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (!refreshing && !loadingMore && progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }

                // A programmatic refresh from checkNewestFeed shows the swipe spinner even though
                // the user did not pull.
                if (refreshing && swipeRefresh != null) {
                    swipeRefresh.setRefreshing(true);
                }
            }

            @Override
            public void onCompleted() {
                refreshing = false;
                loadingMore = false;
                swipeRefresh.setRefreshing(false);
                // Without a view there is no progress bar to hide, so it returns after resetting
                // the flags.
                if (recyclerView == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                if (loadingMore && recyclerView != null) {
                    adapter.setHasMore(false);
                }
                loadingMore = false;
                if (recyclerView == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
            }

            public void handleFeedData(BAFeedData feedData) {
                swipeRefresh.setRefreshing(false);

                if (loadingMore && recyclerView != null) {
                    adapter.setHasMore(false);
                }
                loadingMore = false;

                if (feedData != null && feedData.getFeeds() != null) {
                    (FeedFragment.this).perPage = feedData.getPerPage();
                    ArrayList<Feed> newFeeds = feedData.getFeeds();
                    hasMore = (newFeeds.size() == (FeedFragment.this).perPage);

                    if (newFeeds.size() > 0) {
                        maxId = newFeeds.get(newFeeds.size() - 1).getId();
                    }

                    // After clearing, the RecyclerView is unregistered and registered again with
                    // Toro so playback tracking starts over on the new rows. refreshing stays true
                    // here until onCompleted.
                    if (refreshing) {
                        feeds.clear();
                        Toro.unregister(recyclerView);
                        Toro.register(recyclerView);
                    }

                    feeds.addAll(newFeeds);
                    // Rows are added even without a view, so the list is complete when the view is
                    // rebuilt.
                    if (recyclerView == null) {
                        return;
                    }

                    adapter.notifyDataSetChanged();
                    // While the list holds no more than one page, the adapter's pending position
                    // is reset to the top. For example, with perPage 20, 20 rows meets the test,
                    // but after a second page (40 rows) it no longer does.
                    if (feeds.size() <= (FeedFragment.this).perPage) {
                        adapter.setPendingPosition(0);
                    }

                } else {
                    // A null response stops paging.
                    hasMore = false;
                }
            }
        };

        BattleApiClient.getV1Instance().getFeaturedFeeds(feedSubscriber, userId, maxId, token);
    }

    /**
     * Loads the battles between two users as a single page; there is no cursor. After the list is
     * filled, it tells a BARecentBattlesActivity host how many battles this response held.
     */
    private void loadRecentBattles(String user1Id, String user2Id) {
        battleSubscriber = new Subscriber<BABattleResponses>() {
            @Override
            public void onNext(BABattleResponses battleResponses) {
                handleBattleResponses(battleResponses);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (refreshing || loadingMore) {
                    return;
                }
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                if (loadingMore) {
                    adapter.setHasMore(false);
                }
                loadingMore = false;
            }

            public void handleBattleResponses(BABattleResponses battleResponses) {
                swipeRefresh.setRefreshing(false);
                if (loadingMore) {
                    adapter.setHasMore(false);
                }
                loadingMore = false;

                if (battleResponses != null && battleResponses.getData() != null) {
                    (FeedFragment.this).perPage = battleResponses.getPerPage();
                    ArrayList<Battle> newBattles = battleResponses.getData();
                    hasMore = ((FeedFragment.this).perPage == newBattles.size());

                    // Converted before the refresh clear, so tempFeeds.size() counts only this
                    // response for the host's counter.
                    ArrayList<Feed> tempFeeds = Feed.createFromBattles(newBattles);
                    if (refreshing) {
                        feeds.clear();
                        refreshing = false;
                    }

                    feeds.addAll(tempFeeds);
                    adapter.notifyDataSetChanged();

                    // Only a BARecentBattlesActivity host shows the count; any other host is
                    // skipped.
                    if (getActivity() instanceof BARecentBattlesActivity) {
                        ((BARecentBattlesActivity) getActivity()).showBattleCount(tempFeeds.size());
                    }
                }
            }
        };

        BattleApiClient.getV1Instance().getRecentBattlesBetweenTwoUsers(battleSubscriber, userId, user1Id, user2Id, token);
    }

    /**
     * Public entry point for the main feed: loads the page after maxId, or the newest page when
     * maxId is null. It removes threads already shown on earlier pages through the shared
     * feedFilter. The subscriber is kept for onDestroy.
     */
    public void onOpenTabSelected() {
        feedSubscriber = new Subscriber<BAFeedData>() {
            @Override
            public void onNext(BAFeedData feedData) {
                handleFeedData(feedData);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The full-screen spinner is for the first load only.
                if (!refreshing && !loadingMore) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCompleted() {
                Log.d(TAG, "onCompleted");
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                if (loadingMore) {
                    adapter.setHasMore(false);
                }
                loadingMore = false;
            }

            public void handleFeedData(BAFeedData feedData) {
                swipeRefresh.setRefreshing(false);

                if (loadingMore) {
                    adapter.setHasMore(false);
                }
                loadingMore = false;

                if (feedData != null && feedData.getFeeds() != null) {
                    (FeedFragment.this).perPage = feedData.getPerPage();
                    ArrayList<Feed> newFeeds = feedData.getFeeds();
                    hasMore = ((FeedFragment.this).perPage == newFeeds.size());
                    if (newFeeds.size() > 0) {
                        maxId = newFeeds.get(newFeeds.size() - 1).getId();
                    }

                    if (refreshing) {
                        feeds.clear();
                        refreshing = false;
                        // Clearing the remembered thread ids lets threads from before the refresh
                        // appear again in the new list.
                        feedFilter.clearThreadIds();
                        // The RecyclerView is registered again with Toro after the list is
                        // cleared, as in loadFeatured.
                        Toro.unregister(recyclerView);
                        Toro.register(recyclerView);
                    }

                    // Threads already on screen, or repeated within this page, are filtered out
                    // before the rows are added.
                    feeds.addAll(feedFilter.filterRepeatedThreads((List) newFeeds));
                    adapter.notifyDataSetChanged();
                } else {
                    hasMore = false;
                }
            }
        };

        BattleApiClient.getV1Instance().getFeeds(feedSubscriber, userId, maxId, token);
    }



    /**
     * Pages through searchUserId's favorites by page number. Each response with data increments
     * page. Favorites are not passed through feedFilter, although a refresh still clears it.
     */
    private void loadFavorites() {
        BattleApiClient.getV1Instance().getFavorite(new Subscriber<BAFeedData>() {
            @Override
            public void onNext(BAFeedData feedData) {
                handleFeedData(feedData);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (!refreshing && !loadingMore) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                if (loadingMore) {
                    adapter.setHasMore(false);
                }
                loadingMore = false;
            }

            public void handleFeedData(BAFeedData feedData) {
                swipeRefresh.setRefreshing(false);

                if (loadingMore) {
                    adapter.setHasMore(false);
                }
                loadingMore = false;

                if (feedData != null && feedData.getFeeds() != null) {
                    (FeedFragment.this).perPage = feedData.getPerPage();
                    hasMore = feedData.getFeeds().size() == (FeedFragment.this).perPage;
                    // Advanced only when data came back, so an error repeats the same page on the
                    // next scroll.
                    ++page;
                    ArrayList<Feed> newFeeds = feedData.getFeeds();

                    if (refreshing) {
                        feeds.clear();
                        refreshing = false;
                        feedFilter.clearThreadIds();
                    }

                    feeds.addAll(newFeeds);
                    adapter.notifyDataSetChanged();
                } else {
                    hasMore = false;
                }
            }
        }, userId, searchUserId, page, token);
    }

    /**
     * Same as loadFavorites but for searchUserId's timeline, and repeated threads are filtered out
     * across pages through the shared feedFilter.
     */
    private void loadTimeline() {
        BattleApiClient.getV1Instance().getTimeLine(new Subscriber<BAFeedData>() {
            @Override
            public void onNext(BAFeedData feedData) {
                handleFeedData(feedData);
            }

            @Override
            public void onStart() {
                super.onStart();
                if (!refreshing && !loadingMore) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                loadingMore = false;
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
                refreshing = false;
                if (loadingMore) {
                    adapter.setHasMore(false);
                }
                loadingMore = false;
            }

            public void handleFeedData(BAFeedData feedData) {
                swipeRefresh.setRefreshing(false);

                if (loadingMore) {
                    adapter.setHasMore(false);
                }
                loadingMore = false;

                if (feedData != null && feedData.getFeeds() != null) {
                    (FeedFragment.this).perPage = feedData.getPerPage();
                    hasMore = feedData.getFeeds().size() == (FeedFragment.this).perPage;
                    // Like favorites, the page count only moves on a response with data.
                    ++(FeedFragment.this).page;
                    ArrayList<Feed> newFeeds = feedData.getFeeds();

                    if (refreshing) {
                        feeds.clear();
                        refreshing = false;
                        feedFilter.clearThreadIds();
                    }

                    feeds.addAll(feedFilter.filterRepeatedThreads((List) newFeeds));
                    adapter.notifyDataSetChanged();
                } else {
                    hasMore = false;
                }
            }
        }, userId, searchUserId, page, token);
    }


    /**
     * Leaving the screen hides any full-screen spinner that is still showing.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        // Paired with Toro.register(recyclerView) in onResume. MyApplication.isOnline follows the same pause
        // and resume pairing.
        Toro.unregister(recyclerView);

        MyApplication.isOnline = false;
    }

    /**
     * Re-registers playback and, if the app came back from the background while this featured page
     * is visible, checks for newer feeds. pendingFeaturedRefresh stays set while the page is
     * hidden, so setUserVisibleHint can act on it later.
     */
    @Override
    public void onResume() {
        super.onResume();
        Toro.register(recyclerView);
        MyApplication.isOnline = true;

        if (pendingFeaturedRefresh && getUserVisibleHint()) {
            Bundle args = getArguments();
            // justLoaded blocks the check on the onResume right after the first load, since that
            // load already fetched the newest data.
            if (args != null && args.getBoolean("BA_BUNDLE_IS_FEATURED") && !justLoaded) {
                pendingFeaturedRefresh = false;
                checkNewestFeed();
            }
        }

        // The first onResume after onLazyLoad clears the flag, so later resumes may check again.
        if (justLoaded) {
            justLoaded = false;
        }
    }

    /**
     * Called by pagers when this page is shown or hidden, possibly before the view exists, which
     * is why recyclerView is checked. Showing the page also acts on a pending featured refresh.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The parent's top bar is put back at translation 0 when visibility changes, so each page
        // starts with the bar visible. scrollDelta is not reset here.
        if (getParentFragment() != null && getParentFragment() instanceof BAFeedContainerFragment) {
            if (((BAFeedContainerFragment) getParentFragment()).getTopContainer() != null) {
                ((BAFeedContainerFragment) getParentFragment()).getTopContainer().setTranslationY(0.0F);
                toolbarShown = true;
            }
        }

        if (isVisibleToUser) {
            if (recyclerView != null) {
                Toro.register(recyclerView);
                MyApplication.isOnline = true;

                Bundle args = getArguments();
                // Checks for newer featured feeds only when the app came back from the background
                // and this is not the first load.
                if (args != null && args.getBoolean("BA_BUNDLE_IS_FEATURED") && pendingFeaturedRefresh && !justLoaded) {
                    checkNewestFeed();
                }
                // Cleared whenever the page becomes visible with a view, even in modes that never
                // check.
                pendingFeaturedRefresh = false;
            }
        } else {
            if (recyclerView != null) {
                Toro.unregister(recyclerView);
                MyApplication.isOnline = false;
            }
        }

        // Any visibility change ends the just-loaded period.
        justLoaded = false;
    }

    /**
     * Asks the server for the newest feed id and reloads featured from the top when it is newer
     * than the first row, or when the list is empty. The ids are compared as integers: for
     * example, newest "105" against first row "100" triggers a refresh, and "100" against "100"
     * does nothing.
     */
    public void checkNewestFeed() {
        BattleApiClient.fetchNewestFeedId(getActivity(), new BANewestFeedID.BANewestFeedIDCallback() {
            @Override
            public void onNewestFeedCallback(String newId) {
                // No id means there is nothing to compare, so the list is left alone.
                if (TextUtils.isEmpty(newId)) {
                    return;
                }

                if (feeds.isEmpty() || Integer.valueOf(newId) > Integer.valueOf(feeds.get(0).getId())) {
                    // Refresh mode with a null cursor makes loadFeatured fetch the first page and
                    // replace the list when it arrives.
                    refreshing = true;
                    maxId = null;
                    loadFeatured();
                    adapter.setFinished();
                }
            }
        });
    }

    /**
     * Delivered on the main thread by EventBus after a caption is edited. It updates the caption
     * in the first feed with that battle id, then redraws if the view exists.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditCaptionEvent(BAEventEditCaption event) {
        if (event == null) {
            return;
        }

        for (Feed feed : feeds) {
            if (!feed.getBattleId().equals(event.getComment().getBattleId())) {
                continue;
            }

            Battle battle = feed.getBattle();
            // A battle the user started, or one where the user is user1, stores the text as
            // caption 1; otherwise it is caption 2.
            if (event.isStartBattle() || event.isUser1()) {
                battle.setCaption1BySelf(event.getComment().getContent());
            } else {
                battle.setCaption2BySelf(event.getComment().getContent());
            }
            break;
        }

        if (adapter == null || recyclerView == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Only marks a pending featured refresh when the app becomes visible again. onResume or
     * setUserVisibleHint perform the actual check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackFromHomeKeyEvent(BAEventHomeKey event) {
        if (event == null) {
            return;
        }

        if (event.isAppVisible()) {
            pendingFeaturedRefresh = true;
        }
    }

    // AdapterFeed.FeedActionListener

    @Override
    public void onComment(BACommentSimple comment1, BACommentSimple comment2, String userId, Battle battle) {
        // Opens the comment screen. A missing second comment marks the battle as a start battle,
        // and each comment is attached only when it is present.
        Intent intent = new Intent(getActivity(), BACommentActivity.class);
        intent
                .putExtra("BA_INTENT_USERID", userId)
                .putExtra("BA_INTENT_BATTLEID", battle.getId())
                .putExtra("BA_INTENT_IS_START_BATTLE", comment2 == null)
                .putExtra("BA_INTENT_USER1_ID", battle.getUser1Id())
                .putExtra("BA_INTENT_USER2_ID", battle.getUser2Id());
        if (comment1 != null) {
            intent.putExtra("BA_INTENT_COMMENT1", comment1);
        }
        if (comment2 != null) {
            intent.putExtra("BA_INTENT_COMMENT2", comment2);
        }
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
    }

    @Override
    public void onPlayVideo(BAMusic bamusic, String battleid, String videoId, float videoDuration, String username, String videoUsername,
                               String videoCaption, String videoImageUrl, boolean isRectangle) {
        // Opens recording for this video. The group fields read in onLazyLoad are forwarded and
        // stay null when the arguments did not supply them.
        Intent intent = new Intent(getActivity(), BARecordingActivity.class);
        intent.putExtra("BA_INTENT_RECORDING_MUSIC", bamusic);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_ID", battleid);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_URL", videoId);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_DURATION", videoDuration);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1ID", username);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1USERNAME", videoUsername);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_CAPTION1", videoCaption);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_SHAREID", videoImageUrl);
        intent.putExtra("BA_INTENT_GROUP_ID", groupId);
        intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", groupProfileUrls);
        intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", groupProfileUrl);
        intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", group1v1);
        intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
        intent.putExtra("BA_INTENT_BATTLE_TYPE", 514);
        intent.putExtra("BA_INTENT_IS_RECTANGLE", isRectangle);
        getActivity().startActivity(intent);
    }

    /**
     * Public battles are shared by the host activity, which must implement BattleActionListener or
     * the cast throws ClassCastException. A private battle first shows a dialog whose confirm
     * button is handled by FeedFragmentSharePublicClick.
     */
    @Override
    public void onShareBattle(final Battle battle, final String beatName, final String username, final String username2, final String videoName) {
        if (battle.isPublic()){
            ((BattleActionListener) (getActivity())).shareBattleVideo(battle, beatName, username, username2, videoName);
            return;
        }

        new AlertDialogBuilder(getActivity())
                .builder()
                .setTitle(getString(R.string.title_private_battle))
                .setMessage((CharSequence) getString(R.string.message_set_battle_public_share))
                .useAlternateStyle()
                .setPositiveButton("Set Public", new FeedFragmentSharePublicClick(this, battle, beatName, username, username2, videoName))
                .setNegativeButton("Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).show();
    }

    /**
     * Chooses the row's action menu. With no second user (a start battle), the owner menu opens
     * when the viewer is user1. With two users, it opens when the viewer is either one, and the
     * last argument records whether the viewer is user1. Everyone else gets the feed menu.
     */
    @Override
    public void onInfoClick(User user1, User user2, String clicker, Feed feed, ViewHolderFeedCell holder, int position) {
        if (user2 == null) {
            if (!CurrentUserUtils.isCurrentUser(getActivity(), user1)) {
                showFeedMenu(feed);
            } else {
                showOwnerMenu(feed, position, true, holder, true);
            }
        } else {
            if (CurrentUserUtils.isCurrentUser(getActivity(), user2) || CurrentUserUtils.isCurrentUser(getActivity(), user1)) {
                showOwnerMenu(feed, position, false, holder, CurrentUserUtils.isCurrentUser(getActivity(), user1));
            } else {
                showFeedMenu(feed);
            }
        }
    }

    @Override
    public void onOpenBattle(final Battle battle) {
        // Opens the recent battles between this battle's two users, passing their ids and profile
        // pictures. The code reads getUser2() without a null check here.
        Intent intent = new Intent(getActivity(), BARecentBattlesActivity.class);
        intent.putExtra("BA_INTENT_USER1_ID", battle.getUser1Id());
        intent.putExtra("BA_INTENT_USER2_ID", battle.getUser2Id());
        intent.putExtra("BA_INTENT_USER1_THUMBNAIL", battle.getUser1().getProfilePictureUrl());
        intent.putExtra("BA_INTENT_USER2_THUMBNAIL", battle.getUser2().getProfilePictureUrl());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
    }

    /**
     * Invites by SMS only for public battles. A private battle first shows a dialog whose confirm
     * button is handled by FeedFragmentInvitePublicClick, given the battle and its row position.
     */
    @Override
    public void onOpenBattleAt(final Battle battle, final int position) {
        if (!battle.isPublic()){
            new AlertDialogBuilder(getActivity())
                    .builder()
                    .setTitle(getString(R.string.title_private_battle))
                    .setMessage((CharSequence) getString(R.string.message_set_battle_public))
                    .setPositiveButton("Set Public", new FeedFragmentInvitePublicClick(this, battle, position))
                    .setNegativeButton("Cancel", new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            }).show();
            return;
        }

        shareBattleBySms(battle);
    }

    /**
     * Fetches the battle's cover into Ion's cache, from which the feed cells load it.
     */
    void downloadThumbnail(Battle battle) {
        // Only a battle with a video has a thumbnail to fetch.
        if (battle.getVideo() != null) {
            Ion.with(getActivity()).load(battle.getVideo().getThumbnailUrl()).asBitmap();
        }
    }

    /**
     * Logs the invite, then opens a messaging app with the invite text followed by the battle's
     * share URL.
     */
    void shareBattleBySms(Battle battle) {
        AnalyticsUtils.logSmsInvite(getActivity());

        String msg = getString(R.string.message_invite) + " " + battle.getShareUrlFromShareId();

        // From KitKat on, a plain-text ACTION_SEND is aimed at the default SMS app when one is
        // set. Without one, the intent is left open to any app that handles it. Older versions use
        // an sms: URI with an sms_body extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultApplication = Telephony.Sms.getDefaultSmsPackage(getActivity());
            Intent smsIntent = new Intent(Intent.ACTION_SEND);
            smsIntent.setType("text/plain");
            smsIntent.putExtra(Intent.EXTRA_TEXT, msg);

            if (defaultApplication != null) {
                smsIntent.setPackage(defaultApplication);
            }

            startActivity(smsIntent);
        } else {
            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
            smsIntent.setData(Uri.parse("sms:"));
            smsIntent.putExtra("sms_body", msg);
            startActivity(smsIntent);
        }
    }

    /**
     * Action sheet for a battle the viewer does not own. Group feeds get only Report. Other feeds
     * get view beat and save to camera, plus watch more for battle-out battles outside
     * BARecentBattlesActivity.
     */
    private void showFeedMenu(final Feed feed) {
        final Battle battle = feed.getBattle();

        ActionSheetBuilder builder = new ActionSheetBuilder(getActivity())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        if (!feed.isGroup()) {
            builder.addItem(BattleFormatUtils.prependDrawableText(R.string.view_beat,
                    R.mipmap.ico_view_beat_small),
                    ActionSheetBuilder.ButtonColor.Blue,
                    new ActionSheetBuilder.ActionClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent intent;
                            // A challenge battle opens its challenge screen; any other battle
                            // opens the detail of its music.
                            if (battle.isTypeChallenge()) {
                                intent = new Intent(getActivity(), BAChallengeActivity.class);
                                intent.putExtra("BA_INTENT_CHALLENGE_ID", battle.getVideo().getChallengeId());
                            } else {
                                intent = new Intent(getActivity(), BABeatDetailActivity.class);
                                intent.putExtra("BA_INTENT_MUSIC", battle.getVideo().getMusic());
                            }
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.hold);
                        }
                    })
                    .addItem(BattleFormatUtils.prependDrawableText(R.string.save_to_camera,
                            R.mipmap.ico_camera_save),
                            ActionSheetBuilder.ButtonColor.Blue,
                            new ActionSheetBuilder.ActionClickListener() {
                        @Override
                        public void onClick(int which) {
                            // Saving is delegated to the host activity and skipped when the host
                            // is not a BattleActionListener. user2 may be null for a start battle.
                            if(getActivity() !=null && getActivity() instanceof BattleActionListener){
                                User user1 = battle.getUser1();
                                User user2 = battle.getUser2();

                                ((BattleActionListener)getActivity()).saveBattleVideo(battle,
                                        user1.getUsername(),
                                        user2 != null ? user2.getUsername() : null);
                            }
                        }
                    });
        }

        // Watch more opens BARecentBattlesActivity through onOpenBattle, so it is not offered when
        // the viewer is already there.
        if (battle.isTypeBattleOut() && !(getActivity() instanceof BARecentBattlesActivity)
                && !feed.isGroup()) {
            builder.addItem(BattleFormatUtils.prependDrawableText(R.string.watch_more,
                    R.mipmap.ico_watch_more),
                    ActionSheetBuilder.ButtonColor.Blue,
                    new ActionSheetBuilder.ActionClickListener() {
                        @Override
                        public void onClick(int which) {
                            onOpenBattle(battle);
                        }
                    });
        }

        builder.addItem("Report", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
            @Override
            public void onClick(int which) {
                new ReportHelper(getActivity()).reportContent(0x101, null, battle, null);
            }
        });
        builder.show();
    }

    /**
     * Action sheet for a battle the viewer owns. startBattle marks a single-user battle and user1
     * whether the viewer is user1. Edit Caption comes first; non-group feeds add set public, hide,
     * star, beat, save and watch more; the last item is Delete, or Report when the viewer is user1
     * of a two-user battle.
     */
    private void showOwnerMenu(final Feed feed, final int position, final boolean startBattle, final ViewHolderFeedCell holder, final boolean user1) {
        final Battle battle = feed.getBattle();

        ActionSheetBuilder builder = new ActionSheetBuilder(getActivity())
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addItem("Edit Caption", ActionSheetBuilder.ButtonColor.Blue,
                        new ActionSheetBuilder.ActionClickListener() {
                            @Override
                            public void onClick(int which) {
                                BAComment comment = new BAComment();
                                // The caption that belongs to the viewer is prefilled: caption 1
                                // for a start battle or for user1, caption 2 otherwise.
                                comment.setContent(startBattle || user1 ? battle.getCaption1() : battle.getCaption2());
                                comment.setBattleId(battle.getId());

                                Intent intent = new Intent(getActivity(), BAEditCaptionActivity.class);
                                intent.putExtra("BA_INTENT_COMMENT1", comment);
                                intent.putExtra("BA_INTENT_IS_START_BATTLE", startBattle);
                                intent.putExtra("BA_INTENT_IS_USER1", user1);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
                            }
                        });

        // Offered only for private, non-group battles. The server call runs after a confirm
        // dialog.
        if (!battle.isPublic() && !feed.isGroup()) {
            builder.addItem("Set Public", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                @Override
                public void onClick(int which) {
                    new AlertDialogBuilder(getActivity())
                            .builder()
                            .setTitle(getString(R.string.title_set_public))
                            .setMessage((CharSequence) getString(R.string.message_confirm_set_public))
                            .setPositiveButton("Set Public", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BattleApiClient.getV1Instance().setBattlePublic(new Subscriber<BAHttpResponse>() {
                                        private final KProgressHUD progressHud =
                                                ProgressHudUtils.createSpinnerHud(getActivity());

                                        @Override
                                        public void onNext(BAHttpResponse response) {
                                            handleResponse(response);
                                        }

                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            progressHud.show();
                                        }

                                        @Override
                                        public void onCompleted() {
                                            progressHud.dismiss();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            progressHud.dismiss();
                                            ProgressHudUtils.createErrorDialog(getActivity(), "Failed to set this battle public!").show();
                                        }

                                        public void handleResponse(BAHttpResponse response) {
                                            // Update feeds
                                            for (Feed feed : feeds) {
                                                if (battle.getId().equals(feed.getBattleId())) {
                                                    feed.getBattle().setPublic(true);
                                                    break;
                                                }
                                            }

                                            // The private badge on the tapped row is hidden
                                            // directly through its view holder.
                                            if (holder.feedType != null) {
                                                holder.feedType.setVisibility(View.GONE);
                                            }

                                            // Inside BAFeedsActivity, the battle id and the public
                                            // flag are broadcast to
                                            // BA_LOCAL_BROADCAST_UPDATE_TIMELINE.
                                            if (getActivity() instanceof BAFeedsActivity) {
                                                Intent intent = new Intent("BA_LOCAL_BROADCAST_UPDATE_TIMELINE");
                                                intent.putExtra("BA_INTENT_SET_BATTLE_PUBLIC", true);
                                                intent.putExtra("BA_INTENT_BATTLEID", battle.getId());
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            }
                                        }
                                    }, battle.getId(), userId, token);
                                }
                            }).setNegativeButton("Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
            });
        }

        // Hiding from profile is offered only inside BAFeedsActivity and never for group feeds.
        if (getActivity() instanceof BAFeedsActivity && !feed.isGroup()) {
            builder.addItem("Hide From Profile", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                @Override
                public void onClick(int which) {
                    new AlertDialogBuilder(getActivity())
                            .builder()
                            .setTitle(getString(R.string.title_hide_profile))
                            .setMessage((CharSequence) getString(R.string.message_confirm_hide_profile))
                            .setPositiveButton("Hide", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    BattleApiClient.getV1Instance().hideBattleFromTimeline(new Subscriber<BAHttpResponse>() {
                                        private final KProgressHUD progressHud =
                                                ProgressHudUtils.createSpinnerHud(getActivity());

                                        @Override
                                        public void onNext(BAHttpResponse response) {
                                            handleResponse(response);
                                        }

                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            progressHud.show();
                                        }

                                        @Override
                                        public void onCompleted() {
                                            progressHud.dismiss();
                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            progressHud.dismiss();
                                            ProgressHudUtils.createErrorDialog(getActivity(), "Failed to hide this battle from profile!").show();
                                        }

                                        public void handleResponse(BAHttpResponse response) {
                                            // Removes the row at the position captured when the
                                            // menu opened, calls adapter.onFeedRemoved, then
                                            // animates the removal.
                                            feeds.remove(position);
                                            adapter.onFeedRemoved();
                                            adapter.notifyItemRemoved(position);

                                            if (getActivity() instanceof BAFeedsActivity) {
                                                Intent intent = new Intent("BA_LOCAL_BROADCAST_UPDATE_TIMELINE");
                                                intent.putExtra("BA_INTENT_FEEDS_POSITION", position);
                                                intent.putExtra("BA_INTENT_BATTLEID", battle.getId());
                                                LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                            }
                                        }
                                    }, battle.getId(), userId, token);
                                }
                            }).setNegativeButton("Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    }).show();
                }
            });
        }

        // Starred feeds get a remove-star item and other non-group feeds get an add-star item.
        // Both run only after a confirmation dialog.
        if (feed.isStaredBattle() && !feed.isGroup()) {
            builder.addItem(BattleFormatUtils.prependDrawableText(R.string.remove_star,
                    R.mipmap.ico_unstar),
                    ActionSheetBuilder.ButtonColor.Blue,
                    new ActionSheetBuilder.ActionClickListener() {
                        @Override
                        public void onClick(int which) {
                            ReportHelper.createDialog(
                                    getActivity(),
                                    false,
                                    getString(R.string.title_remove_star),
                                    getString(R.string.msg_remove_star_battle),
                                    getString(R.string.btn_confirm),
                                    getString(R.string.btn_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final KProgressHUD progressHud =
                                                    ProgressHudUtils.createSpinnerHud(getActivity());
                                            // The spinner is shown before the request here, not in
                                            // onStart as in the other actions.
                                            progressHud.show();
                                            BattleApiClient.getV1Instance().unStarBattle(new Subscriber<BAHttpResponse>() {

                                                @Override
                                                public void onNext(BAHttpResponse response) {
                                                    handleResponse(response);
                                                }

                                                @Override
                                                public void onCompleted() {
                                                    progressHud.dismiss();
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    progressHud.dismiss();
                                                    ToastUtils.showShortToast(getActivity(), "Removing Star failed!");
                                                }

                                                public void handleResponse(BAHttpResponse response) {
                                                    ProgressHudUtils.showCheckmarkHud(getActivity(),
                                                            ActivityCompat.getColor(getActivity(), R.color.colorPrimary),
                                                            "Star Removed!", null);

                                                    // Priority 0 marks the feed unstarred. The star icon
                                                    // is hidden and the relative time shown again on the
                                                    // tapped row.
                                                    feed.setPriority(0);
                                                    holder.stared.setVisibility(View.GONE);

                                                    holder.relativeTime.setVisibility(View.VISIBLE);
                                                    // The broadcast carries false for a removed star and
                                                    // true for an added one, with the feed id.
                                                    BroadcastSender.sendUnstarBattle(getActivity(), feed.getId(), false);
                                                }
                                            }, userId, battle.getId(), token);
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                        }
                    });
        } else if (!feed.isGroup()) {
            builder.addItem(BattleFormatUtils.prependDrawableText(R.string.add_star,
                    R.mipmap.ico_star),
                    ActionSheetBuilder.ButtonColor.Blue,
                    new ActionSheetBuilder.ActionClickListener() {
                        @Override
                        public void onClick(int which) {
                            ReportHelper.createDialog(
                                    getActivity(),
                                    false,
                                    getString(R.string.title_add_star),
                                    getString(R.string.msg_add_star_battle),
                                    getString(R.string.btn_confirm),
                                    getString(R.string.btn_cancel),
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final KProgressHUD progressHud =
                                                    ProgressHudUtils.createSpinnerHud(getActivity());
                                            progressHud.show();

                                            BattleApiClient.getV1Instance().starBattle(new Subscriber<BAHttpResponse>() {

                                                @Override
                                                public void onNext(BAHttpResponse response) {
                                                    handleResponse(response);
                                                }

                                                @Override
                                                public void onCompleted() {
                                                    progressHud.dismiss();
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    progressHud.dismiss();
                                                    ToastUtils.showShortToast(getActivity(), "Star failed!");
                                                }

                                                public void handleResponse(BAHttpResponse response) {
                                                    // Priority 1 marks the feed starred. The star icon
                                                    // replaces the relative time on the row.
                                                    feed.setPriority(1);

                                                    ProgressHudUtils.showCheckmarkHud(getActivity(),
                                                            ActivityCompat.getColor(getActivity(), R.color.colorGreenToastBG),
                                                            "Star Added!", null);

                                                    holder.stared.setVisibility(View.VISIBLE);

                                                    holder.relativeTime.setVisibility(View.GONE);
                                                    BroadcastSender.sendUnstarBattle(getActivity(), feed.getId(), true);
                                                }
                                            }, userId, battle.getId(), token);
                                        }
                                    },
                                    new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    });
                        }
                    });
        }

        if (!feed.isGroup()) {
            builder.addItem(BattleFormatUtils.prependDrawableText(R.string.view_beat,
                    R.mipmap.ico_view_beat_small),
                    ActionSheetBuilder.ButtonColor.Blue,
                    new ActionSheetBuilder.ActionClickListener() {
                        @Override
                        public void onClick(int which) {
                            Intent intent;
                            if (battle.isTypeChallenge()) {
                                intent = new Intent(getActivity(), BAChallengeActivity.class);
                                intent.putExtra("BA_INTENT_CHALLENGE_ID", battle.getVideo().getChallengeId());
                            } else {
                                intent = new Intent(getActivity(), BABeatDetailActivity.class);
                                intent.putExtra("BA_INTENT_MUSIC", battle.getVideo().getMusic());
                            }
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.hold);
                        }
                    });

            builder.addItem(BattleFormatUtils.prependDrawableText(R.string.save_to_camera,
                    R.mipmap.ico_camera_save),
                    ActionSheetBuilder.ButtonColor.Blue,
                    new ActionSheetBuilder.ActionClickListener() {
                        @Override
                        public void onClick(int which) {
                            AnalyticsUtils.logSaveToCamera();
                            if (getActivity() != null && getActivity() instanceof BattleActionListener) {
                                User user1 = battle.getUser1();
                                User user2 = battle.getUser2();

                                ((BattleActionListener) getActivity()).saveBattleVideo(battle,
                                        user1.getUsername(),
                                        user2 != null ? user2.getUsername() : null);
                            }
                        }
                    });

            if (battle.isTypeBattleOut() && !(getActivity() instanceof BARecentBattlesActivity)) {
                builder.addItem(BattleFormatUtils.prependDrawableText(R.string.watch_more,
                        R.mipmap.ico_watch_more),
                        ActionSheetBuilder.ButtonColor.Blue,
                        new ActionSheetBuilder.ActionClickListener() {
                            @Override
                            public void onClick(int which) {
                                onOpenBattle(battle);
                            }
                        });
            }
        }

        // Report is offered only when the viewer is user1 of a two-user battle. A start battle, or
        // a battle where the viewer is user2, gets Delete.
        if (!startBattle && user1) {
            builder.addItem("Report", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                @Override
                public void onClick(int which) {
                    new ReportHelper(getActivity()).reportContent(0x101, null, battle, null);
                }
            });
        } else {
            builder.addItem("Delete", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                @Override
                public void onClick(int which) {
                    // Deleting is refused with an error dialog when user2 has 20 or more votes,
                    // except for challenge battles.
                    if (feed.getBattle().getUser2VotesCount() >= 20 && !feed.getBattle().isTypeChallenge()) {
                        new AlertDialogBuilder(getActivity())
                                .builder()
                                .setTitle(getString(R.string.title_error))
                                .setMessage((CharSequence) getString(R.string.hint_error_delete))
                                .setPositiveButton("OK", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                }).show();
                    } else {
                        new AlertDialogBuilder(getActivity())
                                .builder()
                                .setTitle(getString(R.string.title_delete_battle))
                                .setMessage((CharSequence) getString(R.string.message_delete_battle))
                                .setPositiveButton("Delete", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        BattleApiClient.getV1Instance().deleteBattle(new Subscriber<BAHttpResponse>() {
                                            private final KProgressHUD progressHud =
                                                    ProgressHudUtils.createSpinnerHud(getActivity());

                                            @Override
                                            public void onNext(BAHttpResponse response) {
                                                handleResponse(response);
                                            }

                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                                progressHud.show();
                                            }

                                            @Override
                                            public void onCompleted() {
                                                progressHud.dismiss();
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                progressHud.dismiss();
                                                ProgressHudUtils.createErrorDialog(getActivity(), "Failed to delete this battle!").show();
                                            }

                                            public void handleResponse(BAHttpResponse response) {
                                                // Same row removal and timeline broadcast as in Hide
                                                // From Profile.
                                                feeds.remove(position);
                                                adapter.onFeedRemoved();
                                                adapter.notifyItemRemoved(position);

                                                if (getActivity() instanceof BAFeedsActivity) {
                                                    Intent intent = new Intent("BA_LOCAL_BROADCAST_UPDATE_TIMELINE");
                                                    intent.putExtra("BA_INTENT_FEEDS_POSITION", position);
                                                    intent.putExtra("BA_INTENT_BATTLEID", battle.getId());
                                                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                                                }

                                                // Group battles also announce their deletion on the event bus.
                                                if (feed.isGroup()) {
                                                    EventBusPoster.post(new BAEventDeleteGroupBattle(
                                                            feed.getBattle().getId(),
                                                            feed.getBattle().isTypeBattleOut()
                                                                    ? feed.getBattle().getThreadId()
                                                                    : null));
                                                }
                                            }
                                        }, battle.getId(), userId, token);
                                    }
                                }).setNegativeButton("Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        }).show();
                    }
                }
            });
        }
        builder.show();
    }

    /**
     * Adds one to the comment count of the first feed with this battle id, then redraws the list
     * when the adapter exists.
     */
    private void onCommentAdded(String battleId){
        for (Feed feed : feeds) {
            if (feed.getBattleId().equals(battleId)) {
                feed.getBattle().increaseCommentsCount();
                break;
            }
        }

        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Subtracts one from the comment count of the first feed with this battle id, then redraws the
     * list when the adapter exists.
     */
    private void onCommentDeleted(String battleId){
        for (Feed feed : feeds) {
            if (feed.getBattleId().equals(battleId)) {
                feed.getBattle().decreaseCommentsCount();
                break;
            }
        }

        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * After an 800 ms delay, marks every user1 or user2 with the given id as followed or
     * unfollowed, on a background thread. The feeds list is not redrawn unless refreshTimeline is
     * set.
     */
    public void onFollowChanged (final String followedUserId, final boolean isUnfollow, final boolean refreshTimeline){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The background pass walks a copy of the list, so the main thread can change
                // feeds in the meantime. The Feed objects are shared with the list, so their
                // changes still show up in the adapter.
                final List<Feed> snapshot = new ArrayList<>(feeds);
                new AsyncTask<String, String, String>() {
                    @Override
                    protected String doInBackground(String... strings) {
                        for(Feed feed:snapshot){
                            Battle battle = feed.getBattle();
                            if (battle == null) {
                                continue;
                            }
                            User user1 = battle.getUser1();
                            // Either side of a battle can be the user whose follow state changed,
                            // so both are checked, and a battle where both match updates both.
                            if (user1 != null && user1.getId().equals(followedUserId)) {
                                if (isUnfollow) {
                                    CurrentUserUtils.resetFollowed(user1);
                                } else {
                                    // Marks the user as followed by the current viewer, userId.
                                    CurrentUserUtils.setFollowerForUser(userId, user1);
                                }
                            }

                            User user2 = battle.getUser2();
                            if (user2 != null && user2.getId().equals(followedUserId)) {
                                if (isUnfollow) {
                                    CurrentUserUtils.resetFollowed(user2);
                                } else {
                                    CurrentUserUtils.setFollowerForUser(userId, user2);
                                }
                            }
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(String success) {
                        super.onPostExecute(success);
                        // onPostExecute runs on the main thread. The redraw is posted as a
                        // separate message and skipped when there is no adapter.
                        if (!refreshTimeline) {
                            return;
                        }
                        new Handler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter == null) {
                                    return;
                                }

                                adapter.notifyDataSetChanged();

                            }
                        });
                    }
                }.execute("", "");
            }
        }, 800L);
    }

    // INTERFACE /////////////////////////

    /**
     * Implemented by the host activity to share or save a battle video.
     */
    public interface BattleActionListener {
        /**
         * Called from the save to camera items with the battle and both usernames. userName2 is
         * null when the battle has no second user.
         */
        void saveBattleVideo(Battle battle, String userName1, String userName2);

        /**
         * Called by onShareBattle for public battles with the beat name, both usernames and the
         * video name as the last argument.
         */
        void shareBattleVideo(Battle battle, String beatName, String userName1, String userName2, String prefix1);
    }
}
