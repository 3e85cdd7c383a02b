/*
 * Looks up six views of GroupFragment's layout by id, stores them in the fragment's fields, and
 * clears those fields again in unbind.
 */
package com.PrilaTro.BattleApp.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class GroupFragment_ViewBinding implements Unbinder {
    /**
     * Non-null from construction until unbind, which uses it to detect a second call.
     */
    private GroupFragment target;

    @UiThread
    public GroupFragment_ViewBinding(GroupFragment target, View source) {
        this.target = target;
        // Each lookup throws IllegalStateException naming the quoted field when the id is missing
        // from source or the view has another type; fields assigned before the failing one stay
        // set.
        target.recyclerViewGroup = Utils.findRequiredViewAsType(source, R.id.recyclerViewGroup, "field 'recyclerViewGroup'", RecyclerView.class);
        target.progressBarGroup = Utils.findRequiredViewAsType(source, R.id.progressBarGroup, "field 'progressBarGroup'", ProgressBar.class);
        target.swipeContainerGroup = Utils.findRequiredViewAsType(source, R.id.swipeContainerGroup, "field 'swipeContainerGroup'", SwipeRefreshLayout.class);
        target.frameLayoutGroup = Utils.findRequiredViewAsType(source, R.id.frameLayoutGroup, "field 'frameLayoutGroup'", FrameLayout.class);
        target.layoutEmptyGroup = Utils.findRequiredViewAsType(source, R.id.layoutEmptyGroup, "field 'layoutEmptyGroup'", LinearLayout.class);
        target.layoutEmptyGroupCreatation = Utils.findRequiredViewAsType(source, R.id.layoutEmptyGroupCreatation, "field 'layoutEmptyGroupCreatation'", LinearLayout.class);
    }

    @Override // butterknife.Unbinder
    @CallSuper
    public void unbind() {
        GroupFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // The target is cleared first and the fragment fields after, so the fragment keeps no
        // references to these views.
        this.target = null;
        target.recyclerViewGroup = null;
        target.progressBarGroup = null;
        target.swipeContainerGroup = null;
        target.frameLayoutGroup = null;
        target.layoutEmptyGroup = null;
        target.layoutEmptyGroupCreatation = null;
    }
}
