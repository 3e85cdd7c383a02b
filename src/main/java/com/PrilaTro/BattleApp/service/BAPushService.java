/*
 * Turns each incoming Batch push into a system notification, unless Batch says it should not be
 * shown. The push extras provide the title, the text and an "action" type, and that type may
 * trigger an unread-count broadcast. The "code" extra or a JSON "data" payload chooses the screen
 * the notification opens. Whatever the outcome, the finally block completes the intent handed over
 * by BAPushReceiver.
 */
package com.PrilaTro.BattleApp.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.Receiver.BAPushReceiver;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupBattleActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupPendingActivity;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.entity.BANotification;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.batch.android.Batch;
import com.google.gson.Gson;

import java.util.Date;

/**
 * This intent service builds and displays notifications for Batch pushes.
 */
public class BAPushService extends IntentService {

    /**
     * IntentService handles intents one at a time on a worker thread, and this name labels that
     * thread.
     */
    public BAPushService() {
        super("BAPushService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            if (!Batch.Push.shouldDisplayPush(this, intent)) {
                return;
            }
            String code = intent.getStringExtra("code");
            String pushData = intent.getStringExtra("data");
            String alerType = intent.getStringExtra("action");

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);

            // Fetch notification informations
            String title = intent.getStringExtra("title");
            // A missing or empty title falls back to the app name.
            if (TextUtils.isEmpty(title)) {
                title = "Battle App";
            }

            // The message text is used both as the collapsed text and as the expanded big-text
            // body.
            mBuilder.setSmallIcon(R.drawable.push_icon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.large_push_icon))
                    .setAutoCancel(true).setContentTitle(title)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(intent.getStringExtra("msg")))
                    .setContentText(intent.getStringExtra("msg"));

            UserPreferences mUserPreferences = new UserPreferences(this);
            if (!mUserPreferences.isNotificationSound()) {
                Uri notificationSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(notificationSoundUri);
            }

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Opens MainActivity when no branch below sets a target.
            Intent toOpenIntent = new Intent(this, MainActivity.class);

            // An update push opens the store listing for this package instead of an activity.
            if ("update".equals(code)) {
                final String appPackageName = this.getPackageName();
                toOpenIntent = new Intent(Intent.ACTION_VIEW);
                toOpenIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));

            } else {
                boolean isCommentNotify = "groupcomment".equals(alerType) || "groupmentionincomment".equals(alerType) || "grouplovecomment".equals(alerType);
                // Action types that change the unread count; postwithsilence also belongs to this
                // set.
                boolean isHaveUnreadNotify = "postwithsilence".equals(alerType) || "start".equals(alerType) || "fight".equals(alerType) || "mentioninbattle".equals(alerType) || "mentionincomment".equals(alerType) ||
                        "love".equals(alerType) || "lovecomment".equals(alerType) || "vote".equals(alerType) || "follow".equals(alerType) || "comment".equals(alerType);

                // The unread broadcast goes out only for a logged-in user, and its flag tells
                // receivers whether the push was silent.
                if (MyApplication.isLoggedIn && isHaveUnreadNotify)
                    BroadcastSender.sendUnreadUpdate(this, "postwithsilence".equals(alerType));

                // A silent post updates the unread count but shows no notification.
                if ("postwithsilence".equals(alerType))
                    return;

                if ("requestpending".equals(alerType)) {
                    toOpenIntent = new Intent(this, BAGroupPendingActivity.class);
                    toOpenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Using the current time as a unique URI keeps each opening intent distinct
                    // from earlier ones when intents are compared by their data.
                    toOpenIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                } else if (!TextUtils.isEmpty(pushData)) {
                    Gson gson = new Gson();
                    // The data extra is parsed as JSON. Its kind picks the screen, and its
                    // identifier is passed as the extra that screen reads.
                    BANotification notification = gson.fromJson(pushData, BANotification.class);

                    if (null != notification) {
                        if (notification.isBattle()) {
                            toOpenIntent = new Intent(this, BAFeedsActivity.class);
                            toOpenIntent.putExtra("BA_INTENT_BATTLE_SHAREID", notification.getIdentifier());

                        } else if (notification.isUser()) {
                            toOpenIntent = new Intent(this, BAProfileActivity.class);
                            toOpenIntent.putExtra("BA_INTENT_USERID", notification.getIdentifier());

                        } else if (notification.isGroupBattle()) {
                            toOpenIntent = new Intent(this, BAGroupBattleActivity.class);
                            toOpenIntent.putExtra("BA_INTENT_BATTLE_SHAREID", notification.getIdentifier());
                        }
                        // The flags and URI are applied even when the notification matches none of
                        // the three kinds, in which case the intent opens MainActivity.
                        toOpenIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        toOpenIntent.setData(Uri.parse("custom://" + System.currentTimeMillis()));
                    }
                }
            }

            // Append the batch data to our intent
            Batch.Push.appendBatchData(intent, toOpenIntent);

            // The notification id
            int notificationId = (int) ((new Date().getTime() / 1000L) % Integer.MAX_VALUE);

            // Create a pending intent launching MainActivity followed by "our" intent, or MainActivity
            // alone when no branch set another target
            Intent[] intents = toOpenIntent.getComponent() != null && MainActivity.class.getName().equals(toOpenIntent.getComponent().getClassName())
                    ? new Intent[]{toOpenIntent} : new Intent[]{new Intent(this, MainActivity.class), toOpenIntent};
            // The notification id also serves as the request code. The id is seconds since the
            // epoch modulo Integer.MAX_VALUE, e.g. 5,000,999 ms gives 5000, so a push within the
            // same second replaces the previous notification.
            PendingIntent pendingIntent = PendingIntent.getActivities(this, notificationId, intents, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);

            // Send the notification
            NotificationManagerCompat mNotificationManagerCompat = NotificationManagerCompat.from(this);
            mNotificationManagerCompat.notify(notificationId, mBuilder.build());

            // Tell batch that the push notification has been displayed
            Batch.Push.onNotificationDisplayed(this, intent);
        } finally {
            // Runs on every exit path, including the early returns for pushes that are not
            // displayed and for silent posts.
            BAPushReceiver.completeWakefulIntent(intent);
        }
    }
}
