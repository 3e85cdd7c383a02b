/*
 * Shows a group's battle code screen (the group name, a QR image and a grid of member avatars) and
 * lets the user share that screen as an image or save it to the pictures folder. loadData copies
 * the group share id, name, one-on-one flag and user list from the launching intent into fields,
 * and initViews then reads them, so loadData must run first. Exporting goes from the action sheet
 * to exportQrImage, which writes layoutBattleCode to a PNG through captureLayoutToFile, scans it
 * into the media store, and then shares it or shows a checkmark. Camera and storage permissions
 * gate the sheet: registerReceivers requests them, and onRequestPermissionsResult handles denials
 * with an explanation dialog or a link to settings.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAGroupUser;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ShareUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.CircleBorderTransform;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.PrilaTro.BattleApp.view.gridImageView.GridImageAdapter;
import com.PrilaTro.BattleApp.view.gridImageView.LQRNineGridImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Battle code of group activity
 */

public class BABattleCodeGroupActivity extends BaseActivity {

    private String groupId;
    /**
     * Keys both the cached QR image path in loadQrImage and the export file name, e.g.
     * BattleApp_Group_<groupShareId>.png.
     */
    private String groupShareId;
    private String groupName;
    /**
     * Created empty here so loadData has a list to add into; it is filled once from the intent and
     * feeds the avatar grid.
     */
    private ArrayList<BAGroupUser> userList = new ArrayList<>();
    /**
     * Picks between a single avatar with no gap or background and a gapped grid of every member,
     * both in collectAvatarUrls and in setupGridImage.
     */
    private boolean oneOnOne;
    @BindView(R.id.gridImageViewQRImage)
    LQRNineGridImageView gridImageViewQRImage;
    @BindView(R.id.textViewNameGroupQRImage)
    TextView textViewNameGroupQRImage;
    @BindView(R.id.imageViewQRImage)
    ImageView imageViewQRImage;
    @BindView(R.id.imageViewMoreGroupBattleCode)
    ImageView imageViewMoreGroupBattleCode;
    @BindView(R.id.layoutBattleCode)
    LinearLayout layoutBattleCode;
    @BindView(R.id.layoutMoreGroupBattleCode)
    LinearLayout layoutMoreGroupBattleCode;
    /**
     * Links the request in registerReceivers to its result in onRequestPermissionsResult; results
     * carrying any other code are only passed to super.
     */
    private final int permissionRequestCode = 4;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void loadData() {
        // groupName is read here and shown in initViews, which is why the base class has to call
        // loadData before initViews.
        groupId = getIntent().getStringExtra("BA_INTENT_GROUP_ID");
        groupShareId = getIntent().getStringExtra("BA_INTENT_GROUP_SHARE_ID");
        groupName = getIntent().getStringExtra("BA_INTENT_GROUP_NAME");
        // If the flag is absent it defaults to false, which selects the group layout.
        oneOnOne = getIntent().getBooleanExtra("BA_INTENT_GROUP_TYPE_1V1", false);
        // The caller must supply BA_INTENT_USER_LIST: if it is absent, getParcelableArrayListExtra
        // returns null and ArrayList.addAll throws a NullPointerException.
        ArrayList<BAGroupUser> parcelableExtra = getIntent().getParcelableArrayListExtra("BA_INTENT_USER_LIST");
        userList.addAll(parcelableExtra);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_babattlecodegroup);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // A transparent title color hides the title text, while the navigation icon set next still
        // shows as the back arrow.
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorBABlack));
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar, so these calls
        // must come after it.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        textViewNameGroupQRImage.setText(groupName);

        // setup click on more button
        layoutMoreGroupBattleCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // check if there is camera and storage permission or not
                if (!PermissionUtils.hasCameraAndStoragePermission(getBaseContext())) {
                    registerReceivers();
                    return;
                }

                // Both buttons call exportQrImage and differ only in the share flag; the sheet
                // closes on a tap outside or on back.
                new ActionSheetBuilder(BABattleCodeGroupActivity.this).create()
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .addButton(
                                BattleFormatUtils.prependDrawableText(R.string.share_battle_code, R.mipmap.ico_share_ballon),
                                ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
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
        });

        // Both loaders write into bound views, so they must run after ButterKnife.bind.
        loadQrImage();

        setupGridImage();
    }

    /**
     * Request the missing camera and storage permissions
     */
    private void registerReceivers() {
        // Only permissions not yet granted are requested. For example, with the camera granted and
        // storage denied, just WRITE_EXTERNAL_STORAGE goes into the request; with both granted, no
        // request is made at all.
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
            // The result arrives in onRequestPermissionsResult under permissionRequestCode.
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
        // A null file means the capture or the write failed. Returning here means nothing is
        // scanned or shared, and the checkmark never confirms a save that did not happen.
        if (captureImage == null) {
            return;
        }
        // scan the image immediately to get it in the gallery
        ImageUtils.scanMediaFile(getBaseContext(), captureImage);
        // shared
        if (share) {
            // The shared file is the one just written to the pictures folder, so a shared image
            // also stays in the gallery.
            ShareUtils.shareFile(this, captureImage);
        } else { // save to camera
            // The file is already written and scanned by this point, so saving only adds the
            // confirmation HUD.
            ProgressHudUtils.showCheckmarkHud(this, ActivityCompat.getColor(getBaseContext(), R.color.colorGreen), "Saved to Camera Roll!", null);
        }
    }

    /**
     * Capture BattleCode layout into file
     *
     * @return image file, or null if writing it failed
     */
    private File captureLayoutToFile() {
        // view drawing cache
        layoutBattleCode.setDrawingCacheEnabled(true);
        // The image is whatever layoutBattleCode draws at the moment of the tap, including the QR
        // image and the avatar grid.
        Bitmap bitmap = Bitmap.createBitmap(layoutBattleCode.getDrawingCache());
        // The name depends only on groupShareId, e.g. share id abc gives BattleApp_Group_abc.png.
        // Exporting the same group again overwrites the earlier image, because FileOutputStream
        // truncates an existing file.
        File captureFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                String.format("BattleApp_Group_%s.png", groupShareId));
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

    /**
     * Init setup grid image
     */
    private void setupGridImage() {
        // adapter
        gridImageViewQRImage.setAdapter(new GridImageAdapter<String>() {
            @Override
            protected void onDisplayImage(Context mContext, ImageView imageView, String url) {
                Glide.with(mContext)
                        .load(url)
                        .centerCrop()
                        .placeholder(R.mipmap.ico_avatar_34)
                        .transform(new BitmapTransformation[]{new CircleBorderTransform(mContext, 0, mContext.getResources().getColor(R.color.white))})
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView);
            }
        });
        // image url list
        List<String> urlList = collectAvatarUrls(userList);
        // check group type
        if (oneOnOne) {
            // The 1v1 grid holds at most one avatar, so it has no gap and no background. Groups
            // get the group background shape and a gap of 3 between avatars.
            gridImageViewQRImage.setGap(0);
            gridImageViewQRImage.setBackground(null);
        } else {
            gridImageViewQRImage.setBackgroundResource(R.drawable.shape_bg_group);
            gridImageViewQRImage.setGap(3);
        }
        // load urls to ui
        gridImageViewQRImage.setImagesData(urlList);
    }

    /**
     * Collect avatar urls
     *
     * @param userList data
     */
    private List<String> collectAvatarUrls(ArrayList<BAGroupUser> userList) {
        // Keeps the order of userList. In 1v1 mode it takes only the first user whose id differs
        // from the inherited userEmail, e.g. [A with id equal to userEmail, B, C] gives only B's
        // URL, and it gives an empty list if every id matches. Otherwise each user adds one URL
        // exactly as returned, so four members give four URLs. The parameter hides the field of
        // the same name, and setupGridImage passes that field.
        List<String> urls = new ArrayList<>();
        if (oneOnOne) {
            // only the first user other than the current one
            for (BAGroupUser user : userList) {
                if (!userEmail.equals(user.getId())) {
                    urls.add(user.getProfilePictureUrl());
                    break;
                }
            }
        } else {
            for (BAGroupUser user : userList) {
                urls.add(user.getProfilePictureUrl());
            }
        }
        return urls;
    }


    @Override
    protected void afterCreate() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow arrives as android.R.id.home, and finishing plays the slide-out
        // transition. The item is still passed to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Load the group QR image, generating it when missing
     */
    private void loadQrImage() {
        // The QR file path comes from groupShareId. When the file is missing, generateGroupQrCode
        // is called with the same share id before the same File is handed to Glide.
        File imageFile = new File(FilePaths.getGroupQrImagePath(BABattleCodeGroupActivity.this, groupShareId));
        if (!imageFile.exists()) {
            ImageUtils.generateGroupQrCode(BABattleCodeGroupActivity.this, groupShareId);
        }
        // Both Glide caches are skipped, so the file is read from disk each time and a regenerated
        // image at the same path is never shown from an old cached copy.
        Glide
                .with(BABattleCodeGroupActivity.this)
                .load(imageFile)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(imageViewQRImage);
    }

    /**
     * Manager Handle permission
     *
     * @param requestCode  mapping request code
     * @param permissions  request
     * @param grantResults requesting result
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only denials are handled here; when both permissions are granted nothing more happens.
        if (permissionRequestCode == requestCode) {
            // Create permission map
            Map<String, Integer> permissionsMap = new HashMap<String, Integer>();
            // Both permissions start at 0, which is PackageManager.PERMISSION_GRANTED, because
            // registerReceivers asks only for missing ones, so a permission absent from the result
            // was already granted. For example, camera granted and storage requested then denied
            // gives CAMERA 0 and WRITE_EXTERNAL_STORAGE -1, and the denial branch runs.
            permissionsMap.put(Manifest.permission.CAMERA, 0);
            permissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);

            // An empty result array means the request was interrupted, e.g. cancelled, and then no
            // dialog is shown.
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
                    if (ActivityCompat.shouldShowRequestPermissionRationale(BABattleCodeGroupActivity.this, Manifest.permission.CAMERA) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(BABattleCodeGroupActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        // Show dialog of explanation
                        ReportHelper.createDialog(this, false,
                                getString(R.string.title_permission_request),
                                PermissionUtils.buildMissingPermissionsMessageNoMic(BABattleCodeGroupActivity.this),
                                getString(R.string.btn_permission_allow), "Cancel", new View.OnClickListener() {

                                    // This branch runs when the system would still show its own
                                    // prompt for at least one permission. Allow asks again through
                                    // registerReceivers, which requests only what is still
                                    // missing.
                                    @Override
                                    public void onClick(View v) {
                                        // Request permissions
                                        registerReceivers();
                                    }

                                }, new View.OnClickListener() {

                                    // Cancel only closes the dialog; nothing is requested.
                                    @Override
                                    public void onClick(View v) {

                                    }

                                });
                    } else {

                        // Show dialog leading to the app settings
                        ReportHelper.createDialog(this, false,
                                getString(R.string.title_permission_request),
                                PermissionUtils.buildMissingPermissionsMessageNoMic(BABattleCodeGroupActivity.this),
                                getString(R.string.btn_permission_allow), null, new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // This branch runs when
                                        // shouldShowRequestPermissionRationale is false for both
                                        // permissions after a denial, so the system will not
                                        // prompt again. The dialog's one button therefore opens
                                        // this app's details page in Settings, where the user can
                                        // grant them by hand.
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
