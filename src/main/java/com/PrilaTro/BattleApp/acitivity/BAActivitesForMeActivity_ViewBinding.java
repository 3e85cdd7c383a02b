/*
 * Looks up the eight views of the for-me activities screen and stores them in the fields of a
 * BAActivitesForMeActivity, then clears those fields again in unbind. The one-argument constructor
 * searches the window's decor view, and the two-argument one searches any root it is given. unbind
 * works only once: the second call finds target already null and throws.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class BAActivitesForMeActivity_ViewBinding implements Unbinder {
  /**
   * Holds the activity from construction until unbind. A null value marks a binding that has
   * already been cleared.
   */
  private BAActivitesForMeActivity target;

  @UiThread
  public BAActivitesForMeActivity_ViewBinding(BAActivitesForMeActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public BAActivitesForMeActivity_ViewBinding(BAActivitesForMeActivity target,
      View source) {
    this.target = target;

    // Each lookup finds the id under source and casts the view to the given class. The quoted text
    // names the field in the error ButterKnife raises when the view is missing or is of another
    // type.
    target.textViewTitleActivity = Utils.findRequiredViewAsType(source, R.id.textViewTitleActivity, "field 'textViewTitleActivity'", TextView.class);
    target.imageViewCateGoryIcon = Utils.findRequiredViewAsType(source, R.id.imageViewCateGoryIcon, "field 'imageViewCateGoryIcon'", ImageView.class);
    target.textViewCategoryActivities = Utils.findRequiredViewAsType(source, R.id.textViewCategoryActivities, "field 'textViewCategoryActivities'", TextView.class);
    target.imageViewTitleCategoryArrow = Utils.findRequiredViewAsType(source, R.id.imageViewTitleCategoryArrow, "field 'imageViewTitleCategoryArrow'", ImageView.class);
    target.layoutTitleActivity = Utils.findRequiredViewAsType(source, R.id.layoutTitleActivity, "field 'layoutTitleActivity'", LinearLayout.class);
    target.swipeContainerActivityForMe = Utils.findRequiredViewAsType(source, R.id.swipeContainerActivityForMe, "field 'swipeContainerActivityForMe'", SwipeRefreshLayout.class);
    target.listViewActivityForMe = Utils.findRequiredViewAsType(source, R.id.listViewActivityForMe, "field 'listViewActivityForMe'", StickyListHeadersListView.class);
    target.progressBarActivityForMe = Utils.findRequiredViewAsType(source, R.id.progressBarActivityForMe, "field 'progressBarActivityForMe'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BAActivitesForMeActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is dropped first, so a repeated unbind fails at the check above. The field
    // nulling below then lets the views be released along with the activity.
    this.target = null;

    target.textViewTitleActivity = null;
    target.imageViewCateGoryIcon = null;
    target.textViewCategoryActivities = null;
    target.imageViewTitleCategoryArrow = null;
    target.layoutTitleActivity = null;
    target.swipeContainerActivityForMe = null;
    target.listViewActivityForMe = null;
    target.progressBarActivityForMe = null;
  }
}
