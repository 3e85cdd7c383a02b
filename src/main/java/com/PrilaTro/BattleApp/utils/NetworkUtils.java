/*
 * Reports whether the default network is connected or connecting, using the application context,
 * so it needs no caller Context.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.PrilaTro.BattleApp.MyApplication;

public class NetworkUtils {
  public static boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager
        = (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    // A null active network means no default network, which gives false. A network that is still
    // connecting already counts as available.
    return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
  }
}
