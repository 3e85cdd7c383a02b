/*
 * Looks up the four category rows of BAReportTypeActivity by their ids, stores them in its fields,
 * and clears them on unbind. The one-argument constructor searches the activity's window decor
 * view; the two-argument one searches a given root view.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;

public class BAReportTypeActivity_ViewBinding implements Unbinder {
    private BAReportTypeActivity target;

    @UiThread
    public BAReportTypeActivity_ViewBinding(BAReportTypeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BAReportTypeActivity_ViewBinding(BAReportTypeActivity target, View source) {
        this.target = target;

        // Each lookup throws an exception that names the field if the id is missing or the view is
        // not a LinearLayout.
        target.layoutQuestion = Utils.findRequiredViewAsType(source, R.id.layoutQuestion, "field 'layoutQuestion'", LinearLayout.class);
        target.layoutRequest = Utils.findRequiredViewAsType(source, R.id.layoutRequest, "field 'layoutRequest'", LinearLayout.class);
        target.layoutBugReport = Utils.findRequiredViewAsType(source, R.id.layoutBugReport, "field 'layoutBugReport'", LinearLayout.class);
        target.layoutOther = Utils.findRequiredViewAsType(source, R.id.layoutOther, "field 'layoutOther'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BAReportTypeActivity target = this.target;
        // Nulling target before clearing the fields means a repeated unbind throws instead of
        // running twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.layoutQuestion = null;
        target.layoutRequest = null;
        target.layoutBugReport = null;
        target.layoutOther = null;
    }
}
