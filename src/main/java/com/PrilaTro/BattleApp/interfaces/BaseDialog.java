/*
 * Base for dialogs. The constructor stores the context and the default display, and subclasses
 * must assign dialog and rootView before show, dismiss, findViewById or the setters are called.
 * The setters return this so calls can be chained.
 */
package com.PrilaTro.BattleApp.interfaces;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

public class BaseDialog {

    protected Context context;
    protected Dialog dialog;
    protected View rootView;
    protected Display display;

    public BaseDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // Dismisses only while the dialog is showing, so a dialog that is already closed is left
        // alone.
        if (dialog.isShowing())
            dialog.dismiss();
    }

    public View findViewById(int id) {
        return rootView.findViewById(id);
    }

    public BaseDialog setCancelable(boolean flag) {
        dialog.setCancelable(flag);
        return this;
    }

    public BaseDialog setCanceledOnTouchOutside(boolean flag) {
        dialog.setCanceledOnTouchOutside(flag);
        return this;
    }
}
