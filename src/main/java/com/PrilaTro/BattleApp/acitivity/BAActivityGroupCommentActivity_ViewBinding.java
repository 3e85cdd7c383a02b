/*
 * Looks up the list, swipe container and progress bar of BAActivityGroupCommentActivity and
 * assigns them to its fields. The one-argument constructor searches the window's decor view.
 * unbind nulls the fields and throws if it is called a second time.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BAActivityGroupCommentActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind. Its being null is how a repeated unbind is
   * detected.
   */
  private BAActivityGroupCommentActivity target;

  @UiThread
  public BAActivityGroupCommentActivity_ViewBinding(BAActivityGroupCommentActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BAActivityGroupCommentActivity_ViewBinding(BAActivityGroupCommentActivity target,
      View source) {
    this.target = target;

    // A missing view or one of the wrong class produces an error that names the field given in the
    // quoted text.
    target.listViewActivityGroup = Utils.findRequiredViewAsType(source, R.id.listViewActivityGroup, "field 'listViewActivityGroup'", StickyListHeadersListView.class);
    target.swipeContainerActivity = Utils.findRequiredViewAsType(source, R.id.swipeContainerActivity, "field 'swipeContainerActivity'", SwipeRefreshLayout.class);
    target.progressBarActivityGroup = Utils.findRequiredViewAsType(source, R.id.progressBarActivityGroup, "field 'progressBarActivityGroup'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BAActivityGroupCommentActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped before the fields are cleared, so this binding no longer keeps the
    // activity reachable.
    this.target = null;

    target.listViewActivityGroup = null;
    target.swipeContainerActivity = null;
    target.progressBarActivityGroup = null;
  }
}
