/*
 * Connects BAGroupPendingActivity's list and progress bar fields to views in its layout and clears
 * them again. The one-argument constructor searches the activity window's decor view, and the
 * other searches the given view. A second unbind call throws.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BAGroupPendingActivity_ViewBinding implements Unbinder {
    private BAGroupPendingActivity target;

    @UiThread
    public BAGroupPendingActivity_ViewBinding(BAGroupPendingActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BAGroupPendingActivity_ViewBinding(BAGroupPendingActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field when the id is not found or the view
        // has another type.
        target.recyclerViewGroupPending = Utils.findRequiredViewAsType(source, R.id.recyclerViewGroupPending, "field 'recyclerViewGroupPending'", RecyclerView.class);
        target.progressBarGroupPending = Utils.findRequiredViewAsType(source, R.id.progressBarGroupPending, "field 'progressBarGroupPending'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BAGroupPendingActivity target = this.target;
        // Because target is nulled first, repeating unbind raises IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerViewGroupPending = null;
        target.progressBarGroupPending = null;
    }
}
