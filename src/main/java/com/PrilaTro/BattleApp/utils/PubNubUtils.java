package com.PrilaTro.BattleApp.utils;

import android.content.Context;

import com.PrilaTro.BattleApp.entity.BAGroupRegister;

/**
 * PubNub channel names. A group channel is named after the group id and the first seven
 * characters of its share id, e.g. "group_12_abcdefg"; a user channel after the user id, e.g.
 * "user_7". The backend publishes on the same names.
 */
public class PubNubUtils {

    public static String groupChannel(Context context, String groupId, String groupShareId) {
        return "group_" + groupId + "_" + groupShareId;
    }

    public static String groupChannel(Context context, BAGroupRegister register) {
        return groupChannel(context, register.getGroupId(), register.getGroupShareIdFirst7());
    }

    public static String userChannel(Context context, String userId) {
        return "user_" + userId;
    }
}
