/*
 * Builds a bottom-sheet style dialog from the share layout, anchored to the bottom-left of the
 * screen, with a close icon tinted light grey.
 */
package com.PrilaTro.BattleApp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.interfaces.BaseDialog;

public class SharePopup extends BaseDialog{

    public SharePopup(Context context) {
        super(context);

    }

    public SharePopup show2() {
        // rootView and display come from BaseDialog; setting the minimum width to the display
        // width stretches the sheet across the screen.
        rootView = LayoutInflater.from(context).inflate(R.layout.view_popup_share, null);
        rootView.setMinimumWidth(display.getWidth());

        // The drawable is wrapped before tinting so that DrawableCompat can apply the tint on
        // older API levels too.
        Drawable downDrawable = DrawableCompat.wrap(MyApplication.getAppContext().getResources().getDrawable(R.mipmap.ico_exit_grey));
        DrawableCompat.setTint(downDrawable, MyApplication.getAppContext().getResources().getColor(R.color.colorLightGray));
        ImageView downSign = rootView.findViewById(R.id.imageViewCancellDown);
        downSign.setImageDrawable(downDrawable);

        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(rootView);

        Window window = dialog.getWindow();
        // Bottom gravity with x and y of 0 keeps the sheet flush against the bottom edge.
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        wl.y = 0;

        window.setAttributes(wl);
        return this;
    }

}
