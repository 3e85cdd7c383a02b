/*
 * Connects BAGroupMemberActivity's three view fields to views in its layout and later clears them.
 * The one-argument constructor searches the activity window's decor view, and the two-argument one
 * searches any given view. A binding can be unbound only once.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BAGroupMemberActivity_ViewBinding implements Unbinder {
    private BAGroupMemberActivity target;

    @UiThread
    public BAGroupMemberActivity_ViewBinding(BAGroupMemberActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BAGroupMemberActivity_ViewBinding(BAGroupMemberActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field when the id is not found or the view
        // has a different type.
        target.recyclerViewGroupMember = Utils.findRequiredViewAsType(source, R.id.recyclerViewGroupMember, "field 'recyclerViewGroupMember'", RecyclerView.class);
        target.textViewTitleMembers = Utils.findRequiredViewAsType(source, R.id.textViewTitleMembers, "field 'textViewTitleMembers'", TextView.class);
        target.progressBarGroupMember = Utils.findRequiredViewAsType(source, R.id.progressBarGroupMember, "field 'progressBarGroupMember'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BAGroupMemberActivity target = this.target;
        // Clearing target before the fields means a second unbind throws instead of passing
        // silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields drops the activity's references to these views.
        target.recyclerViewGroupMember = null;
        target.textViewTitleMembers = null;
        target.progressBarGroupMember = null;
    }
}
