/*
 * Sets up shared app state and the third-party SDKs once per process start. onCreate stores the
 * instance and application context in static fields, so getInstance and getAppContext return null
 * until it has run. It then initializes crash reporting, image loading, fonts, social, cloud,
 * analytics, push and deep-link libraries in order. Other static fields hold session and feed
 * state shared across screens. A one-shot activity callback, registered at the top of onCreate,
 * does extra analytics setup when the first activity is created.
 */
package com.PrilaTro.BattleApp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.PrilaTro.BattleApp.entity.BAPoint;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.ObfuscatedParts;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.avos.avoscloud.AVOSCloud;
import com.batch.android.Batch;
import com.batch.android.Config;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.bugly.crashreport.CrashReport;

import im.ene.toro.Toro;

import io.branch.referral.Branch;
import io.fabric.sdk.android.Fabric;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class MyApplication extends Application {

    private static Context appContext;

    public static List<Feed> feeds;

    private Point screenSize;

    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    public static BAPoint userPoint;

    /**
     * Static session fields shared across the process; nothing in this class sets them.
     */
    public static String sessionToken;
    public static boolean isLoggedIn;
    public static boolean isOnline;
    public static long lastSyncTime;


    public static Context getAppContext() {
        return appContext;
    }

    // Runs once, when the first activity is created, then unregisters itself
    private final Application.ActivityLifecycleCallbacks activityCallbacks =
            new Application.ActivityLifecycleCallbacks() {

                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    com.amplitude.api.Amplitude.getInstance().initialize(MyApplication.this, "YOUR_ANALYTICS_API_KEY").enableForegroundTracking(MyApplication.this);
                    MyApplication.this.unregisterActivityLifecycleCallbacks(this);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                }

                @Override
                public void onActivityResumed(Activity activity) {
                }

                @Override
                public void onActivityPaused(Activity activity) {
                }

                @Override
                public void onActivityStopped(Activity activity) {
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                }
            };

    @Override
    protected void attachBaseContext(Context ctx) {
        super.attachBaseContext(ctx);
        // Installed here because attachBaseContext runs before onCreate, so classes from secondary
        // dex files can load once onCreate starts initializing libraries.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered before anything else so it is in place before the first activity can be
        // created.
        registerActivityLifecycleCallbacks(activityCallbacks);
        instance = this;
        appContext = getApplicationContext();

        // Measured once at start; getScreenWidth and getScreenSize return this cached value and
        // are valid only after onCreate.
        screenSize = DisplayUtils.getScreenSize(this);

        // Fresco must be initialized before any of its image views are inflated.
        Fresco.initialize(this);
        //Initialize Bugly
        String appId = "YOUR_BUGLY_APP_ID";
        CrashReport.initCrashReport(getApplicationContext(), appId, false);

        // Initialize Fabric with Crashlytics and its NDK kit
        Fabric.with(this, new Crashlytics(), new CrashlyticsNdk());

        // Sets the default typeface for text views; the font path attribute lets a layout pick
        // another font per view.
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/OpenSans-Regular.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );
        Toro.init(this);
        // The Facebook SDK is initialized before activateApp, which logs the app activation event
        // through it.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);


        AVOSCloud.initialize(this, "YOUR_AVOS_APP_ID", "YOUR_AVOS_CLIENT_KEY");
        // Switches the cloud client to its US endpoints after initialization.
        AVOSCloud.useAVCloudUS();

        //getting ObfuscatedParts
        ObfuscatedParts obfuscatedParts = new ObfuscatedParts();

        // Twitter consumer credentials
        new com.twitter.sdk.android.core.TwitterAuthConfig(obfuscatedParts.getCombinedValue(), "YOUR_TWITTER_CONSUMER_SECRET");

        com.amplitude.api.Amplitude.getInstance().initialize(this, "YOUR_ANALYTICS_API_KEY").enableForegroundTracking(this).trackSessionEvents(false);

        // Batch push notifications
        Batch.Push.setGCMSenderId("YOUR_GCM_SENDER_ID");
        // Push notifications use manual display, with small and large icons taken from app
        // drawables; the large icon is decoded into a bitmap here on every start.
        Batch.Push.setManualDisplay(true);
        Batch.setConfig(new Config("YOUR_BATCH_API_KEY"));
        Batch.Push.setSmallIconResourceId(R.drawable.push_icon);
        Batch.Push.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.large_push_icon));

        // Identify the logged-in user for analytics
        if (CurrentUserUtils.isLoggedIn(getApplicationContext())) {
            UserPreferences userPreferences = new UserPreferences(getApplicationContext());

            final String user_id = userPreferences.getUserId();
            final String email = userPreferences.getEmail();
            final String userName = userPreferences.getUsername();
            final String nickName = userPreferences.getName();

            // Only a logged-in user is identified for analytics; the open-app event below is
            // tracked on every start either way.
            AnalyticsUtils.identifyUser(user_id, userName, nickName, email);
        }
        AnalyticsUtils.trackOpenApp(getApplicationContext());

        // Branch
        Branch.getAutoInstance(this);
    }

    /**
     * Screen width as measured once in onCreate.
     */
    public int getScreenWidth() {
        return screenSize.x;
    }

    public Point getScreenSize() {
        return screenSize;
    }
}
