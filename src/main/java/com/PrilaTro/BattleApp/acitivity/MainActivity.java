package com.PrilaTro.BattleApp.acitivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BACount;
import com.PrilaTro.BattleApp.entity.BAEventUnread;
import com.PrilaTro.BattleApp.entity.BAVersionCheck;
import com.PrilaTro.BattleApp.entity.BAVideo;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventActivityGroupUnread;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventBattleCodeScan;
import com.PrilaTro.BattleApp.fragment.BAActivityContainerFragment;
import com.PrilaTro.BattleApp.fragment.BAFeedContainerFragment;
import com.PrilaTro.BattleApp.fragment.DiscoverFragment;
import com.PrilaTro.BattleApp.fragment.FeedFragment;
import com.PrilaTro.BattleApp.fragment.MeFragment;
import com.PrilaTro.BattleApp.interfaces.BaseDialog;
import com.PrilaTro.BattleApp.interfaces.DoneListener;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.service.BAPubnubService;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.ShareUtils;
import com.PrilaTro.BattleApp.utils.ShareUtils2;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.utils.WatermarkProcessor;
import com.PrilaTro.BattleApp.utils.WatermarkTask;
import com.PrilaTro.BattleApp.view.BottomTabBar;
import com.PrilaTro.BattleApp.view.SharePopup;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;

import rx.Subscriber;

import java.io.File;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main screen: the feed, discover, activity and profile tabs over a bottom tab bar whose middle
 * button opens the beat picker. It keeps the unread counts on the tab bar, runs the PubNub service
 * while it lives, acts on scanned battle codes and handles the share and save requests of the feeds.
 */
public class MainActivity extends BaseActivity implements DoneListener, BottomTabBar.TabSelectionListener,
        FeedFragment.BattleActionListener {

    private static final int TAB_FEED = 0;
    private static final int TAB_DISCOVER = 1;
    private static final int TAB_BATTLE = 2;
    private static final int TAB_ACTIVITY = 3;
    private static final int TAB_ME = 4;
    private final long unreadPollInterval = 60000;

    private BottomTabBar tabBar;
    private int currentTab = -1;
    private final Handler handler = new Handler();
    private BroadcastReceiver unreadReceiver;
    private BroadcastReceiver logoutReceiver;
    private BaseDialog shareDialog;
    private IWXAPI wxApi;

    private final Runnable unreadPoller = new Runnable() {
        @Override
        public void run() {
            loadUnreadCounts();
            handler.postDelayed(this, unreadPollInterval);
        }
    };

    @Override
    protected void loadData() {
        EventBusPoster.register(this);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_main);
        tabBar = (BottomTabBar) findViewById(R.id.bottomTabBarMain);
        tabBar.addTab(R.mipmap.ico_my_feed_activities, "FEED");
        tabBar.addTab(R.mipmap.ico_hashtag_square, "DISCOVER");
        tabBar.addTab(R.mipmap.ico_add, "BATTLE");
        tabBar.addTab(R.mipmap.ico_comments_activities, "ACTIVITY");
        tabBar.addTab(R.mipmap.ico_avatar, "ME");
        tabBar.setTabSelectionListener(this);
        tabBar.selectTab(savedInstanceState == null ? TAB_FEED : savedInstanceState.getInt("BA_BUNDLE_TAB", TAB_FEED));
    }

    @Override
    protected void afterCreate() {
        startService(new Intent(this, BAPubnubService.class));

        // Pushes that change the unread counts arrive through BAPushService.
        unreadReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                loadUnreadCounts();
                BroadcastSender.sendNeedRefresh(MainActivity.this);
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadReceiver, new IntentFilter("BA_LOCAL_BROADCAST_UPDATE_UNREAD"));

        logoutReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(logoutReceiver, new IntentFilter("BA_BROADCAST_LOG_OUT"));
        checkForUpdate();
    }

    /**
     * Offers an update when the server's version file names a newer version than this one, once per
     * version: both answers of the dialog store that version as ignored.
     */
    private void checkForUpdate() {
        BattleApiClient.fetchVersionCheck(this, new BAVersionCheck.BAVersionCheckCallBack() {
            @Override
            public void onSuccessCallback(BAVersionCheck versionCheck) {
                int installed;
                try {
                    installed = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    return;
                }
                if (versionCheck.getVersionCode() > installed
                        && new UserPreferences(MainActivity.this).isDifferentFromIgnoredVersion(versionCheck.getVersionCode())) {
                    ReportHelper.showUpdateDialog(MainActivity.this, versionCheck.getUpdates(), versionCheck.getVersionCode());
                }
            }

            @Override
            public void onFailureCallback(String errorMsg) {
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(unreadPoller);
    }

    @Override
    protected void onPause() {
        handler.removeCallbacks(unreadPoller);
        super.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("BA_BUNDLE_TAB", currentTab);
    }

    @Override
    protected void onDestroy() {
        EventBusPoster.unregister(this);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadReceiver);
        unregisterReceiver(logoutReceiver);
        stopService(new Intent(this, BAPubnubService.class));
        super.onDestroy();
    }

    @Override
    public void onTabSelected(int position) {
        if (position == currentTab) {
            return;
        }
        if (TAB_BATTLE == position) {
            startActivity(new Intent(this, BAMusicActivity.class));
            overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
            tabBar.selectTab(currentTab < 0 ? TAB_FEED : currentTab);
            return;
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment current = getSupportFragmentManager().findFragmentByTag("BA_TAB_" + currentTab);
        if (current != null) {
            transaction.hide(current);
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("BA_TAB_" + position);
        if (fragment == null) {
            fragment = createTabFragment(position);
            transaction.add(R.id.frameLayoutMain, fragment, "BA_TAB_" + position);
        } else {
            transaction.show(fragment);
        }
        transaction.commit();
        fragment.setUserVisibleHint(true);
        currentTab = position;
    }

    private Fragment createTabFragment(int position) {
        switch (position) {
            case TAB_DISCOVER:
                return new DiscoverFragment();
            case TAB_ACTIVITY:
                return new BAActivityContainerFragment();
            case TAB_ME:
                return new MeFragment();
            default:
                return BAFeedContainerFragment.newInstance(new UserPreferences(this).getDefaultFragmentIndex());
        }
    }

    /**
     * The activity tab reports here once its list has been read.
     */
    @Override
    public void onUnreadChanged(int count) {
        tabBar.setUnread(TAB_ACTIVITY, count);
    }

    /**
     * The add button of the feed tab creates a group; the one of the other tabs adds friends.
     */
    @Override
    public void onDone() {
        if (TAB_FEED == currentTab) {
            startActivity(new Intent(this, BAGroupCreationActivity.class));
            overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
        } else {
            startActivity(new Intent(this, BAAddFriendsActivity.class));
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
        }
    }

    private void loadUnreadCounts() {
        BattleApiClient.getV1Instance().getUnreadActivity(new Subscriber<BACount>() {
            @Override
            public void onNext(BACount count) {
                if (count != null) {
                    onUnreadChanged(count.getCount());
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        }, userId, userToken);

        BattleApiClient.getV1Instance().getUnreadGroupActivity(new Subscriber<BACount>() {
            @Override
            public void onNext(BACount count) {
                if (count != null) {
                    EventBusPoster.post(new BAEventActivityGroupUnread(count.getCount()));
                }
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        }, userId, userToken);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupUnread(BAEventUnread event) {
        if (event == null) {
            return;
        }
        tabBar.setUnread(TAB_FEED, event.getCount());
    }

    /**
     * A user code opens that user's profile and a group code the screen to join that group. The codes
     * are the URLs ImageUtils puts into the QR images.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBattleCodeScan(BAEventBattleCodeScan event) {
        if (event == null || TextUtils.isEmpty(event.getStrScan())) {
            return;
        }
        String code = event.getStrScan();
        String userPrefix = String.format(getString(R.string.url_qr_userId), "");
        String groupPrefix = String.format(getString(R.string.url_qr_group), "");
        Intent intent;
        if (code.startsWith(userPrefix) && code.length() > userPrefix.length()) {
            intent = new Intent(this, BAProfileActivity.class);
            intent.putExtra("BA_INTENT_USERID", code.substring(userPrefix.length()));
        } else if (code.startsWith(groupPrefix) && code.length() > groupPrefix.length()) {
            intent = new Intent(this, BAGroupRequestActivity.class);
            intent.putExtra("BA_INTENT_GROUP_SHARE_ID", code.substring(groupPrefix.length()));
        } else {
            showToast("Error Code!");
            return;
        }
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.hold);
    }

    @Override
    public void shareBattleVideo(final Battle battle, final String videoUrl, final String imageUrl, final String username, final String fullName) {
        shareDialog = new SharePopup(this).show2().setCancelable(true).setCanceledOnTouchOutside(true);
        shareDialog.show();

        final String shareUrl = battle.getShareUrlFromShareId();
        final String shareTitle = BattleFormatUtils.buildShareTitle(username, fullName);
        boolean isCurrentUser = CurrentUserUtils.isCurrentUserId(this, battle.getUser1Id());
        final String shareMessage = battle.isTypeChallenge()
                ? BattleFormatUtils.buildChallengeShareMessage(this, battle.getHashTag(), username, shareUrl, true)
                : BattleFormatUtils.buildShareMessage(this, username, fullName, shareUrl, true);
        final String shortMessage = battle.isTypeChallenge()
                ? BattleFormatUtils.buildChallengeShareMessage(this, battle.getHashTag(), username, shareUrl, false)
                : BattleFormatUtils.buildShareMessage(this, username, fullName, shareUrl, false);
        final String tweet = battle.isTypeChallenge()
                ? BattleFormatUtils.buildChallengeMessage(isCurrentUser, battle, true)
                : BattleFormatUtils.buildPlainShareMessage(this, username, fullName, shareUrl, true);
        ((TextView) shareDialog.findViewById(R.id.textViewTitleShare)).setText(shareTitle);

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
                int id = v.getId();
                if (id == R.id.imageButtonCameraRoll) {
                    AnalyticsUtils.trackSaveToCameraRoll();
                    saveBattleVideo(battle, username, fullName);
                } else if (id == R.id.imageButtonInstagram) {
                    AnalyticsUtils.trackShareViaInstagram(MainActivity.this);
                    if (FilePaths.hasVideoWatermark(MainActivity.this, battle.getVideo().getId())) {
                        ShareUtils.shareVideoToInstagram(MainActivity.this,
                                FilePaths.getVideoWatermarkPath(MainActivity.this, battle.getVideo().getId()), username, fullName);
                    } else {
                        watermarkVideo(battle, videoUrl, username, fullName, true);
                    }
                } else if (id == R.id.imageButtonFacebook) {
                    AnalyticsUtils.trackShareViaFacebook(MainActivity.this);
                    ShareDialog.show(MainActivity.this, new ShareLinkContent.Builder()
                            .setContentUrl(Uri.parse(shareUrl))
                            .setContentTitle(shareTitle)
                            .setContentDescription(shortMessage)
                            .build());
                } else if (id == R.id.imageButtonTwitter) {
                    AnalyticsUtils.trackShareViaTwitter(MainActivity.this);
                    new ShareHelper().downloadAndTweetImage(MainActivity.this, imageUrl, tweet);
                } else if (id == R.id.imageButtonWeChat) {
                    if (wxApi == null) {
                        wxApi = ShareUtils2.createWXApi(getBaseContext());
                    }
                    File file = new File(FilePaths.getWechatSharePath(MainActivity.this, battle.getId()));
                    if (file.exists()) {
                        ShareHelper.shareToWeChat(MainActivity.this, battle, username, fullName, shareUrl, file.getAbsolutePath(), wxApi);
                    } else {
                        new ShareHelper().downloadAndShareToWeChat(MainActivity.this, battle, imageUrl, battle.getId(), username, fullName, shareUrl, wxApi);
                    }
                } else if (id == R.id.imageButtonMessage) {
                    AnalyticsUtils.trackShareViaMessage(MainActivity.this);
                    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, shareMessage);
                    String smsPackage = Telephony.Sms.getDefaultSmsPackage(MainActivity.this);
                    if (smsPackage != null) {
                        intent.setPackage(smsPackage);
                    }
                    startActivity(intent);
                } else if (id == R.id.imageButtonCopy) {
                    AnalyticsUtils.trackCopyLink(MainActivity.this);
                    ShareUtils.copyToClipboard(MainActivity.this, shareUrl);
                    showToast("Link Copied!");
                } else if (id == R.id.imageButtonMail || id == R.id.imageButtonMore) {
                    if (id == R.id.imageButtonMail) {
                        AnalyticsUtils.trackShareViaEmail(MainActivity.this);
                    } else {
                        AnalyticsUtils.trackShareViaMore(MainActivity.this);
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_SUBJECT, BattleFormatUtils.buildViewTitle(username, fullName))
                            .putExtra(Intent.EXTRA_TEXT, shareMessage);
                    startActivity(Intent.createChooser(intent, getString(id == R.id.imageButtonMail ? R.string.msg_share_vis_email : R.string.msg_pick_to_share)));
                }
            }
        };
        for (int id : new int[]{R.id.imageButtonClose, R.id.imageButtonCameraRoll, R.id.imageButtonInstagram,
                R.id.imageButtonFacebook, R.id.imageButtonTwitter, R.id.imageButtonWeChat, R.id.imageButtonMessage,
                R.id.imageButtonMail, R.id.imageButtonCopy, R.id.imageButtonMore}) {
            shareDialog.findViewById(id).setOnClickListener(listener);
        }
    }

    @Override
    public void saveBattleVideo(Battle battle, String username, String fullName) {
        if (FilePaths.hasVideoWatermark(this, battle.getVideo().getId())) {
            ProgressHudUtils.showCheckmarkHud(this, ActivityCompat.getColor(this, R.color.colorGreen), "Saved to Camera Roll!", null);
            return;
        }
        watermarkVideo(battle, battle.getVideo().getVideoUrl(), username, fullName, false);
    }

    /**
     * Watermarks the cached video, downloading it first when it is not cached, then shares it to
     * Instagram or saves it to the camera roll.
     */
    private void watermarkVideo(Battle battle, String videoUrl, String username, String fullName, boolean share) {
        if (!PermissionUtils.hasStoragePermission(this)) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            return;
        }
        BAVideo video = battle.getVideo();
        String videoPath = FilePaths.getHashedVideoFilePath(this, video.getVideoUrl());
        String challengeTag = battle.isTypeChallenge() && video.getChallenge() != null ? video.getChallenge().getHashtag() : "";
        if (!new File(videoPath).exists()) {
            new ShareHelper().downloadAndPostVideo(this, videoUrl, video.getId(), username, fullName,
                    video.getDuration1(), video.getDuration2(), share, battle, challengeTag);
        } else if (battle.isTypeBattleOut()) {
            new WatermarkProcessor(this, videoPath, video.getId(), username, fullName, video.getDuration1(), video.getDuration2(),
                    share, battle.isTypeChallenge(), challengeTag, video.isRectangle()).processWatermark();
        } else {
            new WatermarkTask(this, videoPath, video.getId(), username, fullName, video.getDuration1(), video.getDuration2(),
                    share, battle.isTypeChallenge(), challengeTag, video.isRectangle()).execute("", "");
        }
    }
}
