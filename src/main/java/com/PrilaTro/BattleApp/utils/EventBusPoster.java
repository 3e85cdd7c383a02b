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
 * Static helpers that hand events to the shared EventBus instance. The typed overloads below all
 * make one bus call, while post(Object) and postSticky make different ones, so the path an event
 * takes depends on which overload is chosen.
 */
public class EventBusPoster {
    /**
     * Java picks an overload from the static type at compile time. An event held in an Object
     * variable lands here even if a typed overload exists for its runtime class: Object e = new
     * BAEventMood(...) comes here, not to post(BAEventMood). A new event class needs no overload;
     * without one it always comes here.
     */
    public static  void post(@NonNull Object event) {
        EventBus.a().a(event);
    }

    public static void postSticky(@NonNull Object event) {
        EventBus.a().c(event);
    }

    /**
     * Every typed overload from here on forwards its argument unchanged through the same bus call.
     * Only the parameter type differs, so each one just fixes which path that event class takes.
     */
    public static void post(BAGroupMessage eventMessage) {
        EventBus.a().d(eventMessage);
    }

    public static void post(BAGroupCreation1V1 eventCreation1V1) {
        EventBus.a().d(eventCreation1V1);
    }


    /**
     * Takes any Object despite the parameter name and returns the bus's boolean result unchanged.
     */
    public static boolean removeStickyEvent(Object eventType) {
        return EventBus.a().b(eventType);
    }

    /**
     * Because so many post overloads take a reference type, a literal post(null) does not compile
     * as ambiguous; a null must be cast to pick one.
     */
    public static void post(BARequestPubnub eventJoin) {
        EventBus.a().d(eventJoin);
    }

    public static void post(BAGroupPendingResult eventResult) {
        EventBus.a().d(eventResult);
    }

    public static void post(BAEventIgnoreRequest eventIgnore) {
        EventBus.a().d(eventIgnore);
    }

    public static void post(BAEventLeaveGroup eventLeave) {
        EventBus.a().d(eventLeave);
    }

    public static void post(BAGroupCreation eventCreation) {
        EventBus.a().d(eventCreation);
    }

    public static void post(BAEventRenameGroup eventName) {
        EventBus.a().d(eventName);
    }

    public static void post(BAEventJoinGroupBattleCode eventJoinOut) {
        EventBus.a().d(eventJoinOut);
    }

    public static void post(BAEventUnread eventUnread) {
        EventBus.a().d(eventUnread);
    }

    public static void post(BAEventMood eventMood) {
        EventBus.a().d(eventMood);
    }

    public static void post(BAEventBattleCodeScan eventCode) {
        EventBus.a().d(eventCode);
    }

    public static void post(BAEventRefreshGroup eventRefresh) {
        EventBus.a().d(eventRefresh);
    }

    public static void post(BAEventHomeKey eventHomeKey) {
        EventBus.a().d(eventHomeKey);
    }

    public static void post(BAEventNetworkReconnection eventNetwork) {
        EventBus.a().d(eventNetwork);
    }

    public static void post(BAEventDeleteGroupBattle eventDeleteGroup) {
        EventBus.a().d(eventDeleteGroup);
    }

    public static void post(BAEventShowJoinGroup eventJoinGroup) {
        EventBus.a().d(eventJoinGroup);
    }

    public static void post(BAEventCreateGroup eventCreateGroup) {
        EventBus.a().d(eventCreateGroup);
    }

    public static void post(BAEventViewBattle eventViewBattle) {
        EventBus.a().d(eventViewBattle);
    }

    public static void post(BAEventDeleteComment eventDeleteComment) {
        EventBus.a().d(eventDeleteComment);
    }

    public static void post(BAEventEditCaption eventEdit) {
        EventBus.a().d(eventEdit);
    }

    public static void post(BAEventAddNameEvent eventAddName) {
        EventBus.a().d(eventAddName);
    }

    public static void post(BAEventGroupBattleMoreInfo eventInfo) {
        EventBus.a().d(eventInfo);
    }

    public static void post(BAEventEditCaptionRequest eventEditResult) {
        EventBus.a().d(eventEditResult);
    }

    public static void post(BAEventBattleOutGroupBattle eventBattleOut) {
        EventBus.a().d(eventBattleOut);
    }

    public static void post(BAEventActivityGroupUnread groupUnread) {
        EventBus.a().d(groupUnread);
    }

    public static void post(BAEventActivityGroupNew groupNew) {
        EventBus.a().d(groupNew);
    }

    public static void post(BAEventRefreshActivity refreshActivity) {
        EventBus.a().d(refreshActivity);
    }

    public static void post(BAEventReleasePlayer event) {
        EventBus.a().d(event);
    }

    public static void post(BAEventStopPlayer event) {
        EventBus.a().d(event);
    }

    public static void post(BAEventPrepareToPlay event) {
        EventBus.a().d(event);
    }

    public static void post(BAEventDownloadBeat event) {
        EventBus.a().d(event);
    }

    public static void post(BAEventPlayerOnCompletion event) {
        EventBus.a().d(event);
    }

    public static void post(BAEventShowArtistFromSearchBeat event) {
        EventBus.a().d(event);
    }

    public static void post(BAEventResetUnread event) {
        EventBus.a().d(event);
    }

    public static void post(BAEventResetUnreadGroupActivity event) {
        EventBus.a().d(event);
    }

    public static void post(BAEventEnableNotification event) {
        EventBus.a().d(event);
    }


}
