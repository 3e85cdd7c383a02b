/*
 * Runs a bound service that reports a counter to an optional listener once a second on the main
 * thread, starting once a client binds. onBind schedules a ticker that reposts itself on a Handler
 * created in onCreate. The ticker reports the counter and increments it, and onDestroy empties the
 * Handler's queue, which is what ends the loop.
 */
package com.PrilaTro.BattleApp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

public class BADownloadService extends Service {

    private final String tag = "testservice";

    public interface ProgressListener {
        void onProgress(int progress);
    }

    private DownloadBinder binder = new DownloadBinder();
    /**
     * Value reported on the first tick; each later tick reports one more, e.g. 100, 101, 102.
     */
    private int progressCounter = 100;
    private Handler handler;
    private ProgressListener progressListener;

    @Override
    public void onCreate() {
        super.onCreate();
        handler = new Handler();
        Log.d(tag, "service on create");
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(tag, "service on bind");
        handler.postDelayed(new DownloadTicker(), 1000);
        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
        Log.d(tag, "service onRebind");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(tag, "service onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        Log.d(tag, "service onDestroy");
    }

    public class DownloadBinder extends Binder {}

    class DownloadTicker implements Runnable {

        @Override
        public void run() {
            if (progressListener != null)
                progressListener.onProgress(progressCounter++);

            // Reposting itself keeps the tick going until onDestroy removes every callback and
            // message.
            handler.postDelayed(this, 1000);
        }
    }
}
