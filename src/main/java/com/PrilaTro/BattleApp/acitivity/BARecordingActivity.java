/*
 * Drives one recording session: the camera, a preview of the recorded clip with filtered
 * thumbnails, and the hand-off of the finished clip to BAPostBattleActivity. initViews reads the
 * intent extras and checks the OS level and permissions, then adds a camera fragment whose
 * listener is this activity, so the fragment reports back through the overridden callbacks.
 * afterCreate registers the receivers and, when the extras carry both a video id and a URL, starts
 * downloading that video in the background. onVideoRecorded swaps in a PlayBackFragment and starts
 * ThumbnailTask, which renders the thumbnail through thirteen filters one after another and
 * enables Next after the last one. Next runs MergeAudioTask unless audioReady is already set, then
 * proceedToPostBattle waits on the downloadComplete, downloadFailed and pendingPreview flags
 * before openPostBattle starts the next screen. The main-thread handler, these flags and the two
 * HUDs are shared by the callbacks, background tasks and click handlers.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.AudioManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageChillFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCookieFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDreamFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHomieFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHunanFilter;
import jp.co.cyberagent.android.gpuimage.GPUImage1990sFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFamFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageDopeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLitFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMarsFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRebelFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageTgodFilter;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BABlockStatus;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.BAPoint;
import com.PrilaTro.BattleApp.entity.BARecordMessage;
import com.PrilaTro.BattleApp.fragment.BAPlayBackFragment;
import com.PrilaTro.BattleApp.fragment.CameraFragment;
import com.PrilaTro.BattleApp.fragment.CameraLanSongFragment;
import com.PrilaTro.BattleApp.fragment.CameraLanSongFragment2;
import com.PrilaTro.BattleApp.fragment.PlayBackFragment;
import com.PrilaTro.BattleApp.interfaces.PlaybackControl;
import com.PrilaTro.BattleApp.interfaces.ScreenHost;
import com.PrilaTro.BattleApp.interfaces.VideoEditCallback;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.BluetoothUtils;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.DeviceUtils;
import com.PrilaTro.BattleApp.utils.ToastUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.VideoEditorHelper;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.DeviceUtils2;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.view.squarevideo.util.VideoFileNamer;
import com.batch.android.Batch;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.VideoEditor;

import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BARecordingActivity extends BaseActivity implements View.OnClickListener, ScreenHost, VideoEditCallback {

    private String logTag = BARecordingActivity.class.getSimpleName();

    /**
     * Both receivers are registered in afterCreate and unregistered in onDestroy only when
     * non-null.
     */
    private BroadcastReceiver headsetReceiver;
    private PostBattleReceiver postBattleReceiver;

    private String recordedPath;
    /**
     * Main-thread Handler that fragment transactions, dialogs and HUD tickers are posted through;
     * onDestroy nulls it, so several callbacks recreate it before posting.
     */
    private Handler handler;
    private boolean isSmallScreen;
    /**
     * Output of MergeAudioTask's final mux; once the merge finishes it replaces videoPath.
     */
    private String mergedPath;
    /**
     * The clip handed to the post screen: first the default from afterCreate, then the path
     * reported by onVideoRecorded, then mergedPath after the audio merge.
     */
    private String videoPath;
    private String sessionPath;
    /**
     * Tick count at which the processing HUD is full; setPosition recomputes it before every HUD
     * it builds.
     */
    private int processingMax = 400;

    /**
     * Serves both as the divisor in setPosition and as the delay in ms between processing ticks.
     * Example: setPosition(10) gives 10 * 1000 / 50 = 200 ticks, and the ticker stops at 180,
     * about 9 s later.
     */
    private final int progressDivisor = 50;
    /**
     * Set by release() or after a merge; while true, Next skips MergeAudioTask and goes straight
     * to proceedToPostBattle.
     */
    private boolean audioReady;
    /**
     * Last state from the headset-plug broadcast; isReady combines it with AudioManager checks.
     */
    private boolean headsetPlugged;
    /**
     * Set in onVideoRecorded; the filter save callback stops the chain when it is null.
     */
    private Fragment playbackFragment;

    private Point screenSize;
    /**
     * Whichever camera fragment setupCameraFragment chose; nulled once the preview is shown, so
     * Switch and Done then do nothing.
     */
    private PlaybackControl cameraFragment;
    private LinearLayout switchCameraLayout, doneLayout, nextLayout, cancelLayout;
    private ImageView switchCameraButton;
    private TextView doneText, nextText, titleText;
    private Toolbar toolbar;

    /**
     * Opponent, caption, group and challenge data from the launching intent, forwarded unchanged
     * by openPostBattle.
     */
    private String user1Id;
    private String user1FullName;
    private String user1UserName;
    private String user1PictureUrl;
    private String caption1;
    private String videoId;
    private String videoUrl;
    private String shareId;
    private int battleType;
    private String downloadPath;
    private BAMusic music;
    private BARecordMessage recordMessage;
    private BAChallenge challenge;
    private String groupId;
    private String groupProfileUrl;
    /**
     * True only when both videoId and videoUrl were supplied; when false, proceedToPostBattle does
     * not wait for any download.
     */
    private boolean hasSourceVideo;
    /**
     * totalBytes and downloadedBytes are written by the download progress callback; totalBytes
     * stays 0 until the first callback.
     */
    private long totalBytes;
    private long downloadedBytes;
    private boolean downloadFailed;
    private boolean downloadComplete;
    /**
     * Set when the user taps Next; if the download is still running, its completion callback opens
     * the post screen and clears it.
     */
    private boolean pendingPreview;
    private ArrayList<String> groupProfileUrls;
    private boolean isGroup1v1;
    private String groupName;
    private boolean isRectangle;
    private float duration;

    /**
     * downloadHud tracks the opponent-video download; processingHud tracks the audio merge. Each
     * show builds a new instance.
     */
    private KProgressHUD downloadHud;
    private KProgressHUD processingHud;

    /**
     * The background tasks each build their own VideoEditor instead of using this one.
     */
    private VideoEditor videoEditor;

    private final int defaultMode = 1;

    @Override
    protected void loadData() {
        handler = new Handler();
        sessionPath = FilePaths.getCropVideoPath(this);
        // Fixed temp target for the merged clip; each merge writes to the same path.
        mergedPath = FilePaths.getTempVideoAudioMixPath(this);
    }

    @Override
    protected void onResume() {
        // Recreates the handler when onDestroy or an earlier path left it null.
        super.onResume();
        if (handler == null) {
            handler = new Handler();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_barecording);

        // Native encoder and LanSo editor initialisation come before any camera fragment is added,
        // because those fragments record through them.
        com.video.codec.VideoEncoder.init();
        LanSoEditor.initSo(getApplicationContext(), "Battle.key");

        toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The built-in toolbar title is made transparent so only titleText shows; onVideoRecorded
        // switches that text to PREVIEW.
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        titleText = (TextView) findViewById(R.id.textViewRecordTitle);
        titleText.setText("RECORD");
        toolbar.setNavigationIcon(R.mipmap.ico_cancel);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        switchCameraButton = (ImageView) findViewById(R.id.switchCamera);
        doneText = (TextView) findViewById(R.id.done);
        nextText = (TextView) findViewById(R.id.next);

        switchCameraLayout = (LinearLayout) findViewById(R.id.layoutSwitchCamera);
        doneLayout = (LinearLayout) findViewById(R.id.layoutDone);
        nextLayout = (LinearLayout) findViewById(R.id.layoutNext);
        cancelLayout = (LinearLayout) findViewById(R.id.layoutCancel);
        // Each bottom-bar layout routes to onClick, which dispatches on the view id.
        switchCameraLayout.setOnClickListener(this);
        doneLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        nextLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);

        // Screen size is cached for getScreenSize and wrapped in the app-wide BAPoint, which
        // onDestroy clears again.
        screenSize = DisplayUtils.getScreenSize(this);
        MyApplication.userPoint = new BAPoint(screenSize);

        music = (BAMusic) getIntent().getSerializableExtra("BA_INTENT_RECORDING_MUSIC");
        videoId = getIntent().getStringExtra("BA_INTENT_RECORDING_VIDEO_ID");
        videoUrl = getIntent().getStringExtra("BA_INTENT_RECORDING_VIDEO_URL");
        user1Id = getIntent().getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1ID");
        user1UserName = getIntent().getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1USERNAME");
        user1FullName = getIntent().getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1FULLNAME");
        user1PictureUrl = getIntent().getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1PICTUREURL");
        caption1 = getIntent().getStringExtra("BA_INTENT_RECORDING_VIDEO_CAPTION1");
        shareId = getIntent().getStringExtra("BA_INTENT_RECORDING_VIDEO_SHAREID");
        // Battle type falls back to 513 when the extra is missing; a record message below can
        // still override it.
        battleType = getIntent().getIntExtra("BA_INTENT_BATTLE_TYPE", 513);
        duration = getIntent().getFloatExtra("BA_INTENT_RECORDING_VIDEO_DURATION", 0);
        challenge = (BAChallenge) getIntent().getSerializableExtra("BA_INTENT_CHALLENGE");
        groupId = getIntent().getStringExtra("BA_INTENT_GROUP_ID");
        groupProfileUrls = getIntent().getStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS");
        groupProfileUrl = getIntent().getStringExtra("BA_INTENT_GROUP_PROFILE_URL");
        isGroup1v1 = getIntent().getBooleanExtra("BA_INTENT_GROUP_TYPE_1V1", false);
        groupName = getIntent().getStringExtra("BA_INTENT_GROUP_NAME");
        isRectangle = getIntent().getBooleanExtra("BA_INTENT_IS_RECTANGLE", false);

        recordMessage = (BARecordMessage) getIntent().getSerializableExtra("BA_INTENT_RECORD_MESSAGE");
        // A record message takes precedence over the separate extras for the opponent fields and
        // the battle type.
        if (recordMessage != null) {
            user1Id = recordMessage.getUserIdToBattle();
            user1FullName = recordMessage.getFullNameToBattle();
            user1UserName = recordMessage.getUserNameToBattle();
            user1PictureUrl = recordMessage.getPicUrlToBattle();
            battleType = recordMessage.getBattleType();
        }

        hasSourceVideo = videoId != null && videoUrl != null;

        // Download target keyed by videoId; a finished download is renamed to the URL-hashed path,
        // and DownloadProgressUpdater watches this same file.
        downloadPath = FilePaths.getTempVideoFilePath(this, this.videoId);

        // Below API 18 the dialog's button finishes the activity, and the return keeps the camera
        // from being set up.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            ReportHelper.createDialog(this, false, getString(R.string.title_fam),  getString(R.string.hint_system_level_low), "Got it", null, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            }, null);
            return;
        }

        // Missing camera, microphone or storage permission triggers a request and an early return;
        // onRequestPermissionsResult then calls setupCameraFragment, and the recordedPath,
        // isSmallScreen and block-status steps below are not reached on that path.
        if (!PermissionUtils.hasCameraMicAndStoragePermission(this)) {
            checkPermissions();
            return;
        }

        recordedPath = VideoFileNamer.getOutputFile(Environment.DIRECTORY_MOVIES, ".mp4").toString();

        // Integer.valueOf throws NumberFormatException if the stored user id is not numeric.
        isSmallScreen = CurrentUserUtils.isIdNotInList(Integer.valueOf(CurrentUserUtils.getUserId(this)));

        // Block status is only checked when there is an opponent id to check against.
        if (!TextUtils.isEmpty(user1Id)) {
            checkBlockStatus();
        }

        setupCameraFragment();
    }

    /**
     * Asks the server whether the opponent has blocked the current user, passing the userEmail and
     * userToken fields inherited from the base class. Completion and errors are ignored, so a
     * failed request leaves recording open; a non-null BABlockStatus with isBlocked() true shows
     * the dialog that ends the screen.
     */
    private void checkBlockStatus() {
        BattleApiClient.getV1Instance().checkBlockStatus(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object obj) {
                handleBlockStatus((BABlockStatus) obj);
            }

            public void handleBlockStatus (BABlockStatus blockStatus) {
                if (blockStatus == null) {
                    return;
                }

                if (blockStatus.isBlocked()) {
                    showBlockedDialog();
                }
            }
        }, user1Id, userEmail, userToken);
    }

    private void showBlockedDialog() {
        // The message names the opponent by user1UserName; the single OK button's listener
        // finishes the activity.
        ReportHelper.createDialog(this, false, "Oops! \uD83D\uDE22", String.format("You have been blocked by %s, and therefore could not battle it out.", user1UserName), null, "OK", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Picks the camera implementation from two device checks, passes the music and free-style flag
     * as arguments, and makes this activity its listener. The transaction is posted to the handler
     * and committed allowing state loss, so a commit after onSaveInstanceState does not throw; an
     * IllegalStateException is swallowed and leaves the container empty.
     */
    private void setupCameraFragment() {
        if (DeviceUtils.isLegacyDevice()) {
            cameraFragment = new CameraFragment();
        } else {
            cameraFragment = DeviceUtils.isGalaxyS8() ? new CameraLanSongFragment2() : new CameraLanSongFragment();
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("BA_INTENT_RECORDING_MUSIC", music);
        bundle.putBoolean("BA_INTENT_IS_FREE_STYLE", getIntent().getBooleanExtra("BA_INTENT_IS_FREE_STYLE", false));
        ((Fragment) cameraFragment).setArguments(bundle);
        cameraFragment.setListener(this);

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (((Fragment)cameraFragment).isAdded()) {
                        getSupportFragmentManager().beginTransaction().show((Fragment) cameraFragment).commitAllowingStateLoss();
                    } else {
                        getSupportFragmentManager().beginTransaction().add(R.id.container, (Fragment) cameraFragment).commitAllowingStateLoss();
                    }
                } catch (IllegalStateException e) {
                }
            }
        });
    }

    /**
     * Requests only the permissions that are still missing, using request code 1, which
     * onRequestPermissionsResult matches. Returns false when a request was sent and true when all
     * three were already granted.
     */
    private boolean checkPermissions() {
        int writePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);

        List<String> applyPermissionList = new ArrayList<>();
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            applyPermissionList.add(Manifest.permission.CAMERA);
        }
        if (writePermission != PackageManager.PERMISSION_GRANTED) {
            applyPermissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (audioPermission != PackageManager.PERMISSION_GRANTED) {
            applyPermissionList.add(Manifest.permission.RECORD_AUDIO);
        }

        if (!applyPermissionList.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    applyPermissionList.toArray(new String[0]),
                    1);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (1 == requestCode) {
            // The map is prefilled with GRANTED so a permission that was already granted, and
            // therefore left out of this request, still passes. Example: if only CAMERA was
            // requested and denied, the map ends as CAMERA denied with the other two granted, and
            // the failure branch runs.
            Map<String, Integer> permMap = new HashMap<>();
            permMap.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            permMap.put(Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
            permMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // An empty result array means the request was interrupted; nothing happens and the
            // screen stays without a camera.
            if (grantResults.length > 0) {

                for (int i = 0; i < permissions.length; i++) {
                    permMap.put(permissions[i], grantResults[i]);
                }
                if (permMap.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                        && permMap.get(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED
                        && permMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    setupCameraFragment();
                } else {
                    // Permanently denied: send the user to the app settings
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECORD_AUDIO)
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        ReportHelper.createDialog(this, false, getString(R.string.title_permission_request),
                                PermissionUtils.buildMissingPermissionsMessage(this), getString(R.string.btn_permission_allow), null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        // The package URI opens this app's details page in a new
                                        // task kept out of history and recents; the activity
                                        // finishes right after launching it.
                                        intent.setData(Uri.parse("package:" + getPackageName()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        startActivity(intent);
                                        finish();
                                    }
                                }, null);

                    } else {
                        ReportHelper.createDialog(this, false, getString(R.string.title_permission_request),
                                PermissionUtils.buildMissingPermissionsMessage(this), getString(R.string.btn_permission_allow), "Cancel", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Retry re-runs checkPermissions, which asks again only
                                        // for what is still missing; Cancel finishes.
                                        checkPermissions();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                    }
                }
            }
        }
    }

    @Override
    protected void afterCreate() {
        // Default clip path until onVideoRecorded or the merge replaces it.
        videoPath = FilePaths.getRecordedVideoPath();
        videoEditor = new VideoEditor();

        postBattleReceiver = new PostBattleReceiver();
        registerReceiver(postBattleReceiver, new IntentFilter("BA_BROADCAST_POST_BATTLE_SUCCESSFUL"));

        // The state extra maps 1 to plugged and 0, a missing extra (-1) or any other value to
        // unplugged. The headset-plug broadcast is sticky, so registering delivers the current
        // state at once.
        headsetReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                    switch (intent.getIntExtra("state", -1)) {
                        case 0:
                            headsetPlugged = false;
                            break;
                        case 1:
                            headsetPlugged = true;
                            break;
                        default:
                            headsetPlugged = false;
                    }
                }
            }
        };
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));

        // Starts the opponent-video download early so it can run while the user records.
        downloadVideo();

        FilePaths.clearTempFiles(this);
        FilePaths.deleteGifFiles(this);
    }

    private void downloadVideo() {
        // No source video means no download; hasSourceVideo is false in that case too, so nothing
        // will wait for one.
        if (videoId == null || videoUrl == null) {
            return;
        }

        // The cache file is named from the URL, so a video fetched before is reused and counts as
        // a completed download without any network call.
        final String hashedPath = FilePaths.getHashedVideoPath(this, videoUrl);

        File hashedFile = new File(hashedPath);
        if (hashedFile.exists()) {
            com.orhanobut.logger.Logger.d("Video existed, no need to redownload.");
            downloadFailed = false;
            downloadComplete = true;
            return;
        }

        // Progress only stores byte counts; DownloadProgressUpdater reads the file size on disk
        // itself.
        ShareHelper.downloadFile(this, videoUrl, downloadPath, new com.koushikdutta.ion.ProgressCallback() {
            @Override
            public void onProgress(long loadedBytes, long totalBytes) {
                downloadedBytes = loadedBytes;
                BARecordingActivity.this.totalBytes = totalBytes;
            }
        }, new com.koushikdutta.async.future.FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, final File file) {
                // On failure the flags are set before onDownloadFailed, so a later isVideoReady
                // sees downloadFailed and re-shows the retry dialog.
                if (e != null || file == null) {
                    com.orhanobut.logger.Logger.d(logTag, e);
                    downloadFailed = true;
                    downloadedBytes = 0;
                    dismissDownloadProgress();
                    onDownloadFailed();
                } else {
                    com.orhanobut.logger.Logger.d("*********************completed");
                    // The finished temp file is renamed to the hashed cache path checked at the
                    // top of this method.
                    File currentFile = new File(downloadPath);
                    File newFile = new File(hashedPath);
                    currentFile.renameTo(newFile);

                    downloadFailed = false;
                    downloadComplete = true;
                    dismissDownloadProgress();

                    // If the user already tapped Next and is waiting on the HUD, the post screen
                    // opens now.
                    openPreviewIfPending();
                }
            }
        });
    }

    /**
     * Acts only while a playback fragment is showing and Next was tapped; clearing pendingPreview
     * first makes it open at most once per tap.
     */
    private void openPreviewIfPending() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if ((fragment instanceof PlayBackFragment || fragment instanceof BAPlayBackFragment) && pendingPreview) {
            pendingPreview = false;
            openPostBattle(fragment);
        }
    }

    /**
     * Removes the partial download; the retry dialog only appears on the preview screen, so a
     * failure while still recording shows nothing until Next is tapped.
     */
    private void onDownloadFailed() {
        File target = new File(downloadPath);
        if (target.exists()) {
            target.delete();
        }

        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof PlayBackFragment || fragment instanceof BAPlayBackFragment) {
            showDownloadFailedDialog();
        }
    }

    /**
     * Retry restarts the download and, if the user is waiting to continue, shows the progress HUD
     * again. Cancel does nothing, so downloadFailed stays true and the next tap on Next shows this
     * dialog again through isVideoReady.
     */
    public void showDownloadFailedDialog() {
        ReportHelper.createDialog(this, false,
                getString(R.string.title_download_failed),
                getString(R.string.message_download_failed),
                getString(R.string.title_button_retry),
                getString(R.string.title_button_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        downloadVideo();
                        if (pendingPreview) {
                            showMomentProgress();
                        }
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
    }

    @Override
    protected void onDestroy() {
        Batch.onDestroy(this);

        if (postBattleReceiver != null) {
            unregisterReceiver(postBattleReceiver);
        }
        if (headsetReceiver != null) {
            unregisterReceiver(headsetReceiver);
        }

        // Stops the download and drops every pending post on the handler, so HUD tickers and
        // fragment transactions do not run after destruction.
        ShareHelper.cancelDownloads(this);

        handler.removeCallbacksAndMessages(null);
        handler = null;

        if (cameraFragment != null) {
            cameraFragment = null;
        }

        if (playbackFragment != null) {
            playbackFragment = null;
        }

        // Clears the shared point that initViews created.
        MyApplication.userPoint = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // On the preview screen back asks before discarding the recording: Keep does nothing,
        // Discard shows a toast and finishes. On the camera screen back behaves as usual.
        Fragment fragment = getCurrentFragment();
        if (fragment != null && (fragment instanceof PlayBackFragment || fragment instanceof BAPlayBackFragment)) {
            ReportHelper.createDialog(BARecordingActivity.this, false, getString(R.string.title_discard_video),
                    getString(R.string.hint_discard_video), getString(R.string.title_button_keep), getString(R.string.title_button_discard), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showVideoDeletedToast();
                            finish();
                        }
                    });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Fragment fragment = getCurrentFragment();
        switch (item.getItemId()) {
            // The toolbar home arrow mirrors back and Cancel: a confirmation on the preview
            // screen, an immediate finish on the camera screen.
            case android.R.id.home:
                if (fragment != null && (fragment instanceof PlayBackFragment || fragment instanceof BAPlayBackFragment)) {
                    ReportHelper.createDialog(BARecordingActivity.this, false, getString(R.string.title_discard_video),
                            getString(R.string.hint_discard_video), getString(R.string.title_button_keep), getString(R.string.title_button_discard),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showVideoDeletedToast();
                                    finish();
                                }
                            });
                } else {
                    finish();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including those from dialogs and PostBattleReceiver, so the
        // screen always leaves with the slide-down animation.
        overridePendingTransition(R.anim.hold, R.anim.ba_slide_down);
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }

    @Override
    public void onVideoRecorded(final String title) {
        dismissProcessingProgress();

        videoPath = title;

        if (handler == null) {
            handler = new Handler();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                playbackFragment = PlayBackFragment.newInstance(title);
                ((PlayBackFragment)playbackFragment).setFullScreen(BARecordingActivity.this.isEnabled());
                titleText.setText("PREVIEW");
                try {

                    // The camera fragment is removed before the preview is added; any exception in
                    // either transaction is swallowed.
                    getSupportFragmentManager().beginTransaction().remove(getCurrentFragment()).commitAllowingStateLoss();
                    if (playbackFragment.isAdded()) {
                        getSupportFragmentManager().beginTransaction().show(playbackFragment).commitAllowingStateLoss();
                    }
                    else {
                        getSupportFragmentManager().beginTransaction().add(R.id.container, playbackFragment).commitAllowingStateLoss();
                    }
                } catch (Exception e) {
                }

                // Without a camera fragment, Switch and Done become no-ops.
                cameraFragment = null;
                // Next starts disabled; applyFilters enables it after the last filter image is
                // saved.
                showNextButton();

                ThumbnailTask thumbnailTask = new ThumbnailTask();
                thumbnailTask.execute(new String[]{"", ""});
            }
        });
    }

    @Override
    public void setPosition(int position) {
        processingMax = position * 1000 / progressDivisor;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                processingHud = ProgressHudUtils.createStyledHud(BARecordingActivity.this, KProgressHUD.Style.BAR_DETERMINATE, "Processing...");
                startProcessingProgress();
                processingHud.show();
            }
        });
    }

    @Override
    public boolean isReady() {
        AudioManager audioManager = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // && binds tighter than ||, so the device exclusion only affects the Bluetooth route; a
        // wired or broadcast-reported headset always counts.
        return headsetPlugged || audioManager.isWiredHeadsetOn() || BluetoothUtils.isBluetoothEnabled() && audioManager.isBluetoothA2dpOn() && !DeviceUtils2.isLgLs997Device();
    }

    @Override
    public boolean isEnabled() {
        if (DeviceUtils.isLegacyDevice()) {
            return false;
        }
        if (battleType == 514) {
            return isRectangle;
        }
        return true;
    }

    public void showDecodeError() {
        // Skipped while finishing, since a dialog would outlive the window; otherwise posted to
        // the main thread.
        if (isFinishing()) {
            return;
        }

        if (handler == null) {
            handler = new Handler();
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                ReportHelper.showErrorDialog(BARecordingActivity.this, getString(R.string.hint_error_decode_image));
            }
        });
    }

    /**
     * Fakes steady progress while a merge runs: each tick adds one and reschedules after
     * progressDivisor ms until 90% of processingMax, so the bar holds there until
     * dismissProcessingProgress closes it. Each tick reads the processingHud field, so it updates
     * whichever HUD is current.
     */
    private class ProcessingProgressUpdater implements Runnable {
        int tickCount;

        @Override
        public void run() {
            tickCount++;
            processingHud.setProgress(tickCount);
            if (tickCount < (int) (processingMax * 0.9)) {
                handler.postDelayed(this, progressDivisor);
            }
        }
    }

    private void startProcessingProgress() {
        // The maximum is set before the first tick, which comes 100 ms later; each call starts a
        // fresh counter at zero.
        processingHud.setMaxProgress(processingMax);
        handler.postDelayed(new ProcessingProgressUpdater(), 100);
    }

    @Override
    public void refresh() {
        // Puts the bottom bar back into camera mode: Switch visible, Next and Done hidden.
        switchCameraButton.setVisibility(View.VISIBLE);
        nextLayout.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);
    }

    @Override
    public void showDoneButton(boolean isVisible) {
        doneLayout.setVisibility(View.VISIBLE);
        doneLayout.setEnabled(isVisible);
        doneText.setTextColor(isVisible ? getResources().getColor(R.color.colorGreen) : getResources().getColor(R.color.colorLightGrayTransparent));
        switchCameraLayout.setVisibility(View.GONE);

        nextLayout.setVisibility(View.GONE);
    }

    public void showNextButton() {
        // Switches the bar to preview mode: Next visible but disabled and grey, Cancel shown, and
        // the toolbar icon removed so Cancel takes its place.
        switchCameraButton.setVisibility(View.GONE);
        doneLayout.setVisibility(View.GONE);

        nextLayout.setVisibility(View.VISIBLE);
        nextLayout.setEnabled(false);
        nextText.setTextColor(ActivityCompat.getColor(this, R.color.colorLightGrayTransparent));

        cancelLayout.setVisibility(View.VISIBLE);
        toolbar.setNavigationIcon(null);
    }

    @Override
    public Point getScreenSize() {
        return screenSize;
    }

    /**
     * Three outcomes: a failed download shows the retry dialog and returns false; a finished
     * download returns true; otherwise the download HUD is shown and false is returned, leaving
     * the download callback to continue later.
     */
    private boolean isVideoReady() {
        if (downloadFailed) {
            onDownloadFailed();
            return false;
        }

        if (downloadComplete) {
            return true;
        } else {
            showMomentProgress();
            return false;
        }
    }

    private void showMomentProgress() {
        // Builds a new determinate download HUD on the UI thread each time it is called.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                downloadHud = ProgressHudUtils.createStyledHud(BARecordingActivity.this, KProgressHUD.Style.ANNULAR_DETERMINATE, "One Moment...");
                startDownloadProgress();
                downloadHud.show();
            }
        });
    }

    private class DownloadProgressUpdater implements Runnable {

        /**
         * Watches the same temp file the download writes, so progress reflects the size on disk.
         */
        File progressFile = new File(FilePaths.getTempVideoFilePath(BARecordingActivity.this, BARecordingActivity.this.videoId));

        @Override
        public void run() {
            downloadHud.setProgress(FilePaths.getFileSizeInt(progressFile));
            // Polls every 50 ms while bytes remain and downloadHud.isShowing() holds. If no progress
            // callback has arrived yet, totalBytes is 0 and polling stops after the first tick.
            if (downloadedBytes < totalBytes && downloadHud.isShowing()) {
                handler.postDelayed(this, 50);
            }
        }
    }

    private void startDownloadProgress() {
        // Uses totalBytes as the maximum, so a HUD built before the first progress callback has a
        // maximum of 0.
        downloadHud.setMaxProgress((int) totalBytes);
        handler.postDelayed(new DownloadProgressUpdater(), 100);
    }

    /**
     * Does nothing when no HUD was created or when downloadHud.isShowing() is false.
     */
    private void dismissDownloadProgress() {
        if (downloadHud == null) {
            return;
        }
        if (!downloadHud.isShowing()) {
            return;
        }
        downloadHud.dismiss();
    }

    /**
     * Reads the chosen filter index, clip duration and cover filter from the preview fragment,
     * which must be a PlayBackFragment, and forwards them with every intent extra and videoPath.
     * The int from the fragment goes out as BA_INTENT_DURATION, while the float duration field
     * goes out as BA_INTENT_RECORDING_VIDEO_DURATION. This activity stays open until
     * PostBattleReceiver or the user closes it.
     */
    public void openPostBattle(Fragment fragment) {
        PlayBackFragment playbackFragment = (PlayBackFragment) fragment;
        int selectedFilterKey = playbackFragment.getSelectedPosition();
        int duration = playbackFragment.getDuration();
        String uriCover = playbackFragment.getSelectedFilter();

        Intent intent = new Intent(this, BAPostBattleActivity.class);
        intent.putExtra("BA_INTENT_RECORDING_MUSIC", music);
        intent.putExtra("BA_INTENT_INDEX_FILTER", selectedFilterKey);
        intent.putExtra("BA_INTENT_DURATION", duration);
        intent.putExtra("BA_INTENT_URICOVER", uriCover);

        intent.putExtra("BA_INTENT_RECORDING_VIDEO_ID", videoId);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_URL", videoUrl);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1ID", user1Id);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1USERNAME", user1UserName);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1FULLNAME", user1FullName);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1PICTUREURL", user1PictureUrl);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_CAPTION1", caption1);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_SHAREID", shareId);
        intent.putExtra("BA_INTENT_BATTLE_TYPE", battleType);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_DURATION", this.duration);
        intent.putExtra("BA_INTENT_VIDEO_URI", videoPath);
        intent.putExtra("BA_INTENT_CHALLENGE", challenge);
        intent.putExtra("BA_INTENT_GROUP_ID", groupId);
        intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", groupProfileUrl);
        intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", groupProfileUrls);
        intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", isGroup1v1);
        intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
        intent.putExtra("BA_INTENT_IS_RECTANGLE_RECORDING", this.isEnabled());
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    @Override
    public void onClick(View view) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);

        switch (view.getId()) {
            case R.id.layoutSwitchCamera:
                // Switch is posted to the handler, and the icon is chosen only after the switch
                // has taken effect.
                if (cameraFragment == null) {
                    break;
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        cameraFragment.switchCamera();
                        // The icon follows isFrontCamera() as read after the switch.
                        switchCameraButton.setImageResource(cameraFragment.isFrontCamera() ? R.mipmap.btn_switch_cam : R.mipmap.btn_switch_cam_down);
                    }
                });

                break;
            case R.id.layoutDone:
                if (cameraFragment == null) {
                    return;
                }
                // Stops the recording in progress.
                cameraFragment.stop();
                break;
            case R.id.layoutNext:
                // Next acts only on a PlayBackFragment. pendingPreview is set before either path,
                // so a download that finishes later still opens the post screen.
                if (fragment != null && fragment instanceof PlayBackFragment) {
                    pendingPreview = true;
                    if (audioReady) {
                        proceedToPostBattle();
                    } else {
                        // With no audio yet, the merge runs first and calls proceedToPostBattle
                        // itself when done.
                        new MergeAudioTask(videoPath).execute(new String[]{"", ""});
                    }
                }
                break;
            case R.id.layoutCancel:
                // Same keep-or-discard confirmation as back and the home arrow.
                if (fragment != null && (fragment instanceof PlayBackFragment || fragment instanceof BAPlayBackFragment)) {
                    ReportHelper.createDialog(BARecordingActivity.this, false, getString(R.string.title_discard_video),
                            getString(R.string.hint_discard_video), getString(R.string.title_button_keep), getString(R.string.title_button_discard), new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showVideoDeletedToast();
                                    finish();
                                }
                            });
                } else {
                    finish();
                }

                break;
            default:
                break;
        }
    }

    private void showVideoDeletedToast() {
        ToastUtils.showShortToast(this, getString(R.string.msg_video_deleted));
    }

    /**
     * Index of the filter currently being rendered, shared by applyFilters and its save callback;
     * it runs from 0 to 12.
     */
    private int filterIndex = 0;
    private int maxRetries = 10;

    /**
     * Extracts a thumbnail in the background and then, on the UI thread, decodes the frame file
     * and starts the filter chain. convert always returns null, so onConverted receives null and
     * reads the image from disk instead.
     */
    class ThumbnailTask extends AsyncTask {
        /**
         * Target file name from VideoFileNamer, computed when the task is constructed.
         */
        String moviesPath = VideoFileNamer.getOutputFile(Environment.DIRECTORY_MOVIES, ".mp4").toString();

        @Override
        protected Object doInBackground(Object[] params) {
            return convert((String[]) params);
        }

        @Override
        protected void onPostExecute(Object params) {
            onConverted((String) params);
        }

        protected String convert(String... params) {
            VideoEditor videoEditor = new VideoEditor();
            ImageUtils.extractVideoThumbnail(BARecordingActivity.this, moviesPath, videoEditor);
            return null;
        }

        protected void onConverted(String s) {
            super.onPostExecute(s);
            Bitmap bitmap = loadThumbnail();
            // A missing or undecodable frame shows the decode error and stops here, so Next stays
            // disabled.
            if (bitmap == null) {
                showDecodeError();
               return;
            }

            applyFilters(bitmap);
        }
    }

    /**
     * Holds only the filter being rendered, so the save callback can destroy it before the next
     * one is created.
     */
    private GPUImageFilter gpuFilter;

    // Renders the thumbnail with each filter in turn, one index per callback
    private void applyFilters(final Bitmap bitmap) {
        // Index 0 and any unknown index use the plain pass-through filter; 1 to 11 take the app
        // context; 12 takes none.
        switch (filterIndex) {
            case 0:
                gpuFilter = new GPUImageFilter();
                break;
            case 1:
                gpuFilter = new GPUImageLitFilter(MyApplication.getAppContext());
                break;
            case 2:
                gpuFilter = new GPUImageDopeFilter(MyApplication.getAppContext());
                break;
            case 3:
                gpuFilter = new GPUImageTgodFilter(MyApplication.getAppContext());
                break;
            case 4:
                gpuFilter = new GPUImageCookieFilter(MyApplication.getAppContext());
                break;
            case 5:
                gpuFilter = new GPUImageFamFilter(MyApplication.getAppContext());
                break;
            case 6:
                gpuFilter = new GPUImageHomieFilter(MyApplication.getAppContext());
                break;
            case 7:
                gpuFilter = new GPUImageChillFilter(MyApplication.getAppContext());
                break;
            case 8:
                gpuFilter = new GPUImage1990sFilter(MyApplication.getAppContext());
                break;
            case 9:
                gpuFilter = new GPUImageHunanFilter(MyApplication.getAppContext());
                break;
            case 10:
                gpuFilter = new GPUImageDreamFilter(MyApplication.getAppContext());
                break;
            case 11:
                gpuFilter = new GPUImageMarsFilter(MyApplication.getAppContext());
                break;
            case 12:
                gpuFilter = new GPUImageRebelFilter();
                break;
            default:
                gpuFilter = new GPUImageFilter();
        }

        final GPUImage mGPUImage = new GPUImage(this);
        mGPUImage.setImage(bitmap);
        mGPUImage.setFilter(gpuFilter);
        // Each result is saved under the gpuimage folder with a name built from filterIndex, so
        // every index has its own image.
        mGPUImage.saveToPictures(getString(R.string.gpuimage), BattleFormatUtils.filterImageName(filterIndex), new GPUImage.OnPictureSavedListener() {
            @Override
            public void onPictureSaved(Uri uri, String filePath) {

                try {
                    // Failures while destroying the filter are swallowed, so the chain keeps
                    // going.
                    gpuFilter.destroy();
                    gpuFilter = null;
                }
                catch (Throwable e)
                {

                }

                // Once the preview fragment is gone, the chain stops and Next is never enabled.
                if (playbackFragment == null) {
                    return;
                }

                ((PlayBackFragment) playbackFragment).setProgress(filterIndex);
                // The next filter starts only from this callback, so the thirteen renders (indices
                // 0 to 12) run one after another on the same bitmap, and the bitmap is recycled
                // only after the last one.
                if (filterIndex < 12) {
                    filterIndex++;
                    applyFilters(bitmap);
                } else if (filterIndex == 12) {
                    bitmap.recycle();

                    if (playbackFragment != null) {
                        ((PlayBackFragment) playbackFragment).resetFilters();
                    }
                    // Next becomes usable only after all thirteen filter images are saved.
                    nextLayout.setEnabled(true);
                    nextText.setTextColor(ActivityCompat.getColor(BARecordingActivity.this, R.color.colorGreen));
                }
            }
        });
    }

    private Bitmap loadThumbnail() {
        // Decodes frame 0 at full resolution (inSampleSize 1). decodeFile returns null for a
        // missing or unreadable file, and any exception also gives null, which onConverted reports
        // as a decode error.
        File thumbnailFile = FilePaths.getTempFrameFile(BARecordingActivity.this, 0);
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            return BitmapFactory.decodeFile(thumbnailFile.getAbsolutePath(), options);
        } catch (Exception ex) {
        }
        return null;
    }

    @Override
    public void release() {
        // Signals that the clip already has usable audio, so Next skips MergeAudioTask.
        audioReady = true;
    }

    private void proceedToPostBattle() {
        // With no source video there is nothing to wait for, so the post screen opens at once.
        if (!hasSourceVideo) {
            openPostBattle(getSupportFragmentManager().findFragmentById(R.id.container));
            return;
        }

        // If the download is not finished, pendingPreview stays true and the download callback
        // opens the post screen when it completes.
        if (isVideoReady()) {
            pendingPreview = false;
            openPostBattle(getSupportFragmentManager().findFragmentById(R.id.container));
        }
    }

    /**
     * Rebuilds the clip's audio as stereo and muxes it back into mergedPath, showing the
     * processing HUD meanwhile. onPreExecute runs on the UI thread, mergeAudio in the background,
     * and onMergeComplete on the UI thread through onPostExecute.
     */
    class MergeAudioTask extends AsyncTask {
        String sourceVideoPath;
        String tempVideoPath = FilePaths.getTempAudioPath(BARecordingActivity.this);
        String tempAudioPath = FilePaths.getTempVideoPath(BARecordingActivity.this);
        String audioPath = FilePaths.getTempAudio2ChannelPath(BARecordingActivity.this);
        String outputPath = FilePaths.getTempVideoAudioMixMiddlePath(BARecordingActivity.this);

        @Override
        protected Object doInBackground(Object[] params) {
            return mergeAudio((String[]) params);
        }

        @Override
        protected void onPostExecute(Object params) {
            onMergeComplete((String) params);
        }

        public MergeAudioTask(String sourceVideoPath) {
            this.sourceVideoPath = sourceVideoPath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows the processing HUD with a maximum of 200 ticks before the background work
            // starts.
            BARecordingActivity.this.setPosition(10);
        }

        protected String mergeAudio(String... params) {
            final VideoEditor videoEditor = new VideoEditor();
            // Writes to tempVideoPath (the getTempAudioPath file). convertToStereo reads that
            // file next, so these two steps must stay in this order.
            videoEditor.executeDeleteVideo(sourceVideoPath, tempVideoPath);
            // Writes the second intermediate from the same source; the final mux combines it with
            // the stereo audio.
            videoEditor.executeDeleteAudio(sourceVideoPath, tempAudioPath);
            VideoEditorHelper.convertToStereo(videoEditor, tempVideoPath, audioPath);
            // The mux must come last: it reads tempAudioPath and the stereo output of the step
            // above.
            videoEditor.executeVideoMergeAudio(tempAudioPath, audioPath, mergedPath);
            return null;
        }

        protected void onMergeComplete(String s) {
            super.onPostExecute(s);

            // Marks the audio ready so a later tap on Next does not merge again, and points
            // videoPath at the merged file.
            BARecordingActivity.this.audioReady = true;

            videoPath = mergedPath;

            BARecordingActivity.this.dismissProcessingProgress();

            // Continues as if Next had been tapped with audio ready; pendingPreview is still set
            // from that tap.
            proceedToPostBattle();
        }
    }

    /**
     * Closes the recording screen when the post screen broadcasts a successful post.
     */
    class PostBattleReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    public void dismissProcessingProgress() {
        // isDestroyed exists only from API 17, so on older devices the destroyed check is skipped.
        // A missing or hidden HUD is left alone; the ticker may still run until it reaches its 90%
        // limit.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed()) {
            return;
        }
        if (processingHud == null) {
            return;
        }
        if (!processingHud.isShowing()) {
            return;
        }
        processingHud.dismiss();
    }
}
