// Stand-in for Batch (com.batch.android:batch-sdk, not served; a push service): keeps what the app sets (config, user
// identifier, push settings) and delivers nothing itself. A push reaches the app as Batch's does: a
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

    private static Config config;

    private Batch() {
    }

    public static void setConfig(Config config) {
        Batch.config = config;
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
        private static String gcmSenderId;
        private static boolean manualDisplay;
        private static int smallIconResourceId;
        private static Bitmap largeIcon;

        private Push() {
        }

        public static void setGCMSenderId(String senderId) {
            gcmSenderId = senderId;
        }

        public static void setManualDisplay(boolean manual) {
            manualDisplay = manual;
        }

        public static void setSmallIconResourceId(int resourceId) {
            smallIconResourceId = resourceId;
        }

        public static void setLargeIcon(Bitmap icon) {
            largeIcon = icon;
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

        static String identifier;

        private User() {
        }

        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }

        public static String getIdentifier(Context context) {
            return identifier;
        }
    }
}
