/*
 * Binds the eight views of a challenge screen from its layout into fields of BAChallengeActivity
 * and clears them again, as a ButterKnife Unbinder. The one-argument constructor looks the views
 * up under the activity's window decor view, the two-argument one under any given root. unbind may
 * be called once, after which all eight view fields of the activity are null.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BAChallengeActivity_ViewBinding implements Unbinder {
  private BAChallengeActivity target;

  @UiThread
  public BAChallengeActivity_ViewBinding(BAChallengeActivity target) {
    // Delegates with the decor view as root so each lookup searches the whole activity window,
    // which needs setContentView to have run already.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BAChallengeActivity_ViewBinding(BAChallengeActivity target, View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the quoted field when the id is missing
    // from the source tree or the view has another type, so a layout change fails here rather than
    // later with a null field.
    target.recyclerViewChanllenge = Utils.findRequiredViewAsType(source, R.id.recyclerViewChanllenge, "field 'recyclerViewChanllenge'", RecyclerView.class);
    target.progressBarChanllenge = Utils.findRequiredViewAsType(source, R.id.progressBarChanllenge, "field 'progressBarChanllenge'", ProgressBar.class);
    target.textViewTitleChallenge = Utils.findRequiredViewAsType(source, R.id.textViewTitleChallenge, "field 'textViewTitleChallenge'", TextView.class);
    target.textViewSubTitleChallenge = Utils.findRequiredViewAsType(source, R.id.textViewSubTitleChallenge, "field 'textViewSubTitleChallenge'", TextView.class);
    target.textViewDuration = Utils.findRequiredViewAsType(source, R.id.textViewDuration, "field 'textViewDuration'", TextView.class);
    target.imageViewBackToTopChallenge = Utils.findRequiredViewAsType(source, R.id.imageViewBackToTopChallenge, "field 'imageViewBackToTopChallenge'", ImageView.class);
    target.progressBarChanllenge2 = Utils.findRequiredViewAsType(source, R.id.progressBarChanllenge2, "field 'progressBarChanllenge2'", ProgressBar.class);
    target.textViewEmptyHintChallenge = Utils.findRequiredViewAsType(source, R.id.textViewEmptyHintChallenge, "field 'textViewEmptyHintChallenge'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BAChallengeActivity target = this.target;
    // A second unbind hits this check because the first call nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerViewChanllenge = null;
    target.progressBarChanllenge = null;
    target.textViewTitleChallenge = null;
    target.textViewSubTitleChallenge = null;
    target.textViewDuration = null;
    target.imageViewBackToTopChallenge = null;
    target.progressBarChanllenge2 = null;
    target.textViewEmptyHintChallenge = null;
  }
}
