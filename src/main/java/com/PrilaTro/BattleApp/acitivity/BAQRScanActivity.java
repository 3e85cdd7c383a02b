/*
 * Scans a QR code either live from the back camera or from an image chosen through a picker, and
 * hands the decoded text to the rest of the app by posting a BAEventBattleCodeScan on the event
 * bus and then closing. The camera view decodes continuously, and the first read sets
 * resultDelivered so later frames are ignored. Tapping the photos row goes through
 * registerReceivers, which either opens the picker or requests the missing camera and storage
 * permissions. In that case it records pendingAction so onRequestPermissionsResult can resume the
 * picker once both are granted. A picked image returns in onActivityResult under request code 200
 * and is loaded as a Bitmap, then decoded by ImageUtils.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventBattleCodeScan;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BAQRScanActivity extends BaseActivity implements QRCodeReaderView.OnQRCodeReadListener{

    private final String logTag = BAQRScanActivity.class.getCanonicalName();
    @BindView(R.id.qrdecoderview)
    QRCodeReaderView qrdecoderview;

    @BindView(R.id.flashlight_checkbox)
    CheckBox flashlightCheckbox;
    @BindView(R.id.layouFromPhotos)
    LinearLayout layouFromPhotos;
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the two
     * must stay equal or the result is ignored.
     */
    private final int permissionRequestCode = 4;
    /**
     * Marker stored in pendingAction meaning "open the image picker once permissions arrive"; it
     * is only compared locally, never sent to the system.
     */
    private final int actionStartScan = 2;
    /**
     * Set by registerReceivers when permissions are missing; the default 0 means there is nothing
     * to resume after a permission result.
     */
    private int pendingAction;
    /**
     * Stays true for the rest of this activity's life once a live scan has been delivered, so the
     * event is posted and finish is called once.
     */
    private boolean resultDelivered;

    public BAQRScanActivity()
    {
        super();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so every exit (back arrow, live scan, picked image) plays the
        // same hold/slide-right transition.
        overridePendingTransition(R.anim.hold,R.anim.out_to_right);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_baqrscan);
        // Must follow setContentView, because binding looks the required views up in the inflated
        // layout and fails if they are absent.
        ButterKnife.bind(this);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The title is hidden by a transparent color; the navigation icon arrives as
        // android.R.id.home in onOptionsItemSelected.
        myToolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        myToolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        myToolbar.setBackgroundColor(ActivityCompat.getColor(this, R.color.colorBABlack));
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The reader is configured before startCamera below: refocus every 2000 ms, back camera,
        // decoding on, and this activity as the listener.
        this.qrdecoderview.setAutofocusInterval(2000L);
        this.qrdecoderview.setOnQRCodeReadListener(this);
        this.qrdecoderview.setBackCamera();
        this.qrdecoderview.setQRDecodingEnabled(true);
        flashlightCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The torch simply mirrors the checkbox state.
                qrdecoderview.setTorchEnabled(isChecked);
            }
        });
        qrdecoderview.startCamera();
        layouFromPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Picking from photos always passes through the permission check first.
                registerReceivers();
            }
        });
    }

    @Override
    protected void afterCreate() {

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default: break;
        }
        // Home closes the screen but the event is still forwarded to the superclass, whose return
        // value is used.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onQRCodeRead(String str, PointF[] pointFs) {
        // The reader can report the same code on consecutive frames, so only the first read is
        // acted on.
        if (resultDelivered) {
            return;
        }
        resultDelivered = true;
        Log.d(logTag, "str scan:" + str);
        // Posted before finish so subscribers receive the code while this screen closes.
        EventBusPoster.post(new BAEventBattleCodeScan(str));
        finish();
    }

    public void registerReceivers() {

        // With a permission missing, the request goes out and pendingAction lets the result
        // callback call this method again; otherwise the picker opens directly.
        if (!PermissionUtils.hasCameraAndStoragePermission(this)) {
            requestMissingPermissions();
            pendingAction = actionStartScan;
            return;
        } else
            startImagePicker();
    }

    /**
     * Requests only the permissions not yet granted, e.g. camera granted and storage not gives a
     * one-element request. Returns false when a request was sent and true when nothing was
     * missing.
     */
    private boolean requestMissingPermissions() {
        int readExtStoragePerm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPerm = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        List<String> currPerms = new ArrayList<>();
        if (cameraPerm != PackageManager.PERMISSION_GRANTED)
            currPerms.add(Manifest.permission.CAMERA);
        if (readExtStoragePerm != PackageManager.PERMISSION_GRANTED)
            currPerms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (!currPerms.isEmpty()) {
            String[] array = new String[currPerms.size()];
            ActivityCompat.requestPermissions(this,
                    currPerms.toArray(array),
                    permissionRequestCode);
            return false;
        }
        return true;
    }

    private void startImagePicker() {
        Intent chooseImageIntent = CropImage.getPickImageChooserIntent(this);
        // Request code 200 is the one onActivityResult checks for.
        startActivityForResult(chooseImageIntent, 200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or unrelated results are ignored and live scanning keeps running.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            String decodedBarCode = decodeQrFromUri(imageUri);

            // A null or empty decode shows a toast and leaves the scanner open.
            if (TextUtils.isEmpty(decodedBarCode))
                showToast("Error Code!");
            else {
                EventBusPoster.post(new BAEventBattleCodeScan(decodedBarCode));
                finish();
            }
        }
    }

    /**
     * Returns null when the uri is null or the bitmap cannot be loaded (the IOException is only
     * printed); otherwise whatever ImageUtils.decodeQrCode yields.
     */
    private String decodeQrFromUri(Uri uri) {

        String decoded = null;
        if (uri == null)
            return decoded;
        try {
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
            decoded = ImageUtils.decodeQrCode(bitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return decoded;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (permissionRequestCode == requestCode) {
            Map<String, Integer> permissionsMap = new HashMap<>();
            // Permissions that were not requested were already granted
            permissionsMap.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            // Example: only storage was requested and it was denied, so the map ends with camera
            // GRANTED and storage DENIED, which leads to one of the dialogs.
            permissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
            // An empty result, as when the request is interrupted, leaves everything unchanged.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    permissionsMap.put(permissions[i], grantResults[i]);

                if (permissionsMap.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && permissionsMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (pendingAction == actionStartScan) {
                        // Re-entering registerReceivers now finds the permissions granted and
                        // opens the picker.
                        registerReceivers();
                    }

                } else if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Rationale false for both after a denial means the system will not prompt
                    // again, so the only button leads to the app's settings page.
                    ReportHelper.createDialog(this,
                            false,
                            getString(R.string.title_permission_request),
                            PermissionUtils.buildMissingPermissionsMessageNoMic(this),
                            getString(R.string.btn_permission_allow),
                            null,
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // The package: uri opens this app's details page; the flags
                                    // keep that page out of the back stack and the recents list.
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }

                            },
                            null);

                } else {
                    ReportHelper.createDialog(this,
                            false,
                            getString(R.string.title_permission_request),
                            PermissionUtils.buildMissingPermissionsMessageNoMic(this),
                            getString(R.string.btn_permission_allow),
                            "Cancel",
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // Asks again for whatever is still missing; pendingAction is
                                    // still set, so a grant resumes the picker.
                                    requestMissingPermissions();
                                }
                            },
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    //no need to do
                                }
                            });

                }
            }
        }
    }

}
