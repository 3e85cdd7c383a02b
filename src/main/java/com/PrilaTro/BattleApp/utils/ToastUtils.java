/*
 * Shows custom-layout toasts. Each layout is inflated from the given Context, while the Toast
 * itself is created on the application context. Variants differ in layout, duration, gravity,
 * background color and text.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;

public class ToastUtils {
  public static void showShortToast(Context context, String message) {
    View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
    TextView text = (TextView) layout.findViewById(R.id.textViewToast);
    text.setText(message);
    // The Toast is built on the application context, while the caller's context is used only to
    // inflate the layout.
    Toast t = new Toast(MyApplication.getAppContext());
    t.setDuration(Toast.LENGTH_SHORT);
    t.setView(layout);
    t.show();
  }

  public static void showLongToast(Context context, String message) {
    View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
    TextView text = (TextView) layout.findViewById(R.id.textViewToast);
    text.setText(message);
    Toast t = new Toast(MyApplication.getAppContext());
    t.setDuration(Toast.LENGTH_LONG);
    t.setView(layout);
    t.show();
  }

  public static void showNotifyToast(Context context, String message) {
    View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast_notify, null);
    TextView text = (TextView) layout.findViewById(R.id.textViewToast);
    text.setText(message);
    Toast t = new Toast(MyApplication.getAppContext());
    t.setDuration(Toast.LENGTH_LONG);
    t.setView(layout);
    t.show();
  }

  public static void showColoredNotifyToast(Context context, String message) {
    View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast_notify, null);
    TextView text = (TextView) layout.findViewById(R.id.textViewToast);
    text.setText(message);
    LinearLayout bgToast = (LinearLayout) layout.findViewById(R.id.layoutBGToast);
    // Fills the layout's background with the primary color. showNotifyToast leaves the layout's
    // own background in place.
    bgToast.setBackgroundColor(ActivityCompat.getColor(context, R.color.colorPrimary));
    Toast t = new Toast(MyApplication.getAppContext());
    t.setDuration(Toast.LENGTH_LONG);
    t.setView(layout);
    t.show();
  }

  public static void showNewBattleNotifyToast(Context context, String message) {
    View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast_notify, null);
    TextView text = (TextView) layout.findViewById(R.id.textViewToast);
    // The message is put into a fixed sentence after a line break. Passing "Ana" gives "You will
    // be notified when\nAna posts a new battle.".
    text.setText(String.format("You will be notified when\n%s posts a new battle.", message));
    Toast t = new Toast(MyApplication.getAppContext());
    t.setDuration(Toast.LENGTH_LONG);
    // Anchors the toast at the top right with a vertical offset of 66 pixels, a little above the
    // hint toast's offset of 68.
    t.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 66);
    t.setView(layout);
    t.show();
  }

  public static void showNotifyHintToast(Context context) {
    View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast_notify_hint, null);
    Toast t = new Toast(MyApplication.getAppContext());
    t.setDuration(Toast.LENGTH_LONG);
    t.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 68);
    t.setView(layout);
    t.show();
  }

  public static void showNotificationStatusToast(Context context, boolean isOn) {
    View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast_notification_status, null);
    Toast t = new Toast(MyApplication.getAppContext());
    t.setDuration(Toast.LENGTH_SHORT);
    t.setGravity(Gravity.CENTER, 0, 0);
    t.setView(layout);
    // Looks up the views through t.getView() after setView, which is the same inflated layout.
    TextView text = (TextView) t.getView().findViewById(R.id.textViewStatus);
    LinearLayout bgToast = (LinearLayout) t.getView().findViewById(R.id.layoutBGToast);
    text.setText(isOn ? "Turned On!" : "Turned Off!");
    // Green with "Turned On!" when on. Primary color with "Turned Off!" when off.
    bgToast.setBackgroundColor(ActivityCompat.getColor(context, isOn ? R.color.colorGreen : R.color.colorPrimary));
    t.show();
  }

  public static void showLoadedToast(Context context, boolean isLoadLast30) {
    View layout = LayoutInflater.from(context).inflate(R.layout.custom_toast_notification_status, null);
    final Toast t = new Toast(MyApplication.getAppContext());
    t.setDuration(Toast.LENGTH_SHORT);
    t.setGravity(Gravity.CENTER, 0, 0);
    t.setView(layout);
    TextView text = (TextView) t.getView().findViewById(R.id.textViewStatus);
    LinearLayout bgToast = (LinearLayout) t.getView().findViewById(R.id.layoutBGToast);
    // Only two labels exist: true shows "30s Loaded!" and false shows "60s Loaded!".
    text.setText(isLoadLast30 ? "30s Loaded!" : "60s Loaded!");
    t.show();

    // Cancels the toast after 1000 ms, so it can close before its full short duration. The Handler
    // binds to the calling thread's Looper.
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      @Override
      public void run() {
        t.cancel();
      }
    }, 1000);
  }

  /**
   * Needs no Context from the caller, because both inflation and the Toast use the application
   * context. The text is bold and centered.
   */
  public static void showBoldToast(String message) {
    View layout = LayoutInflater.from(MyApplication.getAppContext()).inflate(R.layout.custom_toast_notify, null);
    TextView text = (TextView) layout.findViewById(R.id.textViewToast);
    text.setTypeface(Typeface.DEFAULT_BOLD);
    text.setText(message);
    Toast t = new Toast(MyApplication.getAppContext());
    t.setDuration(Toast.LENGTH_LONG);
    t.setGravity(Gravity.CENTER, 0, 0);
    t.setView(layout);
    t.show();
  }
}
