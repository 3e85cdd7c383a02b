/*
 * Binds Test4Activity's recyclerViewTest4 to the view with that id, found under the window's decor
 * view or a given root, and clears it in unbind; a second unbind throws IllegalStateException.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class Test4Activity_ViewBinding implements Unbinder {
  private Test4Activity target;

  @UiThread
  public Test4Activity_ViewBinding(Test4Activity target) {
    // Passing the decor view means the activity's whole view hierarchy is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Test4Activity_ViewBinding(Test4Activity target, View source) {
    this.target = target;

    target.recyclerViewTest4 = Utils.findRequiredViewAsType(source, R.id.recyclerViewTest4, "field 'recyclerViewTest4'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Test4Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewTest4 = null;
  }
}
