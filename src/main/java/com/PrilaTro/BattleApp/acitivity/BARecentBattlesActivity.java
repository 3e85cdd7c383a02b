/*
 * Shows the recent battles between two users. It reads both user ids and avatar URLs from the
 * launching intent, draws the avatars as circles, and hosts a FeedFragment whose arguments carry a
 * recent flag and the two ids. The fragment calls back into the activity as its
 * BattleActionListener: showBattleCount updates the header, shareBattleVideo opens a share popup
 * whose buttons hand off to one target each, and saveBattleVideo writes a watermarked copy of the
 * video. The Instagram share and the save follow the same path: reuse an existing watermarked
 * file, otherwise require storage permission, then watermark the cached original or download it.
 * When storage permission is missing, the code asks for it and the action returns, so the user
 * must tap again after granting.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAVideo;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.fragment.FeedFragment;
import com.PrilaTro.BattleApp.interfaces.BaseDialog;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.PackageChecker;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.ShareUtils;
import com.PrilaTro.BattleApp.utils.ShareUtils2;
import com.PrilaTro.BattleApp.utils.WatermarkProcessor;
import com.PrilaTro.BattleApp.utils.WatermarkTask;
import com.PrilaTro.BattleApp.view.SharePopup;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.Glide;
import com.facebook.share.model.ShareLinkContent;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The fragment's callbacks depend on state set up in initViews: the bound views that
 * showBattleCount writes to, and the fragment itself. The share callbacks also rely on shareDialog
 * being assigned before any of its buttons can be pressed.
 */
public class BARecentBattlesActivity extends BaseActivity implements FeedFragment.BattleActionListener {

    private String logTag = BARecentBattlesActivity.class.getSimpleName();

    /**
     * Used both to ask for storage permission and to recognise the answer in
     * onRequestPermissionsResult, which ignores any other request code.
     */
    final private int requestCode = 3;

    /**
     * ButterKnife.bind in initViews fills these four fields, and the matching unbind sets them
     * back to null; they are null before binding.
     */
    @BindView(R.id.imageViewUser1)
    ImageView imageViewUser1;
    @BindView(R.id.imageViewUser2)
    ImageView imageViewUser2;
    @BindView(R.id.buttonExitRecentBattles)
    Button buttonExitRecentBattles;
    @BindView(R.id.textViewBattleCounts)
    TextView textViewBattleCounts;

    private FeedFragment feedFragment;
    /**
     * Holds the popup from the latest shareBattleVideo call; every share button's handler closes
     * it through dismissShareDialog.
     */
    private BaseDialog shareDialog;
    /**
     * Created on the first WeChat tap and reused for later WeChat shares from this activity.
     */
    private IWXAPI wxApi;

    /**
     * Every close, including the exit button, comes through here; the pending transition plays
     * R.anim.hold for the activity coming back and R.anim.ba_slide_down for this one.
     */
    @Override
    public void finish() {
        super.finish();
        //Transition Activity Dismiss
        overridePendingTransition(R.anim.hold, R.anim.ba_slide_down);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {


        // ButterKnife.bind must come after setContentView, because binding looks the annotated
        // views up in the inflated layout.
        setContentView(R.layout.activity_recent_battles);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The title text gets a transparent colour, so the toolbar shows only its primary
        // background with no visible title.
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);

        // The extras are read without checks, so a missing user id is passed on to the fragment as
        // null.
        final String user1Id = getIntent().getStringExtra("BA_INTENT_USER1_ID");
        final String user2Id = getIntent().getStringExtra("BA_INTENT_USER2_ID");
        String user1ThumbnailUrl = getIntent().getStringExtra("BA_INTENT_USER1_THUMBNAIL");
        String user2ThumbnailUrl = getIntent().getStringExtra("BA_INTENT_USER2_THUMBNAIL");

        // Loads the first avatar as a bitmap, cropped to fill the view, with both the source and
        // the transformed result cached on disk; the placeholder icon shows until the bitmap
        // arrives.
        Glide.with(this)
                .load(user1ThumbnailUrl)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_34)
                .into(new BitmapImageViewTarget(imageViewUser1) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageViewUser1.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // Same circular avatar load for the second user into imageViewUser2.
        Glide.with(this)
                .load(user2ThumbnailUrl)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_34)
                .into(new BitmapImageViewTarget(imageViewUser2) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        imageViewUser2.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // The exit button goes through finish so the slide-down exit animation applies.
        buttonExitRecentBattles.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

         Log.d(logTag, "user1Id: " +user1Id+" \nuser2Id: "+user2Id);

        // A new fragment is created on each initViews call and gets its inputs only through the
        // arguments bundle below.
        feedFragment = new FeedFragment();

        Bundle bundle = new Bundle();
        // The fragment receives the recent flag and both user ids under the same keys the ids
        // arrived with in the intent.
        bundle.putBoolean("BA_BUNDLE_IS_RECENT", true);
        bundle.putString("BA_INTENT_USER1_ID", user1Id);
        bundle.putString("BA_INTENT_USER2_ID", user2Id);
        feedFragment.setArguments(bundle);

        // add places the fragment in containerRecentBattles; commit schedules the transaction
        // instead of running it at once.
        getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.containerRecentBattles, feedFragment)
                .commit();
        // The hint is set directly here; nothing else in this activity sets the fragment's
        // user-visible hint.
        feedFragment.setUserVisibleHint(true);
    }

    /**
     * Left empty; all setup for this screen happens in initViews.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected void afterCreate() {

    }

    /**
     * The singular label is used whenever the count is not above 1. For example, 1 gives "1
     * BATTLE", 0 gives "0 BATTLE" and 5 gives "5 BATTLES".
     */
    public void showBattleCount(int battleCounts){
        textViewBattleCounts.setText(battleCounts > 1 ? battleCounts + " BATTLES" : battleCounts + " BATTLE");
    }

    /**
     * Asks for external storage write access only when it is not already granted; comparing with 0
     * works because PackageManager.PERMISSION_GRANTED is 0. The answer arrives later in
     * onRequestPermissionsResult, which is why every caller returns right after calling this.
     */
    private void registerReceivers(){
        // check permission
        int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != 0) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(logTag, "onRequestPermissionsResult BARecentBAttlesActivity");
        // Only answers to this activity's own request code are handled here; other codes stop
        // after the super call.
        if(requestCode == this.requestCode){
            final String PERMISSION_STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

            // The map starts with storage marked as granted. If the result arrays hold no storage
            // entry, the check below sees it as granted and shows nothing.
            Map<String, Integer> perms = new HashMap<String, Integer>();

            perms.put(PERMISSION_STORAGE, PackageManager.PERMISSION_GRANTED);

            // An empty grantResults array, which the platform delivers when the request is
            // interrupted, leaves the map as seeded and shows no dialog.
            if (grantResults.length > 0) {
                // Fill with results
                for (int i = 0; i < permissions.length; i++) {
                    // Pairs each permission name with the result at the same index; the platform
                    // returns both arrays with matching lengths.
                    perms.put(permissions[i], grantResults[i]);
                }

                // Check for permissions
                if (perms.get(PERMISSION_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    //display permission dialog
                    boolean showRationale = ActivityCompat.shouldShowRequestPermissionRationale(this, PERMISSION_STORAGE);
                    if (showRationale) {

                        // Allow calls registerReceivers, which shows the system prompt again;
                        // Cancel does nothing, so the share or save that needed storage stays
                        // abandoned.
                        ReportHelper.createDialog(this,false,getString(R.string.title_permission_request),
                                getString(R.string.msg_storage_permission),getString(R.string.btn_permission_allow),
                                "Cancel", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        registerReceivers();
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });

                    }else {
                        // In this branch the system will not show its prompt again, so Allow opens
                        // this app's details page in system settings, where storage access can be
                        // turned on by hand.
                        ReportHelper.createDialog(this,false,getString(R.string.title_permission_request),
                                getString(R.string.msg_storage_permission),getString(R.string.btn_permission_allow),
                                "Cancel", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    //Open Settings to enable storage permission
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    // A package: URI with this app's package name points the
                                    // settings screen at this app.
                                    intent.setData(Uri.parse("package:" + getPackageName()));
                                    // These flags start settings in its own task, which is not
                                    // kept in history and does not appear in recents once the user
                                    // leaves it.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                    }
                                }, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {

                                    }
                                });
                    }

                }
            }
        }
    }


    /**
     * All message variants are built once, up front, and captured by the button listeners, so each
     * listener only has to pick the challenge or battle wording using battle.isTypeChallenge().
     * Each listener closes the popup before it starts its own share, so a second tap on another
     * target needs a new shareBattleVideo call.
     */
    @Override
    public void shareBattleVideo(final Battle battle, final String originalVideoUrl, final String normalImageUrl, final String username, final String fullName) {
        // show dialog
        shareDialog = new SharePopup(this).show2().setCancelable(true).setCanceledOnTouchOutside(true);
        shareDialog.show();

        // get views
        TextView textViewTitleShare = (TextView) shareDialog.findViewById(R.id.textViewTitleShare);

        // set title
        final String shareTitle = BattleFormatUtils.buildShareTitle(username,fullName);
        // Three versions of the share message: full for Messenger, message, email and More; plain
        // for the tweet; short for the Facebook description. They differ only in the builder used
        // and its final flag.
        final String shareMessage = BattleFormatUtils.buildShareMessage(this, username, fullName, battle.getShareUrlFromShareId(), true);
        final String shareMessagePlain = BattleFormatUtils.buildPlainShareMessage(this, username, fullName, battle.getShareUrlFromShareId(), true);
        final String shareMessageShort = BattleFormatUtils.buildShareMessage(this, username, fullName, battle.getShareUrlFromShareId(), false);

        // Whether the viewer is user 1 shapes the challenge wording. The short form becomes the
        // Facebook title and the Messenger text, and the full form goes into the tweet.
        boolean isCurrentUser1 = CurrentUserUtils.isCurrentUserId(this, battle.getUser1Id());
        final String challengeMessage = BattleFormatUtils.buildChallengeMessage(isCurrentUser1,battle,false);
        final String challengeMessageFull = BattleFormatUtils.buildChallengeMessage(isCurrentUser1,battle,true);
        // Challenge share text built around the battle hashtag: the full form goes to message,
        // email and More, and the short form to the Facebook description.
        final String challengeShareMessage = BattleFormatUtils.buildChallengeShareMessage(BARecentBattlesActivity.this,battle.getHashTag(),username, battle.getShareUrlFromShareId(), true);
        final String challengeShareMessageShort = BattleFormatUtils.buildChallengeShareMessage(BARecentBattlesActivity.this,battle.getHashTag(),username, battle.getShareUrlFromShareId(), false);

        textViewTitleShare.setText(shareTitle);

        // event listeners
        shareDialog.findViewById(com.PrilaTro.BattleApp.R.id.imageButtonClose).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissShareDialog();
                    }
                }
        );

        // The camera roll button reuses saveBattleVideo, the same method the fragment can call
        // directly.
        shareDialog.findViewById(com.PrilaTro.BattleApp.R.id.imageButtonCameraRoll).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.trackSaveToCameraRoll();
                        dismissShareDialog();
                        saveBattleVideo(battle, username, fullName);
                    }
                }
        );

        // on instagram clicked
        shareDialog.findViewById(R.id.imageButtonInstagram).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Checks run in order: Instagram installed, a watermarked copy already on
                        // disk, storage permission. Only after these does it produce a watermark,
                        // passing true where saveBattleVideo passes false.
                        AnalyticsUtils.trackShareViaInstagram(BARecentBattlesActivity.this);
                        dismissShareDialog();

                        if(!PackageChecker.isInstagramInstalled(BARecentBattlesActivity.this)){
                            ReportHelper.showErrorDialog(BARecentBattlesActivity.this, getString(R.string.hint_message_instagram_not_istalled));
                            return;
                        }

                        BAVideo video = battle.getVideo();
                        // A watermarked copy already on disk for this video id is shared directly,
                        // which skips the permission check and all processing.
                        boolean hasWatermark = FilePaths.hasVideoWatermark(BARecentBattlesActivity.this, video.getId());
                        if (hasWatermark) {
                            ShareUtils.shareToInstagram(BARecentBattlesActivity.this, FilePaths.getVideoWatermarkPath(BARecentBattlesActivity.this, video.getId()),username,fullName);
                            return;
                        }

                        // check permission
                        if (!PermissionUtils.hasStoragePermission(BARecentBattlesActivity.this)) {
                            // Asks for storage permission and stops; the user has to tap Instagram
                            // again once access is granted.
                            registerReceivers();
                            return;
                        }

                        // The local path is derived from the video URL, so an earlier download of
                        // the same URL is found here.
                        String originalFilePath = FilePaths.getHashedVideoFilePath(BARecentBattlesActivity.this, video.getVideoUrl());
                        File originalFile = new File(originalFilePath);

                        // The hashtag stays empty unless the battle is a challenge whose video
                        // carries a challenge object.
                        String hashtag = "";
                        if(battle.isTypeChallenge()){
                            if(video.getChallenge() != null){
                                hashtag = video.getChallenge().getHashtag();
                            }
                        }

                        if (originalFile.exists()) {
                            // Battle-out videos go through WatermarkProcessor.processWatermark and
                            // all other types through WatermarkTask.execute; both get the same
                            // arguments.
                            if(battle.isTypeBattleOut())
                                new WatermarkProcessor(BARecentBattlesActivity.this, originalFilePath, video.getId(), username, fullName, video.getDuration1(), video.getDuration2(), true, battle.isTypeChallenge(), hashtag, video.isRectangle()).processWatermark();
                            else
                                new WatermarkTask(BARecentBattlesActivity.this, originalFilePath, video.getId(), username, fullName, video.getDuration1(), video.getDuration2(), true, battle.isTypeChallenge(),hashtag, video.isRectangle()).execute("", "");
                        } else {
                            // With no cached original, ShareHelper is given the download from
                            // originalVideoUrl, together with the battle and hashtag the branches
                            // above would have used.
                            new ShareHelper().downloadAndPostVideo(BARecentBattlesActivity.this, originalVideoUrl, video.getId(), username, fullName, video.getDuration1(), video.getDuration2(), true,battle,hashtag);
                        }
                    }
                }
        );

        // on facebook clicked
        shareDialog.findViewById(R.id.imageButtonFacebook).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissShareDialog();
                        // A second sheet lets the user choose between the Facebook feed dialog and
                        // Messenger; the share popup is already closed by then.
                        new ActionSheetBuilder(BARecentBattlesActivity.this)
                                .builder()
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .addItem("Facebook Feed", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                                    @Override
                                    public void onClick(int index) {
                                        AnalyticsUtils.trackShareViaFacebook(BARecentBattlesActivity.this);

                                        // The feed post is a link share. The URL comes from the
                                        // battle's share id, and challenge battles use the
                                        // challenge title and the short challenge text.
                                        ShareLinkContent content = new ShareLinkContent.Builder()
                                                .setContentUrl(Uri.parse(battle.getShareUrlFromShareId()))
                                                .setContentTitle(battle.isTypeChallenge() ? challengeMessage : shareTitle )
                                                .setContentDescription(battle.isTypeChallenge() ? challengeShareMessageShort : shareMessageShort)
                                                .build();
                                        com.facebook.share.widget.ShareDialog.show(BARecentBattlesActivity.this, content);
                                    }
                                })
                                .addItem("Facebook Messenger", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                                    @Override
                                    public void onClick(int index) {
                                        AnalyticsUtils.trackShareViaMessenger(BARecentBattlesActivity.this);

                                        // The install check comes first; the catch below still
                                        // covers a Messenger package that is present but cannot
                                        // handle ACTION_SEND.
                                        if(!PackageChecker.isMessengerInstalled(BARecentBattlesActivity.this)){
                                            ReportHelper.showErrorDialog(BARecentBattlesActivity.this, getString(R.string.hint_message_messenger_not_istalled));
                                            return;
                                        }

                                        Intent sendIntent = new Intent();
                                        sendIntent.setAction(Intent.ACTION_SEND);
                                        sendIntent.setType("text/plain");
                                        sendIntent.putExtra(Intent.EXTRA_TEXT, battle.isTypeChallenge() ? challengeMessage : shareMessage);
                                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, battle.getCaption1());
                                        // setPackage limits the send intent to the Messenger
                                        // package name from resources, so no app chooser appears.
                                        sendIntent.setPackage(getString(R.string.package_messenger));
                                        try {
                                            startActivity(sendIntent);
                                        } catch (android.content.ActivityNotFoundException ex) {
                                            showToast("Facebook Messenger not installed!");
                                        }
                                    }
                                })
                                .show();
                    }
                }
        );

        // on twitter clicked
        shareDialog.findViewById(R.id.imageButtonTwitter).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissShareDialog();
                        AnalyticsUtils.trackShareViaTwitter(BARecentBattlesActivity.this);
                        // The tweet downloads the battle's normal image and attaches either the
                        // plain share text or the full challenge text; no installed-app check is
                        // made here.
                        new ShareHelper().downloadAndTweetImage(BARecentBattlesActivity.this, normalImageUrl, battle.isTypeChallenge() ? challengeMessageFull: shareMessagePlain);
                    }
                }
        );

        // on wechat clicked
        shareDialog.findViewById(R.id.imageButtonWeChat).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissShareDialog();

                        // The WeChat API object is built once from the base context and kept in
                        // wxApi for later taps.
                        if (wxApi == null)
                            wxApi = ShareUtils2.createWXApi(getBaseContext());

                        if(!PackageChecker.isWeChatInstalled(BARecentBattlesActivity.this)){
                            ReportHelper.showErrorDialog(BARecentBattlesActivity.this, getString(R.string.hint_message_wechat_not_istalled));
                            return;
                        }

                        // reuse the cached share image if present
                        File wechatShareImageFile = new File(FilePaths.getWechatSharePath(BARecentBattlesActivity.this, battle.getId()));
                        // A share image already saved for this battle id is reused; otherwise
                        // ShareHelper downloads the normal image first and then shares it.
                        if (wechatShareImageFile.exists()) {
                            ShareHelper.shareToWeChat(BARecentBattlesActivity.this, battle, username, fullName, battle.getShareUrlFromShareId(), wechatShareImageFile.getAbsolutePath(), wxApi);
                        } else {
                            new ShareHelper().downloadAndShareToWeChat(BARecentBattlesActivity.this, battle, normalImageUrl, battle.getId(), username, fullName, battle.getShareUrlFromShareId(), wxApi);
                        }
                    }
                }
        );

        // on Message clicked
        shareDialog.findViewById(R.id.imageButtonMessage).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissShareDialog();
                        AnalyticsUtils.trackShareViaMessage(BARecentBattlesActivity.this);

                        // At least KitKat
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(BARecentBattlesActivity.this);

                            Intent sendIntent = new Intent(Intent.ACTION_SEND);
                            sendIntent.setType("text/plain");
                            sendIntent.putExtra(Intent.EXTRA_TEXT, battle.isTypeChallenge()? challengeShareMessage : shareMessage);

                            // Can be null in case that there is no default, then the user would be able to choose
                            // any app that support this intent.
                            if (defaultSmsPackageName != null)
                            {
                                sendIntent.setPackage(defaultSmsPackageName);
                            }
                            startActivity(sendIntent);

                        } else // For early versions, do what worked for you before.
                        {
                            // Older versions open an sms: URI and put the text in the sms_body
                            // extra, which messaging apps use as the prefilled body.
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                            smsIntent.setData(Uri.parse("sms:"));
                            smsIntent.putExtra("sms_body", battle.isTypeChallenge()? challengeShareMessage : shareMessage);
                            startActivity(smsIntent);
                        }

                    }
                }
        );

        // on mail clicked
        shareDialog.findViewById(R.id.imageButtonMail).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissShareDialog();
                        AnalyticsUtils.trackShareViaEmail(BARecentBattlesActivity.this);

                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        // EXTRA_EMAIL is given one empty string, so no recipient address is filled
                        // in.
                        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{""});
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, BattleFormatUtils.buildViewTitle(username, fullName));
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, battle.isTypeChallenge()? challengeShareMessage : shareMessage);

                        // createChooser makes the app picker appear every time, even if the user
                        // has set a default app for text sends.
                        BARecentBattlesActivity.this.startActivity(Intent.createChooser(emailIntent, getString(R.string.msg_share_vis_email)));
                    }
                }
        );

        // on copy clicked
        shareDialog.findViewById(R.id.imageButtonCopy).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissShareDialog();
                        AnalyticsUtils.trackCopyLink(BARecentBattlesActivity.this);
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The clip holds only the share URL; "simple text" is just the clip's
                        // label.
                        ClipData clip = ClipData.newPlainText("simple text", battle.getShareUrlFromShareId());
                        clipboard.setPrimaryClip(clip);

                        showToast("Link Copied!");
                    }
                }
        );
        // on more clicked
        shareDialog.findViewById(R.id.imageButtonMore).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismissShareDialog();
                        AnalyticsUtils.trackShareViaMore(BARecentBattlesActivity.this);

                        // Same intent as the mail button, but without EXTRA_EMAIL and with a
                        // different chooser title, so any app that takes text can be picked.
                        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, BattleFormatUtils.buildViewTitle(username,fullName));
                        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, battle.isTypeChallenge()? challengeShareMessage : shareMessage);

                        BARecentBattlesActivity.this.startActivity(Intent.createChooser(emailIntent, getString(R.string.msg_pick_to_share)));
                    }
                }
        );
    }

    /**
     * If the watermarked copy already exists, the checkmark shows at once and nothing is
     * rewritten. Otherwise it follows the Instagram path but passes false as the flag, and when
     * the original is not cached it downloads from video.getVideoUrl().
     */
    @Override
    public void saveBattleVideo(final Battle battle, final String username, final String fullName) {
        BAVideo video = battle.getVideo();
        boolean hasWatermark = FilePaths.hasVideoWatermark(BARecentBattlesActivity.this, video.getId());
        if (hasWatermark) {
            ProgressHudUtils.showCheckmarkHud(BARecentBattlesActivity.this, ContextCompat.getColor(BARecentBattlesActivity.this, com.PrilaTro.BattleApp.R.color.colorGreen), "Saved to Camera Roll!",null);
            return;
        }

        // check permission
        if (!PermissionUtils.hasStoragePermission(BARecentBattlesActivity.this)) {
            // Asks for permission and returns; the save does not retry on its own after access is
            // granted.
            registerReceivers();
            return;
        }

        String originalFilePath = FilePaths.getHashedVideoFilePath(BARecentBattlesActivity.this, video.getVideoUrl());
        File originalFile = new File(originalFilePath);

        String hashtag = "";
        if(battle.isTypeChallenge()){
            if(video.getChallenge() != null){
                hashtag = video.getChallenge().getHashtag();
            }
        }

        if (originalFile.exists()) {
            Log.d("feedtest", "save to camera roll_____________watermark");
            if(battle.isTypeBattleOut()){
                new WatermarkProcessor(BARecentBattlesActivity.this, originalFilePath, video.getId(), username, fullName, video.getDuration1(), video.getDuration2(), false, battle.isTypeChallenge(), hashtag, battle.getVideo().isRectangle()).processWatermark();
            } else {
                new WatermarkTask(BARecentBattlesActivity.this, originalFilePath, video.getId(), username, fullName, video.getDuration1(), video.getDuration2(), false, battle.isTypeChallenge(), hashtag, battle.getVideo().isRectangle()).execute("", "");
            }
        } else {
            Log.d("feedtest", "save to camera roll_____________download");
            new ShareHelper().downloadAndPostVideo(BARecentBattlesActivity.this, video.getVideoUrl(), video.getId(), username, fullName, video.getDuration1(), video.getDuration2(), false,battle,hashtag );
        }

    }

    /**
     * shareDialog is set only in shareBattleVideo, before any of its buttons exist, so it is
     * already assigned whenever one of those buttons calls this.
     */
    private void dismissShareDialog() {
        shareDialog.dismiss();
    }
}
