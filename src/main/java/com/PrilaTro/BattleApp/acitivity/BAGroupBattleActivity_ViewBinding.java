/*
 * Binds the list, comment box, post and back buttons, comment layout and progress bar of
 * BAGroupBattleActivity into its fields by resource id, and nulls them again on unbind. Every
 * lookup is required, so a layout that lacks one of these ids fails at bind time, not later
 * through a null field.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BAGroupBattleActivity_ViewBinding implements Unbinder {
  private BAGroupBattleActivity target;

  @UiThread
  public BAGroupBattleActivity_ViewBinding(BAGroupBattleActivity target) {
    // Searches from the decor view, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BAGroupBattleActivity_ViewBinding(BAGroupBattleActivity target, View source) {
    this.target = target;

    target.recyclerViewGroupBattle = Utils.findRequiredViewAsType(source, R.id.recyclerViewGroupBattle, "field 'recyclerViewGroupBattle'", RecyclerView.class);
    // Only checked as an ImageView, so any ImageView subclass in the layout satisfies it.
    target.circleImageUserComment = Utils.findRequiredViewAsType(source, R.id.circleImageUserComment, "field 'circleImageUserComment'", ImageView.class);
    target.editTextComment = Utils.findRequiredViewAsType(source, R.id.editTextComment, "field 'editTextComment'", EditText.class);
    target.buttonPost = Utils.findRequiredViewAsType(source, R.id.buttonPost, "field 'buttonPost'", Button.class);
    target.buttonBackGroupBattle = Utils.findRequiredViewAsType(source, R.id.buttonBackGroupBattle, "field 'buttonBackGroupBattle'", Button.class);
    target.progressBarGroupBattle = Utils.findRequiredViewAsType(source, R.id.progressBarGroupBattle, "field 'progressBarGroupBattle'", ProgressBar.class);
    target.layoutCommentGroupbattle = Utils.findRequiredViewAsType(source, R.id.layoutCommentGroupbattle, "field 'layoutCommentGroupbattle'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BAGroupBattleActivity target = this.target;
    // target doubles as the bound flag, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clearing the fields stops the activity from holding on to the views after unbind.
    target.recyclerViewGroupBattle = null;
    target.circleImageUserComment = null;
    target.editTextComment = null;
    target.buttonPost = null;
    target.buttonBackGroupBattle = null;
    target.progressBarGroupBattle = null;
    target.layoutCommentGroupbattle = null;
  }
}
