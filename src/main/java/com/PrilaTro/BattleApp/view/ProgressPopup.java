/*
 * Shows a centred progress dialog with an icon and a percentage text that cannot be cancelled by
 * the user. The flag passed to show picks the icon: the Instagram icon when true, the camera-roll
 * icon otherwise. setProgress updates the text, and it needs show to have run first because it
 * writes to the text view that show looks up.
 */
package com.PrilaTro.BattleApp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.interfaces.BaseDialog;

public class ProgressPopup extends BaseDialog {

    private TextView percentView;

    public ProgressPopup (Context context) {
        super(context);

    }

    public ProgressPopup show(boolean instagramChecked) {

        dialog = new Dialog(context, R.style.AlertDialogStyle);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.view_process_instagram);

        // Neither the back key nor the outside-touch setting below closes the dialog, so the
        // caller has to dismiss it when the work ends.
        dialog.setCancelable(false);

        percentView = (TextView) dialog.findViewById(R.id.textViewPercentInstagram);

        ((ImageView) dialog.findViewById(R.id.imageViewInstagramProcess)).setBackgroundResource(instagramChecked ?
                        R.mipmap.ico_instagram_process :
                        R.mipmap.ico_camera_roll);


        Window dialogWindow = dialog.getWindow();

        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        lp.dimAmount = 0.5f;

        lp.gravity = Gravity.CENTER;

        dialogWindow.setAttributes(lp);

        setCanceledOnTouchOutside(false);

        return this;
    }

    public void setProgress(int percent) {
        // The value is shown as given, with no clamping: 42 shows 42% and 150 shows 150%.
        percentView.setText(percent + "%");
    }

}
