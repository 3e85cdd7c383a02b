/*
 * Looks up the title text and the response list of BAResponseActivity by their ids, stores them in
 * its fields, and clears them on unbind. The one-argument constructor searches the window decor
 * view.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BAResponseActivity_ViewBinding implements Unbinder {
    private BAResponseActivity target;

    @UiThread
    public BAResponseActivity_ViewBinding(BAResponseActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BAResponseActivity_ViewBinding(BAResponseActivity target, View source) {
        this.target = target;

        // The field name textViewTitle maps to the id textViewTitleResponse; a missing or mistyped
        // view throws an exception naming that field.
        target.textViewTitle = Utils.findRequiredViewAsType(source, R.id.textViewTitleResponse, "field 'textViewTitle'", TextView.class);
        target.recyclerViewResponse = Utils.findRequiredViewAsType(source, R.id.recyclerViewResponse, "field 'recyclerViewResponse'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BAResponseActivity target = this.target;
        // A second unbind throws because target has already been set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textViewTitle = null;
        target.recyclerViewResponse = null;
    }
}
