/*
 * Shows another user's profile by hosting a MeFragment and reacting to what it reports back
 * through the ProfileCallback methods. The intent extras are stored in loadData and then read by
 * initViews to title the screen and build the fragment's arguments, so loadData is expected to run
 * first. Once the fragment supplies the User, the toolbar's bell toggles new-battle notifications,
 * following the user first if needed. The menu icon opens a sheet for recent battles, copying the
 * profile link, reporting and blocking. Two broadcast receivers and an EventBus subscription keep
 * the follow hint and bell in step with actions taken elsewhere, and onDestroy releases all three.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEnableNotification;
import com.PrilaTro.BattleApp.fragment.MeFragment;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ShareUtils;
import com.PrilaTro.BattleApp.utils.ToastUtils;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;

import rx.Subscriber;

import java.lang.ref.WeakReference;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

// Displays a user's profile to e.g. check out the user's BA videos
public class BAProfileActivity extends BaseActivity implements MeFragment.ProfileCallback
{

    private String tag = BAProfileActivity.class.getSimpleName();
    private String userName;
    private String userId;
    /**
     * Gson string of a whole User passed by the caller. It is parsed in initViews only to decide
     * whether the menu is shown, then handed unchanged to the fragment.
     */
    private String userJson;
    private MeFragment meFragment;
    private ProgressBar progressBar;
    /**
     * Stays null until the fragment calls onUserLoaded or onBlockStatusChanged. The notify toggle,
     * the follow receiver and the EventBus handler check for null; the menu actions rely on it
     * already being set.
     */
    private User user;
    /**
     * When true, the follow receiver skips the hint, and any delayed hint that still runs is
     * swallowed rather than shown.
     */
    private boolean isFistQuickFollow;
    private View hintToastView;
    private ImageView profileMenu;
    private LinearLayout menuLayout;
    private LinearLayout notifyMenu;
    /**
     * Set after this screen's own follow request succeeds. The next showFollowHint run consumes it
     * by resetting it to false instead of showing a toast, so exactly one hint is skipped.
     */
    private boolean suppressHint;
    /**
     * Set when a follow broadcast came from a request-battle follow. The hint then waits until
     * battleReceiver sees a successful battle post, which clears the flag.
     */
    private boolean pendingHint;
    private TextView titleView;
    private ImageButton notifyButton;
    private BroadcastReceiver followReceiver;
    private Handler handler;
    private BroadcastReceiver battleReceiver;
    /**
     * Only ever cancelled here, in toggleNotify, when it is still running at the moment the bell
     * is tapped.
     */
    private ObjectAnimator animator;
    /**
     * Mirrors the block state reported by the fragment. It chooses both the Block or Unblock label
     * in the sheet and the branch taken in toggleBlock.
     */
    private boolean blocked = false;
    
    /**
     * Runs on the main thread via EventBus. When the event names the displayed user, it records
     * the follower, turns the user's notify flag on, and re-runs onUserLoaded so the bell icon
     * switches to enabled. A null event, or an event arriving before the user is loaded, is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnableNotification(BAEventEnableNotification event)
    {
        if (event == null || user == null)
        {
            return;
        }

        if (user.getId().equals(event.getUserId()))
        {
            CurrentUserUtils.setFollowerForUser(userEmail, user);

            user.notifyMe();
            onUserLoaded(this.user);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The follow receiver was registered with LocalBroadcastManager and the battle receiver
        // with the Context, so each must be released through the same mechanism it was registered
        // with.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(followReceiver);
        unregisterReceiver(battleReceiver);

        EventBusPoster.unregister(this);
    }

    @Override protected void afterCreate() {

    }

    /**
     * Every exit, including the toolbar's home button, plays the slide-out-to-right animation
     * while the screen underneath holds still.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    /**
     * Any of the extras may be absent, which leaves the strings null and the quick-follow flag
     * false.
     */
    @Override
    protected void loadData()
    {
        EventBusPoster.register(this);

        userName = getIntent().getStringExtra("BA_INTENT_USERNAME");
        userId = getIntent().getStringExtra("BA_INTENT_USERID");
        userJson = getIntent().getStringExtra("BA_INTENT_USER");
        isFistQuickFollow = getIntent().getBooleanExtra("BA_INTENT_IS_FIST_QUICK_FOLLOW", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState)
    {
        setContentView(R.layout.activity_baprofile);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        // Making the built-in title transparent hides it, so only the custom titleView shows the
        // name.
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));

        progressBar = (ProgressBar) findViewById(R.id.progressBarProfileActivity);
        progressBar.getIndeterminateDrawable().
                setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        // keep the username's own casing in the title
        titleView = (TextView) findViewById(R.id.textViewTitleProfile);
        titleView.setAllCaps(false);
        // userName may still be null here; onUsernameLoaded replaces the text once the fragment
        // has loaded the name.
        titleView.setText(userName);

        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        hintToastView = findViewById(R.id.layoutHintToast);

        profileMenu = (ImageView) findViewById(R.id.menu_profile);
        notifyMenu = (LinearLayout) findViewById(R.id.menu_notify);
        notifyButton = (ImageButton) findViewById(R.id.imageButtonNotify);
        menuLayout = (LinearLayout) findViewById(R.id.ll_menu);

        notifyMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleNotify();
            }
        });
        // The handler named registerReceivers actually just builds and shows the action sheet; it
        // registers nothing.
        profileMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                registerReceivers();
            }
        });

        meFragment = new MeFragment();
        // The callback has to be set before the fragment is added so its load results reach
        // onUserLoaded, onUsernameLoaded and onBlockStatusChanged.
        meFragment.setCallback(this);

        Bundle bundle = new Bundle();

        // Only non-empty extras go into the bundle. The name uses a BA_BUNDLE_ key while the id
        // and JSON keep their BA_INTENT_ keys.
        if (!TextUtils.isEmpty(userName))
        {
            bundle.putString("BA_BUNDLE_USER_NAME", userName);
        }

        if (!TextUtils.isEmpty(userId))
        {
            // INVISIBLE rather than GONE keeps the menu's space in the toolbar on the viewer's own
            // profile.
            findViewById(R.id.ll_menu).setVisibility(CurrentUserUtils.isCurrentUserId(this, userId) ? View.INVISIBLE : View.VISIBLE);
            bundle.putString("BA_INTENT_USERID", userId);
        }

        if (!TextUtils.isEmpty(userJson))
        {
            // This parsed user is a local variable, not the field. If both an id and JSON were
            // passed, this later check decides the menu's visibility.
            User user = User.getInstanceFromGsonString(userJson);
            findViewById(R.id.ll_menu).setVisibility(CurrentUserUtils.isCurrentUserId(this, user.getId()) ? View.INVISIBLE : View.VISIBLE);
            bundle.putString("BA_INTENT_USER", userJson);
        }

        meFragment.setArguments(bundle);

        // commit is asynchronous, so the fragment is not yet attached when this method returns.
        getSupportFragmentManager().beginTransaction()
            .add(R.id.containerProfileActivity, meFragment)
            .commit();

        // mark the fragment as visible shortly after it has been added
        titleView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                meFragment.setUserVisibleHint(true);
            }
        }, 400);

        // Global broadcast sent after a battle request is posted. It shows the deferred follow
        // hint only when the success extra is true and a hint is pending.
        battleReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                boolean battlePostedSuccess = intent.getBooleanExtra("BA_INTENT_REQUESTBATTLE_SUCCEED", false);

                if (!battlePostedSuccess)
                {
                    return;
                }

                if (pendingHint)
                {
                    showFollowHint();
                    pendingHint = false;
                }
            }
        };

        // Ignores broadcasts about other users. For the displayed user: an unfollow clears the
        // follow locally and greys the bell; a follow from a request-battle defers the hint via
        // pendingHint; a follow with isFistQuickFollow does nothing; any other follow schedules
        // the hint.
        followReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Broadcasts that arrive before the fragment has reported the user are dropped.
                if (user == null) return;

                boolean unfollow = intent.getBooleanExtra("BA_INTENT_IS_UNFOLLOW", false);
                boolean requestBattleFollow = intent.getBooleanExtra("BA_INTENT_IS_REQUEST_BATTLE_FOLLOW", false);
                String userId = intent.getStringExtra("BA_INTENT_USERID");

                if (user.getId().equals(userId))
                {
                    if (!unfollow)
                    {
                        if (requestBattleFollow)
                        {
                            pendingHint = true;
                            return;
                        }
                        if (isFistQuickFollow)
                        {
                            return;
                        }
                        showFollowHint();
                    }
                    else
                    {
                        CurrentUserUtils.resetFollowed(user);
                        notifyButton.setBackgroundResource(R.mipmap.ico_notify_disable);
                    }
                }
            }
        };
        // Follow events travel in-process through LocalBroadcastManager, while the battle-posted
        // event is a normal system broadcast; onDestroy matches both.
        LocalBroadcastManager.getInstance(this).registerReceiver(followReceiver, new IntentFilter("BA_LOCAL_BROADCAST_FOLLOW"));
        registerReceiver(battleReceiver, new IntentFilter("BA_BROADCAST_POST_BATTLE_SUCCESSFUL"));

        handler = new Handler();
    }

    /**
     * The flags are read when the runnable fires, 600 ms later, not when it is scheduled. For
     * example, a successful follow from toggleNotify broadcasts the follow and then sets
     * suppressHint; by the time this runnable runs the flag is true, so it is reset and no toast
     * appears.
     */
    private void showFollowHint()
    {
        titleView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (suppressHint || isFistQuickFollow) {
                    suppressHint = false;
                } else {
                    ToastUtils.showNotifyHintToast(BAProfileActivity.this);
                }
            }
        }, 600);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // finish() plays the slide-out animation, and the item is still passed on to super.
        if (android.R.id.home == item.getItemId())
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    // shows the profile's action sheet
    public void registerReceivers()
    {
        ActionSheetBuilder builder = new ActionSheetBuilder(this)
                .init()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addButton(BattleFormatUtils.prependDrawableText(R.string.watch_our_battles, R.mipmap.ico_watch_more), ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int which) {
                        openRecentBattles();
                    }
                })
                .addButton(BattleFormatUtils.prependDrawableText(R.string.copy_profile_url, R.mipmap.ico_share_profile_link), ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int which) {
                        copyProfileLink();
                    }
                })
                .addButton(BattleFormatUtils.prependDrawableText(R.string.report_abuse, R.mipmap.ico_abuse_report), ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int which) {
                        reportAbuse();
                    }
                });

        // Three fixed blue buttons come first, then this red one, whose label and action depend on
        // the blocked flag at the time the sheet is built.
        builder.addButton(blocked ? "Unblock" : "Block", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
            @Override
            public void onClick(int which) {
                toggleBlock();
            }
        });

        builder.show();
    }

    private void copyProfileLink()
    {
        // Reports whether viewers copied their own profile link; the URL is built by formatting
        // the string resource with the displayed username.
        AnalyticsUtils.trackCopyProfileUrl(CurrentUserUtils.isCurrentUser(this, user));

        ShareUtils.copyText(this, String.format(getString(R.string.url_profile_link), user.getUsername()));

        ProgressHudUtils.showCheckmarkHud(this, ActivityCompat.getColor(this, R.color.colorGreen), "Link Copied!", new ProgressHudUtils.CompletionCallback()
        {
            @Override
            public void onComplete()
            {

            }
        });
    }

    /**
     * The viewer is passed as user1, using userEmail and the profile picture URL from
     * UserPreferences, and the displayed user as user2. The new screen slides up while this one
     * holds.
     */
    private void openRecentBattles()
    {
        UserPreferences pref = new UserPreferences(this);

        Intent recentBattlesIntent = new Intent(this, BARecentBattlesActivity.class);
        recentBattlesIntent.putExtra("BA_INTENT_USER1_ID", userEmail);
        recentBattlesIntent.putExtra("BA_INTENT_USER2_ID", user.getId());
        recentBattlesIntent.putExtra("BA_INTENT_USER1_THUMBNAIL", pref.getProfileUrl());
        recentBattlesIntent.putExtra("BA_INTENT_USER2_THUMBNAIL", user.getProfilePictureUrl());
        startActivity(recentBattlesIntent);
        overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);

    }

    /**
     * Three cases. If notifications are on, a confirmation sheet offers to turn them off. If they
     * are off and the viewer already follows the user, notifications are enabled directly.
     * Otherwise the viewer follows the user through the v2 client first, and enables notifications
     * once that succeeds.
     */
    private void toggleNotify()
    {
        if (user == null)
        {
            return;
        }

        if (user.isNotifyEnabled())
        {
            new ActionSheetBuilder(this)
                    .init()
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .addButton(getString(R.string.btn_turn_off_push_notification), ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                        @Override
                        public void onClick(int which) {
                            disableNotify();
                        }
                    })
                    .show();
        }
        else
        {
            // Tapping the bell makes the hint redundant, so any running animation is stopped and
            // the hint view is hidden.
            if (animator != null && animator.isRunning()) {
                animator.cancel();
            }

            hintToastView.setVisibility(View.GONE);

            if (CurrentUserUtils.isFollowedByCurrentUser(this, user))
            {
                enableNotify();
            }
            else
            {
                // follow the user and start notify
                BattleApiClient.getV2Instance().follow(new Subscriber() {
                    @Override
                    public void onNext(Object httpResponse) {
                        handleResponse((BAHttpResponse) httpResponse);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e)
                    {
                        // A failed follow only hides the spinner; notifications stay off and
                        // nothing is broadcast.
                        progressBar.setVisibility(View.GONE);
                    }

                    // Any delivered response counts as success: it enables notifications, records
                    // the follow locally, refreshes the fragment's follower data, tells other
                    // screens about the follow, and arms suppressHint so the follow receiver's
                    // hint is skipped.
                    public void handleResponse(BAHttpResponse httpResponse)
                    {
                        progressBar.setVisibility(View.GONE);

                        enableNotify();

                        CurrentUserUtils.markFollowedByCurrentUser(BAProfileActivity.this, user);
                        meFragment.refreshFollowers(true);

                        BroadcastSender.sendFollow(BAProfileActivity.this, user.getId());

                        suppressHint = true;
                    }
                }, CurrentUserUtils.getUserId(this), user.getId(), CurrentUserUtils.getAccessToken(this));
            }
        }
    }

    /**
     * Unlike enableNotify, nothing changes until a response arrives: the bell and the user flag
     * flip only in onNext, and errors leave both as they are without any message. toggleBlock also
     * calls this after a successful block.
     */
    public void disableNotify()
    {
        Subscriber subscriber = new Subscriber() {

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object response)
            {
                handleResponse((BAHttpResponse) response);
            }

            public void handleResponse(BAHttpResponse httpResponse) {
                notifyButton.setBackgroundResource(R.mipmap.ico_notify_disable);
                user.unNotifyMe();
            }
        };

        BattleApiClient.getV1Instance().requestUnNotify(subscriber, CurrentUserUtils.getUserId(this), user.getId(), CurrentUserUtils.getAccessToken(this));
    }

    /**
     * Bell and user flag are set before the request goes out. onError sets both back, success
     * does nothing more, and the toast shows regardless.
     */
    private void enableNotify()
    {
        notifyButton.setBackgroundResource(R.mipmap.ico_notify_enable);

        user.notifyMe();

        Subscriber subscriber = new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                notifyButton.setBackgroundResource(R.mipmap.ico_notify_disable);
                user.unNotifyMe();
                // Besides rolling back the bell and flag, the failure shows the status toast with
                // false. This can appear after the new-battle toast has already been shown.
                ToastUtils.showNotificationStatusToast(BAProfileActivity.this, false);
            }

            @Override
            public void onNext(Object response)
            {
                handleResponse((BAHttpResponse) response);
            }

            public void handleResponse(BAHttpResponse httpResponse) {
            }

        };

        BattleApiClient.getV1Instance().requestNotify(subscriber, CurrentUserUtils.getUserId(this), user.getId(), CurrentUserUtils.getAccessToken(this));
        ToastUtils.showNewBattleNotifyToast(this, user.getUsername());
    }

    /**
     * The menu icon is shown only when the profile belongs to someone else. It is never hidden
     * here, so on the viewer's own profile it keeps whatever visibility the layout gave it.
     */
    @Override
    public void onBlockStatusChanged(boolean blocked, User user)
    {
        this.blocked = blocked;
        this.user = user;

        if (CurrentUserUtils.isCurrentUser(this, user))
        {
            return;
        }

        profileMenu.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUsernameLoaded(String username)
    {
        // Replaces the title taken from the intent, which may have been missing.
        titleView.setText(username);
    }

    /**
     * Also called from onEnableNotification to refresh the icon. On the viewer's own profile the
     * whole menu becomes invisible; otherwise the bell icon follows the user's notify flag.
     */
    @Override
    public void onUserLoaded(User user)
    {
        this.user = user;

        if (CurrentUserUtils.isCurrentUserId(this, user.getId()))
        {
            menuLayout.setVisibility(View.INVISIBLE);
        }
        else
        {
            notifyButton.setBackgroundResource(user.isNotifyEnabled() ? R.mipmap.ico_notify_enable : R.mipmap.ico_notify_disable);
        }
    }

    private void reportAbuse()
    {
        // Requires the user to be loaded; it is passed to ReportHelper along with the fixed
        // content code 256.
        new ReportHelper(this).reportContent(256, user, null, null);
    }

    /**
     * Unblocking sends its request immediately without confirmation. Blocking first shows a
     * dialog, and only its Block button sends the request.
     */
    private void toggleBlock()
    {
        if (blocked)
        {
            BattleApiClient.getV1Instance().unblock(new Subscriber()
            {

                @Override
                public void onNext(Object httpResponse) {
                    handleResponse((BAHttpResponse) httpResponse);
                }

                @Override
                public void onCompleted() {
                    // hideProgress runs from both onNext and the terminal callback, so the spinner
                    // is cleared whether the call succeeds or fails.
                    hideProgress();
                }

                @Override
                public void onError(Throwable e) {
                    hideProgress();
                }

                @Override
                public void onStart() {
                    super.onStart();
                    showProgress("Loading...");
                }

                public void handleResponse(BAHttpResponse response)
                {
                    // A successful unblock only flips the flag; the follow and notify state are
                    // left as they are.
                    blocked = false;

                    hideProgress();

                    new AlertDialogBuilder(BAProfileActivity.this)
                            .init()
                            .setTitle(getString(R.string.tile_unblock_success))
                            .setMessage(getString(R.string.hint_unblock_success))
                            .setPositiveButton("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            })
                            .show();
                }
            },CurrentUserUtils.getUserId(this), user.getId(), CurrentUserUtils.getAccessToken(this));
        }
        else
        {
            new AlertDialogBuilder(this)
                    .init()
                    .setTitle("Block User?")
                    .setMessage(getString(R.string.hint_block))
                    .setPositiveButton("Block", new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            BattleApiClient.getV1Instance().block(new Subscriber() {

                                @Override
                                public void onNext(Object httpResponse) {
                                    handleResponse((BAHttpResponse) httpResponse);
                                }

                                @Override
                                public void onCompleted() {
                                    hideProgress();
                                }

                                @Override
                                public void onError(Throwable e) {
                                    hideProgress();
                                }

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    showProgress("Loading...");
                                }

                                public void handleResponse(BAHttpResponse response)
                                {
                                    hideProgress();

                                    // A successful block also sends a separate notify-off request,
                                    // clears the follow locally, refreshes the fragment's
                                    // followers, and broadcasts an unfollow so other screens drop
                                    // the follow as well.
                                    blocked = true;
                                    disableNotify();

                                    CurrentUserUtils.resetFollowed(user);
                                    meFragment.refreshFollowers(false);

                                    BroadcastSender.sendUnfollowFromActivity(new WeakReference<Activity>(BAProfileActivity.this), user.getId());

                                    new AlertDialogBuilder(BAProfileActivity.this)
                                            .init()
                                            .setTitle(getString(R.string.tile_block_success))
                                            .setMessage(getString(R.string.hint_block_success))
                                            .setPositiveButton("OK", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                }
                                            })
                                            .show();
                                }
                            }, CurrentUserUtils.getUserId(BAProfileActivity.this), user.getId(), CurrentUserUtils.getAccessToken(BAProfileActivity.this));
                        }
                    })
                    .setNegativeButton("Cancel", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    })
                    .show();
        }
    }

    /**
     * Opens music selection with the fixed battle type 515 and the given user's id, username, full
     * name and picture URL as extras.
     */
    public void startBattleRecording(boolean quickBattle, String user1Id, String user1Username, String user1Fullname, String user1PictureUrl)
    {
        Intent musicSelectionIntent = new Intent(this, BAMusicActivity.class);
        musicSelectionIntent.putExtra("BA_INTENT_BATTLE_TYPE", 515);
        musicSelectionIntent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1ID", user1Id);
        musicSelectionIntent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1USERNAME", user1Username);
        musicSelectionIntent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1FULLNAME", user1Fullname);
        musicSelectionIntent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1PICTUREURL", user1PictureUrl);

        startActivity(musicSelectionIntent);
    }

}
