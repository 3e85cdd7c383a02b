/*
 * Builds an off-screen card showing a user's name, a QR image and a circular profile picture,
 * renders it to a PNG in the shared Pictures folder, and hands that file to a callback.
 * showUserCode fills the views of a layout inflated once in the constructor. It calls the QR
 * generator when the QR file is absent, then decodes whatever is at that path. The profile picture
 * is requested twice through Glide, and the second request, whether it succeeds or fails, triggers
 * saveBitmap. saveBitmap measures and lays out the card by hand, takes its drawing cache and
 * writes it out.
 */
package com.PrilaTro.BattleApp.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.CircleBorderTransform;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BattleCodeUserView {

    private final String tag = BattleCodeUserView.class.getSimpleName();

    private Activity activity;
    /**
     * Inflated with no parent, so it is never attached to a window and gets its size only from the
     * manual measure and layout in captureBitmap.
     */
    private View rootView;
    /**
     * Set by showUserCode and read by captureBitmap, so showUserCode must run before saveBitmap.
     */
    private LinearLayout codeLayout;

    public BattleCodeUserView(Activity activity) {
        this.activity = activity;
        rootView = LayoutInflater.from(activity).inflate(R.layout.view_battle_code_user, null);
    }

    public void showUserCode(final String userName, final SaveCallback saveCallback) {
        codeLayout  = rootView.findViewById(R.id.layoutBattleCodeUser);
        ImageView imagePQRcode = rootView.findViewById(R.id.imageViewQRBattleCode);
        final ImageView imageProfile = rootView.findViewById(R.id.imageViewProfileBattleCode);
        TextView textUserName = rootView.findViewById(R.id.textViewUserNameBattleCode);

        textUserName.setText(userName);

        // The same File is used for the existence check and for the decode below, so both refer to
        // one path from FilePaths.
        File imageFile = new File(FilePaths.getUserQrImagePath(activity));

        if (!imageFile.exists()) {
            ImageUtils.generateUserQrCode(CurrentUserUtils.getUserId(activity), activity);
        }

        imagePQRcode.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));

        // The first load draws the picture with a white circular border transform; the second
        // load's setResource then puts its own circular drawable on the same view.
        Glide.with(activity).load(CurrentUserUtils.getProfilePictureUrl(activity))
                .centerCrop().transform(new BitmapTransformation[]{new CircleBorderTransform(activity, 0, activity.getResources().getColor(R.color.white))})
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageProfile);

        // Saving is chained to this second load's callbacks, so the card is captured only after the
        // circular picture has been set or has failed to load.
        Glide.with(activity).load(CurrentUserUtils.getProfilePictureUrl(activity))
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL).into( new BitmapImageViewTarget(imageProfile) {
            @Override
            protected void setResource(Bitmap resource) {
                // Rounds the bitmap with the support-library drawable rather than a Glide
                // transform.
                RoundedBitmapDrawable circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(activity.getResources(), resource);
                circularBitmapDrawable.setCircular(true);
                imageProfile.setImageDrawable(circularBitmapDrawable);

                saveBitmap(userName, saveCallback);
            }

            // Without a picture (none set, or it cannot be loaded) the card is saved with the
            // placeholder.
            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                super.onLoadFailed(e, errorDrawable);
                saveBitmap(userName, saveCallback);
            }
        });
    }

    private Bitmap captureBitmap () {
        // The drawing cache must be enabled before buildDrawingCache so that getDrawingCache
        // returns the rendered pixels.
        codeLayout.setDrawingCacheEnabled(true);
        int height = DisplayUtils.dpToPx(240);
        int width = DisplayUtils.dpToPx(240);
        // The width is forced to 240 dp, while the height is measured unspecified so the card
        // takes whatever height its content needs.
        codeLayout.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Layout must follow measure, or the view has no bounds and nothing is drawn into the
        // cache.
        codeLayout.layout(0, 0, rootView.getMeasuredWidth(), rootView.getMeasuredHeight());
        codeLayout.buildDrawingCache();
        // The returned bitmap is the view's own drawing cache, not a separate copy made here.
        Bitmap loBitmap = codeLayout.getDrawingCache();
        return loBitmap;
    }

    public void saveBitmap (String userName, SaveCallback saveCallback){
        Bitmap bitmap = captureBitmap();

        if(bitmap == null){
            Log.d("BA" + "BattleCodeUserView", "bitmap is null");
        }
        // The user name goes into the file name, so user amy gives BattleApp_User_amy.png, and an
        // older file with that name is deleted first.
        File image = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) , String.format("BattleApp_User_%s.png", userName));
        FileOutputStream out = null;
        try {
            if (image.exists()) {
                image.delete();
            }
            out = new FileOutputStream(image);
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            bitmap.recycle();
            out.close();
            // The callback also runs in the catch block, so callers get the file on both paths and
            // must not assume it exists or is complete.
            saveCallback.onSaved(image);

            rootView.setDrawingCacheEnabled(false);

        } catch (Exception e) {
            Log.d("BA" + "BattleCodeUserView", "error:" + e);
            saveCallback.onSaved(image);

        } finally {
            // On success the stream is already closed, and closing it again is a no-op; any
            // IOException here is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Receives the target PNG file once a save has been attempted.
     */
    public interface SaveCallback {
        void onSaved(File saveFile);
    }

}
