/*
 * Links the six @BindView fields of BABattleCodeGroupActivity to their views and clears them
 * again, using ButterKnife's Unbinder form. The constructor looks up each id under a root view and
 * assigns it to the matching field; unbind nulls those same fields and may run only once.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.gridImageView.LQRNineGridImageView;

/**
 * Battle code of group activity bind view
 */

public class BABattleCodeGroupActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null afterwards marks the bindings as cleared.
     */
    private BABattleCodeGroupActivity target;

    @UiThread
    public BABattleCodeGroupActivity_ViewBinding(BABattleCodeGroupActivity target) {
        // The window's decor view is the root, so ids are searched across the whole activity
        // layout, and setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BABattleCodeGroupActivity_ViewBinding(BABattleCodeGroupActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when an id is missing from the layout
        // or its view is another type, so a layout mismatch fails at bind time.
        target.gridImageViewQRImage = Utils.findRequiredViewAsType(source, R.id.gridImageViewQRImage, "field 'gridImageViewQRImage'", LQRNineGridImageView.class);
        target.textViewNameGroupQRImage = Utils.findRequiredViewAsType(source, R.id.textViewNameGroupQRImage, "field 'textViewNameGroupQRImage'", TextView.class);
        target.imageViewQRImage = Utils.findRequiredViewAsType(source, R.id.imageViewQRImage, "field 'imageViewQRImage'", ImageView.class);
        target.imageViewMoreGroupBattleCode = Utils.findRequiredViewAsType(source, R.id.imageViewMoreGroupBattleCode, "field 'imageViewMoreGroupBattleCode'", ImageView.class);
        target.layoutBattleCode = Utils.findRequiredViewAsType(source, R.id.layoutBattleCode, "field 'layoutBattleCode'", LinearLayout.class);
        target.layoutMoreGroupBattleCode = Utils.findRequiredViewAsType(source, R.id.layoutMoreGroupBattleCode, "field 'layoutMoreGroupBattleCode'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BABattleCodeGroupActivity target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to its views.
        target.gridImageViewQRImage = null;
        target.textViewNameGroupQRImage = null;
        target.imageViewQRImage = null;
        target.imageViewMoreGroupBattleCode = null;
        target.layoutBattleCode = null;
        target.layoutMoreGroupBattleCode = null;
    }
}
