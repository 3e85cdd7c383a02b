package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.kaopiz.kprogresshud.KProgressHUD;

public class ProgressHudUtils {
  public static KProgressHUD createSpinnerHud(Context context) {
    return KProgressHUD.create(context)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .c(12.0f)
        .b(0.0f)
        .a(false)
        .a(0.5f);
  }

  public static KProgressHUD createAnnularHud(Context context) {
    return KProgressHUD.create(context)
        .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
        .c(12.0f)
        .b(0.0f)
        .a(false)
        .a(0.5f);
  }

  public static AlertDialogBuilder createErrorDialog(Context context, String errorMsg) {
    return new AlertDialogBuilder(context)
        .builder()
        .setTitle(context.getString(R.string.title_error))
        .setMessage((CharSequence) errorMsg)
        .setCancelable(false)
        .setPositiveButton("OK", new View.OnClickListener() {
          @Override
          public void onClick(View v) {}
        });
  }

  /**
   * Runs once, after the HUD's 1200 ms delay has ended.
   */
  public interface CompletionCallback {
    void onComplete();
  }
  /**
   * Must be called on a thread with a Looper, normally the main thread, because new Handler()
   * binds to it and throws otherwise.
   */
  public static void showImageHud(Context context, int imageId, String text, @Nullable CompletionCallback callback) {
    ImageView imageView = new ImageView(context);
    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.shape_empty));
    final KProgressHUD hud = KProgressHUD.create(context)
        .setCustomView(imageView)
        .a(text)
        .a(imageId)
        .b(0.0f)
        .a(0.5f)
        .a();
    // Nothing checks whether the context is still alive when the 1200 ms delay ends.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        hud.c();
        if (callback != null) {
          callback.onComplete();
        }
      }
    }, 1200);
  }

  /**
   * Same 1200 ms flow as showImageHud, but with the white checkmark drawable.
   */
  public static void showCheckmarkHud(Context context, int imageId, String text, @Nullable CompletionCallback callback) {
    ImageView imageView = new ImageView(context);
    imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_checkmark_white));
    final KProgressHUD hud = KProgressHUD.create(context)
        .setCustomView(imageView)
        .a(text)
        .a(imageId)
        .b(0.0f)
        .a(0.5f)
        .a();
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        hud.c();
        if (callback != null) {
          callback.onComplete();
        }
      }
    }, 1200);
  }

  /**
   * Same 1200 ms flow as showImageHud, but with the success-check drawable.
   */
  public static void showSuccessCheckHud(Context context, int imageId, String text, @Nullable CompletionCallback callback) {
    ImageView imageView = new ImageView(context);
    imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_check_success));
    final KProgressHUD hud = KProgressHUD.create(context)
            .setCustomView(imageView)
            .c(12.0f)
            .b(text)
            .a(imageId)
            .b(0.0f)
            .a(0.5f)
            .a();
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        hud.c();
        if (callback != null) {
          callback.onComplete();
        }
      }
    }, 1200);
  }

  public static KProgressHUD createStyledHud(Context context, KProgressHUD.Style style, String title) {
    return KProgressHUD.create(context)
        .setStyle(style)
        .c(12.0f)
        .b(title)
        .a(0.5f)
        .a(false)
        .b(0.0f)
        .b(false);
  }
}
