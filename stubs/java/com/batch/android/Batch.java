// Stand-in for Batch (com.batch.android:batch-sdk, not served; a push service): takes the app's settings and
// delivers nothing itself. A push reaches the app as Batch's does: a
// com.google.android.c2dm.intent.RECEIVE broadcast to the app's receiver, with the Batch payload in the "com.batch"
// extra next to the app's own extras; only such an intent is displayed, and each payload once.
package com.batch.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

public final class Batch {

    private static final String PAYLOAD = "com.batch";

    private Batch() {
    }

    public static void setConfig(Config config) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    public static void onNewIntent(Activity activity, Intent intent) {
    }

    public static final class Push {

        private static final Set<String> displayed = new HashSet<>();

        private Push() {
        }

        public static void setGCMSenderId(String senderId) {
        }

        public static void setManualDisplay(boolean manual) {
        }

        public static void setSmallIconResourceId(int resourceId) {
        }

        public static void setLargeIcon(Bitmap icon) {
        }

        public static synchronized boolean shouldDisplayPush(Context context, Intent intent) {
            String payload = intent == null ? null : intent.getStringExtra(PAYLOAD);
            return payload != null && !displayed.contains(payload);
        }

        public static void appendBatchData(Intent pushIntent, Intent launchIntent) {
            String payload = pushIntent.getStringExtra(PAYLOAD);
            if (payload != null) {
                launchIntent.putExtra(PAYLOAD, payload);
            }
        }

        public static synchronized void onNotificationDisplayed(Context context, Intent intent) {
            String payload = intent.getStringExtra(PAYLOAD);
            if (payload != null) {
                displayed.add(payload);
            }
        }
    }

    public static final class User {

        private User() {
        }

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }
    }
}
