/*
 * Keeps a PubNub connection subscribed to the current user's channel and to one channel per group,
 * and turns incoming messages into EventBus events. onCreate queues the user channel and fetches
 * the user's group ids from the server; only after that fetch does it build the PubNub client and
 * subscribe. Channels added before the client exists are therefore picked up by that first
 * subscribe. Join, create and leave events edit the shared channels list and resubscribe it as a
 * whole. The home-key event subscribes or unsubscribes the full list, and a connectivity receiver
 * clears and rebuilds it when the network returns.
 */
package com.PrilaTro.BattleApp.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAGroupCreation;
import com.PrilaTro.BattleApp.entity.BAGroupCreation1V1;
import com.PrilaTro.BattleApp.entity.BAGroupMessage;
import com.PrilaTro.BattleApp.entity.BAGroupPendingResult;
import com.PrilaTro.BattleApp.entity.BAGroupRegister;
import com.PrilaTro.BattleApp.entity.BAMessagePubnub;
import com.PrilaTro.BattleApp.entity.BARequestPubnub;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventActivityGroupNew;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventHomeKey;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventJoinGroupBattleCode;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventLeaveGroup;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventNetworkReconnection;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.NetworkUtils;
import com.PrilaTro.BattleApp.utils.PubNubUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pubnub.api.PNConfiguration;
import com.pubnub.api.PubNub;
import com.pubnub.api.callbacks.SubscribeCallback;
import com.pubnub.api.enums.PNStatusCategory;
import com.pubnub.api.models.consumer.PNStatus;
import com.pubnub.api.models.consumer.pubsub.PNMessageResult;
import com.pubnub.api.models.consumer.pubsub.PNPresenceEventResult;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BAPubnubService extends Service {

    private final String tag = BAPubnubService.class.getCanonicalName();

    private String userId, userToken;

    private PubnubCallback pubnubListener;
    private BroadcastReceiver connectivityReceiver;

    private PubNub pubnub;
    /**
     * Full set of channels; every subscribe and unsubscribe call passes the whole list. Entries
     * are appended without a duplicate check.
     */
    private ArrayList<String> channels = new ArrayList<>();

    /**
     * True while the group id fetch is running; the connectivity receiver skips reloading during
     * that time.
     */
    private boolean syncing = false;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeKeyEvent(BAEventHomeKey eventStartBattle) {
        if (null == eventStartBattle || null == pubnub)
            return;

        // Visibility toggles the subscription without touching the list, so coming back to the
        // foreground restores every channel.
        if (eventStartBattle.isAppVisible()) {
            pubnub.subscribe().channels(channels).withPresence().execute();
        } else {
            pubnub.unsubscribe().channels(channels).execute();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinGroupWithBattleCode(BAEventJoinGroupBattleCode eventJoinGroupBattleCode) {
        if (null == eventJoinGroupBattleCode || TextUtils.isEmpty(eventJoinGroupBattleCode.getGroupId()) || TextUtils.isEmpty(eventJoinGroupBattleCode.getGroupShareId()))
            return;

        String groupId = eventJoinGroupBattleCode.getGroupId();
        String groupShareId = eventJoinGroupBattleCode.getGroupShareId();
        // Only the first seven characters of the share id go into the channel name, e.g.
        // "abcdefghij" becomes "abcdefg"; a shorter id such as "abc" is used whole here.
        groupShareId = groupShareId.substring(0, Math.min(7, groupShareId.length()));
        String channelString = PubNubUtils.groupChannel(getBaseContext(), groupId, groupShareId);

        // The channel is added even when no client exists yet, so the first subscribe in
        // initPubnub includes it.
        channels.add(channelString);
        if (null == pubnub)
            return;
        pubnub.subscribe().channels(channels)
                .withPresence()
                .execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJoinGroupRequest(BAGroupPendingResult baGroupPendingResult) {
        if (null == baGroupPendingResult || TextUtils.isEmpty(baGroupPendingResult.getGroupShareId()))
            return;

        String groupId = baGroupPendingResult.getGroupId();
        String groupShareId = baGroupPendingResult.getGroupShareId();
        // Uses the same seven-character cut as the battle-code join, but here an empty group id is
        // not rejected.
        groupShareId = groupShareId.substring(0, Math.min(7, groupShareId.length()));
        String channelString = PubNubUtils.groupChannel(getBaseContext(), groupId, groupShareId);

        channels.add(channelString);
        if (null == pubnub)
            return;
        pubnub.subscribe().channels(channels)
                .withPresence()
                .execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLeaveGroup(BAEventLeaveGroup baEventLeaveGroup) {
        if (null == baEventLeaveGroup || TextUtils.isEmpty(baEventLeaveGroup.getGroupId()) || TextUtils.isEmpty(baEventLeaveGroup.getGroupShareId()))
            return;

        String groupId = baEventLeaveGroup.getGroupId();
        String groupShareId = baEventLeaveGroup.getGroupShareId();
        groupShareId = groupShareId.substring(0, Math.min(7, groupShareId.length()));
        String channelString = PubNubUtils.groupChannel(getBaseContext(), groupId, groupShareId);

        // Unsubscribing before the removal keeps the departing channel in the list that is sent.
        // removeAll then drops every copy of it, and the remaining channels are subscribed again.
        if (null != pubnub)
            pubnub.unsubscribe().channels(channels).execute();
        channels.removeAll(Collections.singleton(channelString));

        if (null == pubnub)
            return;
        pubnub.subscribe().channels(channels)
                .withPresence()
                .execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEnter1V1Group(BAGroupCreation1V1 baGroupCreation) {
        if (null == baGroupCreation)
            return;

        String groupId = baGroupCreation.getGroupId();
        String groupShareId = baGroupCreation.getGroupShareId();

        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(groupShareId))
            return;

        // Share ids under seven characters are rejected here, whereas the join handlers above use
        // short ids whole.
        if (groupShareId.length() < 7)
            return;

        groupShareId = groupShareId.substring(0, 7);
        String channelString = PubNubUtils.groupChannel(getBaseContext(), groupId, groupShareId);

        channels.add(channelString);

        if (null == pubnub)
            return;
        pubnub.subscribe().channels(channels).withPresence().execute();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupCreated(BAGroupCreation baGroupCreation) {
        if (null == baGroupCreation || TextUtils.isEmpty(baGroupCreation.getGroupId()) || TextUtils.isEmpty(baGroupCreation.getGroupShareId()))
            return;

        String groupId = baGroupCreation.getGroupId();
        String groupShareId = baGroupCreation.getGroupShareId();

        if (groupShareId.length() < 7)
            return;

        String channelString = PubNubUtils.groupChannel(getBaseContext(), groupId, groupShareId.substring(0, 7));

        channels.add(channelString);
        if (null == pubnub)
            return;
        pubnub.subscribe()
                .channels(channels)
                .withPresence()
                .execute();
    }

    @Override
    public void onDestroy() {
        EventBusPoster.unregister(this);

        // Both fields are set together in initPubnub, so teardown happens only if the client was
        // built.
        if (pubnub != null && pubnubListener != null) {
            pubnub.removeListener(pubnubListener);
            pubnub.unsubscribe().channels(channels).execute();
            pubnub.destroy();
        }

        // Pairs with the registerReceiver call at the end of onCreate.
        unregisterReceiver(connectivityReceiver);

        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering before the group fetch lets join and create events that arrive during it
        // still add their channels.
        EventBusPoster.register(this);

        userId = CurrentUserUtils.getUserId(getBaseContext());
        userToken = CurrentUserUtils.getAccessToken(getBaseContext());

        loadGroupChannels();

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // When the network comes back and no fetch is running, listeners are told of the
                // reconnection, and the list is unsubscribed, emptied and rebuilt from the server.
                if (NetworkUtils.isNetworkAvailable()) {

                    if (syncing)
                        return;

                    EventBusPoster.post(new BAEventNetworkReconnection(true));

                    if (null != pubnub) {
                        pubnub.unsubscribe().channels(channels).execute();
                        // Clearing the list before loadGroupChannels stops the user channel and
                        // group channels from being added a second time.
                        channels.clear();
                    }

                    loadGroupChannels();
                }
            }
        };

        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private void loadGroupChannels() {
        String myUserChannel = PubNubUtils.userChannel(getBaseContext(), CurrentUserUtils.getUserId(getBaseContext()));
        // The user channel goes in first, so it is subscribed even when the group fetch fails.
        channels.add(myUserChannel);

        // The result arrives asynchronously. initPubnub runs from onNext, including for a null or
        // empty list, and from onError, so the client is created only after the group channels are
        // known.
        BattleApiClient.getV1Instance().getAllGroupIds(new Subscriber() {

            @Override
            public void onNext(Object data) {
                // The payload is cast to a list of group registrations, and each one becomes a
                // channel.
                registerGroupChannels((ArrayList<BAGroupRegister>) data);
            }

            @Override
            public void onStart() {
                super.onStart();
                syncing = true;
            }

            @Override
            public void onCompleted() {

                syncing = false;
            }

            @Override
            public void onError(Throwable e) {

                syncing = false;
                initPubnub();
            }

            private void registerGroupChannels(ArrayList<BAGroupRegister> groupRegisters) {
                if (null == groupRegisters || groupRegisters.size() == 0) {
                    initPubnub();
                    return;
                }

                for (BAGroupRegister register : groupRegisters) {
                    String channelString = PubNubUtils.groupChannel(getBaseContext(), register);
                    channels.add(channelString);
                }

                initPubnub();
            }
        }, userId, userToken);
    }

    private void initPubnub() {
        PNConfiguration pnConfiguration = new PNConfiguration();
        pnConfiguration.setSubscribeKey(getString(R.string.key_pubnub_subscribe_fake));
        // Connects over TLS, unless the battle.server setting points it at the replacement server.
        pnConfiguration.setSecure(System.getProperty("battle.server") == null);
        pnConfiguration.setOrigin(System.getProperty("battle.server") == null ? null : System.getProperty("battle.server").replaceFirst("^https?://", ""));

        pubnub = new PubNub(pnConfiguration);

        pubnubListener = new PubnubCallback();
        pubnub.addListener(pubnubListener);

        pubnub.subscribe()
                .channels(channels)
                .withPresence()
                .execute();
    }

    /**
     * Fetches a single group message by id, for when a PubNub notice carries only the id. Errors
     * are ignored, and a result is posted only if it has a group id and is not of mood type.
     */
    private void loadGroupMessage(String messageId) {
        BattleApiClient.getV1Instance().getGroupMessage(new Subscriber() {

            @Override
            public void onNext(Object data) {
                handleGroupMessage((BAGroupMessage) data);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            private void handleGroupMessage(BAGroupMessage baGroupMessage) {
                if (null == baGroupMessage || TextUtils.isEmpty(baGroupMessage.getGroupId())) {
                    return;
                }

                if (baGroupMessage.isTypeMood()) {
                    return;
                }

                EventBusPoster.post(baGroupMessage);
            }
        }, messageId, userId, userToken);
    }

    class PubnubCallback extends SubscribeCallback {

        @Override
        public void status(PubNub pnObj, PNStatus status) {
            // Every status category is received but none of them triggers any action.
            if (status.getCategory() == PNStatusCategory.PNUnexpectedDisconnectCategory) {

            } else if (status.getCategory() == PNStatusCategory.PNTimeoutCategory) {

            } else {

            }
        }

        @Override
        public void message(PubNub pnObj, PNMessageResult message) {
            if (message == null || message.getMessage() == null)
                return;

            // Only JSON object payloads are handled. Their "type" field picks the branch, and any
            // other type is ignored.
            JsonElement jsonElement = message.getMessage();
            Gson gson = new Gson();
            if (jsonElement.isJsonObject()) {
                JsonObject jsonObject = jsonElement.getAsJsonObject();
                JsonPrimitive jsType = jsonObject.getAsJsonPrimitive("type");
                String type = jsType.getAsString();

                if ("request".equals(type)) {
                    BARequestPubnub request = gson.fromJson(jsonElement, BARequestPubnub.class);
                    if (null == request || request.getData() == null)
                        return;

                    // A join request adds that group's channel and resubscribes at once, using the
                    // first seven characters of the share id. Join and non-join requests are both
                    // posted afterwards.
                    if (request.isActionJoin()) {
                        String groupId = request.getGroupId();
                        String groupShareId = request.getGroupShareIdFirst7();

                        String channelString = PubNubUtils.groupChannel(getBaseContext(), groupId, groupShareId);
                        channels.add(channelString);

                        pubnub.subscribe().channels(channels)
                                .withPresence()
                                .execute();
                    }

                    EventBusPoster.post(request);
                } else if ("message".equals(type)) {
                    BAMessagePubnub messagePubnub = gson.fromJson(jsonElement, BAMessagePubnub.class);
                    if (null == messagePubnub || messagePubnub.getData() == null)
                        return;

                    BAGroupMessage groupMessage = messagePubnub.getData().getGroupMessage();
                    String groupMessageId = messagePubnub.getData().getGroupMessageId();

                    // An inline message with a group id and not of mood type is posted unless the
                    // current user sent it, and the user's own inline messages are neither posted
                    // nor fetched. In any other case the message is fetched by id when one is
                    // present.
                    if (null != groupMessage
                            && !TextUtils.isEmpty(groupMessage.getGroupId())
                            && !groupMessage.isTypeMood()) {
                        if (!CurrentUserUtils.isCurrentUserId(getBaseContext(), groupMessage.getUserId()))
                            EventBusPoster.post(groupMessage);
                    } else if (!TextUtils.isEmpty(groupMessageId)) {
                        loadGroupMessage(groupMessageId);
                    }

                } else if ("activity".equals(type)) {
                    JsonPrimitive jsAction = jsonObject.getAsJsonPrimitive("action");
                    String action = jsAction.getAsString();

                    // Only comment, mention-in-comment and love-comment actions raise the new
                    // group activity event.
                    if ("comment".equals(action) || "mentionincomment".equals(action) || "lovecomment".equals(action))
                        EventBusPoster.post(new BAEventActivityGroupNew());
                }
            }
        }

        @Override
        public void presence(PubNub pnObj, PNPresenceEventResult presence) {
        }
    }
}
