/*
 * Shows a profile picture in a dialog. show inflates the layout, places the window at the left
 * edge and centres it vertically, then loads the image from the given URL or path with Glide.
 * Tapping the picture closes the popup.
 */
package com.PrilaTro.BattleApp.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.interfaces.BaseDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ProfilePopup extends BaseDialog{

    private ImageView imageView;

    public ProfilePopup (Context context) {
        super(context);

    }

    public ProfilePopup show(String imagePathUrl) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_profile_dialog, null);
        rootView.setMinimumWidth(display.getWidth());

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(rootView);

        Window window = dialog.getWindow();
        // x and y of 0 add no offset to the gravity.
        window.setGravity(Gravity.LEFT | Gravity.CENTER);

        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.x = 0;
        attrs.y = 0;

        window.setAttributes(attrs);

        imageView = dialog.findViewById(R.id.imageViewProfileDialog);

        if (imageView != null) {
            // DiskCacheStrategy.ALL keeps both the source and the resized image on disk, so
            // opening the same picture again can skip the download.
            Glide.with(context).load(imagePathUrl)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageView);
        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup through the inherited dismiss.
                dismiss();
            }
        });
        return this;
    }

}
