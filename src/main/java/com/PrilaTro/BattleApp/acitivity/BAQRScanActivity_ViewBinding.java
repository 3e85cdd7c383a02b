/*
 * Binds the three views of BAQRScanActivity by id and clears them again. Each lookup through
 * Utils.findRequiredViewAsType fails if the view is absent or of another type.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

public class BAQRScanActivity_ViewBinding implements Unbinder {
  private BAQRScanActivity target;

  @UiThread
  public BAQRScanActivity_ViewBinding(BAQRScanActivity target) {
    // Without an explicit root, views are searched in the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BAQRScanActivity_ViewBinding(BAQRScanActivity target, View source) {
    this.target = target;

    target.qrdecoderview = Utils.findRequiredViewAsType(source, R.id.qrdecoderview,
        "field 'qrdecoderview'", QRCodeReaderView.class);
    target.flashlightCheckbox = Utils.findRequiredViewAsType(source, R.id.flashlight_checkbox,
        "field 'flashlightCheckbox'", CheckBox.class);
    target.layouFromPhotos = Utils.findRequiredViewAsType(source, R.id.layouFromPhotos,
        "field 'layouFromPhotos'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BAQRScanActivity target = this.target;
    // target is nulled before the fields are cleared, so a second unbind throws instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.qrdecoderview = null;
    target.flashlightCheckbox = null;
    target.layouFromPhotos = null;
  }
}
