/*
 * Binds the four annotated view fields of BARecentBattlesActivity to views found by id, and sets
 * them back to null on unbind. The one-argument constructor searches the activity's decor view.
 * findRequiredViewAsType throws an exception naming the field if a view is missing or has the
 * wrong type.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BARecentBattlesActivity_ViewBinding implements Unbinder {
  private BARecentBattlesActivity activity;

  @UiThread
  public BARecentBattlesActivity_ViewBinding(BARecentBattlesActivity activity) {
    this(activity, activity.getWindow().getDecorView());
  }

  @UiThread
  public BARecentBattlesActivity_ViewBinding(BARecentBattlesActivity target, View source) {
    this.activity = target;

    target.imageViewUser1 = Utils.findRequiredViewAsType(source, R.id.imageViewUser1, "field 'imageViewUser1'", ImageView.class);
    target.imageViewUser2 = Utils.findRequiredViewAsType(source, R.id.imageViewUser2, "field 'imageViewUser2'", ImageView.class);
    target.buttonExitRecentBattles = Utils.findRequiredViewAsType(source, R.id.buttonExitRecentBattles, "field 'buttonExitRecentBattles'", Button.class);
    target.textViewBattleCounts = Utils.findRequiredViewAsType(source, R.id.textViewBattleCounts, "field 'textViewBattleCounts'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BARecentBattlesActivity target = this.activity;
    // unbind can run only once: the first call clears activity, so a second call throws here
    // before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.activity = null;

    target.imageViewUser1 = null;
    target.imageViewUser2 = null;
    target.buttonExitRecentBattles = null;
    target.textViewBattleCounts = null;
  }
}
