/*
 * Shows a feed of battle videos in a FeedFragment and lets the user share or save any battle in
 * it. loadData copies the launch extras into fields and registers a broadcast receiver and an
 * EventBus subscriber. initViews builds the toolbar header from those flags, then either adds the
 * fragment at once or, when a share id is known, leaves it to afterCreate. afterCreate fetches
 * that one battle, stores it in MyApplication.feeds and then adds the fragment. The fragment calls
 * back into shareBattleVideo and saveBattleVideo, which watermark a cached video, download it
 * first, or ask for storage permission.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BABattleResult;
import com.PrilaTro.BattleApp.entity.BAVideo;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventShowJoinGroup;
import com.PrilaTro.BattleApp.fragment.FeedFragment;
import com.PrilaTro.BattleApp.interfaces.BaseDialog;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.PackageChecker;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ShareUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.ShareUtils2;
import com.PrilaTro.BattleApp.utils.WatermarkTask;
import com.PrilaTro.BattleApp.utils.WatermarkProcessor;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.view.SharePopup;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the fragment's BattleActionListener, so share and save taps inside the feed land in the
 * two overridden methods below and run with this activity as their Context.
 */
public class BAFeedsActivity extends BaseActivity implements FeedFragment.BattleActionListener {

    /**
     * Launch parameters read from the intent in loadData; registerReceivers later copies almost
     * all of them, unchanged, into the fragment's argument bundle.
     */
    private String activityTitle, authToken, userId, challengeMaxId, challengeId, groupId, groupName;
    private String shareId, searchUserId, groupMaxId;
    /**
     * isOpenedFromLink is set only when initViews sees a matching link URI; back and home then
     * start MainActivity before finishing.
     */
    private boolean isOpenBattle, canLoadMore, isFeatured, isOpenedFromLink;
    private boolean isChallenge, isChallengeRecent, isGroupTimeline, isPopular;
    private BroadcastReceiver postBattleReceiver;
    /**
     * Paging defaults used when the intent carries no value; feedsPage and challengePage are
     * overwritten only in the TIMELINE/FAVORITE and non-recent challenge cases of loadData.
     */
    private int feedsPage = 1, feedsPosition = 0, challengePage = 1;
    private LinearLayout challengeTitleLayout;
    private TextView challengeTypeView, challengeNameView, openBattleView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * isRefreshing becomes true on the first swipe refresh, and from then on the fetch's onStart
     * keeps the centre progress bar hidden while the swipe spinner shows.
     */
    private boolean isRefreshing, isGroupType1v1;
    private FeedFragment feedFragment;
    /**
     * Holds the popup opened by shareBattleVideo; dismissShareDialog reads it, so it must not be
     * called before a share dialog has been shown.
     */
    private BaseDialog shareDialog;
    private ImageView battleTypeImage;
    private ArrayList<String> groupProfileUrls;
    private String groupProfileUrl;
    /**
     * Created lazily on the first WeChat tap and then reused for later shares from this activity.
     */
    private IWXAPI wxApi;
    private String tag = BAFeedsActivity.class.getSimpleName();

    /**
     * Any BAEventShowJoinGroup event posted while this activity is registered on the bus closes it
     * on the main thread; the event's contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowJoinGroupDialog(BAEventShowJoinGroup event) {
        finish();
    }

    /**
     * Every close, including the ones triggered by the receiver and the event handler, goes
     * through here and so plays the slide-out-to-right animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    /**
     * Undoes both registrations made in loadData. unregisterReceiver throws if postBattleReceiver
     * was never registered, so loadData must have run before the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(postBattleReceiver);
        EventBusPoster.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void loadData() {
        activityTitle = getIntent().getStringExtra("BA_INTENT_TITLE_ACTIVITY");
        feedsPosition = getIntent().getIntExtra("BA_INTENT_FEEDS_POSITION", 0);
        shareId = getIntent().getStringExtra("BA_INTENT_BATTLE_SHAREID");
        isOpenBattle = getIntent().getBooleanExtra("BA_BUNDLE_IS_OPEN_BATTLE", false);
        canLoadMore = getIntent().getBooleanExtra("BA_INTENT_CAN_LOAD_MORE", false);
        isFeatured = getIntent().getBooleanExtra("BA_INTENT_IS_FEATURED", false);
        isChallenge = getIntent().getBooleanExtra("BA_INTENT_IS_CHALLENGE", false);
        isChallengeRecent = getIntent().getBooleanExtra("BA_INTENT_IS_CHALLENGE_RECENT", false);
        challengeId = getIntent().getStringExtra("BA_INTENT_CHALLENGE_ID");
        groupId = getIntent().getStringExtra("BA_INTENT_GROUP_ID");
        isGroupTimeline = getIntent().getBooleanExtra("BA_INTENT_IS_GROUP_TIMELINE", false);
        groupProfileUrls = getIntent().getStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS");
        groupProfileUrl = getIntent().getStringExtra("BA_INTENT_GROUP_PROFILE_URL");
        groupName = getIntent().getStringExtra("BA_INTENT_GROUP_NAME");
        isGroupType1v1 = getIntent().getBooleanExtra("BA_INTENT_GROUP_TYPE_1V1", false);
        isPopular = getIntent().getBooleanExtra("BA_IS_INTENT_POPULAR", false);

        // Page and searched user matter only for the TIMELINE and FAVORITE feeds. For any other
        // title feedsPage stays at 1 and searchUserId stays null.
        if ("TIMELINE".equals(activityTitle) || "FAVORITE".equals(activityTitle)) {
            feedsPage = getIntent().getIntExtra("BA_INTENT_FEEDS_PAGE", 1);
            searchUserId = getIntent().getStringExtra("BA_INTENT_SEARCH_USERID");
        }

        // Recent challenge feeds page by a max id and popular ones by page number, so only one of
        // the two is read. Example: a popular challenge launched without a page extra gets
        // challengePage 0, not the field default of 1.
        if (isChallenge) {
            if (isChallengeRecent) {
                challengeMaxId = getIntent().getStringExtra("BA_INTENT_CHALLENGE_MAX_ID");
            } else {
                challengePage = getIntent().getIntExtra("BA_INTENT_CHALLENGE_PAGE", 0);
            }
        }

        if (isGroupTimeline) {
            groupMaxId = getIntent().getStringExtra("BA_INTENT_GROUP_MAX_ID");
        }

        // Closes this screen after a successful battle post, but only for group feeds. With
        // groupId null or empty the broadcast is ignored and the feed stays open.
        postBattleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (TextUtils.isEmpty(groupId)) {
                    return;
                }

                finish();
            }
        };
        registerReceiver(postBattleReceiver, new IntentFilter("BA_BROADCAST_POST_BATTLE_SUCCESSFUL"));

        EventBusPoster.register(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bafeeds);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The toolbar's own title is made transparent because the header text is shown in
        // openBattleView or the challenge layout instead.
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));

        openBattleView = (TextView) findViewById(R.id.textViewOpenBattle);
        challengeTitleLayout = (LinearLayout) findViewById(R.id.layoutChallangeTitle);
        challengeTypeView = (TextView) findViewById(R.id.textViewTypeChallange);
        challengeNameView = (TextView) findViewById(R.id.textViewNameChallange);

        battleTypeImage = (ImageView) findViewById(R.id.imageViewBattleType);
        // The branches are checked in order, so a challenge wins over a TIMELINE or FAVORITE
        // title. The final else sets the title text but leaves every view's visibility as the
        // layout gave it. Example: isChallenge true with title "summer" shows "#summer" and
        // "RECENT" or "POPULAR".
        if (isChallenge) {
            openBattleView.setVisibility(View.GONE);
            challengeTitleLayout.setVisibility(View.VISIBLE);

            challengeNameView.setText("#" + activityTitle);
            challengeTypeView.setText(isChallengeRecent ? "RECENT" : "POPULAR");
        } else if ("TIMELINE".equals(activityTitle)) {
            openBattleView.setVisibility(View.GONE);
            challengeTitleLayout.setVisibility(View.GONE);

            battleTypeImage.setVisibility(View.VISIBLE);
            battleTypeImage.setImageResource(R.mipmap.ico_battle_timeline);
        } else if ("FAVORITE".equals(activityTitle)) {
            openBattleView.setVisibility(View.GONE);
            challengeTitleLayout.setVisibility(View.GONE);

            battleTypeImage.setVisibility(View.VISIBLE);
            battleTypeImage.setImageResource(R.mipmap.ico_favorite_profile);
        } else if (isPopular) {
            openBattleView.setVisibility(View.VISIBLE);
            openBattleView.setText("POPULAR");
            challengeTitleLayout.setVisibility(View.GONE);
        } else {
            openBattleView.setText(activityTitle);
        }

        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // The action is read and discarded; only the URI from getData is used below.
        intent.getAction();
        Uri data = intent.getData();

        // Opened from a shared battle link
        if (data != null && "www.videoduel.example".equals(data.getHost())) {
            // A logged-out user is sent to InitActivity instead. The early return leaves
            // progressBar and swipeRefresh unassigned and no fragment added.
            if (!CurrentUserUtils.isLoggedIn(this)) {
                Intent initIntent = new Intent(this, InitActivity.class);
                startActivity(initIntent);
                finish();
                return;
            }
            // The last path segment of the link is taken as the battle's share id. It overrides
            // any share id extra, so afterCreate fetches the linked battle.
            shareId = data.getLastPathSegment();
            isOpenedFromLink = true;
        }

        progressBar = (ProgressBar) findViewById(R.id.progressBarFeedsActivity);
        // MULTIPLY tints the spinner drawable with the primary colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.MULTIPLY);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeContainerFeedsActivity);
        // Pull-to-refresh starts disabled. Only the fetch's onError enables it, so swiping acts as
        // a retry that reruns afterCreate.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                isRefreshing = true;
                afterCreate();
            }
        });

        // With a share id the fragment is not added here, because the single battle must first be
        // fetched by afterCreate. Without one it is added immediately.
        if (!TextUtils.isEmpty(shareId)) {
            openBattleView.setText("Battle");
        } else {
            registerReceivers();
        }
    }

    @Override
    protected void afterCreate() {
        if (TextUtils.isEmpty(shareId)) {
            return;
        }

        Log.d(tag, "Feed Id:" + shareId);

        // User id and access token are read fresh on every call and passed with the share id to
        // the API request.
        userId = CurrentUserUtils.getUserId(this);
        authToken = CurrentUserUtils.getAccessToken(this);

        // The Subscriber is raw, so onNext gets an Object and casts it. A response of another type
        // would fail that cast with a ClassCastException.
        BattleApiClient.getV1Instance().getBattleByShareId(new Subscriber() {
            @Override
            public void onNext(Object resultObject) {
                BABattleResult result = (BABattleResult) resultObject;
                handleBattleResult(result);
            }

            @Override
            public void onStart() {
                super.onStart();
                // On a refresh the swipe spinner is already visible, so the centre progress bar is
                // hidden to avoid showing two indicators.
                progressBar.setVisibility(isRefreshing ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onError(Throwable exception) {
                Log.d(tag, exception.toString());
                progressBar.setVisibility(View.GONE);
                // Enabling the swipe here is the only way the user can retry after a failed fetch.
                swipeRefresh.setEnabled(true);
                swipeRefresh.setRefreshing(false);
            }

            // A null result or a result without a battle is ignored, leaving the screen empty and
            // the swipe state as it was.
            public void handleBattleResult(BABattleResult result) {
                if (result == null || result.getBattle() == null) {
                    return;
                }

                // Turning the swipe off after success means no later refresh can add a second
                // fragment on top of this one.
                swipeRefresh.setEnabled(false);

                ArrayList<Battle> battles = new ArrayList<Battle>();
                battles.add(result.getBattle());
                // The fetched battle replaces the global feed list as a one-item list, which the
                // fragment added next is given position feedsPosition in.
                MyApplication.feeds = Feed.createFromBattles(battles);
                registerReceivers();
            }
        }, userId, shareId, authToken);
    }

    /**
     * Builds a new FeedFragment from the launch fields and adds it to the container. Each call
     * adds another fragment, so callers reach it once: from initViews without a share id, or after
     * a successful fetch.
     */
    private void registerReceivers() {
        feedFragment = new FeedFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("BA_INTENT_FEEDS_POSITION", feedsPosition);

        // Marks the feed as fixed only when more items can't be loaded and the feed is neither
        // TIMELINE nor FAVORITE. Example: canLoadMore false and title "POPULAR" puts true; title
        // "TIMELINE" puts nothing, so the key is absent.
        if (!canLoadMore && !"TIMELINE".equals(activityTitle) && !"FAVORITE".equals(activityTitle)) {
            bundle.putBoolean("BA_INTENT_IS_FIXED_FEEDS", true);
        }
        bundle.putBoolean("BA_BUNDLE_IS_OPEN_BATTLE", isOpenBattle);

        bundle.putBoolean("BA_INTENT_CAN_LOAD_MORE", canLoadMore);
        bundle.putBoolean("BA_INTENT_IS_FEATURED", isFeatured);
        bundle.putString("BA_INTENT_TITLE_ACTIVITY", activityTitle);

        bundle.putInt("BA_INTENT_FEEDS_PAGE", feedsPage);
        bundle.putString("BA_INTENT_SEARCH_USERID", searchUserId);

        bundle.putBoolean("BA_INTENT_IS_CHALLENGE", isChallenge);
        bundle.putBoolean("BA_INTENT_IS_CHALLENGE_RECENT", isChallengeRecent);

        bundle.putBoolean("BA_INTENT_IS_GROUP_TIMELINE", isGroupTimeline);
        bundle.putString("BA_INTENT_CHALLENGE_MAX_ID", challengeMaxId);
        bundle.putString("BA_INTENT_CHALLENGE_ID", challengeId);

        bundle.putString("BA_INTENT_GROUP_MAX_ID", groupMaxId);
        bundle.putString("BA_INTENT_GROUP_ID", groupId);
        bundle.putStringArrayList("BA_INTENT_GROUP_PROFILE_URLS", groupProfileUrls);
        bundle.putString("BA_INTENT_GROUP_PROFILE_URL", groupProfileUrl);

        bundle.putInt("BA_INTENT_CHALLENGE_PAGE", challengePage);
        bundle.putString("BA_INTENT_GROUP_NAME", groupName);
        bundle.putBoolean("BA_INTENT_GROUP_TYPE_1V1", isGroupType1v1);
        bundle.putBoolean("BA_IS_INTENT_POPULAR", isPopular);
        feedFragment.setArguments(bundle);

        // The fragment is marked user-visible right after the commit is queued, since it is the
        // only content in this screen.
        getSupportFragmentManager().beginTransaction().add(R.id.containerVideoProfile, feedFragment).commit();
        feedFragment.setUserVisibleHint(true);
    }

    // Storage permission is needed to save battle videos
    private void requestStoragePermission() {
        // Requests only when not yet granted; the answer comes back to onRequestPermissionsResult
        // with request code 3, the same value as permissionRequestCode.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
        }
    }

    /**
     * Must stay equal to the literal 3 used in requestStoragePermission, or the result handler
     * will drop every answer.
     */
    private final int permissionRequestCode = 3;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(tag, "onRequestPermissionsResult BAFeedsActivity");
        if (permissionRequestCode != requestCode) {
            return;
        }
        Map<String, Integer> perms = new HashMap<>();
        // Pre-seeding storage as granted means that if the result arrays don't name the storage
        // permission, no dialog is shown.
        perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
        // An empty grantResults array, which happens when the request is cancelled, skips all
        // handling. The loop pairs each permission with its result by index.
        if (grantResults.length > 0) {
            for (int i = 0; i < permissions.length; i++) {
                perms.put(permissions[i], grantResults[i]);
            }
            if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // When a rationale may still be shown, the dialog's allow button asks again from
                // inside the app.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ReportHelper.createDialog(this, false, getString(R.string.title_permission_request),
                            getString(R.string.msg_storage_permission),
                            getString(R.string.btn_permission_allow),
                            "Cancel",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    requestStoragePermission();
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                } else {
                    // Without a rationale the system will not ask again, so the allow button opens
                    // this app's settings page instead. The flags launch it as a separate task
                    // kept out of history and recents.
                    ReportHelper.createDialog(this, false, getString(R.string.title_permission_request),
                            getString(R.string.msg_storage_permission),
                            getString(R.string.btn_permission_allow),
                            "Cancel",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            },
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                }
            }
        }
    }

    @Override
    public void shareBattleVideo(final Battle battle, final String videoUrl, final String imageUrl, final String username, final String fullName) {
        shareDialog = new SharePopup(this).show2().setCancelable(true).setCanceledOnTouchOutside(true);
        shareDialog.show();

        TextView viewTitle = (TextView) shareDialog.findViewById(R.id.textViewTitleShare);

        final String shareTitle = BattleFormatUtils.buildShareTitle(username, fullName);

        final String shareMessageWithUrl = BattleFormatUtils.buildShareMessage(this,
                username, fullName, battle.getShareUrlFromShareId(), true);
        final String plainMessageWithUrl = BattleFormatUtils.buildPlainShareMessage(this,
                username, fullName, battle.getShareUrlFromShareId(), true);
        final String shareMessageWithoutUrl = BattleFormatUtils.buildShareMessage(this,
                username, fullName, battle.getShareUrlFromShareId(), false);

        // Challenge messages are worded differently depending on whether the current user is the
        // battle's first user.
        boolean isCurrentUser = CurrentUserUtils.isCurrentUserId(this, battle.getUser1Id());
        final String challengeMessageWithoutUrl = BattleFormatUtils.buildChallengeMessage(isCurrentUser, battle, false);
        final String challengeMessageWithUrl = BattleFormatUtils.buildChallengeMessage(isCurrentUser, battle, true);

        final String challengeShareMessageWithUrl = BattleFormatUtils.buildChallengeShareMessage(this, battle.getHashTag(),
                username, battle.getShareUrlFromShareId(), true);
        final String challengeShareMessageWithoutUrl = BattleFormatUtils.buildChallengeShareMessage(this, battle.getHashTag(),
                username, battle.getShareUrlFromShareId(), false);

        viewTitle.setText(shareTitle);

        shareDialog.findViewById(R.id.imageButtonClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShareDialog();
            }
        });
        shareDialog.findViewById(R.id.imageButtonCameraRoll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.trackSaveToCameraRoll();

                dismissShareDialog();
                saveBattleVideo(battle, username, fullName);
            }
        });
        shareDialog.findViewById(R.id.imageButtonInstagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShareDialog();
                AnalyticsUtils.trackShareViaInstagram(BAFeedsActivity.this);

                // A watermarked copy already on disk is shared straight to Instagram, with no
                // permission check or processing.
                final BAVideo video = battle.getVideo();
                if (FilePaths.hasVideoWatermark(BAFeedsActivity.this, video.getId())) {
                    ShareUtils.shareVideoToInstagram(BAFeedsActivity.this,
                            FilePaths.getVideoWatermarkPath(BAFeedsActivity.this, video.getId()),
                            username, fullName);
                    return;
                }
                if (!PermissionUtils.hasStoragePermission(BAFeedsActivity.this)) {
                    requestStoragePermission();
                    return;
                }

                // The cached video file is located by a hash of the video URL. When it exists it
                // is watermarked locally; otherwise ShareHelper downloads from the videoUrl
                // argument first.
                final String videoPath = FilePaths.getHashedVideoFilePath(BAFeedsActivity.this, video.getVideoUrl());
                File file = new File(videoPath);

                // The hashtag is passed only for challenge battles whose video has a challenge
                // attached; in every other case it is an empty string.
                String challengeTag = battle.isTypeChallenge() && video.getChallenge() != null
                        ? video.getChallenge().getHashtag() : "";
                if (file.exists()) {
                    // Battle-out videos go through WatermarkProcessor and all others through
                    // WatermarkTask. Both get the same arguments, with true in the slot where
                    // saveBattleVideo passes false.
                    if (battle.isTypeBattleOut()) {
                        new WatermarkProcessor(BAFeedsActivity.this, videoPath, video.getId(),
                                username, fullName,
                                video.getDuration1(), video.getDuration2(),
                                true, battle.isTypeChallenge(), challengeTag, video.isRectangle()).processWatermark();
                    } else {
                        new WatermarkTask(BAFeedsActivity.this, videoPath, video.getId(),
                                username, fullName,
                                video.getDuration1(), video.getDuration2(),
                                true, battle.isTypeChallenge(), challengeTag, video.isRectangle()).execute("", "");
                    }
                } else {
                    new ShareHelper().downloadAndPostVideo(BAFeedsActivity.this, videoUrl, video.getId(),
                            username, fullName,
                            video.getDuration1(), video.getDuration2(),
                            true, battle, challengeTag);
                }
            }
        });
        shareDialog.findViewById(R.id.imageButtonFacebook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShareDialog();
                // Facebook is offered as an action sheet with two items, the feed share dialog and
                // Messenger, each logging its own analytics event.
                new ActionSheetBuilder(BAFeedsActivity.this)
                        .builder().setCancelable(true).setCanceledOnTouchOutside(true)
                        .addSheetItem("Facebook Feed", ActionSheetBuilder.ButtonColor.Blue,
                                new ActionSheetBuilder.ActionClickListener() {
                                    @Override
                                    public void onClick(int position) {
                                        AnalyticsUtils.trackShareViaFacebook(BAFeedsActivity.this);
                                        // The link preview uses the battle's share URL; title and
                                        // description switch to the challenge wording for
                                        // challenge battles.
                                        ShareLinkContent shareContent = new ShareLinkContent.Builder().
                                                setContentUrl(Uri.parse(battle.getShareUrlFromShareId())).
                                                setContentTitle(battle.isTypeChallenge() ? challengeMessageWithoutUrl : shareTitle).
                                                setContentDescription(battle.isTypeChallenge() ? challengeShareMessageWithoutUrl : shareMessageWithoutUrl).
                                                build();
                                        ShareDialog.show(BAFeedsActivity.this, shareContent);
                                    }
                                })
                        .addSheetItem("Facebook Messenger", ActionSheetBuilder.ButtonColor.Blue,
                                new ActionSheetBuilder.ActionClickListener() {
                                    @Override
                                    public void onClick(int position) {
                                        AnalyticsUtils.trackShareViaMessenger(BAFeedsActivity.this);
                                        // Checked before building the intent so a missing app
                                        // shows the error dialog. The catch still covers the case
                                        // where the package has no matching send activity.
                                        if (!PackageChecker.isMessengerInstalled(BAFeedsActivity.this)) {
                                            ReportHelper.showErrorDialog(BAFeedsActivity.this, getString(R.string.hint_message_messenger_not_istalled));
                                            return;
                                        }

                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_SEND);
                                        intent.setType("text/plain");
                                        intent.putExtra(Intent.EXTRA_TEXT, battle.isTypeChallenge() ? challengeMessageWithoutUrl : shareMessageWithUrl);
                                        intent.putExtra(Intent.EXTRA_SUBJECT, battle.getCaption1());
                                        intent.setPackage(getString(R.string.package_messenger));
                                        try {
                                            startActivity(intent);
                                        } catch (ActivityNotFoundException ex) {
                                            showToast("Facebook Messenger not installed!");
                                        }
                                    }
                                })
                        .show();
            }
        });
        shareDialog.findViewById(R.id.imageButtonTwitter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShareDialog();
                AnalyticsUtils.trackShareViaTwitter(BAFeedsActivity.this);
                // Twitter receives an image downloaded from imageUrl along with a message that
                // contains the link; for non-challenge battles it gets the plain variant.
                new ShareHelper().downloadAndTweetImage(BAFeedsActivity.this, imageUrl, battle.isTypeChallenge() ? challengeMessageWithUrl : plainMessageWithUrl);
            }
        });
        shareDialog.findViewById(R.id.imageButtonWeChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShareDialog();
                if (wxApi == null) {
                    wxApi = ShareUtils2.createWXApi(getBaseContext());
                }

                // A share image cached under the battle id is reused; otherwise ShareHelper
                // downloads it from imageUrl before sharing.
                final File file = new File(FilePaths.getWechatSharePath(BAFeedsActivity.this, battle.getId()));
                if (file.exists()) {
                    ShareHelper.shareToWeChat(BAFeedsActivity.this, battle, username, fullName, battle.getShareUrlFromShareId(), file.getAbsolutePath(), wxApi);
                } else {
                    new ShareHelper().downloadAndShareToWeChat(BAFeedsActivity.this, battle, imageUrl,
                            battle.getId(), username, fullName, battle.getShareUrlFromShareId(), wxApi);
                }
            }
        });
        shareDialog.findViewById(R.id.imageButtonMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShareDialog();
                AnalyticsUtils.trackShareViaMessage(BAFeedsActivity.this);

                // From KitKat on, the text is sent with ACTION_SEND aimed at the default SMS app.
                // If there is none, no package is set and the system lets the user choose. Older
                // versions open an sms: URI with the body extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String defaultApplication = Telephony.Sms.getDefaultSmsPackage(BAFeedsActivity.this);

                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, battle.isTypeChallenge() ? challengeShareMessageWithUrl : shareMessageWithUrl);

                    if (defaultApplication != null) {
                        sendIntent.setPackage(defaultApplication);
                    }

                    startActivity(sendIntent);
                } else {
                    Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                    smsIntent.setData(Uri.parse("sms:"));
                    smsIntent.putExtra("sms_body", battle.isTypeChallenge() ? challengeShareMessageWithUrl : shareMessageWithUrl);
                    startActivity(smsIntent);
                }
            }
        });
        shareDialog.findViewById(R.id.imageButtonMail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShareDialog();
                AnalyticsUtils.trackShareViaEmail(BAFeedsActivity.this);
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("text/plain");
                // The recipient list holds one empty address, so the user fills in the recipient
                // in the chosen mail app.
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{""});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, BattleFormatUtils.buildViewTitle(username, fullName));
                emailIntent.putExtra(Intent.EXTRA_TEXT, battle.isTypeChallenge() ? challengeShareMessageWithUrl : shareMessageWithUrl);
                startActivity(Intent.createChooser(emailIntent, getString(R.string.msg_share_vis_email)));
            }
        });
        shareDialog.findViewById(R.id.imageButtonCopy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShareDialog();
                AnalyticsUtils.trackCopyLink(BAFeedsActivity.this);
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Only the share URL goes to the clipboard, not any of the prepared messages.
                ClipData clip = ClipData.newPlainText("simple text", battle.getShareUrlFromShareId());
                clipboard.setPrimaryClip(clip);
                showToast("Link Copied!");
            }
        });
        shareDialog.findViewById(R.id.imageButtonMore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissShareDialog();
                AnalyticsUtils.trackShareViaMore(BAFeedsActivity.this);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT, BattleFormatUtils.buildViewTitle(username, fullName));
                // Unlike the other options, this one always sends the general share message, even
                // for challenge battles.
                intent.putExtra(Intent.EXTRA_TEXT, shareMessageWithUrl);
                startActivity(Intent.createChooser(intent, getString(R.string.msg_pick_to_share)));
            }
        });
    }

    @Override
    public void saveBattleVideo(Battle battle, String username, String fullName) {
        BAVideo video = battle.getVideo();
        if (FilePaths.hasVideoWatermark(BAFeedsActivity.this, video.getId())) {
            ProgressHudUtils.showCheckmarkHud(
                    BAFeedsActivity.this,
                    ActivityCompat.getColor(BAFeedsActivity.this, R.color.colorGreen),
                    "Saved to Camera Roll!", null);
            return;
        }
        // Without storage permission the request is made and the save is abandoned; it is not
        // retried after a grant.
        if (!PermissionUtils.hasStoragePermission(BAFeedsActivity.this)) {
            requestStoragePermission();
            return;
        }

        final String videoPath = FilePaths.getHashedVideoFilePath(BAFeedsActivity.this, video.getVideoUrl());
        File file = new File(videoPath);
        // A cached video is watermarked straight away; otherwise it is downloaded from the video's
        // own URL first. Both paths pass false where the Instagram share passes true.
        if (file.exists()) {
            Log.d("feedtest", "save to camera roll_____________watermark");
            String challengeTag = battle.isTypeChallenge() && video.getChallenge() != null
                    ? video.getChallenge().getHashtag() : "";
            if (battle.isTypeBattleOut()) {
                new WatermarkProcessor(this, videoPath, video.getId(),
                        username, fullName,
                        video.getDuration1(), video.getDuration2(),
                        false, battle.isTypeChallenge(), challengeTag, video.isRectangle()).processWatermark();
            } else {
                new WatermarkTask(this, videoPath, video.getId(),
                        username, fullName,
                        video.getDuration1(), video.getDuration2(),
                        false, battle.isTypeChallenge(), challengeTag, video.isRectangle()).execute("", "");
            }
        } else {
            Log.d("feedtest", "save to camera roll_____________download");
            String challengeTag = battle.isTypeChallenge() && video.getChallenge() != null
                    ? video.getChallenge().getHashtag() : "";
            new ShareHelper().downloadAndPostVideo(this, video.getVideoUrl(), video.getId(),
                    username, fullName,
                    video.getDuration1(), video.getDuration2(),
                    false, battle, challengeTag);
        }
    }

    /**
     * Requires shareDialog to have been set by shareBattleVideo; every share button calls this
     * before acting.
     */
    private void dismissShareDialog() {
        shareDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar back arrow behaves like back, and a screen opened from a link also starts
        // MainActivity so that leaving it lands in the app.
        if (android.R.id.home == id) {
            if (isOpenedFromLink) {
                Intent intent = new Intent(BAFeedsActivity.this, MainActivity.class);
                startActivity(intent);
            }
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the home button: MainActivity is started only when this screen was opened
        // from a shared link.
        if (isOpenedFromLink) {
            Intent intent = new Intent(BAFeedsActivity.this, MainActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

}
