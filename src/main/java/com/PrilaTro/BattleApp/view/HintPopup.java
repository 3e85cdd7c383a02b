/*
 * Builds a centred, untitled dialog with a transparent background over a half-dimmed screen,
 * holding a title and a message that setTitle and setMessage fill in. show3 must run before either
 * setter, because it looks up the two text views they write to.
 */
package com.PrilaTro.BattleApp.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.interfaces.BaseDialog;

public class HintPopup extends BaseDialog {

    private TextView titleView;
    private TextView messageView;

    public HintPopup(Context context) {
        super(context);
    }

    public HintPopup show3() {

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.view_popup_hint);
        // The back key cannot cancel the dialog; the touch-outside setting is applied later
        // through the inherited setCanceledOnTouchOutside.
        dialog.setCancelable(false);

        titleView = (TextView) dialog.findViewById(R.id.textViewTitleHintPopup);

        messageView = (TextView) dialog.findViewById(R.id.textViewMsgHintPopup);

        Window dialogWindow = dialog.getWindow();

        dialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        // 0.5 dims the content behind by half, and it only takes effect because FLAG_DIM_BEHIND
        // was added above.
        lp.dimAmount = 0.5f;
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);

        setCanceledOnTouchOutside(true);

        return this;
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

}
