/*
 * Shows one user's profile header above a three-column grid of either that user's timeline battles
 * or favorite battles, and handles the profile's actions. createContentView reads the fragment
 * arguments to decide whose profile to show, and onLazyLoad then requests the rank and the
 * profile. A successful profile load fills the header and asks for the first page of the current
 * tab's feeds, and scrolling near the end asks for further pages. The adapter keeps one list,
 * displayedFeeds; timelineFeeds and favoriteFeeds cache each tab and are copied into it when the
 * tab changes. Receivers and an EventBus subscription, registered in onCreate and removed in
 * onDestroy, patch the shown data, and avatar changes run through permissions, picker, crop and
 * upload.
 */
package com.PrilaTro.BattleApp.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BABattleCodeUserActivity;
import com.PrilaTro.BattleApp.acitivity.BAEditProfileActivity;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.acitivity.BAFollowActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupActivity;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.acitivity.BASettingActivity;
import com.PrilaTro.BattleApp.acitivity.BAStarredBattleActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.adapter.AdapterProfile;
import com.PrilaTro.BattleApp.adapter.GridSpacingItemDecoration;
import com.PrilaTro.BattleApp.adapter.ViewHolderHeaderProfile;
import com.PrilaTro.BattleApp.entity.BABlockStatus;
import com.PrilaTro.BattleApp.entity.BABoard;
import com.PrilaTro.BattleApp.entity.BAFeedData;
import com.PrilaTro.BattleApp.entity.BAGroupCreation;
import com.PrilaTro.BattleApp.entity.BAGroupCreation1V1;
import com.PrilaTro.BattleApp.entity.BAGroupUser;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAProfile;
import com.PrilaTro.BattleApp.entity.BAUploadUrlEntity;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.UserSimple;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEditCaption;
import com.PrilaTro.BattleApp.interfaces.TextCallback;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.net.retrofit.service.MediaUploader;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.DeviceInfo;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ToastUtils;
import com.PrilaTro.BattleApp.utils.FileUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.ViewAnimations;
import com.PrilaTro.BattleApp.utils.BoardListener;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FeedFilter;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.view.ProfilePopup;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.karumi.headerrecyclerview.HeaderSpanSizeLookup;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

import rx.Subscriber;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * Shows a user's profile header together with the user's timeline and
 * favorite battles. Used in MainActivity for the logged user's own profile
 * and in BAProfileActivity for a profile given by username or user id.
 */
public class MeFragment extends BaseLazyFragment implements AdapterProfile.ProfileListener,
        ViewHolderHeaderProfile.ProfileActions, TextCallback {

    /**
     * Lets the hosting screen learn about the loaded user, username and block status. It is set
     * through setCallback, and every place that calls it checks for null first, so the fragment
     * also works when no callback is set.
     */
    public interface ProfileCallback {
        /**
         * Called through notifyCallbackUser. The user-id path calls it only for other users'
         * profiles, while the username path calls it whenever a callback is set, including for the
         * logged user's own profile.
         */
        void onUserLoaded(User user);

        /**
         * Only the user-id branch of loadProfile calls this, once the server has returned the
         * user.
         */
        void onUsernameLoaded(String username);

        /**
         * Receives the server's block flag together with the user field, which by then holds the
         * shown user loaded in loadProfile.
         */
        void onBlockStatusChanged(boolean isBlocked, User otherUser);
    }

    /**
     * Tag for the debug log written after each timeline request.
     */
    private final String logTag = MeFragment.class.getSimpleName();

    /**
     * Made visible, with an animation, only when the logged user's own timeline is empty and the
     * host is MainActivity; every other empty case uses emptyHintView.
     */
    private LinearLayout emptyTimelineView; // show when current user has no feeds yet

    /**
     * Its text is switched between the empty-timeline hint for others and the two favorite hints
     * from getFavoriteEmptyHint, so it is reset on each tab change.
     */
    private TextView emptyHintView;  // shown for any empty status

    /**
     * Set by onOwnProfileImageClick with the header's image view; showAvatar asks the adapter for
     * the header avatar when this is still null.
     */
    private ImageView avatarView;

    private TextView titleView;

    /**
     * Also works as a lock: onTabSelected ignores tab switches while this bar is visible, so a tab
     * cannot change while a first page or profile is loading.
     */
    private ProgressBar progressBar; // loading indicator

    private SwipeRefreshLayout swipeRefresh; // used for swipe-to-refresh

    /**
     * Shown while the list is away from the top and hidden again after an idle pause; a tap
     * scrolls back to the first item.
     */
    private ImageView backToTopView;

    private RecyclerView recyclerView;

    /**
     * Holds the header (profile), the item list (displayedFeeds, by reference) and a footer that
     * is shown while a further page loads.
     */
    private AdapterProfile profileAdapter;

    /**
     * Codes compared with the BA_INTENT_IS_SOUND_CLOUD extra in socialLinkReceiver to choose which
     * link of the profile to replace; any other value changes nothing but still redraws the
     * adapter.
     */
    private final int instagramType = 1;
    private final int soundCloudType = 2;
    private final int youTubeType = 3;

    /**
     * Created on first use in showUploadProgress and reused for later uploads.
     */
    private KProgressHUD loadingDialog;
    /**
     * Keeps the scroll listener from starting a second page request while one is running; every
     * feed callback clears it, and it also hides the big progress bar during page loads.
     */
    private boolean loadingMore; // a next page is being loaded
    /**
     * Decides whether the edit-profile and own-avatar parts of the header apply, and, in the
     * user-id path, whether the callback and block status are skipped.
     */
    private boolean isSelfProfile;  // check if current profile is logged user own profile
    /**
     * Chooses the branch of loadProfile and, in loadRank, whether the rank is looked up by id or
     * by username.
     */
    private boolean useUserId; // userId calls instead of username based calls
    /**
     * Filled from arguments or with myUserId at start, then overwritten with the server's id after
     * each profile load, so feed requests always use an id even for profiles opened by username.
     */
    private String userId; // search user id
    private String myUserId; // logged user id
    private String token;  // auth token of loggedin user
    /**
     * Stays null unless the host calls setCallback; all uses are guarded.
     */
    private ProfileCallback callback;

    /**
     * True when the last page returned exactly perPage items, meaning another page may exist; set
     * to false when a response carries no feed list.
     */
    private boolean hasMoreTimeline, hasMoreFavorites;

    private User user;
    /**
     * Starts as an empty profile so the adapter has a header object before the server answers; it
     * is replaced in loadProfile.
     */
    private BAProfile profile = new BAProfile();
    private String username;  // username of the shown profile

    /**
     * Per-tab caches. They stay null until the first page of that tab arrives, which is how
     * onTabSelected tells whether a tab still needs its first request.
     */
    private ArrayList<Feed> timelineFeeds, favoriteFeeds;
    /**
     * Final because the adapter keeps this exact list; it is always cleared and refilled, never
     * replaced, or the adapter would keep showing the old one.
     */
    private final ArrayList<Feed> displayedFeeds = new ArrayList<>();

    /**
     * Created in onLazyLoad before any feed request. Each runs compoundStarBattles on new pages
     * and keeps thread ids across pages; clearThreadIds is called on refresh so a reloaded first
     * page starts fresh.
     */
    private FeedFilter timelineHelper, favoriteHelper;

    // pagination data for timeline/favorite displays
    private int timelinePage = 1, favoritePage = 1;
    /**
     * Page size reported by the last response of each tab, used to decide whether more pages
     * exist.
     */
    private int timelinePerPage, favoritePerPage;
    /**
     * 0 means the timeline tab, 1 the favorites tab.
     */
    private int currentTab = 0;

    /**
     * Chooses the title and the page number passed to BAFeedsActivity when a feed is tapped.
     */
    private boolean showingTimeline = true;

    // rank of the shown user, loaded in loadRank()
    private String rankText;

    /**
     * Set by postBattleReceiver; consumed by onResume on the timeline tab or by switching back to
     * the timeline tab.
     */
    private boolean needsReload; // set when a battle was posted
    /**
     * Marks a reload: loadProfile's onStart keeps the progress bar hidden, handleProfile resets
     * the page to 1, and the feed handlers replace the cached list instead of appending.
     */
    private boolean isRefreshing ;
    /**
     * Request code for the camera and storage permission request, matched in
     * onRequestPermissionsResult.
     */
    private final int permissionRequestCode = 4;

    // -----------------  Set callback for handling events  ------------------

    public void setCallback(ProfileCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setHint(CharSequence text) {
        // Passes tapped text from the adapter to HashTagHelper together with the host activity.
        HashTagHelper.openProfileNoop(getActivity(), text);
    }

    @Override
    public void setMessage(CharSequence text) {
        HashTagHelper.openProfile(getActivity(), text);
    }

    @Override
    public void setLabel(CharSequence text) {
        // Treats the tapped text as a link and hands it to DeepLinkRouter; the activity is wrapped
        // weakly and an empty second argument is passed.
        DeepLinkRouter.handleBattleAppUrl(new WeakReference<>(getActivity()), "" + text, "");
    }

    /**
     * Needs user to be loaded already. Updates the follower count of the loaded user object and
     * redraws the adapter so the header reads the new count.
     */
    public void refreshFollowers(boolean increase) {
        user.updateFollowers(increase);
        profileAdapter.notifyDataSetChanged();
    }

    // Updates the caption of a shown battle after it was edited.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditCaption(BAEventEditCaption edit) {
        // EventBus can deliver a null event; nothing is changed then.
        if (edit == null) {
            return;
        }

        final String battleId = edit.getComment().getBattleId();
        String captionText = edit.getComment().getContent();
        boolean isStarted = edit.isStartBattle();
        boolean isUser1 = edit.isUser1();

        // findBattlePosition searches only displayedFeeds, so an edit for a battle on the other
        // tab is ignored here.
        int position = findBattlePosition(battleId);

        // battle is not shown
        if (position == Integer.MAX_VALUE) {
            return;
        }
        // When displayedFeeds mirrors timelineFeeds, both lists hold the same entries, so writing
        // to both keeps the cache in step when the tab changes; on the favorites tab backup is the
        // same battle and the second write repeats the first.
        Battle battle = displayedFeeds.get(position).getBattle();
        // Uses the same index in timelineFeeds only while the timeline tab is shown, when
        // displayedFeeds mirrors timelineFeeds.
        Battle backup = currentTab == 0 ? timelineFeeds.get(position).getBattle() : battle;

        // The caption of user 1 is used when the editor is user 1 or started the battle; otherwise
        // the caption of user 2 changes. For example, isUser1 false and isStartBattle true still
        // edits caption 1.
        if (isUser1 || isStarted) {
            battle.setCaption1BySelf(captionText);
            backup.setCaption1BySelf(captionText);
        } else {
            battle.setCaption2BySelf(captionText);
            backup.setCaption2BySelf(captionText);
        }

        // Adapter and list only exist after createContentView, while events may arrive earlier
        // because registration happens in onCreate.
        if (profileAdapter != null && recyclerView != null) {
            profileAdapter.notifyDataSetChanged();
        }
    }

    // ---------------------------  Lifecycle methods   ---------------------

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Listeners are registered here and removed in onDestroy, so they keep updating the
        // fragment's data while its view is destroyed and recreated.
        super.onCreate(savedInstanceState);
        EventBusPoster.register(this);
        // The post-battle broadcast is received through the activity as a normal broadcast; the
        // other three are app-local broadcasts, so the sender must use the matching mechanism for
        // each action.
        getActivity().registerReceiver(postBattleReceiver,
                new IntentFilter("BA_BROADCAST_POST_BATTLE_SUCCESSFUL"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(timelineUpdateReceiver,
                        new IntentFilter("BA_LOCAL_BROADCAST_UPDATE_TIMELINE"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(socialLinkReceiver,
                        new IntentFilter("BA_LOCAL_BROADCAST_INSTAGRAM_SOUND_CLOUD"));
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(profileUpdateReceiver,
                        new IntentFilter("BA_LOCAL_BROADCAST_PROFILE_UPDATE"));
    }

    @Override
    public void onDestroy() {
        // Each registration from onCreate is undone here, with the same receiver objects and the
        // same mechanism that registered them.
        super.onDestroy();

        EventBusPoster.unregister(this);

        getActivity().unregisterReceiver(postBattleReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(timelineUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(socialLinkReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(profileUpdateReceiver);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        // Builds the view, works out whose profile to show from the arguments, and prepares the
        // list. No data is requested here; that starts in onLazyLoad.
        View view = inflater.inflate(R.layout.fragment_me, container, false);

        emptyTimelineView = (LinearLayout) view.findViewById(R.id.viewEmptyTimeLine);
        emptyHintView = (TextView) view.findViewById(R.id.textViewHintEmptyTimelineFavorite);

        backToTopView = (ImageView) view.findViewById(R.id.imageViewBackToTopMe);
        // Hides the arrow at once and scrolls smoothly to the header at adapter position 0.
        backToTopView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backToTopView.setVisibility(View.INVISIBLE);
                recyclerView.smoothScrollToPosition(0);
            }
        });
        // Opens settings with a slide-in animation while the current screen holds still.
        view.findViewById(R.id.layoutButtonSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSettings = new Intent(getActivity(), BASettingActivity.class);
                getActivity().startActivity(intentSettings);
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.hold);
            }
        });

        view.findViewById(R.id.layoutButtonBattleCode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intentSettings = new Intent(getActivity(), BABattleCodeUserActivity.class);
                startActivity(intentSettings);
                getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.hold);
            }
        });


        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerMe);
        // Setting isRefreshing before loading makes the profile handler reset the current tab to
        // page 1 and makes the feed handler replace the cached list rather than append to it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                loadProfile(useUserId);
            }
        });

        titleView = (TextView) view.findViewById(R.id.textViewTitleProfile);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBarProfileBattle);
        // Tints the indeterminate spinner with the app's primary color.
        progressBar.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        // The logged user's id and token are sent with every request below.
        UserPreferences preferences = new UserPreferences(getActivity());
        myUserId = preferences.getUserId();
        token = preferences.getToken();// get auth token from user preferences

        // Check if a profile is supplied. If it is not supplied, the logged
        // user's profile will be shown.
        Bundle args = getArguments();
        // No arguments means the logged user's own profile, loaded by id, titled with the stored
        // username.
        if (args == null) {
            isSelfProfile = true;
            useUserId = true;

            titleView.setText(CurrentUserUtils.getUsername(getActivity()));
            userId = myUserId;
        } else {

            // The toolbar is shown only when the host asks for it; the default is hidden.
            boolean showLayout = args.getBoolean("BA_INTENT_SHOW_TITLE_LAYOUT", false);
            view.findViewById(R.id.layoutToolbar).setVisibility(showLayout ? View.VISIBLE : View.GONE);

            username = args.getString("BA_BUNDLE_USER_NAME");
            titleView.setText(username);

            // A user passed as a Gson string shows the header at once. It is only taken while user
            // is still null, so a user already loaded by this fragment is not replaced by the
            // argument.
            String userValue = args.getString("BA_INTENT_USER");
            User value = User.getInstanceFromGsonString(userValue);
            if (value != null && user == null) {
                user = value;
                profile = BAProfile.instanceFromUser(user);
            }
            if (user != null) {
                titleView.setText(user.getUsername());
            }

            // An id in the arguments wins over the username; without one the profile is loaded by
            // username and the self check compares usernames instead of ids.
            String id = args.getString("BA_INTENT_USERID");
            if (TextUtils.isEmpty(id)) {
                useUserId = false;
                isSelfProfile = CurrentUserUtils.isCurrentUsername(getActivity(), username);
            } else {
                userId = id;
                useUserId = true;
                isSelfProfile = CurrentUserUtils.isCurrentUserId(getActivity(), id);
            }

            // For the logged user's own profile, requests use the stored id even when the profile
            // was opened by username.
            if (isSelfProfile) {
                userId = myUserId;
            }
        }
        // Must be set before setupRecyclerView hands profile to the adapter as its header.
        profile.setSelf(isSelfProfile);
        setupRecyclerView(view);
        setupScrollListener();

        // Initially hide profile layout until user is loaded.
        if (user == null) {
            recyclerView.setVisibility(View.INVISIBLE);
        }

        return view;
    }

    @Override
    protected void onLazyLoad() {
        // The FeedFilter helpers must exist before the first feed response; they are created here
        // because feeds are only requested after this call.
        timelineHelper = new FeedFilter();
        favoriteHelper = new FeedFilter();

        // The rank request goes out first, but both calls run asynchronously and handleProfile
        // attaches whatever rankText holds when the profile arrives.
        loadRank();
        loadProfile(useUserId);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads only after a battle was posted since the last resume.
        if (!needsReload) {
            return;
        }

        // do not reload while favorites are shown
        if (1 == currentTab) {
            return;
        }
        needsReload = false;
        isRefreshing = true;
        loadProfile(useUserId);
    }

    // -----------------------  Obtain user rank http requests   -------------------

    /**
     * Get rank of the shown user from the board
     */
    private void loadRank() {
        // Reads the saved board and stores the shown user's rank string. It matches by id or by
        // username depending on useUserId; onMessage ignores messages.
        BattleApiClient.loadSavedBoard(new BoardListener() {
            @Override
            public void onBoardUpdated(BABoard baBoard) {
                if (useUserId) {
                    rankText = baBoard.getRankWithUserId(userId);
                } else {
                    rankText = baBoard.getRankWithUsername(username);
                }
            }

            @Override
            public void onMessage(String str) {
            }
        }, getActivity());
    }

    /*-----------------  Get profile data   ---------------
     * The profile is requested by user id or by username.
     */
    private void loadProfile(boolean useUserId) {
        // Both branches follow the same flow: show progress, replace profile and user, update the
        // header, then load the first or refreshed page of the current tab. They differ in the
        // request and in how the callback is notified.
        if (useUserId) {
            BattleApiClient.getV1Instance().getUserProfileByUserId(new Subscriber() {

                @Override
                public void onNext(Object entity) {
                    handleProfile((BAProfile) entity);
                }

                @Override
                public void onStart()
                {
                    super.onStart();
                    // During pull-to-refresh the swipe spinner is already showing, so the progress
                    // bar stays hidden.
                    progressBar.setVisibility(isRefreshing ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onCompleted()
                {
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onError(Throwable e)
                {
                    // On failure the refresh state is cleared, so the next load appends again
                    // instead of resetting the page.
                    swipeRefresh.setRefreshing(false);
                    isRefreshing = false;
                    progressBar.setVisibility(View.GONE);
                }

                // Runs for each emitted profile. A null profile only stops the spinners; a profile
                // without a user shows an error dialog.
                public void handleProfile(BAProfile baProfile) {
                    swipeRefresh.setRefreshing(false);
                    if (baProfile == null) {
                        isRefreshing = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }

                    // recheck the case if searched profile does not exist
                    if (baProfile.getUser() == null) {
                        progressBar.setVisibility(View.GONE);
                        ReportHelper.showUnexpectedErrorDialog(getActivity(), 
                                String.format("%s does not exist!",
                                        username), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getActivity() != null &&
                                        getActivity() instanceof BAProfileActivity) {
                                    getActivity().finish();
                                }
                            }
                        });
                        return;
                    }

                    // The rank loaded earlier is copied into the new profile object because it
                    // replaces the one the header held.
                    profile = baProfile;
                    profile.setRankStr(rankText);

                    // From here on userId is the server's id, which the timeline, favorites and
                    // block-status requests use.
                    user = baProfile.getUser();
                    userId = user.getId();

                    // new users have less than 10 videos or registered within 3 days
                    if (CurrentUserUtils.isCurrentUser(getActivity(), user)) {
                        // Stored only for the logged user. For example, 9 videos makes the user
                        // new whatever the date; 12 videos counts as new only when
                        // isNewUserWith3Days returns true.
                        boolean isNewUser = user.getVideosCount() < 10 ||
                                user.isNewUserWith3Days();
                        UserPreferences preference = new UserPreferences(getActivity());
                        preference.setNewUser(isNewUser);
                    }

                    if (callback != null) {
                        callback.onUsernameLoaded(user.getUsername());
                    }

                    // The header must be given the new profile object, since profile was replaced
                    // above.
                    profileAdapter.setHeader(profile);
                    profileAdapter.notifyDataSetChanged();

                    recyclerView.setVisibility(View.VISIBLE); // show actual profile data

                    // notify callback and load block status just for other users' profiles
                    if (!isSelfProfile && callback != null) {
                        notifyCallbackUser(user);
                        loadBlockStatus(userId);
                    }

                    // Only the current tab is loaded. On refresh its page starts again at 1;
                    // otherwise the stored page number is requested.
                    if (currentTab == 0) {
                        if (isRefreshing) {
                            timelinePage = 1;
                        }
                        loadTimelineFeeds(timelinePage);
                    } else if (1 == currentTab) {
                        if (isRefreshing) {
                            favoritePage = 1;
                        }
                        loadFavoriteFeeds(favoritePage);
                    }
                }
            }, myUserId, userId, token);
        } else {
            // Same flow as the user-id branch, except onUsernameLoaded is not called and
            // onUserLoaded is called for any profile once a callback exists.
            BattleApiClient.getV1Instance().getUserProfileByUserName(new Subscriber() {

                @Override
                public void onNext(Object entity) {
                    handleProfile((BAProfile)entity);
                }

                @Override
                public void onStart()
                {
                    super.onStart();
                    progressBar.setVisibility(isRefreshing ? View.GONE : View.VISIBLE);
                }

                @Override
                public void onCompleted()
                {
                    swipeRefresh.setRefreshing(false);
                }

                @Override
                public void onError(Throwable e)
                {
                    isRefreshing = false;
                    progressBar.setVisibility(View.GONE);
                    swipeRefresh.setRefreshing(false);
                }

                // Same handling as the user-id branch, including the missing-user dialog that only
                // closes BAProfileActivity.
                public void handleProfile(final BAProfile baProfile) {
                    swipeRefresh.setRefreshing(false);
                    if (baProfile == null) {
                        isRefreshing = false;
                        progressBar.setVisibility(View.GONE);
                        return;
                    }

                    if (baProfile.getUser() == null) {
                        progressBar.setVisibility(View.GONE);
                        ReportHelper.showUnexpectedErrorDialog(getActivity(),
                                String.format("%s does not exist!", username),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        if (getActivity() != null &&
                                                getActivity() instanceof BAProfileActivity) {
                                            getActivity().finish();
                                        }
                                    }
                                });
                        return;
                    }

                    profile = baProfile;
                    profile.setRankStr(rankText);

                    user = baProfile.getUser();

                    userId = user.getId();

                    // new users have less than 10 videos or registered within 3 days
                    if (CurrentUserUtils.isCurrentUser(getActivity(), user)) {
                        boolean isNewUser = user.getVideosCount() < 10 ||
                                user.isNewUserWith3Days();
                        UserPreferences preference = new UserPreferences(getActivity());
                        preference.setNewUser(isNewUser);
                    }

                    profileAdapter.setHeader(profile);
                    profileAdapter.notifyDataSetChanged();

                    recyclerView.setVisibility(View.VISIBLE);

                    // Unlike the user-id branch, the callback gets the user even for the logged
                    // user's own profile; only the block status check is skipped there.
                    if (callback != null) {
                        notifyCallbackUser(user);
                        // If it is own profile, do not load block status.
                        if (!isSelfProfile) {
                            loadBlockStatus(userId);
                        }
                    }

                    // Loads the current tab's page, restarting at page 1 when this load came from
                    // a refresh.
                    if (currentTab == 0) {
                        if (isRefreshing) {
                            timelinePage = 1;
                        }
                        loadTimelineFeeds(timelinePage);
                    } else if (1 == currentTab) {
                        if (isRefreshing) {
                            favoritePage = 1;
                        }
                        loadFavoriteFeeds(favoritePage);
                    }
                }
            }, username, myUserId, token);
        }
    }

    /**
     * Guards against a missing callback before passing the loaded user on.
     */
    private void notifyCallbackUser(final User user) {
        if (callback != null) {
            callback.onUserLoaded(user);
        }
    }

    /**
     * Load the block status of the shown user and pass it to the callback.
     */
    private void loadBlockStatus(final String userId) {
        // Asks the server whether the shown user is blocked. Errors and a null status are ignored,
        // so the host simply gets no block update in those cases.
        BattleApiClient.getV1Instance().checkBlockStatus(new Subscriber() {

            @Override
            public void onNext(Object entity) {
                handleBlockStatus((BABlockStatus)entity);
            }

            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onError(Throwable e)
            {
            }

            public void handleBlockStatus(BABlockStatus status) {
                if (status == null) {
                    return;
                }

                if (callback != null) {
                    // Passes the user field, which handleProfile set to the shown user before
                    // calling this method.
                    callback.onBlockStatusChanged(status.isBlocked(), user);
                }
            }

        }, myUserId, userId, token);
    }

    /*----------------  Get user timeline data and display updates  ----------------*/

    // get user timeline items
    private void loadTimelineFeeds(int page) {
        // Requests one page of the shown user's timeline. The handler merges it into
        // timelineFeeds, copies the cache into displayedFeeds and decides which empty-state view
        // to show.
        BattleApiClient.getV1Instance().getTimeLine(new Subscriber() {

            @Override
            public void onNext(Object entity) {
                handleFeeds((BAFeedData) entity);
            }

            @Override
            public void onStart()
            {
                // The full-screen spinner is shown only for a first page or a refresh; while
                // paging, the adapter footer is the only indicator.
                super.onStart();

                // show progress bar in beginning, suppress when
                // loading more items

                if (!loadingMore) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCompleted()
            {
                // Clears every loading state, including isRefreshing, even when the handler
                // returned early because the feed list was null.
                progressBar.setVisibility(View.GONE);
                loadingMore = false;
                profileAdapter.hideFooter();

                isRefreshing = false;
            }

            @Override
            public void onError(Throwable e)
            {
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
                profileAdapter.hideFooter();

                isRefreshing = false;
            }

            // Runs for each response. The page counter is advanced before merging, so the next
            // scroll request asks for the following page.
            public void handleFeeds(BAFeedData baFeedData) {
                loadingMore = false;
                profileAdapter.hideFooter();

                progressBar.setVisibility(View.GONE);

                // A response without a feed list stops paging for this tab and leaves the shown
                // list unchanged.
                if (baFeedData.getFeeds() == null) {
                    hasMoreTimeline = false;
                    return;
                }

                // For example, perPage 20 with 20 feeds returned keeps hasMoreTimeline true and
                // moves timelinePage from 1 to 2; 13 feeds returned stops further paging.
                timelinePerPage = baFeedData.getPerPage();
                hasMoreTimeline = baFeedData.getFeeds().size() == timelinePerPage;
                timelinePage++;

                ArrayList<Feed> timelineFeeds = baFeedData.getFeeds();
                // for initial display and pull to refresh, replace timeline feeds with new list;
                // otherwise, just add current data to existing data
                if (MeFragment.this.timelineFeeds == null) {
                    MeFragment.this.timelineFeeds = timelineHelper.compoundStarBattles(timelineFeeds);
                } else if (isRefreshing) {
                    MeFragment.this.timelineFeeds.clear();
                    isRefreshing = false;
                    timelineHelper.clearThreadIds();
                    MeFragment.this.timelineFeeds.addAll(timelineHelper.compoundStarBattles(timelineFeeds));
                } else {
                    MeFragment.this.timelineFeeds.addAll(timelineHelper.compoundStarBattles(timelineFeeds));
                }

                // displayedFeeds is rebuilt from the cache rather than appended, so it always
                // mirrors timelineFeeds on this tab, which onEditCaption and
                // timelineUpdateReceiver rely on.
                displayedFeeds.clear();
                displayedFeeds.addAll(MeFragment.this.timelineFeeds);

                profileAdapter.notifyDataSetChanged();

                // check whether to display empty status text
                if (baFeedData.getFeeds().size() == 0 &&
                        displayedFeeds.size() == 0) {

                    // check whether it is current user profile; if it is, tell the
                    // user he/she has no battle at all
                    if (CurrentUserUtils.isCurrentUserId(getActivity(), userId)) {
                        if (getActivity() instanceof MainActivity) {
                            emptyTimelineView.setVisibility(View.VISIBLE);
                            emptyHintView.setVisibility(View.GONE);

                            // set animation for "empty timeline"
                            emptyTimelineView.startAnimation(ViewAnimations.create());
                        } else {
                            emptyTimelineView.setVisibility(View.GONE);
                            emptyHintView.setVisibility(View.VISIBLE);
                            emptyHintView.setText(getString(R.string.hint_empty_timeline_other));
                        }
                    } else {
                        // show profile does not have any battle
                        emptyTimelineView.setVisibility(View.GONE);

                        emptyHintView.setVisibility(View.VISIBLE);
                        emptyHintView.setText(getString(R.string.hint_empty_timeline_other));
                    }
                } else {
                    // Both empty-state views are hidden once there is at least one battle.
                    emptyTimelineView.setVisibility(View.GONE);
                    emptyHintView.setVisibility(View.GONE);
                }

            }
        }, myUserId, userId, page, token);

        Log.d(logTag, "searchUserId:" + userId);
    }

    /*----------------  Get user favorite feeds and display on screen   ----------------*/

    // load user favorite feeds
    private void loadFavoriteFeeds(int page)
    {
        // Requests one page of favorites. The flow matches the timeline loader, but
        // compoundStarBattles runs only for other users' favorites and the cache takes the first
        // page list directly.
        BattleApiClient.getV1Instance().getFavorite(new Subscriber()
        {

            @Override
            public void onNext(Object entity)
            {
                handleFeeds((BAFeedData) entity);
            }

            @Override
            public void onStart()
            {
                super.onStart();

                // As with the timeline, the full-screen spinner is shown only when not paging.
                if (!loadingMore)
                {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onCompleted()
            {
                progressBar.setVisibility(View.GONE);
                loadingMore = false;
                profileAdapter.hideFooter();

                isRefreshing = false;
            }

            @Override
            public void onError(Throwable e)
            {
                loadingMore = false;
                progressBar.setVisibility(View.GONE);
                profileAdapter.hideFooter();

                isRefreshing = false;
            }

            void handleFeeds(BAFeedData baFeedData)
            {
                progressBar.setVisibility(View.GONE);

                loadingMore = false;
                profileAdapter.hideFooter();

                if (baFeedData.getFeeds() == null)
                {
                    hasMoreFavorites = false;
                    return;
                }

                favoritePerPage = baFeedData.getPerPage();
                // Same rule as the timeline: a full page means another page may exist, and the
                // page counter advances on each response.
                hasMoreFavorites = baFeedData.getFeeds().size() == favoritePerPage;
                favoritePage++;

                ArrayList<Feed> favoriteFeeds = baFeedData.getFeeds();
                // Only another user's favorites go through the favorite helper; the helper's
                // thread ids are cleared on refresh so grouping restarts with the new first page.
                if (!myUserId.equals(userId))
                {
                    if (isRefreshing)
                    {
                        favoriteHelper.clearThreadIds();
                    }

                    favoriteFeeds = favoriteHelper.compoundStarBattles(favoriteFeeds);
                }

                // First page becomes the cache; on refresh the cache is emptied and isRefreshing
                // cleared before the new page is appended; otherwise pages are appended.
                if (MeFragment.this.favoriteFeeds == null)
                {
                    MeFragment.this.favoriteFeeds = favoriteFeeds;
                }
                else
                {
                    if (isRefreshing)
                    {
                        MeFragment.this.favoriteFeeds.clear();
                        isRefreshing = false;
                    }

                    MeFragment.this.favoriteFeeds.addAll(favoriteFeeds);
                }

                displayedFeeds.clear();
                displayedFeeds.addAll(MeFragment.this.favoriteFeeds);

                profileAdapter.notifyDataSetChanged();

                // The hint appears only when nothing at all is shown; its text depends on whether
                // the profile belongs to the logged user.
                if (baFeedData.getFeeds().size() == 0 &&
                        displayedFeeds.size() == 0)
                {
                    emptyHintView.setVisibility(View.VISIBLE);
                    emptyHintView.setText(getFavoriteEmptyHint(userId));
                }
                else
                {
                    emptyHintView.setVisibility(View.GONE);
                }
            }
        }, myUserId, userId, page, token);
    }

    /**
     * Chooses the own-profile or other-profile favorite hint by comparing the given id with the
     * logged user's id.
     */
    private String getFavoriteEmptyHint(String otherUserId) {
        if (CurrentUserUtils.isCurrentUserId(getActivity(), otherUserId)) {
            return getString(R.string.hint_empty_favorite);
        } else {
            return getString(R.string.hint_empty_favorite_other);
        }
    }

    //-----------------  Setup recycler view   -------------------

    private void setupRecyclerView(View view) {
        // The adapter receives profile as header and displayedFeeds as items; both references must
        // stay the same objects or be passed again with setHeader.
        profileAdapter = new AdapterProfile(getActivity());
        profileAdapter.setListener(this);
        profileAdapter.setHeader(profile);
        profileAdapter.setItems(displayedFeeds);
        // A footer is set up once and kept hidden; the scroll listener shows it while a further
        // page loads and the feed callbacks hide it.
        profileAdapter.setFooter("");
        profileAdapter.hideFooter();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewProfile);
        recyclerView.setHasFixedSize(true);
        // Three columns; HeaderSpanSizeLookup lets the header and footer rows take the full width
        // while feeds fill the grid.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup(profileAdapter, manager));
        recyclerView.setLayoutManager(manager);
        recyclerView.setAdapter(profileAdapter);

        // Spacing of half a density-independent pixel, converted to pixels for the current screen.
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(
                DisplayUtils.dpToPx(getActivity(), 0.5f)));
    }

    private void setupScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                super.onScrolled(recyclerView, dx, dy);
                // Counts come from the grid manager, including the header and footer items.
                int visibleItemCount = recyclerView.getChildCount();
                GridLayoutManager manager = (GridLayoutManager) recyclerView.getLayoutManager();
                int totalItemCount = manager.getItemCount();
                int firstVisibleItem = manager.findFirstVisibleItemPosition();

                // Triggers when the first visible item is within three rows of the end. For
                // example, 40 items with 12 visible and item 25 first visible gives 28 <= 28, so
                // the next page is requested.
                final boolean loadMore = totalItemCount - visibleItemCount <= firstVisibleItem + 3;

                if (currentTab == 0) {
                    // load more timeline items of users with pagination
                    if (!loadingMore && loadMore && hasMoreTimeline) {

                        // Set before the request starts so the next scroll event, which can arrive
                        // immediately, does not request the same page again.
                        loadingMore = true;

                        loadTimelineFeeds(timelinePage);

                        profileAdapter.showFooter();
                    }
                } else if (1 == currentTab) {
                    // load more favorite items of users with pagination
                    if (!loadingMore && loadMore && hasMoreFavorites) {

                        loadingMore = true;

                        loadFavoriteFeeds(favoritePage);

                        profileAdapter.showFooter();
                    }
                }

            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                final int firstVisibleItem =
                        ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (firstVisibleItem == 0) {
                        backToTopView.setVisibility(View.INVISIBLE);
                    } else {
                        backToTopView.setVisibility(View.VISIBLE);
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Uses the fragment's list field to check whether a new drag began
                                // during the delay; if so the arrow stays visible.
                                if (MeFragment.this.recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING) {
                                    return;
                                }
                                backToTopView.setVisibility(View.INVISIBLE);
                            }
                        }, 2000);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Starting a drag away from the top shows the arrow at once.
                    if (firstVisibleItem != 0) {
                        backToTopView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    // --------------------   Broadcast receivers   ----------------

    private BroadcastReceiver postBattleReceiver = new BroadcastReceiver() {
          @Override
          public void onReceive(Context context, Intent intent) {
              // Only marks the data as stale; the reload happens in onResume or when switching
              // back to the timeline tab.
              needsReload = true;
          }
      };

    private BroadcastReceiver socialLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra named for SoundCloud carries a numeric type code, matched against the
            // three constants above to choose which link is replaced.
            String newLink = intent.getStringExtra("BA_INTENT_INSTAGRAM_SOUND_CLOUD");
            int type = intent.getIntExtra("BA_INTENT_IS_SOUND_CLOUD", 0);
            if (instagramType == type) {
                profile.setInstagram(newLink);
            } else if (soundCloudType == type) {
                profile.setSoundCloud(newLink);
            } else if (youTubeType == type) {
                profile.setYouTube(newLink);
            }
            profileAdapter.notifyDataSetChanged();
        }
    };

    private BroadcastReceiver profileUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page 1 of the timeline when the profile choice in the update differs from
            // the shown one, and switches the tab state back to the timeline; the update is then
            // copied into profile either way.
            final UserSimple updateUser = (UserSimple) intent
                    .getSerializableExtra("BA_INTENT_USER_SIMPLE");
            // Without a loaded user nothing is compared, so no reload happens before the first
            // profile load.
            boolean changed = profile.getUser() != null && updateUser.getProfileChoice() != 
                    profile.getUser().getShowProfileChoice();
            if (changed) {
                isRefreshing = true;
                currentTab = 0;
                showingTimeline = true;
                timelinePage = 1;
                loadTimelineFeeds(timelinePage);
            }
            profile.updateWithUserSimple(updateUser);
            if (profileAdapter != null) {
                profileAdapter.notifyDataSetChanged();
            }

            // The receiver can fire while the view is not created, in which case only the profile
            // data is updated.
            if (titleView == null) {
                return;
            }

            titleView.setText(updateUser.getUsername());
        }
    };

    /**
     * Makes a shown battle public or removes it from the shown list.
     */
    private BroadcastReceiver timelineUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast either marks a shown battle as public or removes it; battles not in
            // the shown list are ignored.
            String battleId = intent.getStringExtra("BA_INTENT_BATTLEID");
            int pos = findBattlePosition(battleId);
            if (pos == Integer.MAX_VALUE) {
                return;
            }

            // Handle the case when user changes battle from private to public
            boolean togglePublicFlag = intent.getBooleanExtra("BA_INTENT_SET_BATTLE_PUBLIC", false);
            if (togglePublicFlag) {
                // Changes the battle object in displayedFeeds, and on the timeline tab the same
                // index in timelineFeeds as well, so the cache keeps the new flag.
                displayedFeeds.get(pos).getBattle().setPublic(true);
                // Same index in both lists on the timeline tab; the same mirroring rule as in
                // onEditCaption applies.
                if (currentTab == 0) {
                    timelineFeeds.get(pos).getBattle().setPublic(true);
                }
                profileAdapter.notifyDataSetChanged();
                return;
            }

            // Removes by position from both lists on the timeline tab, where both hold the same
            // battles in the same order.
            displayedFeeds.remove(pos);
            if (currentTab == 0) {
                timelineFeeds.remove(pos);
            }

            // the header is the first adapter item
            profileAdapter.notifyItemRemoved(pos + 1);
        }
    };

    /**
     * Linear search by battle id through the shown list. Returns Integer.MAX_VALUE when not found,
     * which every caller checks for, and expects each shown feed to carry a battle.
     */
    private int findBattlePosition(String battleId) {
        for (int i = 0; i < displayedFeeds.size(); i++) {
            String id = displayedFeeds.get(i).getBattle().getId();
            if (id.equals(battleId)) {
                return i;
            }
        }
        return Integer.MAX_VALUE;
    }


    /**
     * Called by the header's tab buttons. A switch only happens when the tab actually changes and
     * no progress bar is showing; the shown list is saved into the cache of the tab being left.
     */
    @Override
    public void onTabSelected(int position,
                              ImageButton favoriteImageBtn, ImageButton timelineImageBtn) {
        switch (position) {
            // show timeline items in list view by current user initiatives
            case 0:
                emptyHintView.setVisibility(View.GONE);
                // The check on the progress bar keeps a tab switch from happening while a first
                // page or profile is loading.
                if (currentTab != 0 && progressBar.getVisibility() != View.VISIBLE) {
                    showingTimeline = true;
                    favoriteImageBtn.setImageResource(R.mipmap.ico_favorite);
                    timelineImageBtn.setImageResource(R.mipmap.ico_time_line_selected);

                    // Save current displayed battles as favorite battles
                    if (displayedFeeds.size() > 0) {
                        favoriteFeeds.clear();
                        favoriteFeeds.addAll(displayedFeeds);
                    }

                    displayedFeeds.clear();
                    // Without a cached timeline the grid is emptied and the first or next page is
                    // requested; a stale cache triggers a full profile refresh instead.
                    if (timelineFeeds == null) {
                        profileAdapter.notifyDataSetChanged();
                        loadTimelineFeeds(timelinePage);
                    } else {
                        if (needsReload) {
                            needsReload = false;
                            isRefreshing = true;
                            loadProfile(useUserId);
                        } else {
                            displayedFeeds.addAll(timelineFeeds);
                            profileAdapter.notifyDataSetChanged();
                            // The empty-state choice repeats the rule of the timeline handler: the
                            // animated view only for the logged user in MainActivity, the text
                            // hint otherwise.
                            if (displayedFeeds.size() == 0) {
                                // check again whether allows to display empty status
                                if (getActivity() instanceof MainActivity &&
                                        CurrentUserUtils.isCurrentUserId(getActivity(), userId)) {
                                    emptyTimelineView.setVisibility(View.VISIBLE);
                                    emptyHintView.setVisibility(View.GONE);

                                    // set animation for "empty timeline"
                                    emptyTimelineView.startAnimation(ViewAnimations.create());
                                } else {
                                    emptyTimelineView.setVisibility(View.GONE);

                                    emptyHintView.setVisibility(View.VISIBLE);
                                    emptyHintView.setText(getString(R.string.hint_empty_timeline_other));
                                }
                            } else {
                                // A running empty-timeline animation is cancelled before the view
                                // is hidden.
                                Animation animation = emptyTimelineView.getAnimation();
                                if (animation != null && animation.hasStarted()) {
                                    animation.cancel();
                                }
                                emptyTimelineView.setVisibility(View.GONE);
                                emptyHintView.setVisibility(View.GONE);
                            }
                        }
                    }
                    currentTab = 0;
                }
                break;

            // show favorite items in list view by current user collection
            case 1:
                // Any empty-timeline animation is stopped first, since that view never appears on
                // the favorites tab.
                Animation animation = emptyTimelineView.getAnimation();
                if (animation != null && animation.hasStarted()) {
                    animation.cancel();
                }
                emptyTimelineView.setVisibility(View.GONE);
                if (1 != currentTab && progressBar.getVisibility() != View.VISIBLE) {
                    showingTimeline = false;
                    favoriteImageBtn.setImageResource(R.mipmap.ico_favorite_selected);
                    timelineImageBtn.setImageResource(R.mipmap.ico_time_line);

                    // Save current timeline battles to memory
                    if (displayedFeeds.size() > 0) {
                        // Saves the shown timeline back into its cache before switching, keeping
                        // edits and removals made on the timeline tab.
                        timelineFeeds.clear();
                        timelineFeeds.addAll(displayedFeeds);
                    }

                    displayedFeeds.clear();
                    // Without cached favorites the first request is sent; otherwise the cache is
                    // shown at once with the matching empty hint.
                    if (favoriteFeeds == null) {
                        profileAdapter.notifyDataSetChanged();
                        loadFavoriteFeeds(favoritePage);
                    } else {
                        displayedFeeds.addAll(favoriteFeeds);
                        profileAdapter.notifyDataSetChanged();
                        if (displayedFeeds.size() == 0) {
                            emptyHintView.setVisibility(View.VISIBLE);
                            emptyHintView.setText(getFavoriteEmptyHint(userId));
                        } else {
                            emptyHintView.setVisibility(View.GONE);
                        }
                    }
                    currentTab = 1;
                }
                break;
        }
    }

    @Override
    public void onFollowersClick() {
        // Opens the followers list of the loaded user; onFollowingClick does the same with the
        // flag set to false.
        Intent intent = new Intent(getActivity(), BAFollowActivity.class);
        intent.putExtra("BA_INTENT_IS_FOLLOWERS", true);
        intent.putExtra("BA_INTENT_SEARCH_USERID", user.getId());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    @Override
    public void onFollowingClick() {
        Intent intent = new Intent(getActivity(), BAFollowActivity.class);
        intent.putExtra("BA_INTENT_IS_FOLLOWERS", false);
        intent.putExtra("BA_INTENT_SEARCH_USERID", user.getId());
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    // handle event to edit profile
    @Override
    public void onEditProfileClick() {
        // Sends the current profile data to the edit screen as a UserSimple extra.
        Intent intent = new Intent(getActivity(), BAEditProfileActivity.class);
        intent.putExtra("BA_INTENT_USER_SIMPLE", profile.getUserSimple());
        startActivityForResult(intent, 1025);
    }

    @Override
    public void onOwnProfileImageClick(ImageView img) {
        // Keeps the tapped image view for showAvatar, then either asks for the missing permissions
        // or opens the picker at once.
        avatarView = img;
        if (!PermissionUtils.hasCameraAndStoragePermission(getActivity())) {
            requestImagePermissions();
        } else {
            startImagePicker();
        }
    }

    /**
     * The chooser's result arrives in onActivityResult with request code 200.
     */
    private void startImagePicker() {
        Intent intent = CropImage.getPickImageChooserIntent(getContext());
        startActivityForResult(intent, 200);
    }

    /**
     * Requests only the permissions not yet granted and returns true when none are missing, in
     * which case no request is made.
     */
    private boolean requestImagePermissions() {
        int permissionStorage = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionCamera = ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA);

        List<String> permissions = new ArrayList<>();
        if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }

        if (permissionStorage != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        boolean hasPermission = permissions.isEmpty();
        if (!hasPermission) {
            requestPermissions(permissions.toArray(new String[permissions.size()]), permissionRequestCode);
        }

        return hasPermission;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results for other request codes belong to other code and are passed on unchanged.
        if (permissionRequestCode != requestCode) {
            return;
        }

        final String selectCamera = Manifest.permission.CAMERA;
        final String selectStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // permissions that were not requested are already granted
        Map<String, Integer> permissionResults = new HashMap<>();
        permissionResults.put(selectCamera, PackageManager.PERMISSION_GRANTED);
        permissionResults.put(selectStorage, PackageManager.PERMISSION_GRANTED);

        // An empty result means the request was interrupted; nothing further happens.
        if (grantResults.length <= 0) {
            return;
        }

        for (int i = 0; i < permissions.length; i++) {
            permissionResults.put(permissions[i], grantResults[i]);
        }
        // For example, if only the camera was requested and denied, camera maps to denied while
        // storage keeps its granted default, so the picker is not opened.
        boolean hasPermission = permissionResults.get(selectCamera) == PackageManager.PERMISSION_GRANTED
                && permissionResults.get(selectStorage) == PackageManager.PERMISSION_GRANTED;
        // all permissions allowed, continue with method
        if (hasPermission) {
            startImagePicker();
            return;
        }

        // When the system would not show a rationale for either permission, the user has blocked
        // further requests, so only the app settings can grant them.
        boolean showPrompt = ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), selectCamera)
                || ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), selectStorage);
        String title = getString(R.string.title_permission_request);
        String message = PermissionUtils.buildMissingPermissionsMessageNoMic(getActivity());
        String positiveLabel = getString(R.string.btn_permission_allow);
        // user checked 'Never ask again' option; open the app settings
        if (!showPrompt) {
            ReportHelper.createDialog(getActivity(),
                    false,
                    title,
                    message,
                    positiveLabel,
                    null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                            intent.addCategory("android.intent.category.DEFAULT");
                            intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                            startActivity(intent);
                        }
                    },
                    null
            );

            return;
        }

        // A denied but not blocked permission gets a dialog whose positive button requests the
        // permissions again and whose negative button does nothing.
        String negativeLabel = "Cancel";
        View.OnClickListener positiveClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestImagePermissions();
            }
        };
        View.OnClickListener negativeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
        // permission has been denied once
        ReportHelper.createDialog(getActivity(), false, title,
                message, positiveLabel, negativeLabel, positiveClick, negativeClick);
    }

    @Override
    public void onBattleRequest(final int mediaType, final String title,
            final String originalUrl, final String userCaption, 
            final String previewUrl, boolean hasReference) {

        // With a reference, the logged user first follows the user named by title, and the
        // recording starts after the follow succeeds or fails; without a reference it starts at
        // once.
        AnalyticsUtils.logBattleRequest(getActivity());

        if (hasReference) {
            BattleApiClient.getV2Instance().follow(
                    new Subscriber() {

                        @Override
                        public void onNext(Object entity) {
                            handleResponse((BAHttpResponse)entity);
                        }

                        @Override
                        public void onStart()
                        {
                            super.onStart();
                            progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onCompleted()
                        {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e)
                        {
                            progressBar.setVisibility(View.GONE);
                            // A failed follow does not stop the recording flow.
                            forwardToProfileActivity(true, title, originalUrl, userCaption, previewUrl);
                        }

                        // After a successful follow, a broadcast tells other screens to refresh
                        // and the adapter is redrawn before forwarding.
                        public void handleResponse(BAHttpResponse baHttpResponse) {
                            BroadcastSender.sendFollowWithRefresh(getActivity(), title, true);
                            profileAdapter.notifyDataSetChanged();
                            forwardToProfileActivity(true, title, originalUrl, userCaption, previewUrl);
                        }
                    }, 
                    CurrentUserUtils.getUserId(getActivity()),
                    title, 
                    CurrentUserUtils.getToken(getActivity()));
        } else {
            forwardToProfileActivity(true, title, originalUrl, userCaption, previewUrl);
        }

    }

    /**
     * Recording can only start inside BAProfileActivity; in any other host this does nothing.
     */
    private  void forwardToProfileActivity(boolean hasCaption,
                                    final String title,
                                    final String originalUrl,
                                    final String userCaption,
                                    final String previewUrl) {

        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity instanceof BAProfileActivity) {
            BAProfileActivity activity = (BAProfileActivity) fragmentActivity;
            activity.startBattleRecording(hasCaption, title, originalUrl, userCaption, previewUrl);
        }
    }

    @Override
    public void onOtherProfileImageClick() {
        // Shows the shown user's profile picture in a cancelable popup.
        ProfilePopup popup = new ProfilePopup(getActivity());
        popup.show(user.getProfilePictureUrl());
        popup.setCancelable(true);
        popup.show();
    }

    @Override
    public int getSelectedTab() {
        // Lets the adapter draw the selected tab from this fragment's state.
        return currentTab;
    }

    @Override
    public void onEnterGroup(final String userId, final String username) {

        // Opens or creates a one-to-one group with the shown user. 201 means a new group and 200
        // an existing one; both open the group screen, post the group to EventBus and show a
        // toast.
        BattleApiClient.getV1Instance().createGroup(new Subscriber() {
            @Override
            public void onNext(Object entity) {
                handleGroupCreation((Response<BAGroupCreation>)entity);
            }

            @Override
            public void onStart()
            {
                super.onStart();

                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted()
            {
                progressBar.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onError(Throwable e)
            {
                progressBar.setVisibility(View.INVISIBLE);
            }

            public void handleGroupCreation(Response<BAGroupCreation> response) {
                BAGroupCreation groupInfo = response.body();
                BAGroupCreation1V1 group = null;
                if (groupInfo != null) {
                    group = BAGroupCreation1V1.getInstance(groupInfo);
                }

                // Only the newly created group passes the notify flag and the other member's
                // picture to the group screen.
                if (HttpURLConnection.HTTP_CREATED == response.code()) {
                    // A missing body or group id ends the flow without opening the group screen.
                    if (groupInfo == null || TextUtils.isEmpty(groupInfo.getGroupId())) {
                        return;
                    }

                    Intent intent =
                            new Intent(getActivity(), BAGroupActivity.class);
                    intent.putExtra("BA_INTENT_GROUP_ID", groupInfo.getGroupId());
                    intent.putExtra("BA_INTENT_GROUP_SHARE_ID",
                            groupInfo.getGroupShareId());
                    intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", true); // 1v1 group type
                    intent.putExtra("BA_INTENT_GROUP_USER1", groupInfo.getUser1());
                    intent.putExtra("BA_INTENT_GROUP_USER2", groupInfo.getUser2());
                    intent.putExtra("BA_INTENT_GROUP_NAME", username);
                    intent.putExtra("BA_INTENT_GROUP_IS_NOTIFY", groupInfo.isNotified());
                    // The other member is whichever group user is not the logged user.
                    BAGroupUser otherGroupUser = CurrentUserUtils.isCurrentUserId(getActivity(),
                            groupInfo.getUser1().getId()) ?
                            groupInfo.getUser2() : groupInfo.getUser1();
                    String groupAvatar = otherGroupUser.getProfilePictureUrl();
                    intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", groupAvatar);
                    getActivity().startActivity(intent);

                    ToastUtils.showBoldToast("Invite Sent!");

                    EventBusPoster.post(group);

                } else if (HttpURLConnection.HTTP_OK == response.code()){
                    if (groupInfo == null || TextUtils.isEmpty(groupInfo.getGroupId())) {
                        return;
                    }

                    Intent intent =
                            new Intent(getActivity(), BAGroupActivity.class);
                    intent.putExtra("BA_INTENT_GROUP_ID", groupInfo.getGroupId());
                    intent.putExtra("BA_INTENT_GROUP_SHARE_ID",
                            groupInfo.getGroupShareId());
                    intent.putExtra("BA_INTENT_GROUP_NAME", username);
                    intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", true); // 1v1 group type
                    intent.putExtra("BA_INTENT_GROUP_USER1", groupInfo.getUser1());
                    intent.putExtra("BA_INTENT_GROUP_USER2", groupInfo.getUser2());
                    getActivity().startActivity(intent);

                    EventBusPoster.post(group);

                    ToastUtils.showBoldToast("Invite Sent!");
                }
            }

        }, user.getId(), CurrentUserUtils.getUserId(getContext()), CurrentUserUtils.getToken(getContext()));
    }

    /**
     * Opens the tapped feed in BAFeedsActivity.
     */
    @Override
    public void onFeedTapped(int position, View view) {
        // Make array of feeds available to receiver;
        // a compound first item is skipped
        boolean hasSpecialBattle = displayedFeeds.get(0).isCompound() &&
                displayedFeeds.size() > 1;
        if (hasSpecialBattle) {
            MyApplication.feeds = displayedFeeds.subList(1, displayedFeeds.size());
            position --;
            // position in zero index may result in -1 subtraction wrongly
            if (position <= 0 ) {
                position = 0;
            }
        } else {
            // for normal battle of profile
            MyApplication.feeds = displayedFeeds;
        }

        // Fill extras for the new intent
        Intent i = new Intent(getActivity(), BAFeedsActivity.class);
        // Title and starting page follow the shown tab, so the feeds screen can continue paging
        // from where this grid stopped.
        i.putExtra("BA_INTENT_TITLE_ACTIVITY", showingTimeline ? "TIMELINE": "FAVORITE");
        i.putExtra("BA_INTENT_FEEDS_POSITION", position);
        i.putExtra("BA_INTENT_FEEDS_PAGE", showingTimeline ? timelinePage : favoritePage);
        i.putExtra("BA_INTENT_SEARCH_USERID", userId);
        i.putExtra("BA_INTENT_IS_FEATURED", FeedFilter.isSpecialUserId(userId));
        // The new screen scales up from the center of the tapped view.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeScaleUpAnimation(
                view, view.getWidth()/2, view.getHeight()/2, 0, 0);
        ActivityCompat.startActivity(getActivity(), i, options.toBundle());
    }

    // Opens the starred battles of the shown user.
    @Override
    public void onOpenTabSelected() {
        // Opens the starred battles for the loaded user, by both username and id.
        Intent intent = new Intent(getActivity(), BAStarredBattleActivity.class);

        intent.putExtra("BA_INTENT_USERNAME", user.getUsername());
        intent.putExtra("BA_INTENT_USERID", user.getId());

        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 200 is the picker started by startImagePicker and leads to cropping; the
        // 203 branch reads the CropImage result and either shows the cropped image or reports the
        // crop error.
        super.onActivityResult(requestCode, resultCode, data);

        // image picked
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(getActivity(), data);
            cropImage(imageUri);
        }

        // image cropped
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == Activity.RESULT_OK) {
                showAvatar(result.getUri());
            } else if (resultCode == 204) {
                Toast.makeText(getActivity(), "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Crops to a square, asks for a 320 by 320 result and shows guidelines; the result comes back
     * to this fragment.
     */
    private void cropImage(Uri imageUri) {
        CropImage.activity(imageUri)
                .setAspectRatio(1, 1)
                .setRequestedSize(320, 320)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(getContext(), this);
    }

    /**
     * The cropped image is shown at once as a circle, before the upload finishes, and the upload
     * starts right after the image is requested.
     */
    private void showAvatar(Uri imageUri) {
        if (avatarView == null) {
            avatarView = profileAdapter.getHeaderAvatar();
            if (avatarView == null) {
                return;
            }
        }

        // Glide loads the picture as a bitmap so it can be wrapped in a circular drawable instead
        // of being set directly.
        Glide.with(getActivity())
                .load(imageUri)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(avatarView) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        RoundedBitmapDrawable drawable =
                                RoundedBitmapDrawableFactory.create(getResources(), bitmap);
                        drawable.setCircular(true);
                        avatarView.setImageDrawable(drawable);

                        ImageUtils.makeRoundImage(bitmap, getActivity());
                    }
                });

        // The upload needs a file path, so the content URI is turned into a path first.
        String filepath = FileUtils.getPath(getActivity(), imageUri);
        final File newFile = new File(filepath);
        uploadAvatar(newFile);
    }

    /**
     * First step of the avatar change: ask the server for an upload URL, then upload the file
     * there and save the new picture URL on the profile. The spinner stays up until one of the
     * later steps hides it.
     */
    private void uploadAvatar(final File newFile) {
        BattleApiClient.getV1Instance().getUploadUrlProfileImage(new Subscriber() {

            @Override
            public void onNext(Object entity) {
                handleUploadUrl((BAUploadUrlEntity)entity);
            }

            @Override
            public void onStart()
            {
                super.onStart();
                // show uploading progress indicator
                showUploadProgress();
            }

            @Override
            public void onCompleted()
            {
            }

            @Override
            public void onError(Throwable e)
            {
                hideUploadProgress();
            }

            public void handleUploadUrl(BAUploadUrlEntity entity) {
                // The returned URL is both where the file is sent and, with its query removed, the
                // new picture URL saved on the profile.
                final String url = entity.getUrl();
                uploadFileToServer(url, newFile);
            }

        }, token, myUserId);
    }

    private void uploadFileToServer(final String url, final File newFile) {
        // Upload result arrives through the OkHttp callback; each branch ends by hiding the
        // spinner, either directly or through the follow-up request.
        MediaUploader.uploadImage(newFile, url, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                hideUploadProgress();
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // A failed response still has its body closed before the spinner is hidden and the
                // error toast is shown.
                if (!response.isSuccessful()) {
                    response.body().close();
                    hideUploadProgress();
                    showToast("Upload image failed!");
                    return;
                }

                // close response stream
                response.body().close();

                // update new uploaded url
                user.setProfilePictureUrlBySelf(BattleFormatUtils.stripQuery(url));

                // update the profile picture on the server
                BattleApiClient.getV1Instance().updatePictureProfile(new Subscriber() {

                    @Override
                    public void onNext(Object entity) {
                        handleProfileUpdated((BAProfile)entity);
                    }

                    @Override
                    public void onCompleted()
                    {
                        hideUploadProgress();
                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        hideUploadProgress();
                        showToast("Upload image failed!");
                    }

                    // Copies the new URL into the saved user data and the header profile, shows a
                    // success message and broadcasts that the QR image should be refreshed.
                    public void handleProfileUpdated(BAProfile baProfileEntity) {
                        hideUploadProgress();
                        // update avatar url only
                        CurrentUserUtils.saveProfilePictureUrl(getActivity(), user.getProfilePictureUrl());
                        profile.setProfilePictureUrlSelf(user.getProfilePictureUrl());
                        // show success progress indicator
                        int color = getResources().getColor(R.color.colorPrimary);
                        ProgressHudUtils.showImageHud(getActivity(), color, "Update Success!", null);

                        BroadcastSender.sendQrImageUpdate(getActivity());
                    }
                }, myUserId,
                        BattleFormatUtils.stripQuery(url),
                        DeviceInfo.getDeviceModel(),
                        DeviceInfo.getCountryCode(getActivity()), token);

            }
        });
    }

    /**
     * Shows the upload spinner, creating it on first use.
     */
    private void showUploadProgress() {
        if (loadingDialog == null) {
            loadingDialog = ProgressHudUtils.createSpinnerHud(getActivity());
        }
        loadingDialog.show();
    }

    /**
     * Safe to call when no spinner was ever created; it then does nothing.
     */
    private void hideUploadProgress() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }
}
