/*
 * Binds the group-creation screen's seven view fields by id and clears them again. The constructor
 * looks up each view under a root and assigns it to the activity's fields. unbind releases the
 * activity and nulls those fields, and a second call throws.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.BAContactsCompletionView;

public class BAGroupCreationActivity_ViewBinding implements Unbinder {
  private BAGroupCreationActivity target;

  /**
   * Uses the window's decor view as the root, so every id is looked up in the whole activity
   * layout.
   */
  @UiThread
  public BAGroupCreationActivity_ViewBinding(BAGroupCreationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Each lookup is required: a missing view or a view of the wrong class throws, naming the field
   * in the message.
   */
  @UiThread
  public BAGroupCreationActivity_ViewBinding(BAGroupCreationActivity target, View source) {
    this.target = target;

    target.recyclerViewGroupCreation = Utils.findRequiredViewAsType(source, R.id.recyclerViewGroupCreation, "field 'recyclerViewGroupCreation'", RecyclerView.class);
    target.swipeContainerGroupCreation = Utils.findRequiredViewAsType(source, R.id.swipeContainerGroupCreation, "field 'swipeContainerGroupCreation'", SwipeRefreshLayout.class);
    target.progressBarGroupCreation = Utils.findRequiredViewAsType(source, R.id.progressBarGroupCreation, "field 'progressBarGroupCreation'", ProgressBar.class);
    target.textViewDoneGroupCreation = Utils.findRequiredViewAsType(source, R.id.textViewDoneGroupCreation, "field 'textViewDoneGroupCreation'", TextView.class);
    target.searchViewGroupCreation = Utils.findRequiredViewAsType(source, R.id.searchViewGroupCreation, "field 'searchViewGroupCreation'", BAContactsCompletionView.class);
    target.textViewCancelGroupCreation = Utils.findRequiredViewAsType(source, R.id.textViewCancelGroupCreation, "field 'textViewCancelGroupCreation'", TextView.class);
    target.textViewTitleGroupCreation = Utils.findRequiredViewAsType(source, R.id.textViewTitleGroupCreation, "field 'textViewTitleGroupCreation'", TextView.class);
  }

  /**
   * Clears the target before nulling the fields, so calling unbind twice hits the
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    BAGroupCreationActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the views be released while the activity object lives on.
    target.recyclerViewGroupCreation = null;
    target.swipeContainerGroupCreation = null;
    target.progressBarGroupCreation = null;
    target.textViewDoneGroupCreation = null;
    target.searchViewGroupCreation = null;
    target.textViewCancelGroupCreation = null;
    target.textViewTitleGroupCreation = null;
  }
}
