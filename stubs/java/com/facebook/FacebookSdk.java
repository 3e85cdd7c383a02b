// Stand-in for the Facebook Android SDK 4 (com.facebook.android:facebook-android-sdk, a sign-in service): initialising needs nothing here.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
