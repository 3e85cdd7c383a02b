// Stand-in for AVOSCloud / LeanCloud (cn.leancloud.android:avoscloud-sdk, not served; a cloud service): nothing to set up.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {

    private AVOSCloud() {
    }

    public static void initialize(Context context, String applicationId, String clientKey) {
    }

    public static void useAVCloudUS() {
    }
}
