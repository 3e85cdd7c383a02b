/*
 * Looks up the four views of BARecommendActivity by their ids, stores them in its fields, and
 * clears them again on unbind. The one-argument constructor searches the activity's window decor
 * view; the two-argument one searches whatever root view is passed in.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BARecommendActivity_ViewBinding implements Unbinder {
    private BARecommendActivity target;

    @UiThread
    public BARecommendActivity_ViewBinding(BARecommendActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BARecommendActivity_ViewBinding(BARecommendActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception that names the field if the id is absent or the view is
        // not of the given type.
        target.recyclerViewRecommend = Utils.findRequiredViewAsType(source, R.id.recyclerViewRecommend, "field 'recyclerViewRecommend'", RecyclerView.class);
        target.layoutDoneRecommend = Utils.findRequiredViewAsType(source, R.id.layoutDoneRecommend, "field 'layoutDoneRecommend'", LinearLayout.class);
        target.layoutSkipRecommend = Utils.findRequiredViewAsType(source, R.id.layoutSkipRecommend, "field 'layoutSkipRecommend'", LinearLayout.class);
        target.progressBarRecommend = Utils.findRequiredViewAsType(source, R.id.progressBarRecommend, "field 'progressBarRecommend'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BARecommendActivity target = this.target;
        // Clearing target first makes a second unbind throw rather than run again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to its views.
        target.recyclerViewRecommend = null;
        target.layoutDoneRecommend = null;
        target.layoutSkipRecommend = null;
        target.progressBarRecommend = null;
    }
}
