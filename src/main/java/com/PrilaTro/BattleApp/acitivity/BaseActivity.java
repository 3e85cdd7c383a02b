/*
 * Base class for the app's activities. onCreate reads the signed-in user from UserPreferences,
 * builds two broadcast receivers, and then calls the subclass hooks loadData, initViews and
 * afterCreate in that order, so data is loaded before views use it. The receivers are registered
 * in onResume and unregistered in onPause, so they act only while the activity is in the
 * foreground. Lifecycle events are forwarded to Batch, fonts come through the Calligraphy context
 * wrapper, and toast and progress-spinner helpers are shared.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventHomeKey;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.NetworkUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ToastUtils;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.batch.android.Batch;
import com.kaopiz.kprogresshud.KProgressHUD;

import io.github.rockerhieu.emojiconize.Emojiconize;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends AppCompatActivity {
    private final String className = getClass().getSimpleName();
    protected String userId;
    protected String userName;
    protected String userEmail;
    protected String userToken;
    private BroadcastReceiver homeKeyReceiver;
    private BroadcastReceiver connectivityReceiver;

    private KProgressHUD progressHud;
    private AlertDialogBuilder internetDialog;
    /**
     * Set when the home key hides the activity, and consumed by the next onResume, which posts the
     * matching event.
     */
    private boolean homeKeyPressed;

    @Override
    protected void onStart() {
        super.onStart();
        Batch.onStart(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Emoji are sized to 16dp, converted to pixels for this screen's density.
        Emojiconize.activity(this).size(DisplayUtils.dpToPx(this, 16.0F)).go();

        if (savedInstanceState != null) {
            // Removing this key before super.onCreate stops the support library from restoring
            // fragments saved by an earlier instance. Each screen therefore starts without them
            // and adds its own in initViews.
            savedInstanceState.remove("android:support:fragments");
        }

        super.onCreate(savedInstanceState);

        // Every activity except BACommentActivity is made full-screen without a title here, before
        // any subclass sets its content view.
        if (!(this instanceof BACommentActivity)) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        UserPreferences prefs = new UserPreferences(this);
        userId = prefs.getUserId();
        userName = prefs.getUsername();
        // Subclasses pass userEmail wherever the server wants the signed-in user's id.
        userEmail = prefs.getUserId();
        userToken = prefs.getToken();

        registerReceivers();

        loadData();
        initViews(savedInstanceState);
        afterCreate();

        // Set after the hooks on each creation of any subclass.
        MyApplication.isLoggedIn = true;
    }


    private void registerReceivers() {
        // The home key arrives as ACTION_CLOSE_SYSTEM_DIALOGS with a reason extra of homekey. Any
        // other action or reason is ignored.
        homeKeyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    String reason = intent.getStringExtra("reason");
                    if ("homekey".equals(reason)) {
                        homeKeyPressed = true;
                        // False marks leaving through the home key. The paired true event is
                        // posted by the next onResume.
                        EventBusPoster.post(new BAEventHomeKey(false));
                    }
                }
            }
        };

        connectivityReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    // Only one disconnection dialog is kept at a time, and the splash screen never
                    // shows one. Tapping the dialog's button clears the reference, so the next
                    // loss of network can show a new dialog.
                    if (internetDialog != null || BaseActivity.this instanceof BASplashActivity) {
                        return;
                    }
                    internetDialog = ReportHelper.createErrorDialog(BaseActivity.this, "Internet Disconnected!", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            internetDialog = null;
                        }
                    });
                }
            }
        };
    }

    @Override
    protected void onPause() {
        unregisterReceiver(homeKeyReceiver);
        unregisterReceiver(connectivityReceiver);
        super.onPause();
    }

    @Override
    protected void onStop() {
        Batch.onStop(this);
        super.onStop();
    }

    @Override
    protected void onResume() {
        // Registered here and unregistered in onPause, so each registration has one matching
        // unregistration. The receivers already exist because onCreate built them.
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (homeKeyPressed) {
            homeKeyPressed = false;
            EventBusPoster.post(new BAEventHomeKey(true));
        }
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        Batch.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Batch.onNewIntent(this, intent);
        super.onNewIntent(intent);
    }


    protected void showToast(String message) {
        ToastUtils.showShortToast(this, message);
    }

    protected void showProgress(String msg) {
        // Each call builds a new HUD and replaces the field, so hideProgress dismisses only the
        // latest one.
        progressHud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel(msg)
                .setDimAmount(0.0F)
                .setDimAmount(0.5F)
                .show();
    }

    protected void hideProgress() {
        if (progressHud != null && progressHud.isShowing()) {
            progressHud.dismiss();
        }
    }

    protected abstract void loadData();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void afterCreate();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its font settings to views inflated by
        // this activity.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

}
