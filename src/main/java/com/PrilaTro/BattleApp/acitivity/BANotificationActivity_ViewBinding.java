/*
 * Fills the four annotated view fields of BANotificationActivity by finding each id under a root
 * view and casting it to the field's type; unbind nulls them again. The one-argument constructor
 * uses the activity's window decor view as that root. unbind may run only once, since a second
 * call finds target null and throws.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BANotificationActivity_ViewBinding implements Unbinder {
  private BANotificationActivity target;

  @UiThread
  public BANotificationActivity_ViewBinding(BANotificationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BANotificationActivity_ViewBinding(BANotificationActivity target, View source) {
    this.target = target;

    // Each lookup throws with the quoted field description if the id is missing or the view has a
    // different type.
    target.recyclerViewNotifications = Utils.findRequiredViewAsType(source, R.id.recyclerViewNotifications, "field 'recyclerViewNotifications'", RecyclerView.class);
    target.swipeContainerNotifications = Utils.findRequiredViewAsType(source, R.id.swipeContainerNotifications, "field 'swipeContainerNotifications'", SwipeRefreshLayout.class);
    target.progressBarNotifications = Utils.findRequiredViewAsType(source, R.id.progressBarNotifications, "field 'progressBarNotifications'", ProgressBar.class);
    target.layoutDoneNotification = Utils.findRequiredViewAsType(source, R.id.layoutDoneNotification, "field 'layoutDoneNotification'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BANotificationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so a repeated unbind hits the check above.
    this.target = null;

    target.recyclerViewNotifications = null;
    target.swipeContainerNotifications = null;
    target.progressBarNotifications = null;
    target.layoutDoneNotification = null;
  }
}
