/*
 * Reads Build.MODEL and Build.BRAND and checks them against fixed lists of model substrings to
 * classify the current device. A brand check picks which list applies. It also sends a launcher
 * badge-count broadcast, addressed to the activity found by getLauncherActivityName.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

public class DeviceUtils {
  /**
   * Example: the model "sm-g955f" becomes "SM-G955F" after uppercasing. On a Samsung brand it
   * contains "SM-G95", so the result is true. An empty model returns false before any brand check.
   */
  public static boolean isProblematicDevice() {
    String modelName = android.os.Build.MODEL;
    if (TextUtils.isEmpty(modelName)) return false;
    modelName = modelName.toUpperCase();

    // Only one list is checked per device. A Samsung model string is never tested against the LG
    // list or the final list.
    if(isSamsungBrand()) {
      return modelName.contains("SM-G95") || modelName.contains("SM-G935") || modelName.contains("SM-G930") || modelName.contains("SM-J700")
          || modelName.contains("SM-N910") || modelName.contains("SM-A9000") || modelName.contains("SM-C9000") || modelName.contains("SM-T813")
          || modelName.contains("SM-N900") || modelName.contains("SM-G386");
    } else if (isLgBrand()) {
      return modelName.contains("H810") || modelName.contains("VS986") || modelName.contains("LS991")
          || modelName.contains("US991") || modelName.contains("H811") || modelName.contains("H812") || modelName.contains("H815") || modelName.contains("H740")
          || modelName.contains("K540");
    } else {
      // Devices of every other brand are checked against this short list only.
      return modelName.contains("CRR-L09") || modelName.contains("XT1030") || modelName.contains("XT1585");
    }
  }

  public static boolean isGalaxyS8() {
    String modelName = android.os.Build.MODEL;
    // This check is case-sensitive, unlike isProblematicDevice. It matches any model containing
    // "SM-G950", such as "SM-G950F".
    return !TextUtils.isEmpty(modelName) && modelName.contains("SM-G950");
  }

  public static boolean isSamsungBrand() {
    String brandName = android.os.Build.BRAND;
    // Uppercasing makes "samsung", "Samsung" and "SAMSUNG" all match. "SM" is also accepted as a
    // brand value.
    return "SAMSUNG".equals(brandName.toUpperCase()) || "SM".equals(brandName.toUpperCase());
  }

  public static boolean isLgBrand() {
    String brandName = android.os.Build.BRAND;
    return "LG".equals(brandName.toUpperCase()) || "LGE".equals(brandName.toUpperCase());
  }

  public static boolean isLegacyDevice() {
    String modelName = android.os.Build.MODEL;
    if (TextUtils.isEmpty(modelName)) return false;
    // Lowercasing before the contains checks makes the match case-insensitive.
    modelName = modelName.toLowerCase();
    return modelName.contains("sgh-t399n") || modelName.contains("zeta") || modelName.contains("v16")
        || modelName.contains("zeta-v16") || modelName.contains("frd-l04");
  }

  public static void setBadgeCount(Context context, int count){
    String launcherClassName = getLauncherActivityName(context);
    // With no launcher activity for this package there is nothing to address, so no broadcast goes
    // out.
    if (launcherClassName == null) {
      return;
    }
    Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
    intent.putExtra("badge_count", count);
    intent.putExtra("badge_count_package_name", context.getPackageName());
    intent.putExtra("badge_count_class_name", launcherClassName);
    // This is a normal Context broadcast, not a local one, so it can reach receivers outside the
    // app.
    context.sendBroadcast(intent);
  }

  public static String getLauncherActivityName(Context context) {
    PackageManager packageManager = context.getPackageManager();
    Intent intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);

    // Lists every MAIN/LAUNCHER activity on the device and returns the first one whose package
    // matches this app, ignoring case. It returns null if none matches.
    for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
      if (resolveInfo.activityInfo.applicationInfo.packageName.equalsIgnoreCase(context.getPackageName())) {
        return resolveInfo.activityInfo.name;
      }
    }
    return null;
  }
}
