/*
 * Builds Intents and posts them through LocalBroadcastManager, so they reach only receivers
 * registered inside this app's process. Each public method pairs one action string with its own
 * extras, and receivers match on those exact strings. Follow and unfollow share the action
 * BA_LOCAL_BROADCAST_FOLLOW. An unfollow is marked only by the BA_INTENT_IS_UNFOLLOW extra, which
 * follow intents never carry. The public follow methods all reach the private four-argument
 * sendFollow, which fills in defaults for the flags the caller leaves out.
 */
package com.PrilaTro.BattleApp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.PrilaTro.BattleApp.entity.BAGroupResult;
import com.PrilaTro.BattleApp.entity.UserSimple;

import java.lang.ref.WeakReference;

public class BroadcastSender {
  /**
   * Plain follow: view refresh is requested and the battle-follow flag is false.
   */
  public static void sendFollow(Context context, String userId) {
    sendFollow(context, userId, true);
  }

  /**
   * Refresh is fixed to true here. Only the battle-follow flag comes from the caller.
   */
  public static void sendFollowWithRefresh(Context context, String userId, boolean isRequestBattledFollow) {
    sendFollow(context, userId, true, isRequestBattledFollow);
  }

  public static void sendFollowWithoutRefresh(Context context, String userId) {
    sendFollow(context, userId, false);
  }

  /**
   * Supplies false for the battle-follow flag, so every follow path sends all three extras from
   * one place.
   */
  private static void sendFollow(Context context, String userId, boolean shouldRefreshView) {
    sendFollow(context, userId, shouldRefreshView, false);
  }

  /**
   * Does not put BA_INTENT_IS_UNFOLLOW, and that absence is the only thing that separates a follow
   * from an unfollow on this shared action.
   */
  private static void sendFollow(Context context, String userId, boolean shouldRefreshView, boolean isRequestBattledFollow) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_FOLLOW");
    intent.putExtra("BA_INTENT_USERID", userId);
    intent.putExtra("BA_INTENT_REFRESH", shouldRefreshView);
    intent.putExtra("BA_INTENT_IS_REQUEST_BATTLE_FOLLOW", isRequestBattledFollow);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * get() returns null once the activity has been collected. In that case nothing is sent.
   */
  public static void sendUnfollowFromActivity(WeakReference<Activity> mActivityWeakRef, String userId) {
    Activity activity = mActivityWeakRef.get();
    if (activity == null) {
      return;
    }
    // The live activity serves as the Context, and view refresh is always requested on this path.
    sendUnfollow(activity, userId, true);
  }

  public static void sendUnfollow(Context context, String userId) {
    sendUnfollow(context, userId, true);
  }

  /**
   * Uses the same action as follow, with BA_INTENT_IS_UNFOLLOW set to true. It carries no
   * battle-follow extra.
   */
  public static void sendUnfollow(Context context, String userId, boolean shouldRefreshView) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_FOLLOW");
    intent.putExtra("BA_INTENT_USERID", userId);
    intent.putExtra("BA_INTENT_IS_UNFOLLOW", true);
    intent.putExtra("BA_INTENT_REFRESH", shouldRefreshView);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * Carries only the silence flag. The receiver decides what posting with silence means.
   */
  public static void sendUnreadUpdate(Context context, boolean withSilence) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_UPDATE_UNREAD");
    intent.putExtra("BA_LOCAL_BROADCAST_POST_WITH_SILENCE", withSilence);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static void sendNeedRefresh(Context context) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_NEED_REFRESH");
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static void sendWechatShareResult(Context context, boolean isSuccess) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_WECHAT_SHARE");
    intent.putExtra("BA_WECHAT_SHARE_SUCCESS", isSuccess);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static void sendCommentSuccess(Context context, String shareId) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_COMMENT_SUCCESS");
    intent.putExtra("BA_INTENT_BATTLEID", shareId);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static void sendDeleteCommentSuccess(Context context, String shareId) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_DELETE_COMMENT_SUCCESS");
    intent.putExtra("BA_INTENT_BATTLEID", shareId);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * The track id and the list position are stored under two separate keys, and the int position
   * goes under the key whose name starts with IS_.
   */
  public static void sendSoundCloudSelection(Context context, String trackId, int position) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_INSTAGRAM_SOUND_CLOUD");
    intent.putExtra("BA_INTENT_INSTAGRAM_SOUND_CLOUD", trackId);
    intent.putExtra("BA_INTENT_IS_SOUND_CLOUD", position);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * putExtra with an object only compiles for Parcelable or Serializable types, so UserSimple must
   * be one of these.
   */
  public static void sendProfileUpdate(Context context, UserSimple userSimple) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_PROFILE_UPDATE");
    intent.putExtra("BA_INTENT_USER_SIMPLE", userSimple);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * The isUnstar argument is stored as given under the starred-battle key. Receivers get the same
   * boolean the caller passed.
   */
  public static void sendUnstarBattle(Context context, String shareId, boolean isUnstar) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_UNSTAR_BATTLE");
    intent.putExtra("BA_INTENT_FEED_ID", shareId);
    intent.putExtra("BA_INTENT_IS_STARRED_BATTLE", isUnstar);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static void sendUnstarBeat(Context context, String musicId, boolean isUnstar) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_UNSTAR_BEAT");
    intent.putExtra("BA_INTENT_MUSIC_ID", musicId);
    intent.putExtra("BA_INTENT_IS_STARRED_BEAT", isUnstar);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static void sendUpvoteChallenge(Context context, String shareId) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_UPVOTE_CHALLENGE");
    intent.putExtra("BA_INTENT_BATTLEID", shareId);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static void sendChallengePostSuccess(Context context, String shareId) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_CHALLENGE_POST_SUCCESS");
    intent.putExtra("BA_INTENT_BATTLE_SHAREID", shareId);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static void sendMyFeedUpdate(Context context) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_UPDATE_MY_FEED");
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  public static void sendQrImageUpdate(Context context) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_UPDATE_QR_IMAGE");
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * The group id and the share id are always added, even when null. The group result is included
   * only when it is present.
   */
  public static void sendGroupCreated(Context context, String groupId, String shareId, BAGroupResult groupResult) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_GROUP_CREATED");
    intent.putExtra("BA_INTENT_GROUP_ID", groupId);
    intent.putExtra("BA_INTENT_GROUP_SHARE_ID", shareId);

    if (groupResult != null) {
      // The result travels as a Gson string rather than as an object. A missing extra therefore
      // means no result was given.
      intent.putExtra("BA_INTENT_GROUPRESULT_STR", groupResult.toGsonStr());
    }

    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * The mute flag is passed as given next to the group id. No other payload is sent.
   */
  public static void sendGroupNotify(Context context, String groupId, boolean bIsMuteNotify) {
    Intent intent = new Intent("BA_LOCAL_BROADCAST_GROUP_NOTIFY");
    intent.putExtra("BA_INTENT_GROUP_ID", groupId);
    intent.putExtra("BA_INTENT_GROUP_IS_MUTE_NOTIFY", bIsMuteNotify);
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }
}
