/*
 * Binds the five views of the starred-battle screen into fields of BAStarredBattleActivity through
 * ButterKnife lookups, and clears them again on unbind. The constructor must run after the
 * activity's layout is set, because every lookup is required and fails when an id is missing or
 * holds a view of another type. Unbind may run only once.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BAStarredBattleActivity_ViewBinding implements Unbinder {
  private BAStarredBattleActivity target;

  @android.support.annotation.UiThread
  public BAStarredBattleActivity_ViewBinding(BAStarredBattleActivity target) {
    // Uses the window's decor view as the search root, so the ids are found anywhere in the
    // activity's inflated content.
    this(target, target.getWindow().getDecorView());
  }

  @android.support.annotation.UiThread
  public BAStarredBattleActivity_ViewBinding(BAStarredBattleActivity target, View source) {
    this.target = target;

    target.recyclerViewStarredBattle = Utils.findRequiredViewAsType(source, R.id.recyclerViewStarredBattle, "field 'recyclerViewStarredBattle'", RecyclerView.class);
    target.swipeContainerStarredBattle = Utils.findRequiredViewAsType(source, R.id.swipeContainerStarredBattle, "field 'swipeContainerStarredBattle'", SwipeRefreshLayout.class);
    target.textViewTitleStarredBattle = Utils.findRequiredViewAsType(source, R.id.textViewTitleStarredBattle, "field 'textViewTitleStarredBattle'", TextView.class);
    target.layoutCloseStarredBattle = Utils.findRequiredViewAsType(source, R.id.layoutCloseStarredBattle, "field 'layoutCloseStarredBattle'", FrameLayout.class);
    target.progressBarStarredBattle = Utils.findRequiredViewAsType(source, R.id.progressBarStarredBattle, "field 'progressBarStarredBattle'", ProgressBar.class);
  }

  @CallSuper
  @Override
  public void unbind() {
    BAStarredBattleActivity target = this.target;
    // A second unbind finds the target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to the views once binding is released.
    target.recyclerViewStarredBattle = null;
    target.swipeContainerStarredBattle = null;
    target.textViewTitleStarredBattle = null;
    target.layoutCloseStarredBattle = null;
    target.progressBarStarredBattle = null;
  }
}
