/*
 * Looks up the views of BAGroupActivity by resource id, stores them in the activity's fields, and
 * clears those fields again on unbind. The one-argument constructor searches from the window's
 * decor view, so the activity's content view must already be set. The two-argument form takes any
 * root view. Every lookup is required: a missing view, or one of the wrong class, fails with an
 * exception whose text names the field.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BAGroupActivity_ViewBinding implements Unbinder {
  /**
   * Non-null while bound; unbind sets it to null, which is how a second unbind is detected.
   */
  private BAGroupActivity target;

  @UiThread
  public BAGroupActivity_ViewBinding(BAGroupActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BAGroupActivity_ViewBinding(BAGroupActivity target, View source) {
    this.target = target;

    // Each line writes straight into a field of the activity, so those fields must be reachable
    // from this package. If a lookup throws, the fields after it stay unassigned.
    target.recyclerViewGroupItem = Utils.findRequiredViewAsType(source, R.id.recyclerViewGroupItem, "field 'recyclerViewGroupItem'", RecyclerView.class);
    target.progressBarGroupItem = Utils.findRequiredViewAsType(source, R.id.progressBarGroupItem, "field 'progressBarGroupItem'", ProgressBar.class);
    target.layoutButtonSettingGroup = Utils.findRequiredViewAsType(source, R.id.layoutButtonSettingGroup, "field 'layoutButtonSettingGroup'", FrameLayout.class);
    target.layoutIgnor = Utils.findRequiredViewAsType(source, R.id.layoutIgnor, "field 'layoutIgnor'", LinearLayout.class);
    target.layoutAccept = Utils.findRequiredViewAsType(source, R.id.layoutAccept, "field 'layoutAccept'", LinearLayout.class);
    target.layoutGroupAcceptIgnor = Utils.findRequiredViewAsType(source, R.id.layoutGroupAcceptIgnor, "field 'layoutGroupAcceptIgnor'", LinearLayout.class);
    target.textViewTitleGroup = Utils.findRequiredViewAsType(source, R.id.textViewTitleGroup, "field 'textViewTitleGroup'", TextView.class);
    target.layoutBattleGroup = Utils.findRequiredViewAsType(source, R.id.layoutBattleGroup, "field 'layoutBattleGroup'", LinearLayout.class);
    target.imageViewNew = Utils.findRequiredViewAsType(source, R.id.imageViewNew, "field 'imageViewNew'", ImageView.class);
    target.imageViewGroupDetail = Utils.findRequiredViewAsType(source, R.id.imageViewGroupDetail, "field 'imageViewGroupDetail'", ImageView.class);
    target.imageViewUserGroup = Utils.findRequiredViewAsType(source, R.id.imageViewUserGroup, "field 'imageViewUserGroup'", ImageView.class);
    target.imageViewBattleGroup = Utils.findRequiredViewAsType(source, R.id.imageViewBattleGroup, "field 'imageViewBattleGroup'", ImageView.class);
    // findRequiredView does no class check, so a view of any type with this id is accepted.
    target.viewBlackMask = Utils.findRequiredView(source, R.id.viewBlackMask, "field 'viewBlackMask'");
    target.containerMood = Utils.findRequiredViewAsType(source, R.id.containerMood, "field 'containerMood'", FrameLayout.class);
    target.layoutHideEmoji = Utils.findRequiredViewAsType(source, R.id.layoutHideEmoji, "field 'layoutHideEmoji'", LinearLayout.class);
    target.layoutStartBattleGroup = Utils.findRequiredViewAsType(source, R.id.layoutStartBattleGroup, "field 'layoutStartBattleGroup'", LinearLayout.class);
    target.layoutTitleShareMood = Utils.findRequiredViewAsType(source, R.id.layoutTitleShareMood, "field 'layoutTitleShareMood'", RelativeLayout.class);
    target.viewJoinGroupHint = Utils.findRequiredView(source, R.id.viewJoinGroupHint, "field 'viewJoinGroupHint'");
  }

  @Override
  @CallSuper
  public void unbind() {
    BAGroupActivity target = this.target;
    // Unbinding twice is an error, not a no-op.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each reference stops the activity from holding on to views of the layout it was
    // bound to.
    target.recyclerViewGroupItem = null;
    target.progressBarGroupItem = null;
    target.layoutButtonSettingGroup = null;
    target.layoutIgnor = null;
    target.layoutAccept = null;
    target.layoutGroupAcceptIgnor = null;
    target.textViewTitleGroup = null;
    target.layoutBattleGroup = null;
    target.imageViewNew = null;
    target.imageViewGroupDetail = null;
    target.imageViewUserGroup = null;
    target.imageViewBattleGroup = null;
    target.viewBlackMask = null;
    target.containerMood = null;
    target.layoutHideEmoji = null;
    target.layoutStartBattleGroup = null;
    target.layoutTitleShareMood = null;
    target.viewJoinGroupHint = null;
  }
}
