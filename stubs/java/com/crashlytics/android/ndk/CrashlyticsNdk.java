// Stand-in for Crashlytics NDK (com.crashlytics.sdk.android:crashlytics-ndk, not served; a crash-report service).
package com.crashlytics.android.ndk;

import io.fabric.sdk.android.Kit;

public class CrashlyticsNdk extends Kit {
}
