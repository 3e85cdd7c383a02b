/*
 * Binds the list screen's RecyclerView, progress bar and add-challenge image from the layout into
 * BAChallengeListActivity's fields, and nulls them again on unbind; the one-argument constructor
 * searches the activity's decor view.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BAChallengeListActivity_ViewBinding implements Unbinder {
  private BAChallengeListActivity target;

  @UiThread
  public BAChallengeListActivity_ViewBinding(BAChallengeListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BAChallengeListActivity_ViewBinding(BAChallengeListActivity target, View source) {
    this.target = target;

    // A missing id or a view of another type throws IllegalStateException naming the quoted field.
    target.recyclerViewChallenges = Utils.findRequiredViewAsType(source, R.id.recyclerViewChallenges, "field 'recyclerViewChallenges'", RecyclerView.class);
    target.progressBarChallengList = Utils.findRequiredViewAsType(source, R.id.progressBarChallengList, "field 'progressBarChallengList'", ProgressBar.class);
    target.imageViewAddChallenge = Utils.findRequiredViewAsType(source, R.id.imageViewAddChallenge, "field 'imageViewAddChallenge'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BAChallengeListActivity target = this.target;
    // Only the first unbind succeeds; later calls throw because target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewChallenges = null;
    target.progressBarChallengList = null;
    target.imageViewAddChallenge = null;
  }
}
