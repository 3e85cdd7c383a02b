/*
 * ButterKnife binding for BAMoodFragment: the constructor looks up the RecyclerView by id in the
 * inflated view and assigns it to the fragment, and unbind clears that field again.
 */
package com.PrilaTro.BattleApp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BAMoodFragment_ViewBinding implements Unbinder {
  private BAMoodFragment target;

  @UiThread
  public BAMoodFragment_ViewBinding(BAMoodFragment target, View source) {
    this.target = target;

    target.recyclerViewMood = Utils.findRequiredViewAsType(source, R.id.recyclerViewMood, "field 'recyclerViewMood'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BAMoodFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of running silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewMood = null;
  }
}
