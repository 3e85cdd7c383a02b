/*
 * Binds the FilterView and AspectFrameLayout fields of Test6Activity to their views by id, using
 * ButterKnife's required lookup, which throws when a view is missing or has the wrong type. unbind
 * nulls both fields and the target, and a second call throws IllegalStateException.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.AspectFrameLayout;
import com.example.lansongeditordemo.view.FilterView;

public class Test6Activity_ViewBinding implements Unbinder {
  private Test6Activity target;

  @UiThread
  public Test6Activity_ViewBinding(Test6Activity target) {
    // With no explicit root, views are looked up from the activity window's decor view, so
    // setContentView must have run first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Test6Activity_ViewBinding(Test6Activity target, View source) {
    this.target = target;

    target.filterViewTest = Utils.findRequiredViewAsType(source, R.id.filterViewTest, "field 'filterViewTest'", FilterView.class);
    target.aspectFrameLayoutTest = Utils.findRequiredViewAsType(source, R.id.aspectFrameLayoutTest, "field 'aspectFrameLayoutTest'", AspectFrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Test6Activity target = this.target;
    // The target is cleared before the fields, so any later unbind fails fast instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.filterViewTest = null;
    target.aspectFrameLayoutTest = null;
  }
}
