// Stand-in for Crashlytics (com.crashlytics.sdk.android:crashlytics, not served; a crash-report service).
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
