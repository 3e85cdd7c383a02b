package com.PrilaTro.BattleApp.Receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.PrilaTro.BattleApp.service.BAPushService;

/**
 * Receives incoming push intents and forwards them to BAPushService while holding a wake lock.
 */
public class BAPushReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Redirects the same intent, extras included, to BAPushService.
        intent.setComponent(new ComponentName(context.getPackageName(), BAPushService.class.getName()));
        // The wake lock stays held until the service completes this wakeful intent.
        startWakefulService(context, intent);
        setResultCode(Activity.RESULT_OK);
    }
}
