/*
 * Creates KProgressHUD spinners and HUDs, and an error dialog. The create* methods return HUDs
 * that are not shown yet, so the caller must show and dismiss them. The show* methods display a
 * HUD at once and dismiss it 1200 ms later, then run an optional callback.
 */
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
  /**
   * Indeterminate spinner that cannot be cancelled. It is returned unshown.
   */
  public static KProgressHUD createSpinnerHud(Context context) {
    return KProgressHUD.create(context)
        .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
        .setCornerRadius(12.0f)
        .setDimAmount(0.0f)
        .setCancellable(false)
        .setDimAmount(0.5f);
  }

  /**
   * Determinate ring variant for progress that is known. The caller updates the progress and shows
   * the HUD.
   */
  public static KProgressHUD createAnnularHud(Context context) {
    return KProgressHUD.create(context)
        .setStyle(KProgressHUD.Style.ANNULAR_DETERMINATE)
        .setCornerRadius(12.0f)
        .setDimAmount(0.0f)
        .setCancellable(false)
        .setDimAmount(0.5f);
  }

  /**
   * A non-cancelable error dialog whose OK listener does nothing. The message is cast to
   * CharSequence to pick that setMessage overload.
   */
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
   * Runs once the timed HUD has been dismissed.
   */
  public interface CompletionCallback {
    void onComplete();
  }
  /**
   * The imageId argument is used as the HUD window color. The custom view shows the shape_empty
   * drawable, so the label is the visible content.
   */
  public static void showImageHud(Context context, int imageId, String text, @Nullable CompletionCallback callback) {
    ImageView imageView = new ImageView(context);
    imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.shape_empty));
    final KProgressHUD hud = KProgressHUD.create(context)
        .setCustomView(imageView)
        .setLabel(text)
        .setWindowColor(imageId)
        .setDimAmount(0.0f)
        .setDimAmount(0.5f)
        .show();
    // new Handler() binds to the calling thread's Looper, so these methods must be called from a
    // thread that has one, such as the main thread. The callback may be null and runs only after
    // dismiss.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        hud.dismiss();
        if (callback != null) {
          callback.onComplete();
        }
      }
    }, 1200);
  }

  /**
   * Same timing as showImageHud, with a white checkmark icon above the label.
   */
  public static void showCheckmarkHud(Context context, int imageId, String text, @Nullable CompletionCallback callback) {
    ImageView imageView = new ImageView(context);
    imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_checkmark_white));
    final KProgressHUD hud = KProgressHUD.create(context)
        .setCustomView(imageView)
        .setLabel(text)
        .setWindowColor(imageId)
        .setDimAmount(0.0f)
        .setDimAmount(0.5f)
        .show();
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        hud.dismiss();
        if (callback != null) {
          callback.onComplete();
        }
      }
    }, 1200);
  }

  /**
   * Puts the text in the details label instead of the main label and rounds the corners. Otherwise
   * it behaves like showCheckmarkHud.
   */
  public static void showSuccessCheckHud(Context context, int imageId, String text, @Nullable CompletionCallback callback) {
    ImageView imageView = new ImageView(context);
    imageView.setImageDrawable(context.getResources().getDrawable(R.mipmap.ico_check_success));
    final KProgressHUD hud = KProgressHUD.create(context)
            .setCustomView(imageView)
            .setCornerRadius(12.0f)
            .setDetailsLabel(text)
            .setWindowColor(imageId)
            .setDimAmount(0.0f)
            .setDimAmount(0.5f)
            .show();
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        hud.dismiss();
        if (callback != null) {
          callback.onComplete();
        }
      }
    }, 1200);
  }

  /**
   * Style and title come from the caller. With auto-dismiss turned off, closing the HUD is left to
   * the caller.
   */
  public static KProgressHUD createStyledHud(Context context, KProgressHUD.Style style, String title) {
    return KProgressHUD.create(context)
        .setStyle(style)
        .setCornerRadius(12.0f)
        .setDetailsLabel(title)
        .setDimAmount(0.5f)
        .setCancellable(false)
        .setDimAmount(0.0f)
        .setAutoDismiss(false);
  }
}
