/*
 * Sends the app's analytics to the Amplitude singleton. identifyUser sets the user id and attaches
 * profile fields as user properties. Each other method logs one fixed event name, either bare or
 * with boolean properties. Most flagged events go through the private three-argument trackEvent,
 * which builds a one-key properties object. trackViewBattle builds a two-key object itself. Alias
 * methods such as trackChallengeEvent and logSaveToCamera forward to another method and add
 * nothing of their own.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;

import com.amplitude.api.Amplitude;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the app's events to Amplitude, which MyApplication initialises. Events logged before
 * that are dropped by the SDK. Boolean flags go along as event properties, e.g. "VoteBattle"
 * with {"group": true}.
 */
public class AnalyticsUtils {

    /**
     * Sets the id first and then attaches username, name and email. JSONObject.put with a null
     * value removes the key, so a null field is simply left out of the properties.
     */
    public static void identifyUser(String userId, String username, String name, String email) {
        Amplitude.getInstance().setUserId(userId);
        JSONObject properties = new JSONObject();
        try {
            properties.put("username", username);
            properties.put("name", name);
            properties.put("email", email);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Amplitude.getInstance().setUserProperties(properties);
    }

    /**
     * Logs the event with no properties; the flagged events use the private overload below.
     */
    public static void trackEvent(String event) {
        Amplitude.getInstance().logEvent(event);
    }

    /**
     * Forwards unchanged, so callers pass the complete event name.
     */
    public static void trackChallengeEvent(String event) {
        trackEvent(event);
    }

    /**
     * Builds a one-key properties object. put throws JSONException only for a null key, because a
     * boolean is never a non-finite number. In that case the exception is printed and the event is
     * still logged with empty properties.
     */
    private static void trackEvent(String event, String key, boolean value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Amplitude.getInstance().logEvent(event, properties);
    }

    public static void trackOpenApp(Context context) {
        trackEvent("OpenApp");
    }

    public static void trackSignUp(Context context) {
        trackEvent("SignUp");
    }

    public static void trackViewDiscover() {
        trackEvent("ViewDiscover");
    }

    /**
     * auto is the flag the view reports with: an automatic start rather than a tap.
     */
    public static void trackViewBattle(Context context, boolean auto, boolean group) {
        // Both flags go into one object, so a single ViewBattle event carries auto and group
        // together.
        JSONObject properties = new JSONObject();
        try {
            properties.put("auto", auto);
            properties.put("group", group);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Amplitude.getInstance().logEvent("ViewBattle", properties);
    }

    /**
     * Vote, love, comment and the posted/tapped events all use the same "group" key, so they can
     * be split by one property.
     */
    public static void trackVoteBattle(boolean group) {
        trackEvent("VoteBattle", "group", group);
    }

    public static void trackLoveBattle(boolean group) {
        trackEvent("LoveBattle", "group", group);
    }

    public static void trackLoveComment(boolean group) {
        trackEvent("LoveComment", "group", group);
    }

    public static void trackCommentBattle(boolean group) {
        trackEvent("CommentBattle", "group", group);
    }

    /**
     * The property key here is "fromProfile" rather than "group".
     */
    public static void trackEnterGroup(boolean fromProfile) {
        trackEvent("EnterGroup", "fromProfile", fromProfile);
    }

    public static void trackCreateGroup() {
        trackEvent("CreateGroup");
    }

    public static void trackCopyProfileUrl(boolean self) {
        trackEvent("CopyProfileUrl", "self", self);
    }

    public static void trackCopyLink(Context context) {
        trackEvent("CopyLink");
    }

    public static void trackSaveToCameraRoll() {
        trackEvent("SaveToCameraRoll");
    }

    public static void trackShareViaInstagram(Context context) {
        trackEvent("ShareViaInstagram");
    }

    public static void trackShareViaFacebook(Context context) {
        trackEvent("ShareViaFacebook");
    }

    public static void trackShareViaMessenger(Context context) {
        trackEvent("ShareViaMessenger");
    }

    public static void trackShareViaTwitter(Context context) {
        trackEvent("ShareViaTwitter");
    }

    public static void trackShareViaMessage(Context context) {
        trackEvent("ShareViaMessage");
    }

    public static void trackShareViaEmail(Context context) {
        trackEvent("ShareViaEmail");
    }

    public static void trackShareViaMore(Context context) {
        trackEvent("ShareViaMore");
    }

    public static void trackShareViaWeChatFriend(Context context) {
        trackEvent("ShareViaWeChatFriend");
    }

    public static void trackShareViaWeChatTimeline(Context context) {
        trackEvent("ShareViaWeChatTimeline");
    }

    /**
     * Logs the same "SaveToCameraRoll" event as trackSaveToCameraRoll, so the data cannot tell the
     * two callers apart.
     */
    public static void logSaveToCamera() {
        trackSaveToCameraRoll();
    }

    public static void logSmsInvite(Context context) {
        trackEvent("SmsInvite");
    }

    public static void logBattleRequest(Context context) {
        trackEvent("BattleRequest");
    }

    /**
     * The log prefix changes nothing: this goes through the same one-key helper as the track
     * methods.
     */
    public static void logStartBattleTapped(Context context, boolean group) {
        trackEvent("StartBattleTapped", "group", group);
    }

    public static void logBattleOutTapped(Context context, boolean group) {
        trackEvent("BattleOutTapped", "group", group);
    }

    public static void logChallengeTapped(Context context) {
        trackEvent("ChallengeTapped");
    }

    public static void logBattlePosted(boolean group) {
        trackEvent("BattlePosted", "group", group);
    }

    public static void logBattleOutPosted(boolean group) {
        trackEvent("BattleOutPosted", "group", group);
    }

    public static void logChallengePosted(Context context) {
        trackEvent("ChallengePosted");
    }
}
