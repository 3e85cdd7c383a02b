/*
 * Binds the SurfaceView, AspectFrameLayout and record Button fields of TestFragment from the given
 * root view, using ButterKnife's required lookup, which throws when a view is missing or has the
 * wrong type. TestFragment keeps this as its Unbinder and calls unbind in onDestroyView. unbind
 * nulls all three fields and the target, so a second call throws IllegalStateException.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.AspectFrameLayout;

public class TestFragment_ViewBinding implements Unbinder {
  private TestFragment target;

  @UiThread
  public TestFragment_ViewBinding(TestFragment target, View source) {
    this.target = target;

    target.surfaceViewTest = Utils.findRequiredViewAsType(source, R.id.surfaceViewTest, "field 'surfaceViewTest'", SurfaceView.class);
    target.aspectFrameLayoutTest = Utils.findRequiredViewAsType(source, R.id.aspectFrameLayoutTest, "field 'aspectFrameLayoutTest'", AspectFrameLayout.class);
    target.buttonRecord = Utils.findRequiredViewAsType(source, R.id.buttonRecord, "field 'buttonRecord'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TestFragment target = this.target;
    // The target is cleared first, so any call after the first fails fast instead of clearing the
    // fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.surfaceViewTest = null;
    target.aspectFrameLayoutTest = null;
    target.buttonRecord = null;
  }
}
