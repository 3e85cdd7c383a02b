/*
 * Returns the user id set on the Amplitude instance, and checks whether Build.MODEL equals one
 * exact model string, giving false when the model is empty.
 */
package com.PrilaTro.BattleApp.utils;

import android.os.Build;
import android.text.TextUtils;

import com.amplitude.api.Amplitude;

public class DeviceUtils2 {

    public static String getCurrentUserId() {
        return Amplitude.getInstance().getUserId();
    }

    public static boolean isLgLs997Device() {
        String model = Build.MODEL;
        if (TextUtils.isEmpty(model)) {
            return false;
        }
       return "LG-LS997".equals(model);
    }

}
