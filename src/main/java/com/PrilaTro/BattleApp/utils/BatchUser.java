package com.PrilaTro.BattleApp.utils;

import android.content.Context;

import com.batch.android.Batch;

/**
 * Ties Batch push installations to the logged-in user id, so pushes can target a user.
 */
public class BatchUser {

    public static void identify(Context context, String userId) {
        Batch.User.editor().setIdentifier(userId).save();
    }

    public static void clearUser() {
        Batch.User.editor().setIdentifier(null).save();
    }
}
