/*
 * Binds the activity's BindView fields to the views with matching ids in a given root view and
 * clears them again on unbind. The one-argument constructor uses the window's decor view as the
 * root. findRequiredViewAsType fails with an exception if an id is missing or its view has the
 * wrong type.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BABeatDetailActivity_ViewBinding implements Unbinder {
  private BABeatDetailActivity target;

  @UiThread
  public BABeatDetailActivity_ViewBinding(BABeatDetailActivity target) {
    // Uses the decor view so every view in the activity's content is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BABeatDetailActivity_ViewBinding(BABeatDetailActivity target, View source) {
    this.target = target;

    target.recyclerViewBeatDetail = Utils.findRequiredViewAsType(source, R.id.recyclerViewBeatDetail, "field 'recyclerViewBeatDetail'", RecyclerView.class);
    target.textViewTitleBeatDetail = Utils.findRequiredViewAsType(source, R.id.textViewTitleBeatDetail, "field 'textViewTitleBeatDetail'", TextView.class);
    target.buttonBackBeatDetail = Utils.findRequiredViewAsType(source, R.id.buttonBackBeatDetail, "field 'buttonBackBeatDetail'", Button.class);
    target.buttonStarBeatDetail = Utils.findRequiredViewAsType(source, R.id.buttonStarBeatDetail, "field 'buttonStarBeatDetail'", Button.class);
    target.progressBeatDetail = Utils.findRequiredViewAsType(source, R.id.progressBeatDetail, "field 'progressBeatDetail'", ProgressBar.class);
    // The root FrameLayout is bound, but the activity code shown never reads it.
    target.activityBabeatDetail = Utils.findRequiredViewAsType(source, R.id.activity_babeat_detail, "field 'activityBabeatDetail'", FrameLayout.class);
    target.imageViewStarBeatDetail = Utils.findRequiredViewAsType(source, R.id.imageViewStarBeatDetail, "field 'imageViewStarBeatDetail'", ImageView.class);
    target.imageViewBackToTopBeatDetail = Utils.findRequiredViewAsType(source, R.id.imageViewBackToTopBeatDetail, "field 'imageViewBackToTopBeatDetail'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BABeatDetailActivity target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.recyclerViewBeatDetail = null;
    target.textViewTitleBeatDetail = null;
    target.buttonBackBeatDetail = null;
    target.buttonStarBeatDetail = null;
    target.progressBeatDetail = null;
    target.activityBabeatDetail = null;
    target.imageViewStarBeatDetail = null;
    target.imageViewBackToTopBeatDetail = null;
  }
}
