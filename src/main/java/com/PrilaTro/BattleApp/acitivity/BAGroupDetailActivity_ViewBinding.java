/*
 * Binds BAGroupDetailActivity's list and progress bar fields by id from a root view, which by
 * default is the window's decor view; a missing view or a view of the wrong type fails inside
 * findRequiredViewAsType.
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

public class BAGroupDetailActivity_ViewBinding implements Unbinder {
    private BAGroupDetailActivity target;

    @UiThread
    public BAGroupDetailActivity_ViewBinding(BAGroupDetailActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BAGroupDetailActivity_ViewBinding(BAGroupDetailActivity target, View source) {
        this.target = target;

        target.recyclerViewGroupDetail = Utils.findRequiredViewAsType(source, R.id.recyclerViewGroupDetail, "field 'recyclerViewGroupDetail'", RecyclerView.class);
        target.progressBarGroupDetail = Utils.findRequiredViewAsType(source, R.id.progressBarGroupDetail, "field 'progressBarGroupDetail'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BAGroupDetailActivity target = this.target;
        // target is cleared on the first unbind, so a second call throws instead of clearing the
        // fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerViewGroupDetail = null;
        target.progressBarGroupDetail = null;
    }
}
