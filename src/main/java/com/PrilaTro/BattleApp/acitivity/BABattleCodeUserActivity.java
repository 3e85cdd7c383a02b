/*
 * Shows the current user's battle code (username, QR image and profile picture) and exports that
 * screen as a PNG to share or save. initViews sets everything up from inherited user fields and
 * stored files; no launch extras are read. Tapping the square code area or the more button calls
 * registerReceivers, which either requests missing camera and storage permissions through
 * requestStoragePermissions or opens a share/save action sheet. Both sheet buttons run
 * exportQrImage, which captures layoutBattleCodeUser through captureLayoutToFile, scans the file
 * into the media store, then shares it or shows a checkmark. onRequestPermissionsResult handles
 * denials with an explanation dialog or a link to app settings.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.CircleBorderTransform;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ShareUtils;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.SquareFrameLayout;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.signature.StringSignature;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Battle code of user activity
 */

public class BABattleCodeUserActivity extends BaseActivity {

    @BindView(R.id.textViewUserNameQRImage)
    TextView textViewUserNameQRImage;
    @BindView(R.id.imageViewQRImage)
    ImageView imageViewQRImage;
    @BindView(R.id.imageViewProfileBattleCode)
    ImageView imageViewProfileBattleCode;
    /**
     * The view captured into the export image; what it shows at the moment of the tap is what gets
     * shared or saved.
     */
    @BindView(R.id.layoutBattleCodeUser)
    LinearLayout layoutBattleCodeUser;
    @BindView(R.id.imageViewMoreUserBattleCode)
    ImageView imageViewMoreUserBattleCode;
    @BindView(R.id.layoutMoreGroupBattleCode)
    LinearLayout layoutMoreGroupBattleCode;
    /**
     * Tapping this square opens the export flow, just like layoutMoreGroupBattleCode.
     */
    @BindView(R.id.squareBattleCodeUser)
    SquareFrameLayout squareBattleCodeUser;
    /**
     * Links the request in requestStoragePermissions to its result in onRequestPermissionsResult;
     * any other code is only passed to super.
     */
    private final int permissionRequestCode = 4;

    @Override
    public void finish() {
        // The closing screen slides out to the right while the one below holds, so the toolbar
        // home button uses this transition too.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }


    @Override
    protected void initViews(Bundle savedInstanceState) {
        // Everything shown comes from inherited user fields, preferences and files, so this does
        // not depend on loadData, which is empty.
        setContentView(R.layout.activity_babattle_code_user);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Shows the username. The capture file name uses userId, while QR generation uses
        // userEmail.
        textViewUserNameQRImage.setText(userName);

        // A cached QR file is loaded directly when it exists. Otherwise generateUserQrCode is
        // called with userEmail and the string it returns is loaded. Disk caching is ALL here,
        // unlike the group screen, so Glide may reuse an earlier result for the same source.
        File qrFile = new File(FilePaths.getUserQrImagePath(getBaseContext()));
        if (qrFile.exists()) {
            Glide
                    .with(BABattleCodeUserActivity.this)
                    .load(qrFile)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageViewQRImage);
        } else {
            String url = ImageUtils.generateUserQrCode(userEmail, getBaseContext());
            Glide
                    .with(BABattleCodeUserActivity.this)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageViewQRImage);
        }

        UserPreferences preferences = new UserPreferences(getBaseContext());
        // The stored timestamp becomes Glide's cache signature, so a new timestamp makes Glide
        // fetch the picture again instead of reusing the cached copy. A null or empty timestamp
        // maps to one fixed empty signature.
        String timestamp = preferences.getProfilePictureTimestamp();
        Glide
                .with(BABattleCodeUserActivity.this)
                .load(CurrentUserUtils.getProfilePictureUrl(this))
                .signature(new StringSignature(TextUtils.isEmpty(timestamp) ? "" : timestamp))
                .centerCrop()
                .placeholder(R.mipmap.ico_avatar_50)
                .transform(new BitmapTransformation[]{new CircleBorderTransform(getBaseContext(), 0, getResources().getColor(R.color.white))})
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(imageViewProfileBattleCode);

        // click on Square BattleCode Layout
        squareBattleCodeUser.setOnClickListener(new View.OnClickListener() {
            // Both tap targets lead to the same flow, so the permission check runs on every tap.
            @Override
            public void onClick(View view) {
                registerReceivers();
            }
        });

        // click on More Button
        layoutMoreGroupBattleCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                registerReceivers();
            }
        });
    }

    /**
     * Show the share and save options, requesting permissions first when missing
     */
    public void registerReceivers() {
        // check permissions
        if (!PermissionUtils.hasCameraAndStoragePermission(getBaseContext())) {
            // If either permission is missing, the request goes out and no sheet is shown. The
            // permission result never reopens it, so after a grant the user taps again.
            requestStoragePermissions();
            return;
        }
        // show more option
        new ActionSheetBuilder(BABattleCodeUserActivity.this).create()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addButton(
                        BattleFormatUtils.prependDrawableText(R.string.share_battle_code, R.mipmap.ico_share_ballon),
                        ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                    // Share passes true and save passes false; both first write the same capture
                    // file.
                    @Override
                    public void onClick(int which) {
                        exportQrImage(true);
                    }
                })
                .addButton(
                        BattleFormatUtils.prependDrawableText(R.string.save_to_camera, R.mipmap.ico_camera_save),
                        ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int which) {
                        exportQrImage(false);
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow arrives as android.R.id.home; the item is still passed to super
        // after finishing.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Nothing is read from the launching intent on this screen.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void afterCreate() {

    }

    /**
     * Request storage permissions
     * Must have WRITE_EXTERNAL_STORAGE and CAMERA permission.
     */
    private void requestStoragePermissions() {
        // Only permissions not yet granted are requested. For example, with the camera granted and
        // storage denied, just WRITE_EXTERNAL_STORAGE is requested; with both granted, no request
        // is made.
        int writeExternalStoragePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);

        // check permissions
        List<String> permissions = new ArrayList<>();
        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (writeExternalStoragePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // request the missing ones
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissions.toArray(new String[permissions.size()]),
                    permissionRequestCode);
        }
    }

    /**
     * Share & save QR code
     *
     * @param share shared image or saved image
     */
    private void exportQrImage(boolean share) {

        // take a screen shot of layout
        File captureImage = captureLayoutToFile();
        // A null file means the capture or the write failed, so nothing is scanned or shared and
        // no save is confirmed.
        if (captureImage == null) {
            return;
        }
        // scan the image immediately to get it in the gallery
        ImageUtils.scanMediaFile(getBaseContext(), captureImage);
        // shared
        if (share) {
            // The shared file stays in the pictures folder as well, because it was written there
            // first.
            ShareUtils.shareFile(this, captureImage);
        } else { // save to camera
            // The file is already written and scanned, so saving only adds the confirmation HUD.
            ProgressHudUtils.showCheckmarkHud(this, ActivityCompat.getColor(getBaseContext(), R.color.colorGreen), "Saved to Camera Roll!", null);
        }
    }

    /**
     * Capture BattleCode layout into file
     *
     * @return image file, or null if it could not be written
     */
    private File captureLayoutToFile() {
        // view drawing cache
        layoutBattleCodeUser.setDrawingCacheEnabled(true);
        // The image is whatever layoutBattleCodeUser draws at the moment of the tap, including the
        // QR image and profile picture.
        Bitmap bitmap = Bitmap.createBitmap(layoutBattleCodeUser.getDrawingCache());
        // The name depends only on the inherited userId, e.g. id 42 gives BattleApp_User_42.png,
        // so each export overwrites the previous one, because FileOutputStream truncates an
        // existing file.
        File captureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                String.format("BattleApp_User_%s.png", userId));
        FileOutputStream out = null;
        try {
            // PNG is lossless, so the quality value 100 has no effect. A write failure is
            // printed and null is returned, so nothing is scanned or shared.
            out = new FileOutputStream(captureFile);
            boolean written = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // Closing inside the try lets a close failure reach the catch and return null.
            // Clearing out afterwards means the finally block only closes a stream left open by an
            // earlier exception.
            out.close();
            out = null;
            if (!written) {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
        return captureFile;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only denials are handled; when both permissions are granted nothing more happens here.
        if (permissionRequestCode == requestCode) {
            // Create permission map
            Map<String, Integer> permissionsMap = new HashMap<String, Integer>();
            // Both start at 0, which is PackageManager.PERMISSION_GRANTED, because only missing
            // permissions were requested, so one absent from the result was already granted. For
            // example, storage requested and denied gives WRITE_EXTERNAL_STORAGE -1 and the denial
            // branch runs. An empty result array, as on a cancelled request, shows no dialog.
            permissionsMap.put(Manifest.permission.CAMERA, 0);
            permissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);

            if (grantResults.length > 0) {
                // Load permissions into map
                for (int i = 0; i < permissions.length; i++) {
                    // Results overwrite the defaults by name, so grantResults[i] has to belong to
                    // permissions[i].
                    permissionsMap.put(permissions[i], grantResults[i]);
                }

                // Check missing permissions
                if (permissionsMap.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                        || permissionsMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    // Re-request
                    if (ActivityCompat.shouldShowRequestPermissionRationale(BABattleCodeUserActivity.this, Manifest.permission.CAMERA) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(BABattleCodeUserActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        // Show dialog of explanation
                        ReportHelper.createDialog(this, false,
                                getString(R.string.title_permission_request),
                                PermissionUtils.buildMissingPermissionsMessageNoMic(BABattleCodeUserActivity.this),
                                getString(R.string.btn_permission_allow), "Cancel", new View.OnClickListener() {

                                    // This branch runs when the system would still prompt for at
                                    // least one permission. Allow asks again through
                                    // requestStoragePermissions, which requests only what is still
                                    // missing.
                                    @Override
                                    public void onClick(View v) {
                                        // Request permissions
                                        requestStoragePermissions();
                                    }

                                }, new View.OnClickListener() {

                                    // Cancel only closes the dialog; nothing is requested.
                                    @Override
                                    public void onClick(View v) {

                                    }

                                });
                    } else {

                        // Show dialog with settings
                        ReportHelper.createDialog(this, false,
                                getString(R.string.title_permission_request),
                                PermissionUtils.buildMissingPermissionsMessageNoMic(BABattleCodeUserActivity.this),
                                getString(R.string.btn_permission_allow), null, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // This branch runs when
                                        // shouldShowRequestPermissionRationale is false for both
                                        // permissions after a denial, so the system will not
                                        // prompt again. The button opens this app's details page
                                        // in Settings, where the user can grant them by hand.
                                        final Intent i = new Intent();
                                        i.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        i.addCategory(Intent.CATEGORY_DEFAULT);
                                        // The package: URI selects this app's own details page.
                                        i.setData(Uri.parse("package:" + getPackageName()));
                                        // Settings opens in its own task and is kept out of
                                        // history and the recents list once the user leaves it.
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        startActivity(i);
                                    }

                                }, null);
                    }
                }
            }
        }
    }
}
