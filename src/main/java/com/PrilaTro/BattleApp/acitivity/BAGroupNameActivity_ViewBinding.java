/*
 * Connects BAGroupNameActivity's edit field, Done layout and Done label to views in its layout,
 * and clears them on unbind. The one-argument constructor searches the activity window's decor
 * view, and the other searches the given view. unbind may be called only once.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BAGroupNameActivity_ViewBinding implements Unbinder {
    private BAGroupNameActivity target;

    @UiThread
    public BAGroupNameActivity_ViewBinding(BAGroupNameActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BAGroupNameActivity_ViewBinding(BAGroupNameActivity target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field if the id is absent or the view is of
        // another type.
        target.editTextNameGroup = Utils.findRequiredViewAsType(source, R.id.editTextNameGroup, "field 'editTextNameGroup'", EditText.class);
        target.layoutDoneGroupName = Utils.findRequiredViewAsType(source, R.id.layoutDoneGroupName, "field 'layoutDoneGroupName'", LinearLayout.class);
        target.textViewDoneGroupName = Utils.findRequiredViewAsType(source, R.id.textViewDoneGroupName, "field 'textViewDoneGroupName'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BAGroupNameActivity target = this.target;
        // target is nulled first, so calling unbind again throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.editTextNameGroup = null;
        target.layoutDoneGroupName = null;
        target.textViewDoneGroupName = null;
    }
}
