/*
 * Sends events through the single process-wide bus from EventBus.getDefault(), so all subscriber
 * state lives in that shared bus and none in this class. Components register as subscribers, and
 * any code then calls a typed post overload. The bus hands the event object to each registered
 * method whose parameter type matches. Events are posted as ordinary, non-sticky events, so a
 * subscriber only receives posts made while it is registered.
 */
package com.PrilaTro.BattleApp.utils;

import android.support.annotation.NonNull;

import com.PrilaTro.BattleApp.entity.BAEventUnread;
import com.PrilaTro.BattleApp.entity.BAGroupCreation;
import com.PrilaTro.BattleApp.entity.BAGroupCreation1V1;
import com.PrilaTro.BattleApp.entity.BAGroupMessage;
import com.PrilaTro.BattleApp.entity.BAGroupPendingResult;
import com.PrilaTro.BattleApp.entity.BARequestPubnub;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventActivityGroupNew;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventActivityGroupUnread;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventAddNameEvent;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventBattleCodeScan;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventBattleOutGroupBattle;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventCreateGroup;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventDeleteComment;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventDeleteGroupBattle;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventDownloadBeat;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEditCaption;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEditCaptionRequest;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEnableNotification;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventGroupBattleMoreInfo;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventHomeKey;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventIgnoreRequest;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventJoinGroupBattleCode;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventLeaveGroup;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventMood;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventNetworkReconnection;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventPlayerOnCompletion;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventPrepareToPlay;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventRefreshActivity;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventRefreshGroup;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventReleasePlayer;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventRenameGroup;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventResetUnread;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventResetUnreadGroupActivity;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventShowArtistFromSearchBeat;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventShowJoinGroup;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventStopPlayer;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventViewBattle;

import org.greenrobot.eventbus.EventBus;

/**
 * Static helpers for the shared EventBus instance: register and unregister subscribers, and post
 * events through the typed overloads below.
 */
public class EventBusPoster {
    /**
     * Registers the subscriber's @Subscribe methods; pair with unregister when it goes away.
     */
    public static  void register(@NonNull Object subscriber) {
        // The default greenrobot bus throws an EventBusException if the same object is registered
        // twice or has no @Subscribe methods. Callers that may run this more than once can check
        // isRegistered first.
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(@NonNull Object subscriber) {
        // Removes all of this object's subscriptions from the default bus, so later posts no
        // longer reach it and the bus drops its reference.
        EventBus.getDefault().unregister(subscriber);
    }

    /**
     * Every typed overload from here on posts its argument unchanged; only the parameter type
     * differs.
     */
    public static void post(BAGroupMessage eventMessage) {
        // The overload is chosen from the argument's static type, but the bus routes by the
        // event's runtime class. With the default event inheritance, a subclass instance also
        // reaches subscribers of its supertypes.
        EventBus.getDefault().post(eventMessage);
    }

    /**
     * Subscribers receive the very object passed in, not a copy, so a subscriber that mutates it
     * changes what later subscribers of the same post see.
     */
    public static void post(BAGroupCreation1V1 eventCreation1V1) {
        EventBus.getDefault().post(eventCreation1V1);
    }


    /**
     * Tells whether the subscriber is registered with the bus.
     */
    public static boolean isRegistered(Object subscriber) {
        // This is the guard to use before register, because registering an object that is already
        // registered makes the bus throw.
        return EventBus.getDefault().isRegistered(subscriber);
    }

    /**
     * An event class without an overload here cannot be passed to any post method, since each
     * parameter is a concrete type. A new event type therefore needs its own overload with the
     * same single call to the default bus.
     */
    public static void post(BARequestPubnub eventJoin) {
        EventBus.getDefault().post(eventJoin);
    }

    public static void post(BAGroupPendingResult eventResult) {
        EventBus.getDefault().post(eventResult);
    }

    public static void post(BAEventIgnoreRequest eventIgnore) {
        EventBus.getDefault().post(eventIgnore);
    }

    public static void post(BAEventLeaveGroup eventLeave) {
        EventBus.getDefault().post(eventLeave);
    }

    public static void post(BAGroupCreation eventCreation) {
        EventBus.getDefault().post(eventCreation);
    }

    public static void post(BAEventRenameGroup eventName) {
        EventBus.getDefault().post(eventName);
    }

    public static void post(BAEventJoinGroupBattleCode eventJoinOut) {
        EventBus.getDefault().post(eventJoinOut);
    }

    /**
     * For subscribers using the default POSTING thread mode, delivery runs synchronously on the
     * caller's thread before post returns, so a slow subscriber delays the caller. Other thread
     * modes hand delivery off to another thread.
     */
    public static void post(BAEventUnread eventUnread) {
        EventBus.getDefault().post(eventUnread);
    }

    public static void post(BAEventMood eventMood) {
        EventBus.getDefault().post(eventMood);
    }

    public static void post(BAEventBattleCodeScan eventCode) {
        EventBus.getDefault().post(eventCode);
    }

    /**
     * If nothing is subscribed to the event's class at that moment, the default bus logs it and
     * posts a NoSubscriberEvent rather than failing. The original event is simply lost.
     */
    public static void post(BAEventRefreshGroup eventRefresh) {
        EventBus.getDefault().post(eventRefresh);
    }

    public static void post(BAEventHomeKey eventHomeKey) {
        EventBus.getDefault().post(eventHomeKey);
    }

    public static void post(BAEventNetworkReconnection eventNetwork) {
        EventBus.getDefault().post(eventNetwork);
    }

    public static void post(BAEventDeleteGroupBattle eventDeleteGroup) {
        EventBus.getDefault().post(eventDeleteGroup);
    }

    public static void post(BAEventShowJoinGroup eventJoinGroup) {
        EventBus.getDefault().post(eventJoinGroup);
    }

    public static void post(BAEventCreateGroup eventCreateGroup) {
        EventBus.getDefault().post(eventCreateGroup);
    }

    public static void post(BAEventViewBattle eventViewBattle) {
        EventBus.getDefault().post(eventViewBattle);
    }

    public static void post(BAEventDeleteComment eventDeleteComment) {
        EventBus.getDefault().post(eventDeleteComment);
    }

    public static void post(BAEventEditCaption eventEdit) {
        EventBus.getDefault().post(eventEdit);
    }

    public static void post(BAEventAddNameEvent eventAddName) {
        EventBus.getDefault().post(eventAddName);
    }

    public static void post(BAEventGroupBattleMoreInfo eventInfo) {
        EventBus.getDefault().post(eventInfo);
    }

    public static void post(BAEventEditCaptionRequest eventEditResult) {
        EventBus.getDefault().post(eventEditResult);
    }

    public static void post(BAEventBattleOutGroupBattle eventBattleOut) {
        EventBus.getDefault().post(eventBattleOut);
    }

    public static void post(BAEventActivityGroupUnread groupUnread) {
        EventBus.getDefault().post(groupUnread);
    }

    public static void post(BAEventActivityGroupNew groupNew) {
        EventBus.getDefault().post(groupNew);
    }

    public static void post(BAEventRefreshActivity refreshActivity) {
        EventBus.getDefault().post(refreshActivity);
    }

    /**
     * The overloads from here down behave exactly like the ones above. Only their parameter types
     * select which subscribers run.
     */
    public static void post(BAEventReleasePlayer event) {
        EventBus.getDefault().post(event);
    }

    public static void post(BAEventStopPlayer event) {
        EventBus.getDefault().post(event);
    }

    public static void post(BAEventPrepareToPlay event) {
        EventBus.getDefault().post(event);
    }

    public static void post(BAEventDownloadBeat event) {
        EventBus.getDefault().post(event);
    }

    public static void post(BAEventPlayerOnCompletion event) {
        EventBus.getDefault().post(event);
    }

    public static void post(BAEventShowArtistFromSearchBeat event) {
        EventBus.getDefault().post(event);
    }

    public static void post(BAEventResetUnread event) {
        EventBus.getDefault().post(event);
    }

    public static void post(BAEventResetUnreadGroupActivity event) {
        EventBus.getDefault().post(event);
    }

    public static void post(BAEventEnableNotification event) {
        // Passing null through any overload compiles, because the parameter types are reference
        // types, but the bus needs a real event object to find its class.
        EventBus.getDefault().post(event);
    }


}
