/*
 * Shows one group's message feed in a reversed RecyclerView and keeps it current from several
 * sources. Those sources are paged server loads, a system broadcast after a battle is posted,
 * EventBus events (incoming messages, caption edits, view counts, deletions, renames, moods,
 * leaving) and a local broadcast carrying the group's mute setting. The `messages` list is shared
 * with AdapterGroup and indexed by `messagesById` to skip repeats: live items are inserted at
 * index 0 while older pages are appended at the end. loadData reads the intent extras and
 * registers receivers, initViews builds the views and adapter from those fields, afterCreate
 * starts the first load, and onDestroy undoes the registrations. While the user is only invited
 * (`pending`), the screen shows accept/ignore controls and a compact adapter until the join
 * succeeds.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterGroup;
import com.PrilaTro.BattleApp.entity.BAGroupMessage;
import com.PrilaTro.BattleApp.entity.BAGroupMessageResult;
import com.PrilaTro.BattleApp.entity.BAGroupPendingResult;
import com.PrilaTro.BattleApp.entity.BAGroupResult;
import com.PrilaTro.BattleApp.entity.BAGroupUser;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAMoodResponse;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventDeleteGroupBattle;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEditCaption;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventIgnoreRequest;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventLeaveGroup;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventMood;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventRenameGroup;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventShowJoinGroup;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventViewBattle;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ViewAnimations;
import com.PrilaTro.BattleApp.view.RecycleViewDivider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import rx.Subscriber;

import im.ene.toro.Toro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements AdapterGroup.MessageClickListener so that tapping a message row reaches
 * onMessageClick, which opens the battle screen for that message.
 */
public class BAGroupActivity extends BaseActivity implements AdapterGroup.MessageClickListener {
    private final String logTag = BAGroupActivity.class.getSimpleName();

    private String groupId;
    private String groupShareId;

    @BindView(R.id.recyclerViewGroupItem)
    RecyclerView recyclerViewGroupItem;

    @BindView(R.id.textViewTitleGroup)
    TextView textViewTitleGroup;

    @BindView(R.id.layoutBattleGroup)
    LinearLayout layoutBattleGroup;

    @BindView(R.id.imageViewGroupDetail)
    ImageView imageViewGroupDetail;

    @BindView(R.id.imageViewUserGroup)
    ImageView imageViewUserGroup;

    @BindView(R.id.imageViewBattleGroup)
    ImageView imageViewBattleGroup;

    @BindView(R.id.progressBarGroupItem)
    ProgressBar progressBarGroupItem;

    @BindView(R.id.imageViewNew)
    ImageView imageViewNew;

    @BindView(R.id.layoutStartBattleGroup)
    LinearLayout layoutStartBattleGroup;

    @BindView(R.id.containerMood)
    FrameLayout containerMood;

    @BindView(R.id.viewBlackMask)
    View viewBlackMask;

    @BindView(R.id.layoutTitleShareMood)
    RelativeLayout layoutTitleShareMood;

    @BindView(R.id.layoutButtonSettingGroup)
    FrameLayout layoutButtonSettingGroup;

    @BindView(R.id.viewJoinGroupHint)
    View viewJoinGroupHint;

    @BindView(R.id.layoutGroupAcceptIgnor)
    LinearLayout layoutGroupAcceptIgnor;

    @BindView(R.id.layoutIgnor)
    LinearLayout layoutIgnor;

    @BindView(R.id.layoutAccept)
    LinearLayout layoutAccept;

    @BindView(R.id.layoutHideEmoji)
    LinearLayout layoutHideEmoji;

    /**
     * Newest message at index 0. The adapter is constructed over this same list, so every add,
     * remove or clear here needs a notifyDataSetChanged before it is drawn.
     */
    private ArrayList<BAGroupMessage> messages = new ArrayList<>();
    /**
     * Maps message id to message and is used to drop a message that is already shown, so one
     * arriving both live and in a loaded page appears once. Removals in onDeleteGroupBattle and
     * clears on reload keep it in step with messages.
     */
    private Map<String, BAGroupMessage> messagesById = new HashMap<>();

    private BAGroupUser groupUser;

    private LinearLayoutManager layoutManager;
    private AdapterGroup adapter;
    private String groupName;
    /**
     * True while the user is only invited. It hides the start-battle button, shows accept/ignore,
     * puts the adapter in compact mode and stops paging in onScrolled; it is cleared once
     * accepting succeeds.
     */
    private boolean pending;
    private boolean is1v1;
    /**
     * Page size reported by the last response; a page of exactly this size means more pages may
     * follow.
     */
    private int perPage;
    /**
     * Paging cursor passed to getGroupMessages. It starts from the intent extra, is set from each
     * non-empty page, and is cleared before a full reload.
     */
    private String maxId;
    /**
     * True from a load's onStart until its onCompleted or onError, so scrolling cannot start a
     * second request meanwhile.
     */
    private boolean loading;
    private boolean hasMore;
    /**
     * True while the adapter shows its load-more row, so the row is added only once per request
     * and removed when it ends.
     */
    private boolean loadingMore;
    /**
     * Makes the next non-empty page replace the whole list instead of being appended; reset when
     * the request ends either way.
     */
    private boolean reloading;

    private BAGroupUser groupUser1;
    private BAGroupUser groupUser2;
    private ArrayList<String> profileUrls;
    private String profileUrl;
    /**
     * Whether notifications for this group are on. It is sent inverted as the mute extra to the
     * detail screen and updated by notifyReceiver, registerReceivers and a successful accept.
     */
    private boolean notifyEnabled;
    /**
     * When true, afterCreate also fetches the group record to fill a missing title and the notify
     * flag.
     */
    private boolean fromBattleCode;

    @Override
    public void onBackPressed() {
        // A visible black mask means the mood panel is open, so back closes the panel instead of
        // leaving the screen.
        if (viewBlackMask.getVisibility() == View.VISIBLE) {
            setMoodShown(true);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so every exit, including the toolbar arrow, ignore and
        // leave-group paths, slides out to the right.
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        // Each registration made in loadData is undone here; the two receivers use different
        // registries, so each is removed from the one it was added to.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notifyReceiver);
        unregisterReceiver(messageReceiver);
        // Clears the group id that loadData stored in MyApplication.sessionToken.
        MyApplication.sessionToken = null;
        EventBusPoster.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The list is registered with Toro only between onResume and onPause.
        Toro.unregister(recyclerViewGroupItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Toro.register(recyclerViewGroupItem);
    }

    @Override
    protected void loadData() {
        // groupId is required: the receivers and event handlers call groupId.equals(...) on it.
        groupId = getIntent().getStringExtra("BA_INTENT_GROUP_ID");
        groupShareId = getIntent().getStringExtra("BA_INTENT_GROUP_SHARE_ID");
        maxId = getIntent().getStringExtra("BA_BUNDLE_MAXID");
        groupName = getIntent().getStringExtra("BA_INTENT_GROUP_NAME");
        is1v1 = getIntent().getBooleanExtra("BA_INTENT_GROUP_TYPE_1V1", false);
        pending = getIntent().getBooleanExtra("BA_INTENT_IS_GROUP_PENDING", false);
        groupUser = getIntent().getParcelableExtra("BA_INTENT_GROUP_USER");
        groupUser1 = getIntent().getParcelableExtra("BA_INTENT_GROUP_USER1");
        groupUser2 = getIntent().getParcelableExtra("BA_INTENT_GROUP_USER2");
        profileUrls = getIntent().getStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS");
        profileUrl = getIntent().getStringExtra("BA_INTENT_GROUP_PROFILE_URL");
        notifyEnabled = getIntent().getBooleanExtra("BA_INTENT_GROUP_IS_NOTIFY", false);
        fromBattleCode = getIntent().getBooleanExtra("BA_INTENT_GROUP_IS_FROM_BATTLE_CODE", false);
        // Stores the open group's id globally until onDestroy clears it.
        MyApplication.sessionToken = groupId;

        // Receives a posted battle either as a serialized message or as an id to fetch
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A serialized message takes priority; the id is used only when no content extra
                // is present, and a broadcast with neither does nothing.
                String content = intent.getStringExtra("BA_INTENT_GROUP_MESSAGE");
                String messageId = intent.getStringExtra("BA_INTENT_GROUP_MESSAGE_ID");
                if (content != null) {
                    BAGroupMessage message = BAGroupMessage.getInstanceFromGsonString(content);
                    if (message != null) {
                        // The broadcast is not limited to one group, so posts meant for another
                        // group are ignored.
                        if (!groupId.equals(message.getGroupId())) {
                            return;
                        }
                        // Inserted at index 0, the newest slot, which the reversed layout draws at
                        // the bottom.
                        messages.add(0, message);
                        messagesById.put(message.getId(), message);

                        // Outgoing battles are also registered with the adapter as pending
                        // battles.
                        if (message.isTypeBattle() && message.getBattle().isTypeBattleOut()) {
                            adapter.addPendingBattle(message.getBattle());
                        }
                        adapter.notifyDataSetChanged();
                        // If the user has scrolled away from the newest row and more than two
                        // messages exist, a badge is shown instead of scrolling. Example: first
                        // visible 5 with 10 messages shows the badge, using the my-post icon when
                        // the sender is the current user; first visible 0 scrolls to the new row.
                        if (layoutManager.findFirstVisibleItemPosition() != 0 && messages.size() > 2) {
                            imageViewNew.setImageResource(CurrentUserUtils.isCurrentUserId(getBaseContext(), message.getUserId()) ?
                                    R.mipmap.btn_my_post : R.mipmap.btn_new);
                            imageViewNew.setVisibility(View.VISIBLE);
                        } else {
                            recyclerViewGroupItem.smoothScrollToPosition(0);
                            imageViewNew.setVisibility(View.INVISIBLE);
                        }
                    }
                } else if (messageId != null) {
                    // Only an id was sent, so the message is fetched; loadMessageById adds it only
                    // if it has a battle and is not yet shown.
                    loadMessageById(messageId);
                }
            }
        };

        // Follows mute changes announced through a local broadcast and applies them only when they
        // name this group.
        notifyReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // This local shadows the field; the activity's own group id is reached through
                // BAGroupActivity.this.
                String groupId = intent.getStringExtra("BA_INTENT_GROUP_ID");
                boolean isMuteNotify = intent.getBooleanExtra("BA_INTENT_GROUP_IS_MUTE_NOTIFY", false);
                if (TextUtils.isEmpty(groupId)) {
                    return;
                }
                if (groupId.equals(BAGroupActivity.this.groupId)) {
                    // The broadcast carries a mute flag, so it is stored inverted: mute true means
                    // notifyEnabled false.
                    notifyEnabled = !isMuteNotify;
                }
            }
        };
        // The notify receiver is local and the post receiver is context-wide, matching the two
        // unregister calls in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(notifyReceiver, new IntentFilter("BA_LOCAL_BROADCAST_GROUP_NOTIFY"));
        registerReceiver(messageReceiver, new IntentFilter("BA_BROADCAST_POST_BATTLE_SUCCESSFUL"));

        // From here on the @Subscribe methods below receive events on the main thread until
        // onDestroy unregisters.
        EventBusPoster.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditCaption(BAEventEditCaption event) {
        if (event == null) {
            return;
        }
        for (BAGroupMessage message : messages)
            if (event.getComment().getBattleId().equals(message.getBattleId())) {
                if (event.isStartBattle() || event.isUser1()) {
                    message.getBattle().setCaption1BySelf(event.getComment().getContent());
                }
                else {
                    message.getBattle().setCaption2BySelf(event.getComment().getContent());
                }
                break;
            }
        // The redraw waits until the adapter and list view exist; the caption change is kept in
        // the message either way.
        if (adapter == null || recyclerViewGroupItem == null) return;
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostViewBattle(BAEventViewBattle event) {
        if (event == null) {
            return;
        }
        for (BAGroupMessage message : messages) {
            if (message.getBattle() != null) {
                if (event.getBattleId().equals(message.getBattleId())) {
                    message.getBattle().setViewsCount(event.getViewsCount());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onShowJoinGroupDialog(BAEventShowJoinGroup event) {
        if (pending) {
            viewJoinGroupHint.setVisibility(View.VISIBLE);
            viewJoinGroupHint.startAnimation(ViewAnimations.createFloatAnimation());
            viewJoinGroupHint.postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewJoinGroupHint.clearAnimation();
                    viewJoinGroupHint.setVisibility(View.INVISIBLE);
                }
            }, 3000);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteGroupBattle(BAEventDeleteGroupBattle event) {
        if (event == null || TextUtils.isEmpty(event.getBattleId())) {
            return;
        }
        String battleId = event.getBattleId();
        BAGroupMessage message = null;
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getBattle() != null && battleId.equals(messages.get(i).getBattle().getId())) {
                message = messages.get(i);
                break;
            }
        }
        String battleOutThreadId = event.getThreadId();
        if (message != null) {
            messages.remove(message);
            messagesById.remove(message.getId());
            if (!TextUtils.isEmpty(battleOutThreadId)) {
                adapter.removePendingBattle(battleOutThreadId);
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLeaveGroup(BAEventLeaveGroup event) {
        if (event == null || TextUtils.isEmpty(event.getGroupId())) {
            return;
        }
        String quitGroupId = event.getGroupId();
        if (groupId.equals(quitGroupId)) {
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMoodSelected(final BAEventMood event) {
        setMoodShown(true);
        if (event == null) {
            return;
        }
        BattleApiClient.getV1Instance().postEmojiMood(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleMoodResponse((BAMoodResponse) o);
            }

            @Override
            public void onError(Throwable e) {
                // Failures are only logged; no mood message is added.
                Log.d(logTag, e + "");
            }

            @Override
            public void onCompleted() {

            }

            public void handleMoodResponse(BAMoodResponse response) {
                String messageId = response.getGroupMessageId();
                // Built locally from the event's code and the current user's email and name rather
                // than read back from the server.
                BAGroupMessage message = BAGroupMessage.getMessageMoodWithMessageId(messageId, event.getCode(), userEmail, userName);
                messages.add(0, message);
                messagesById.put(messageId, message);
                adapter.notifyDataSetChanged();
                recyclerViewGroupItem.smoothScrollToPosition(0);
            }
        }, userEmail, groupId, event.getCode(), userToken);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRenameGroup(BAEventRenameGroup event) {
        if (event == null) {
            return;
        }
        String renameGroupId = event.getGroupId();
        if (!groupId.equals(renameGroupId)) {
            return;
        }

        groupName = event.getNewName();
        textViewTitleGroup.setText(groupName);
        BAGroupMessage message = BAGroupMessage.generateRenameMessageBySelf(userEmail, userName, groupName);
        messages.add(0, message);
        if (recyclerViewGroupItem == null) {
            return;
        }
        adapter.notifyDataSetChanged();
    }

    private BroadcastReceiver messageReceiver;

    private BroadcastReceiver notifyReceiver;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMessagePubnub(BAGroupMessage message) {
        if (message == null) {
            return;
        }
        if (userEmail.equals(message.getUserId())) {
            return;
        }
        if (messagesById.containsKey(message.getId())) {
            return;
        }
        if (!groupId.equals(message.getGroupId())) {
            return;
        }
        // A rename message carries the new title in its content, so the title updates without a
        // reload.
        if (message.isTypeRename()) {
            textViewTitleGroup.setText(message.getContent());
        }
        messages.add(0, message);
        messagesById.put(message.getId(), message);
        if (message.isTypeBattle() && message.getBattle().isTypeBattleOut()) {
            adapter.addPendingBattle(message.getBattle());
        }
        if (recyclerViewGroupItem != null) {
            adapter.notifyDataSetChanged();
            // If the newest row is on screen the list follows the new message; otherwise the badge
            // appears, with the my-post icon when the sender is the current user.
            if (layoutManager.findFirstVisibleItemPosition() == 0) {
                recyclerViewGroupItem.smoothScrollToPosition(0);
                imageViewNew.setVisibility(View.INVISIBLE);
            } else {
                imageViewNew.setVisibility(View.VISIBLE);
                imageViewNew.setImageResource(CurrentUserUtils.isCurrentUserId(getBaseContext(), message.getUserId()) ?
                        R.mipmap.btn_my_post : R.mipmap.btn_new);
            }
        }
        // After each accepted live message the group's unread count is reset on the server; the
        // response and any error are ignored.
        BattleApiClient.getV1Instance().resetUnread(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleHttpResponse((BAHttpResponse) o);
            }

            public void handleHttpResponse(BAHttpResponse response) {

            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }
        }, groupId, userEmail, userToken);
    }

    /**
     * Fetches one message by id and inserts it at the top, then scrolls to it and hides the badge.
     * Messages without a battle, ids already shown, and request errors leave the list unchanged.
     */
    private void loadMessageById(String messageId) {
        BattleApiClient.getV1Instance().getGroupMessage(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleGroupMessage((BAGroupMessage) o);
            }

            public void handleGroupMessage(BAGroupMessage message) {
                if (message == null || message.getBattle() == null) {
                    return;
                }
                if (messagesById.containsKey(message.getId())) {
                    return;
                }
                messages.add(0, message);
                messagesById.put(message.getId(), message);
                if (message.isTypeBattle() && message.getBattle().isTypeBattleOut()) {
                    adapter.addPendingBattle(message.getBattle());
                }
                if (recyclerViewGroupItem != null) {
                    adapter.notifyDataSetChanged();
                    recyclerViewGroupItem.smoothScrollToPosition(0);
                    imageViewNew.setVisibility(View.GONE);
                }
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }
        }, messageId, userEmail, userToken);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bagroup);
        ButterKnife.bind(this);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // A transparent title color hides the toolbar's own title; the group name is shown in
        // textViewTitleGroup instead.
        myToolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        myToolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        myToolbar.setBackgroundColor(ActivityCompat.getColor(getBaseContext(), R.color.colorPrimaryDark));
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        textViewTitleGroup.setText(groupName);
        layoutStartBattleGroup.setVisibility(pending ? View.INVISIBLE : View.VISIBLE);
        layoutGroupAcceptIgnor.setVisibility(pending ? View.VISIBLE : View.INVISIBLE);
        // The other user's avatar replaces the group icon only for a pending 1v1 invitation. Every
        // other case shows the group icon, choosing the 1v1 variant when is1v1 is set.
        if (!pending || !is1v1) {
            imageViewUserGroup.setVisibility(View.INVISIBLE);
            imageViewGroupDetail.setVisibility(View.VISIBLE);
            imageViewGroupDetail.setBackgroundResource(is1v1 ? R.mipmap.ico_create_group_1v1 : R.mipmap.ico_create_group);
        } else {
            imageViewGroupDetail.setBackgroundResource(is1v1 ? R.mipmap.ico_create_group_1v1 : R.mipmap.ico_create_group);
            imageViewGroupDetail.setVisibility(View.INVISIBLE);
            imageViewUserGroup.setVisibility(View.VISIBLE);
            // Without a user or picture URL the avatar view stays empty and gets no click handler.
            if (groupUser != null && !TextUtils.isEmpty(groupUser.getProfilePictureUrl())) {
                // Load the other user's avatar as a circular image
                Glide.with(getBaseContext()).load(groupUser.getProfilePictureUrl())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.ico_avatar_34)
                        .into(new BitmapImageViewTarget(imageViewUserGroup) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Wraps the loaded bitmap so it is drawn as a circle instead of
                                // the default square.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                imageViewUserGroup.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                imageViewUserGroup.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(BAGroupActivity.this, BAProfileActivity.class);
                        // Opens the other user's profile by id.
                        intent.putExtra("BA_INTENT_USERID", groupUser.getId());
                        startActivity(intent);
                        overridePendingTransition(R.anim.in_from_left, R.anim.hold);
                    }
                });
            }

        }

        // Opening and closing the mood panel both go through setMoodShown, where true closes it.
        layoutHideEmoji.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoodShown(true);
            }
        });

        findViewById(R.id.textViewShareMood).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoodShown(false);
            }
        });

        layoutAccept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Accepting joins the group. On success the screen leaves pending mode, turns
                // notifications on, posts the result on EventBus, and reloads the feed after the
                // checkmark finishes. Errors leave the screen pending.
                BattleApiClient.getV1Instance().joinGroupPending(new Subscriber() {
                    @Override
                    public void onNext(Object object) {
                        handleAcceptResult((BAGroupPendingResult) object);
                    }

                    public void handleAcceptResult(BAGroupPendingResult object) {
                        pending = false;
                        adapter.setCompactMode(false);
                        layoutStartBattleGroup.setVisibility(View.VISIBLE);
                        layoutGroupAcceptIgnor.setVisibility(View.GONE);
                        imageViewUserGroup.setVisibility(View.INVISIBLE);
                        imageViewGroupDetail.setVisibility(View.VISIBLE);
                        notifyEnabled = true;
                        EventBusPoster.post(object);
                        ProgressHudUtils.showCheckmarkHud(BAGroupActivity.this,
                                ActivityCompat.getColor(getBaseContext(), R.color.colorGreen),
                                "You Are In!",
                                new ProgressHudUtils.CompletionCallback() {
                                    @Override
                                    public void onComplete() {
                                        // Clearing maxId and setting reloading makes loadMessages
                                        // fetch from the start and replace the list that was
                                        // loaded while pending.
                                        maxId = null;
                                        reloading = true;
                                        loadMessages();
                                    }
                                });
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }, groupId, userEmail, userToken);
            }
        });

        layoutIgnor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring posts BAEventIgnoreRequest with this group id and closes the screen; on
                // error the screen stays as it is.
                BattleApiClient.getV1Instance().ignoreGroupPending(new Subscriber() {
                    @Override
                    public void onNext(Object object) {
                        handleIgnoreResult((BAGroupPendingResult) object);
                    }

                    public void handleIgnoreResult(BAGroupPendingResult object) {
                        EventBusPoster.post(new BAEventIgnoreRequest(groupId));
                        finish();
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                }, groupId, userEmail, userToken);
            }
        });


        // Tapping the new-message badge jumps to the newest row and hides the badge.
        imageViewNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewGroupItem.smoothScrollToPosition(0);
                imageViewNew.setVisibility(View.GONE);
            }
        });

        // A pending user is shown the member list only. A member gets the detail screen with the
        // full group state; its mute extra is the inverse of notifyEnabled.
        layoutButtonSettingGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pending) {
                    Intent intent = new Intent(BAGroupActivity.this, BAGroupMemberActivity.class);
                    intent.putExtra("BA_INTENT_GROUP_ID", groupId);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_left, R.anim.hold);
                } else {
                    Intent intent = new Intent(BAGroupActivity.this, BAGroupDetailActivity.class);
                    intent.putExtra("BA_INTENT_GROUP_ID", groupId);
                    intent.putExtra("BA_INTENT_GROUP_SHARE_ID", groupShareId);
                    intent.putExtra("BA_INTENT_GROUP_IS_MUTE_NOTIFY", !notifyEnabled);
                    intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
                    intent.putExtra("BA_INTENT_GROUP_USER1", groupUser1);
                    intent.putExtra("BA_INTENT_GROUP_USER2", groupUser2);
                    intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", profileUrls);
                    intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", profileUrl);
                    intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", is1v1);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_left, R.anim.hold);
                }
            }
        });

        layoutStartBattleGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens BAMusicActivity with this group's context and battle type 517 to start a
                // battle.
                Intent intent = new Intent(BAGroupActivity.this, BAMusicActivity.class);
                intent.putExtra("BA_INTENT_GROUP_ID", groupId);
                intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", profileUrls);
                intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", profileUrl);
                intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", is1v1);
                intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
                intent.putExtra("BA_INTENT_BATTLE_TYPE", 517);
                startActivity(intent);
                overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
            }
        });

        viewBlackMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoodShown(true);
            }
        });

        // Reverse layout draws index 0, the newest message, at the bottom, so inserts at index 0
        // appear at the bottom and appended pages appear above.
        recyclerViewGroupItem.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true);
        recyclerViewGroupItem.setLayoutManager(layoutManager);
        recyclerViewGroupItem.addItemDecoration(new RecycleViewDivider(this,
                0, 10.0F, getResources().getColor(R.color.colorWhite)));
        // The adapter is given the messages list itself, so later mutations only need a notify
        // call.
        adapter = new AdapterGroup(this, messages, groupId, is1v1);
        // A pending user sees the adapter in compact mode until accepting switches it off.
        adapter.setCompactMode(pending);
        recyclerViewGroupItem.setAdapter(adapter);
        recyclerViewGroupItem.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                layoutManager.findLastVisibleItemPosition();
                // Reaching the newest row hides the badge.
                int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisibleItemPosition == 0) {
                    imageViewNew.setVisibility(View.GONE);
                }
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                // The list is reversed, so older messages are loaded near its end
                boolean reachNearEnd = false;
                // Near the older end of the list. Example: 50 items, 8 on screen and first visible
                // 38 give 50 - 8 = 42 <= 38 + 4 = 42, so the next older page is requested.
                if (totalItemCount - visibleItemCount <= firstVisibleItemPosition + 4) {
                    reachNearEnd = true;
                }
                // Paging is off while pending, after a short page, or while a request runs. The
                // load-more row is added only on the first trigger of a request.
                if (!pending && reachNearEnd && hasMore && !loading) {
                    if (!loadingMore) {
                        adapter.showLoadMore();
                        loadingMore = true;
                    }
                    loadMessages();
                }
            }
        });
    }

    @Override
    protected void afterCreate() {
        loadMessages();
        if (fromBattleCode) {
            registerReceivers();
        }
    }

    private void registerReceivers() {
        // Fetches the group record. Only when no name came in the intent is the title filled, from
        // the group name or, if that is empty, from the member names. A non-null response also
        // sets the notify flag. Errors are ignored.
        BattleApiClient.getV1Instance().retrieveGroup(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleGroupResult((BAGroupResult) o);
            }

            public void handleGroupResult(BAGroupResult response) {
                if (response == null) {
                    return;
                }
                if (TextUtils.isEmpty(groupName)) {
                    String name = response.getGroupName();
                    if (TextUtils.isEmpty(name)) {
                        name = response.getGroupMemberNameStr(getBaseContext());
                    }
                    groupName = name;
                    textViewTitleGroup.setText(groupName);
                }
                notifyEnabled = response.isNotified();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }
        }, groupId, userEmail, userToken);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar up arrow closes the screen before the default handling runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests one page after maxId from the v3 API and merges it into the list. A null response
     * or data turns paging off; an empty page keeps the list unchanged.
     */
    private void loadMessages() {
        BattleApiClient.getV3Instance().getGroupMessages(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleMessageResult((BAGroupMessageResult) o);
            }

            public void handleMessageResult(BAGroupMessageResult response) {
                if (response == null || response.getData() == null) {
                    hasMore = false;
                    return;
                }
                perPage = response.getPerPage();
                ArrayList<BAGroupMessage> responseMessages = response.getData();
                // Example: perPage 20 with 20 messages keeps hasMore true; 13 messages turn it
                // off.
                hasMore = responseMessages.size() == perPage;
                if (responseMessages.size() == 0) {
                    return;
                }
                // A reload clears the list, the index and the pending battles only once a
                // non-empty page arrives, so an empty reload leaves the old list showing.
                if (reloading) {
                    messages.clear();
                    messagesById.clear();
                    adapter.clearPendingBattles();
                }
                // The response's first element becomes the cursor. The loop walks backward, so a
                // page [a, b, c] is appended as c, b, a and a's id is sent with the next request.
                maxId = responseMessages.get(0).getId();
                ArrayList<BAGroupMessage> newMessages = new ArrayList<>();
                for (int i = responseMessages.size() - 1; i >= 0; i--) {
                    BAGroupMessage message = responseMessages.get(i);
                    // Messages already present, for example ones that arrived live, are skipped so
                    // they are not shown twice.
                    if (messagesById.containsKey(message.getId())) {
                        continue;
                    }
                    messagesById.put(message.getId(), message);
                    newMessages.add(message);
                    if (message.isTypeBattle() && message.getBattle() != null && message.getBattle().isTypeBattleOut()) {
                        adapter.addPendingBattle(message.getBattle());
                    }
                }

                // Appended at the end, which the reversed layout shows at the top as older
                // history.
                messages.addAll(newMessages);
                adapter.hideLoadMore();
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onStart() {
                // Runs when the request starts: the full-screen spinner shows only when the
                // load-more row is not already marking the request.
                super.onStart();
                loading = true;
                progressBarGroupItem.setVisibility(loadingMore ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                // Runs after onNext, so handleMessageResult still sees reloading as set; it is
                // reset only here.
                loading = false;
                progressBarGroupItem.setVisibility(View.GONE);
                if (loadingMore) {
                    adapter.hideLoadMore();
                    loadingMore = false;
                }
                reloading = false;
            }

            @Override
            public void onError(Throwable e) {
                // Mirrors onCompleted, and also redraws when a load-more row was showing, since no
                // page will arrive to trigger a redraw.
                loading = false;
                progressBarGroupItem.setVisibility(View.GONE);
                if (loadingMore) {
                    loadingMore = false;
                    adapter.hideLoadMore();
                    adapter.notifyDataSetChanged();
                }
                reloading = false;
            }
        }, groupId, userEmail, maxId, userToken);
    }

    /**
     * Passing true closes the mood panel, mask and title and brings the start-battle button back;
     * false shows the panel and removes the button from layout with GONE.
     */
    public void setMoodShown(boolean isShown) {
        containerMood.setVisibility(isShown ? View.INVISIBLE : View.VISIBLE);
        viewBlackMask.setVisibility(isShown ? View.INVISIBLE : View.VISIBLE);
        layoutTitleShareMood.setVisibility(isShown ? View.INVISIBLE : View.VISIBLE);
        layoutStartBattleGroup.setVisibility(isShown ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onMessageClick(BAGroupMessage message) {
        MyApplication.feeds = message.generateFeedList(pending);
        Intent intent = new Intent(BAGroupActivity.this, BAGroupBattleActivity.class);
        intent.putExtra("BA_INTENT_TITLE_ACTIVITY", "BATTLE");
        intent.putExtra("BA_INTENT_IS_GROUP_PENDING", pending);
        intent.putExtra("BA_INTENT_FEEDS_POSITION", 0);
        intent.putExtra("BA_INTENT_GROUP_ID", groupId);
        intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", profileUrls);
        intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", profileUrl);
        intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", is1v1);
        intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.hold);
    }
}
