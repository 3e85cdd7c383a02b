/*
 * Links the seven @BindView fields of BABattleCodeUserActivity to their views and clears them
 * again, using ButterKnife's Unbinder form. The constructor looks up each id under a root view and
 * assigns it to the matching field; unbind nulls the same fields and may run only once.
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
import com.PrilaTro.BattleApp.view.SquareFrameLayout;

/**
 * Battle code of user activity bind views
 */

public class BABattleCodeUserActivity_ViewBinding implements Unbinder {
    /**
     * Holds the activity until unbind; null afterwards marks the bindings as cleared.
     */
    private BABattleCodeUserActivity target;

    @UiThread
    public BABattleCodeUserActivity_ViewBinding(BABattleCodeUserActivity target) {
        // The window's decor view is the root, so ids are searched across the whole activity
        // layout, and setContentView must already have run.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public BABattleCodeUserActivity_ViewBinding(BABattleCodeUserActivity target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, naming the field, when an id is missing from the layout
        // or its view is another type. A layout mismatch therefore fails here, not later on first
        // use.
        target.textViewUserNameQRImage = Utils.findRequiredViewAsType(source, R.id.textViewUserNameQRImage, "field 'textViewUserNameQRImage'", TextView.class);
        target.imageViewQRImage = Utils.findRequiredViewAsType(source, R.id.imageViewQRImage, "field 'imageViewQRImage'", ImageView.class);
        target.imageViewProfileBattleCode = Utils.findRequiredViewAsType(source, R.id.imageViewProfileBattleCode, "field 'imageViewProfileBattleCode'", ImageView.class);
        target.layoutBattleCodeUser = Utils.findRequiredViewAsType(source, R.id.layoutBattleCodeUser, "field 'layoutBattleCodeUser'", LinearLayout.class);
        target.imageViewMoreUserBattleCode = Utils.findRequiredViewAsType(source, R.id.imageViewMoreUserBattleCode, "field 'imageViewMoreUserBattleCode'", ImageView.class);
        target.layoutMoreGroupBattleCode = Utils.findRequiredViewAsType(source, R.id.layoutMoreGroupBattleCode, "field 'layoutMoreGroupBattleCode'", LinearLayout.class);
        target.squareBattleCodeUser = Utils.findRequiredViewAsType(source, R.id.squareBattleCodeUser, "field 'squareBattleCodeUser'", SquareFrameLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BABattleCodeUserActivity target = this.target;
        // A second unbind throws instead of quietly doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling each field drops the activity's references to its views; the fields stay null
        // until a new binding is made.
        target.textViewUserNameQRImage = null;
        target.imageViewQRImage = null;
        target.imageViewProfileBattleCode = null;
        target.layoutBattleCodeUser = null;
        target.imageViewMoreUserBattleCode = null;
        target.layoutMoreGroupBattleCode = null;
        target.squareBattleCodeUser = null;
    }
}
