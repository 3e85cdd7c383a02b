/*
 * Finds the five views of BAGroupRequestActivity by id and stores them in its fields, failing if a
 * required view is missing or has the wrong type. unbind sets those fields back to null. The
 * one-argument constructor searches the activity's whole window decor view.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.gridImageView.LQRNineGridImageView;

public class BAGroupRequestActivity_ViewBinding implements Unbinder {
  private BAGroupRequestActivity target;

  @UiThread
  public BAGroupRequestActivity_ViewBinding(BAGroupRequestActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BAGroupRequestActivity_ViewBinding(BAGroupRequestActivity target, View source) {
    this.target = target;

    target.gridImageViewGroupJoin = Utils.findRequiredViewAsType(source, R.id.gridImageViewGroupJoin, "field 'gridImageViewGroupJoin'", LQRNineGridImageView.class);
    target.textViewGroupName = Utils.findRequiredViewAsType(source, R.id.textViewGroupName, "field 'textViewGroupName'", TextView.class);
    target.textViewMembersNum = Utils.findRequiredViewAsType(source, R.id.textViewMembersNum, "field 'textViewMembersNum'", TextView.class);
    target.buttonJoinGroup = Utils.findRequiredViewAsType(source, R.id.buttonJoinGroup, "field 'buttonJoinGroup'", LinearLayout.class);
    target.progressBarGroupRequest = Utils.findRequiredViewAsType(source, R.id.progressBarGroupRequest, "field 'progressBarGroupRequest'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BAGroupRequestActivity target = this.target;
    // A second unbind throws because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.gridImageViewGroupJoin = null;
    target.textViewGroupName = null;
    target.textViewMembersNum = null;
    target.buttonJoinGroup = null;
    target.progressBarGroupRequest = null;
  }
}
