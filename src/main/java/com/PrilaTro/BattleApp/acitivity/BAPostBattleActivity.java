package com.PrilaTro.BattleApp.acitivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterPeople;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAGroupMessage;
import com.PrilaTro.BattleApp.entity.BAGroupResponse;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.BAUploadUrlEntity;
import com.PrilaTro.BattleApp.entity.BAUserRecent;
import com.PrilaTro.BattleApp.entity.BAUserRecentResult;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.net.retrofit.service.MediaUploader;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.AppConstants;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CircleBorderTransform;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.LookupHelper;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.utils.VideoEditorHelper;
import com.PrilaTro.BattleApp.utils.ViewAnimations;
import com.PrilaTro.BattleApp.view.BAContactsCompletionView;
import com.PrilaTro.BattleApp.view.BAEditTextView;
import com.PrilaTro.BattleApp.view.HintPopup;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.PrilaTro.BattleApp.view.gridImageView.GridImageAdapter;
import com.PrilaTro.BattleApp.view.gridImageView.LQRNineGridImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.video.codec.CompletionListener;
import com.video.codec.EncoderProfile;
import com.video.codec.ProgressListener;
import com.tokenautocomplete.TokenCompleteTextView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.lansosdk.videoeditor.MediaInfo;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;

import rx.Subscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;


public class BAPostBattleActivity extends BaseActivity implements AdapterPeople.PeopleListener, BAEditTextView.MentionDelegate, TokenCompleteTextView.TokenListener<User>{

    /**
     * Tag for the Log.d calls in the video URL request and video upload failure paths.
     */
    private  String logTag = BAPostBattleActivity.class.getSimpleName();

    private FrameLayout checkboxContainer;
    private AdapterPeople peopleAdapter;
    private LQRNineGridImageView groupImageGrid;
    private  ImageView imageView1V1;
    private TextView groupNameText;
    /**
     * toPeopleView shows the recipients as chips prefixed "To: "; vsPeopleView holds only the
     * opponent in a battle out, prefixed "vs. ".
     */
    private BAContactsCompletionView toPeopleView,vsPeopleView;

    /**
     * Avatar URLs for a multi-member group, fed to the nine-grid view; groupProfileUrl is the
     * single avatar used instead when isOneOnOne is set.
     */
    private ArrayList<String> groupProfileUrls;
    private String groupProfileUrl;
    private String groupName;
    private ImageView coverImage;
    private TextView titleText;
    private View detailHintView;
    private CheckBox privateCheckbox;
    private BAEditTextView captionEdit;
    private TextView publicHintText;
    private View maskView,dividerView;
    private RecyclerView recentRecyclerView;
    private ProgressBar recentProgress;

    private LinearLayout pickLayout, dividerLayout, hideLayout, battleOutLayout,groupLayout;
    /**
     * Users picked as recipients. The list is shared by reference with peopleAdapter at
     * construction, and onActivityResult replaces it wholesale with the picker result and then
     * hands the new list to the adapter.
     */
    private ArrayList<User> selectedUsers = new ArrayList<>();
    /**
     * Rows shown when no search is active. For a request battle, its first entry is the requested
     * user added in afterCreate, and addRecentUsers relies on that to skip that user's duplicate.
     */
    private List<User> recentUsers = new ArrayList<>();

    /**
     * Clip length in seconds, derived from durationMs in loadData; postBattle uses it as the
     * duration of the session user's new recording.
     */
    private Float durationSeconds;
    private BAMusic music;
    /**
     * Cover image path, set on the background thread by VideoProcessTask and read by
     * uploadCoverImage after processing finishes.
     */
    private String coverPath;
    private String videoUri;
    private String coverUri;
    private int filterIndex;
    private int durationMs;
    private String recordingCaption;
    /**
     * These describe the clip being answered in a battle out, or the requested user in a request
     * battle. For every type other than battle out, postBattle overwrites recordingUserId and
     * recordingCaption with the session user's values.
     */
    private String recordingUserId;
    private String recordingUsername;
    private String recordingFullName;
    private String recordingPictureUrl;
    private String recordingShareId;
    private float recordingDuration;
    private String recordingVideoId;
    private String recordingVideoUrl;

    private BAChallenge challenge;

    /**
     * Battle kind from the intent, defaulting to 513. getBattleTypeName maps 513 to startbattle,
     * 514 to battleout, 515 to requestbattle and 516 to challenge, and anything else to
     * startbattle.
     */
    private int battleType;
    /**
     * Upload targets returned by the server; postBattle strips their query strings before sending
     * them with the post.
     */
    private String videoUploadUrl;
    private String coverUploadUrl;
    private File coverFile;
    private File videoFile;

    /**
     * Character range of the mention being typed in the caption, as reported by onQueryChanged;
     * onUsernameTapped replaces exactly that range.
     */
    private int tokenStart;
    private int tokenEnd;
    /**
     * Latest mention query, or an empty string; searchPeople compares it with each response's
     * query to drop stale results.
     */
    private String searchText;
    /**
     * True while a mention search is showing, so that back clears the search instead of leaving
     * the screen.
     */
    private boolean isSearching;
    private  boolean isRectangleRecording;
    private  String groupId;
    private boolean isOneOnOne;

    // Show loading status
    private KProgressHUD postProgressDialog;

    /**
     * Receives step codes from network and upload callbacks; each message code becomes postStep
     * before any dialog is considered.
     */
    private Handler uiHandler;
    /**
     * Local copy of the answered clip, located by hashing recordingVideoUrl; for a battle out it
     * is merged in front of the new recording.
     */
    private String battleOutVideoPath;
    private String battleOutUserId;
    private String battleOutCaption;


    private String sessionUserId;
    private String sessionToken;
    /**
     * Set once VideoProcessTask has finished; submitPost uses it to choose between the annular
     * upload HUD and the spinner.
     */
    private boolean isVideoProcessed;

    /**
     * Mode value handed to EncoderProfile; loadData switches it for rectangle recordings.
     */
    private int videoMode = AppConstants.SESSION_TIMEOUT_MS;
    /**
     * Filter encoder, created only when a filter is chosen; onDestroy calls awaitFinish on it.
     */
    EncoderProfile encoder;
    /**
     * Output of the filter pass. processedVideoPath is the file VideoProcessTask starts from: the
     * raw recording without a filter, otherwise the audio-mixed or filtered file. finalVideoPath
     * is the fast-start file that gets uploaded.
     */
    private String filteredVideoPath;
    private String processedVideoPath;
    private String finalVideoPath;
    /**
     * Overall progress from 0 to 100. The cover upload fills 0 to 20, the video upload fills 20 to
     * 99, and a successful post sets 100.
     */
    private int uploadProgress;
    /**
     * Whether the HUD held in postProgressDialog or uploadProgressDialog is on screen. One flag
     * serves both because showUploadProgress dismisses the spinner before showing the annular HUD.
     */
    private boolean isProgressShowing;
    /**
     * True between onPause and onResume; uiHandler skips progress updates and error dialogs while
     * it is set.
     */
    private boolean isPaused;
    /**
     * Set by the first Post tap. Until then the upload chain runs silently, with no progress or
     * error dialogs.
     */
    private boolean isPostActive;

    /**
     * Plays a slide-out to the right after finishing; the toolbar home item and the post success
     * path both come through here.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    /**
     * Drops queued step messages so that no dialog is built for a destroyed activity, and waits
     * for a running filter encoder before teardown.
     */
    @Override
    protected void onDestroy() {
        uiHandler.removeCallbacksAndMessages(null);
        if (encoder != null) {
            encoder.awaitFinish();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
    }

    /**
     * During a mention search, back ends the search and restores the recents list instead of
     * leaving the screen.
     */
    @Override
    public void onBackPressed() {
        if (isSearching) {
            onQueryCleared();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Reads the launch extras into fields before any view exists; initViews and afterCreate depend
     * on battleType, groupId and the recording fields set here.
     */
    @Override
    protected void loadData() {
        Intent intent = getIntent();
        videoUri = intent.getStringExtra("BA_INTENT_VIDEO_URI");
        music = (BAMusic) intent.getSerializableExtra("BA_INTENT_RECORDING_MUSIC");
        coverUri = intent.getStringExtra("BA_INTENT_URICOVER");
        filterIndex = intent.getIntExtra("BA_INTENT_INDEX_FILTER", 0);
        durationMs = intent.getIntExtra("BA_INTENT_DURATION", 0);
        recordingVideoId = intent.getStringExtra("BA_INTENT_RECORDING_VIDEO_ID");
        recordingVideoUrl = intent.getStringExtra("BA_INTENT_RECORDING_VIDEO_URL");
        recordingUserId = intent.getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1ID");
        recordingUsername = intent.getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1USERNAME");
        recordingFullName = intent.getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1FULLNAME");
        recordingPictureUrl = intent.getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1PICTUREURL");
        recordingCaption = intent.getStringExtra("BA_INTENT_RECORDING_VIDEO_CAPTION1");
        recordingShareId = intent.getStringExtra("BA_INTENT_RECORDING_VIDEO_SHAREID");
        battleType = intent.getIntExtra("BA_INTENT_BATTLE_TYPE", 513);
        recordingDuration = intent.getFloatExtra("BA_INTENT_RECORDING_VIDEO_DURATION", 0);
        challenge = (BAChallenge) intent.getSerializableExtra("BA_INTENT_CHALLENGE");
        groupId = intent.getStringExtra("BA_INTENT_GROUP_ID");
        // The group extras only matter when groupId is non-empty; initViews then builds the group
        // header from them.
        groupProfileUrls = getIntent().getStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS");
        groupProfileUrl = getIntent().getStringExtra("BA_INTENT_GROUP_PROFILE_URL");
        isOneOnOne = getIntent().getBooleanExtra("BA_INTENT_GROUP_TYPE_1V1", false);
        groupName = getIntent().getStringExtra("BA_INTENT_GROUP_NAME");
        isRectangleRecording = getIntent().getBooleanExtra("BA_INTENT_IS_RECTANGLE_RECORDING",false);
        // Rectangle recordings switch the encoder mode value that startVideoProcessing passes on.
        if (isRectangleRecording) {
            videoMode = AppConstants.SESSION_MAX_MS;
        }
        // Converts milliseconds to seconds; for example, 15000 gives 15.0. Zero or negative
        // durations give 0.
        durationSeconds = durationMs > 0 ? durationMs / 1000f : 0;
    }

    /**
     * Builds a full-screen layout, sets the title by battle type, shows the group header when
     * groupId is set, and wires the clicks. It also creates uiHandler, which the upload chain
     * needs before any of its callbacks can fire.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_bapost_battle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        titleText = (TextView) findViewById(R.id.textViewPostBattleTitle);
        titleText.setText("START BATTLE");
        // A challenge (516) hides the plain title and shows the challenge title with hashtag
        // styling and a scrolling marquee. This branch reads challenge, so a challenge launch
        // needs that extra.
        if (517 == battleType) {
            titleText.setText("START BATTLE");
        } else if (514 == battleType) {
            titleText.setText("BATTLE OUT");
        } else if (515 == battleType) {
            titleText.setText("REQUEST BATTLE");
        } else if (516 == battleType) {
            titleText.setVisibility(View.GONE);
            findViewById(R.id.layoutChallangeTitlePost).setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.textViewSubtitleChallangePost)).setText(challenge.getSubtitle());
            TextView textViewTitle = (TextView)findViewById(R.id.textViewTitleChallangePost);
            textViewTitle.setText(BattleFormatUtils.buildHashtagSpannableSmall( challenge.getTitle()));
            ViewAnimations.enableMarquee(textViewTitle);
        }

        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        groupLayout = (LinearLayout) findViewById(R.id.layoutGroup);
        groupImageGrid = (LQRNineGridImageView) findViewById(R.id.gridImageViewPost);
        groupNameText = (TextView) findViewById(R.id.textViewNameGroupPost);
        imageView1V1 = (ImageView) findViewById(R.id.imageView1V1Post);
        // The group header appears only for a group post. A one-on-one group shows a single
        // circular avatar; any other group shows a grid built from groupProfileUrls.
        groupLayout.setVisibility(TextUtils.isEmpty(groupId) ?  View.GONE :  View.VISIBLE);
        if (!TextUtils.isEmpty(groupId)) {
            groupNameText.setText(groupName);
            if (isOneOnOne) {
                imageView1V1.setVisibility(View.VISIBLE);
                groupImageGrid.setVisibility(View.GONE);
                Glide.with(this).load(groupProfileUrl)
                        .centerCrop().placeholder(R.mipmap.ico_avatar_34)
                        .transform(new CircleBorderTransform(this, 0, getResources().getColor(R.color.white)))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imageView1V1);
            } else {
                imageView1V1.setVisibility(View.GONE);
                groupImageGrid.setVisibility(View.VISIBLE);
                // The grid calls this adapter for each URL, which loads it as a circular,
                // white-bordered avatar with disk caching.
                groupImageGrid.setAdapter(new GridImageAdapter<String>() {
                    @Override
                    protected void onDisplayImage(Context context, ImageView imageView, String url) {
                        Glide.with(context)
                                .load(url)
                                .centerCrop().placeholder(R.mipmap.ico_avatar_34)
                                .transform(new CircleBorderTransform(context, 0, context.getResources().getColor(R.color.white)))
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(imageView);
                    }
                });
                groupImageGrid.setBackgroundResource(R.drawable.shape_bg_group);
                groupImageGrid.setGap(3);
                groupImageGrid.setImagesData(groupProfileUrls);
            }
        }

        coverImage = (ImageView) findViewById(R.id.imageViewCover);
        captionEdit = (BAEditTextView) findViewById(R.id.editTextCaption);
        captionEdit.setDelegate(this);
        // Sizes the cover as a square of DisplayUtils.getCoverSize() and gives the caption the
        // same height, so the two line up side by side.
        LinearLayout.LayoutParams coverLayoutParams = (LinearLayout.LayoutParams) coverImage.getLayoutParams();
        LinearLayout.LayoutParams captionLayoutParams = (LinearLayout.LayoutParams) captionEdit.getLayoutParams();
        coverLayoutParams.width = DisplayUtils.getCoverSize();
        coverLayoutParams.height = coverLayoutParams.width;
        captionLayoutParams.height = DisplayUtils.getCoverSize();
        privateCheckbox = (CheckBox) findViewById(R.id.checkboxPrivatePost);
        // The whole row toggles the checkbox through performClick. The privacy icon is shown while
        // the box is unchecked and hidden while it is checked.
        findViewById(R.id.layoutCheckboxPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                privateCheckbox.performClick();
                findViewById(R.id.imageViewPrivate).setVisibility(privateCheckbox.isChecked() ? View.INVISIBLE : View.VISIBLE);
            }
        });

        dividerView = findViewById(R.id.viewDividerBelowRecyclerView);
        maskView = findViewById(R.id.viewMaskClick);
        // The recipient area opens the people picker only when recipients can be chosen: not for a
        // battle out, not for a challenge, and not inside a group.
        maskView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (battleType != 514 && battleType != 516 &&TextUtils.isEmpty(groupId)) {
                    openPeoplePicker();
                }
            }
        });

        // Shows the still frame passed by the recorder as a provisional cover; the cover that gets
        // uploaded is produced later by VideoProcessTask.
        if (coverUri != null) {
            Bitmap b = BitmapFactory.decodeFile(coverUri);
            coverImage.setImageBitmap(b);
        }

        publicHintText = (TextView) findViewById(R.id.textViewHintPublic);
        // Battle out and challenge posts get the text about followers viewing and voting; every
        // other type gets the text about everyone viewing and battling.
        publicHintText.setText(514 == battleType || 516 == battleType ? getString(R.string.allow_followers_to_view_and_vote) : getString(R.string.allow_everyone_to_view_and_battle));

        toPeopleView = (BAContactsCompletionView) findViewById(R.id.autoCompletePeople);
        vsPeopleView = (BAContactsCompletionView) findViewById(R.id.autoCompletePeopleBattleOut);
        // Chips in the To field get no click style, so tapping a chip does not select it; removal
        // goes through the adapter's uncheck callback instead.
        toPeopleView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.None);
        toPeopleView.setTokenListener(this);

        Typeface font = FontUtils.getTypeface(this);
        // Styles characters 0 to 2 of the prefix (the word and its colon or dot) in the app font
        // and black text color.
        CharSequence ssb = BattleFormatUtils.applyTypefaceAndColor(this, "To: ", font, getResources().getColor(R.color.colorBlackText), 0, 3);
        toPeopleView.setPrefix(ssb);

        CharSequence ssbVs = BattleFormatUtils.applyTypefaceAndColor(this, "vs. ", font, getResources().getColor(R.color.colorBlackText), 0, 3);
        vsPeopleView.setPrefix(ssbVs);

        recentRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewRecent);
        recentRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares recentUsers and selectedUsers by reference, so changes to those lists
        // followed by notifyDataSetChanged show up without passing new lists.
        peopleAdapter = new AdapterPeople(recentUsers, selectedUsers, this);
        peopleAdapter.setListener(this);
        recentRecyclerView.setAdapter(peopleAdapter);
        recentProgress = (ProgressBar) findViewById(R.id.progressBarRecent);
        // Tints the loading spinner with the primary color.
        recentProgress.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        dividerLayout = (LinearLayout) findViewById(R.id.viewDivider);
        detailHintView = findViewById(R.id.viewDetailHint);

        hideLayout = (LinearLayout) findViewById(R.id.layoutHide);
        pickLayout = (LinearLayout) findViewById(R.id.layoutPick);
        battleOutLayout = (LinearLayout) findViewById(R.id.layoutBattleOut);
        // On a Post tap, logs the tap for the battle kind (with a group flag for battle out and
        // start battle), then hands off to submitPost.
        findViewById(R.id.layoutPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (battleType == 514) {
                    AnalyticsUtils.logBattleOutTapped(BAPostBattleActivity.this, !TextUtils.isEmpty(groupId));
                } else if (battleType == 516) {
                    AnalyticsUtils.logChallengeTapped(BAPostBattleActivity.this);
                } else {
                    AnalyticsUtils.logStartBattleTapped(BAPostBattleActivity.this, !TextUtils.isEmpty(groupId));
                }
                submitPost();
            }
        });
        checkboxContainer = (FrameLayout) findViewById(R.id.layoutCheckboxPost);
        findViewById(R.id.layoutHintIconPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HintPopup popup = new HintPopup(BAPostBattleActivity.this).show3();
                popup.setTitle(getString(R.string.title_hint_popup_post_private));
                popup.setMessage(getString(R.string.hint_set_private_post_battle));
                popup.show();
            }
        });


        // Bound to the looper of the thread that creates it, so step codes sent from upload and
        // network callback threads are handled here one at a time.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Every message, including progress messages, is stored, so that a retry or the
                // next Post tap knows where the chain last reported.
                postStep = msg.what;
                if (!isPostActive) {
                    return; // Don't show error view if user doesn't perform any action
                }
                if (isPaused) {
                    return; // Don't show error view if not onResume()
                }
                // Progress messages only refresh the annular HUD. Any other code means that step
                // failed, and the dialog offers to run it again through runStep.
                if (postStep == STEP_PROGRESS) {
                    refreshUploadProgress();
                } else {
                    new AlertDialogBuilder(BAPostBattleActivity.this)
                            .builder()
                            .setCancelable(false)
                            .setTitle(getString(R.string.title_error))
                            .setMessage(getString(R.string.msg_post_battle_failed))
                            .setPositiveButton("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Reads postStep at tap time, which is the failed step unless
                                    // a later message has replaced it.
                                    runStep(postStep);
                                }
                            })
                            .setNegativeButton("Got it", new View.OnClickListener() {
                                // Closing the dialog leaves postStep at the failed step, so the
                                // next Post tap reruns that step through submitPost.
                                @Override
                                public void onClick(View v) {

                                }
                            })
                            .show();
                }
            }
        };

    }


    /**
     * Opens the picker with the current selection; the result comes back in onActivityResult under
     * request code 273, with the same extra key.
     */
    private void openPeoplePicker() {
        Intent i = new Intent(this, BASelectPeopleActivity.class);
        i.putParcelableArrayListExtra("BA_INTENT_USER_SELECTED", selectedUsers);
        startActivityForResult(i, 273);
    }

    /**
     * Sets the working file paths, starts video processing, then fills recipients and hides parts
     * of the picker according to battle type and group. Only types other than battle out and
     * challenge, outside a group, go on to load recent users.
     */
    @Override
    protected void afterCreate() {
        // Paths used while processing the video
        filteredVideoPath = FilePaths.getTempFilterVideoPath(this);
        processedVideoPath = FilePaths.getFilterVideoMp4Path(this);
        finalVideoPath = FilePaths.getFilterVideoStreamPath(this);
        // A battle out needs the answered clip. With no URL, nothing is processed or uploaded and
        // the session fields stay unset.
        if (514 == battleType) {
            if(TextUtils.isEmpty(recordingVideoUrl)) {
                return;
            }
            // The answered clip is expected at a local path derived from its URL; its duration is
            // read from that file when the intent gave 0.
            battleOutVideoPath =  FilePaths.getHashedVideoPath(this, recordingVideoUrl);
            if (recordingDuration == 0)
                recordingDuration = VideoEditorHelper.getVideoDuration(this,battleOutVideoPath);
        }

        // The upload chain starts only when this processing completes, and it uses the session
        // token and user id read just below.
        startVideoProcessing();

        UserPreferences preferences = new UserPreferences(this);
        sessionToken = preferences.getToken();
        sessionUserId = preferences.getUserId();

        // Battle out and request battle already know their opponent from the intent, so that user
        // is preselected and shown as a chip. A request battle also lists the opponent first among
        // the recents. A battle out shows the opponent in the vs. field in place of the picker.
        if (battleType == 514 || battleType == 515) {
            User user = new User(recordingUserId,recordingFullName,recordingUsername);
            user.setProfilePictureUrlBySelf(recordingPictureUrl);

            selectedUsers.add(user);
            if (battleType == 515) {
                recentUsers.add(user);
                peopleAdapter.notifyDataSetChanged();
            }
            if (battleType == 514) {
                vsPeopleView.setVisibility(View.VISIBLE);
                vsPeopleView.addObject(user);
                pickLayout.setVisibility(View.GONE);
                battleOutLayout.setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.GONE);
            }
            toPeopleView.addObject(user);
            // Hides the empty-selection hint, since a recipient is already chosen.
            detailHintView.setVisibility(View.INVISIBLE);
        }

        // Challenges and group posts pick no recipients, so the picker and recents are hidden and
        // no recents are loaded. Group posts also hide the private switch, because postBattle
        // forces is_private to false for them.
        if ( 516 == battleType) {
            pickLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            dividerLayout.setVisibility(View.GONE);
            return;
        }
        if (! TextUtils.isEmpty(groupId)) {
            pickLayout.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
            dividerLayout.setVisibility(View.GONE);
            findViewById(R.id.layoutTitlePrivateSwitch).setVisibility(View.GONE);
            findViewById(R.id.dividerPrivateSwitch).setVisibility(View.GONE);
            findViewById(R.id.layoutPrivateSwitch).setVisibility(View.GONE);
            return;
        }
        // A battle out hides the recents divider and skips loading recents.
        if (battleType == 514) {
            dividerLayout.setVisibility(View.GONE);
            return;
        }

        loadRecentUsers();
    }

    /**
     * Fetches recent contacts for the session user. The list area shows a spinner while loading,
     * and the divider appears only when at least one recent comes back.
     */
    private void loadRecentUsers() {
        BattleApiClient.getV1Instance().getRecentUsers(new Subscriber<BAUserRecentResult>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading(true);
                dividerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNext(BAUserRecentResult result) {
                showLoading(false);
                // A missing body or data list leaves the recents as they were.
                if (result == null || result.getData() == null) {
                    return;
                }
                ArrayList<BAUserRecent> listRecents = result.getData();
                dividerLayout.setVisibility(listRecents.size() > 0 ? View.VISIBLE : View.GONE);
                addRecentUsers(listRecents);
                peopleAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCompleted() {
                showLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false);
                dividerLayout.setVisibility(View.GONE);
            }
        }, sessionUserId, sessionToken);
    }

    /**
     * Appends each recent to recentUsers. For a request battle, a recent with the same id as the
     * preselected first entry is skipped. For example, recents a, b, c with b preselected give the
     * list b, a, c.
     */
    private void addRecentUsers(List<BAUserRecent> listRecents) {
        for (BAUserRecent userRecent : listRecents) {
            if (battleType == 515 && recentUsers.size() > 0) {
                if (recentUsers.get(0).getId().equals(userRecent.getUser().getId())) {
                    continue;
                }
            }
            recentUsers.add(userRecent.getUser());
        }
    }

    /**
     * Only the toolbar home arrow is handled, and it finishes the screen; every item reports as
     * consumed.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Spinner HUD shown after a Post tap while the video is still being processed. It is wrapped
     * in runOnUiThread so it works from any thread, and it does nothing if a HUD is already up.
     */
    private void showPostProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (postProgressDialog == null) {
                    postProgressDialog = ProgressHudUtils.createSpinnerHud(BAPostBattleActivity.this);
                    postProgressDialog.setDetailsLabel(getString(R.string.msg_post_battle));
                    isProgressShowing = false;
                }
                if (isProgressShowing) {
                    return;
                }
                postProgressDialog.show();
                isProgressShowing = true;
            }
        });
    }

    /**
     * Switches to the annular HUD. It dismisses and drops the spinner if present, creates the
     * annular HUD once with a 0 to 100 range, then either shows it or, if one is already showing,
     * just applies uploadProgress.
     */
    private void showUploadProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (postProgressDialog != null) {
                    if (isProgressShowing) {
                        postProgressDialog.dismiss();
                        isProgressShowing = false;
                    }
                    postProgressDialog = null;
                }
                if (uploadProgressDialog == null) {
                    uploadProgressDialog = ProgressHudUtils.createAnnularHud(BAPostBattleActivity.this);
                    uploadProgressDialog.setDetailsLabel(getString(R.string.msg_post_battle));
                    uploadProgressDialog.setMaxProgress(100);
                    isProgressShowing = false;
                }
                if (isProgressShowing) {
                    uploadProgressDialog.setProgress(uploadProgress);
                    return;
                }
                uploadProgressDialog.show();
                uploadProgressDialog.setProgress(uploadProgress);
                isProgressShowing = true;
            }
        });
    }

    private KProgressHUD uploadProgressDialog;

    /**
     * Entry point for STEP_PROGRESS messages; showUploadProgress both keeps the HUD up and applies
     * the latest percentage.
     */
    private void refreshUploadProgress() {
        showUploadProgress();
    }

    /**
     * Hides only the annular HUD, and only when the shared flag says a HUD is showing; the spinner
     * is left alone here.
     */
    private void dismissUploadProgress() {
        if (uploadProgressDialog != null && isProgressShowing) {
            uploadProgressDialog.dismiss();
            isProgressShowing = false;
        }
    }

    // ----------------------------------------------------------------
    // STEPS HANDLERS
    // ----------------------------------------------------------------

    private final int STEP_FETCH_COVER_URL = 0x1111;
    /**
     * Step codes serve as both Handler message codes and postStep values. Each failure code names
     * the link to rerun. STEP_PROGRESS only refreshes the HUD, and STEP_READY_TO_POST is set
     * directly when the video upload succeeds.
     */
    private final int STEP_UPLOAD_COVER = 0x1112;
    private final int STEP_FETCH_VIDEO_URL = 0x1113;
    private final int STEP_UPLOAD_VIDEO = 0x1114;
    private final int STEP_POST_FAILED = 0x1115;
    private final int STEP_READY_TO_POST = 0x1116;
    private final int STEP_IDLE = 0x1117;
    private final int STEP_PROGRESS = 0x1118;

    /**
     * Stays STEP_IDLE until the chain reports something; submitPost uses it to decide between
     * posting, waiting and retrying.
     */
    private int postStep = STEP_IDLE;

    /**
     * Marks the post as active so that callbacks start showing progress and errors. When ready, it
     * posts now. When idle, it only shows the spinner (still processing) or the annular HUD
     * (uploading), and the chain calls postBattle once the video upload succeeds. Otherwise it
     * reruns the stored step; for STEP_PROGRESS, runStep does nothing and the running upload
     * carries on.
     */
    private void submitPost() {
        isPostActive = true;
        if (postStep == STEP_READY_TO_POST) {
            postBattle();
        } else if(postStep == STEP_IDLE){
            if (isVideoProcessed) {
                showUploadProgress();
            } else {
                showPostProgress();
            }
        } else {
            runStep(postStep);
        }
    }

    /**
     * First link of the upload chain, started when processing ends. On success it stores the URL
     * and uploads the cover; on failure it posts STEP_FETCH_COVER_URL so a retry starts here.
     */
    private void requestCoverUploadUrl() {
        BattleApiClient.getV1Instance().getUploadUrlCover(new Subscriber<BAUploadUrlEntity>() {

            @Override
            public void onStart() {
                super.onStart();
                if (isPostActive) {
                    showUploadProgress();
                }
            }

            @Override
            public void onNext(BAUploadUrlEntity uploadUrlEntity) {
                coverUploadUrl = uploadUrlEntity.getUrl();
                uploadCoverImage();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                dismissUploadProgress();
                uiHandler.sendEmptyMessage(STEP_FETCH_COVER_URL);
            }
        }, sessionToken, sessionUserId);
    }

    /**
     * Uploads the generated cover to coverUploadUrl; with no cover file it jumps straight to 20%
     * and the video URL request. Progress scales bytes to 0 to 20; for example, 500 of 1000 bytes
     * gives 500*20/1000 = 10. A failure resets progress to 0 and posts STEP_UPLOAD_COVER.
     */
    private void uploadCoverImage() {
        coverFile = new File(coverPath);
        if (! coverFile.exists()) {
            uploadProgress = 20;
            requestVideoUploadUrl();
            if (isPostActive) {
                uiHandler.sendEmptyMessage(STEP_PROGRESS);
            }
            return;
        }
        final long fileLength = coverFile.length();
        MediaUploader.uploadImageWithProgress(coverFile, coverUploadUrl, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                dismissUploadProgress();
                uploadProgress = 0;
                uiHandler.sendEmptyMessage(STEP_UPLOAD_COVER);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                // A reply outside the 2xx range counts as a failure. The body is closed in both
                // branches to release the connection.
                if (! response.isSuccessful()) {
                    response.body().close();
                    dismissUploadProgress();
                    uploadProgress = 0;
                    uiHandler.sendEmptyMessage(STEP_UPLOAD_COVER);
                    return;
                }
                response.body().close();
                uploadProgress = 20;
                requestVideoUploadUrl();
            }
        }, new MediaUploader.ProgressListener() {
            @Override
            public void onProgress(long current) {
                uploadProgress = (int) (current * 20 / fileLength);
                if (isPostActive) {
                    uiHandler.sendEmptyMessage(STEP_PROGRESS);
                }
            }
        });
    }

    /**
     * Third link: gets the video upload URL and then uploads. On failure it logs and posts
     * STEP_FETCH_VIDEO_URL.
     */
    private void requestVideoUploadUrl() {
        BattleApiClient.getV1Instance().getUploadUrlVideo(new Subscriber<BAUploadUrlEntity>() {
            @Override
            public void onStart() {
                super.onStart();
                if (isPostActive) {
                    showUploadProgress();
                }
            }

            @Override
            public void onNext(BAUploadUrlEntity uploadUrlEntity) {
                videoUploadUrl = uploadUrlEntity.getUrl();
                uploadVideo();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d(logTag, e.toString());
                dismissUploadProgress();
                uiHandler.sendEmptyMessage(STEP_FETCH_VIDEO_URL);
            }
        }, sessionToken, sessionUserId);
    }


    /**
     * Uploads finalVideoPath, the fast-start file written by VideoProcessTask. A missing file
     * during an active post ends the screen through an error dialog.
     */
    private void uploadVideo() {
        videoFile = new File(finalVideoPath);
        if (! videoFile.exists() && isPostActive) {
            ReportHelper.showUnexpectedErrorDialog(this, "Cannot find video!", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            return;
        }
        final long fileLength = videoFile.length();
        // start uploading the video
        MediaUploader.uploadVideoWithProgress(videoFile, videoUploadUrl, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.d(logTag, "upload video onfailure: " + e.toString());
                dismissUploadProgress();
                // A failure keeps progress at 20, so the retry's HUD resumes after the cover's
                // share.
                uploadProgress = 20;
                uiHandler.sendEmptyMessage(STEP_UPLOAD_VIDEO);
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                if (! response.isSuccessful()) {
                    response.body().close();
                    dismissUploadProgress();
                    uploadProgress = 20;
                    uiHandler.sendEmptyMessage(STEP_UPLOAD_VIDEO);
                    return;
                }
                response.body().close();
                // Marks the media as uploaded. If Post was already tapped, the battle is posted
                // now; otherwise the next tap posts it through submitPost.
                postStep = STEP_READY_TO_POST;
                if (isPostActive) {
                    postBattle();
                }
            }
        }, new MediaUploader.ProgressListener() {
            @Override
            public void onProgress(long current) {
                // Maps bytes to 20 to 99; for example, 50 of 100 bytes gives 50*79/100 + 20 = 59,
                // and a full file gives 99, leaving the last step for the post request.
                uploadProgress = (int) (current * 79 / fileLength) + 20;
                if (isPostActive) {
                    uiHandler.sendEmptyMessage(STEP_PROGRESS);
                }
            }
        });
    }


    /**
     * Sends the post with query-free media URLs. In a battle out, the recording fields keep the
     * answered clip's owner, caption and duration, and the battle-out fields carry the session
     * user's new clip. In every other type, the session user owns the recording and the battle-out
     * fields are null. Privacy applies only outside groups, and challenges send no music id.
     */
    private void postBattle() {
        videoUploadUrl = BattleFormatUtils.stripQuery(videoUploadUrl);
        coverUploadUrl = BattleFormatUtils.stripQuery(coverUploadUrl);

        String caption = captionEdit.getText().toString();
        String captionHashmap = HashTagHelper.extractMentions(caption);
        String captionHashTag = HashTagHelper.extractHashTags(caption);
        String musicId = (battleType == 516 ? null : music.getId());
        Float recordingVideoDuration = (battleType == 514 ? recordingDuration : durationSeconds);
        Float battleOutVideoDuration = (battleType == 514 ? durationSeconds : null);

        // Fields mapped by battle type
        battleOutUserId = battleType == 514 ? sessionUserId : null;
        // recordingUserId is rewritten before getSelectedUserIds reads it, so for a battle out
        // that call returns the answered user's id.
        recordingUserId = (battleType == 514 ? recordingUserId : sessionUserId);
        battleOutCaption = battleType == 514 ? caption : null;
        recordingCaption = (battleType == 514 ? recordingCaption : caption);

        String challengeId = null;
        if (challenge != null) {
            challengeId = challenge.getId();
        }

        boolean is_private = TextUtils.isEmpty(groupId) && privateCheckbox.isChecked();
        String userIds = getSelectedUserIds();

        // A non-null group id routes to the group endpoint, whose reply carries the group message
        // to pass back; otherwise the plain battle endpoint is used.
        if (groupId != null) {
            BattleApiClient.getV1Instance().postGroupBattle(
                    new Subscriber<BAGroupResponse>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showUploadProgress();
                        }

                        @Override
                        public void onCompleted() {
                            dismissUploadProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissUploadProgress();
                            uiHandler.sendEmptyMessage(STEP_POST_FAILED);
                        }

                        @Override
                        public void onNext(final BAGroupResponse response) {
                            // Shows 100% briefly before dismissing, then shows the success check,
                            // whose callback broadcasts the result and closes the screen.
                            uploadProgress = 100;
                            refreshUploadProgress();
                            dismissUploadProgress();
                            if (514 == battleType) {
                                AnalyticsUtils.logBattleOutPosted(true);
                            } else {
                                AnalyticsUtils.logBattlePosted(true);
                            }
                            int primaryColor = getResources().getColor(R.color.colorPrimary);
                            ProgressHudUtils.showSuccessCheckHud(BAPostBattleActivity.this, primaryColor, "Battle Posted!", new ProgressHudUtils.CompletionCallback() {
                                @Override
                                public void onComplete() {
                                    Intent intent = new Intent("BA_BROADCAST_POST_BATTLE_SUCCESSFUL");
                                    // The serialized message is attached only when it has both an
                                    // id and a battle; the message id is attached either way.
                                    if ( response != null && response.getGroupMessage() != null) {
                                        BAGroupMessage groupMessage = response.getGroupMessage();
                                        if ( groupMessage.getId() != null && groupMessage.getBattle() != null) {
                                            intent.putExtra("BA_INTENT_GROUP_MESSAGE", groupMessage.toGsonString());
                                        }
                                    }
                                    intent.putExtra("BA_INTENT_GROUP_MESSAGE_ID", response.getGroupMessageId());
                                    sendBroadcast(intent);
                                    finish();
                                }
                            });
                        }
                    },
                    sessionUserId,
                    recordingCaption,
                    battleOutCaption,
                    getBattleTypeName(),
                    videoUploadUrl,
                    recordingVideoDuration,
                    battleOutVideoDuration,
                    coverUploadUrl,
                    musicId,
                    captionHashmap,
                    captionHashTag,
                    userIds,
                    is_private,
                    recordingShareId,
                    challengeId,
                    groupId,
                    isRectangleRecording,
                    sessionToken
            );
        } else {
            BattleApiClient.getV1Instance().postBattle(
                    new Subscriber<BAHttpResponse>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            showUploadProgress();
                        }

                        @Override
                        public void onCompleted() {
                            dismissUploadProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissUploadProgress();
                            uiHandler.sendEmptyMessage(STEP_POST_FAILED);
                        }

                        @Override
                        public void onNext(final BAHttpResponse response) {
                            uploadProgress = 100;
                            refreshUploadProgress();
                            dismissUploadProgress();
                            if (514 == battleType) {
                                AnalyticsUtils.logBattleOutPosted(false);
                            } else if (516 == battleType) {
                                AnalyticsUtils.logChallengePosted(BAPostBattleActivity.this);
                                // A public challenge also sends a challenge-success broadcast with
                                // its share id.
                                if (response != null && response.isPublic()) {
                                    BroadcastSender.sendChallengePostSuccess(BAPostBattleActivity.this, response.getShareId());
                                }
                            } else {
                                AnalyticsUtils.logBattlePosted(false);
                            }
                            // Only a start battle (513) sends the feed-update broadcast.
                            if (513 == battleType) {
                                BroadcastSender.sendMyFeedUpdate(BAPostBattleActivity.this);
                            }
                            int primaryColor = getResources().getColor(R.color.colorPrimary);
                            ProgressHudUtils.showSuccessCheckHud(
                                    BAPostBattleActivity.this,
                                    primaryColor,
                                    "Battle Posted!",
                                    new ProgressHudUtils.CompletionCallback() {
                                        @Override
                                        public void onComplete() {
                                            Intent intent = new Intent("BA_BROADCAST_POST_BATTLE_SUCCESSFUL");
                                            // Flags in the result broadcast tell listeners which
                                            // kind succeeded; a share id is included only for
                                            // public battles.
                                            if (513 == battleType && TextUtils.isEmpty(groupId)) {
                                                intent.putExtra("BA_INTENT_STARTBATTLE_SUCCEED", true);
                                            }
                                            if (515 == battleType) {
                                                intent.putExtra("BA_INTENT_REQUESTBATTLE_SUCCEED", true);
                                            }
                                            if (response.isPublic()) {
                                                intent.putExtra("BA_INTENT_BATTLE_SHAREID", response.getShareId());
                                            }
                                            sendBroadcast(intent);
                                            finish();
                                        }
                                    });
                        }
                    },
                    sessionUserId,
                    recordingCaption,
                    battleOutCaption,
                    getBattleTypeName(),
                    videoUploadUrl,
                    recordingVideoDuration,
                    battleOutVideoDuration,
                    coverUploadUrl,
                    musicId,
                    captionHashmap,
                    captionHashTag,
                    userIds,
                    is_private,
                    recordingShareId,
                    challengeId,
                    isRectangleRecording,
                    sessionToken
            );
        }
    }

    /**
     * Server name for the battle type; unknown values, including 517, post as startbattle.
     */
    private String getBattleTypeName() {
        switch (battleType) {
            case 513:
                return "startbattle";
            case 514:
                return "battleout";
            case 515:
                return "requestbattle";
            case 516:
                return "challenge";
          default: return "startbattle";
        }
    }

    /**
     * Reruns the named link of the upload chain. The upload steps also bring back the annular HUD
     * that the failure dismissed. STEP_POST_FAILED reposts with the media already uploaded. Any
     * other code does nothing.
     */
    private void runStep(int step) {
        switch (step) {
            case STEP_FETCH_COVER_URL:
                requestCoverUploadUrl();
                break;
            case STEP_UPLOAD_COVER:
                uploadCoverImage();
                showUploadProgress();
                break;
            case STEP_FETCH_VIDEO_URL:
                requestVideoUploadUrl();
                break;
            case STEP_UPLOAD_VIDEO:
                uploadVideo();
                showUploadProgress();
                break;
            case STEP_POST_FAILED:
                postBattle();
                break;
            default:
                break;
        }
    }

    /**
     * Picker result: replaces the selection, hides the hint when it is non-empty, rebuilds the To
     * chips from it, and syncs the adapter. A null list returns before any view is touched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (RESULT_OK == resultCode && requestCode == 273) {
            selectedUsers = data.getParcelableArrayListExtra("BA_INTENT_USER_SELECTED");
            if (selectedUsers == null) {
                return;
            }
            detailHintView.setVisibility(selectedUsers.size() > 0 ? View.GONE : View.VISIBLE);
            clearSelectedPeople();
            for (User user : selectedUsers) {
                toPeopleView.addObject(user);
            }
            peopleAdapter.setSelectedUsers(selectedUsers);
        }
    }

    /**
     * Removes every chip from the To field so that the picker's selection can be re-added without
     * duplicates.
     */
    private void clearSelectedPeople() {
        ArrayList<User> listChips = (ArrayList<User>) (ArrayList) toPeopleView.getObjects();
        for (User user : listChips) {
            toPeopleView.removeObject(user);
        }
    }

    // -------------------------------------------------------------
    // Adapter Interfaces
    // -------------------------------------------------------------

    private String getSelectedUserIds() {
        // A battle out sends the answered user's id alone. Other types join the selected ids with
        // commas and remove the trailing comma; for example, users a and b give "a,b", and no
        // selection gives an empty string.
        if (battleType == 514) {
            return recordingUserId;
        }
        StringBuilder joined = new StringBuilder();
        for (User user : selectedUsers) {
            joined.append(user.getId()).append(",");
        }
        if (joined.length() > 0) {
            joined.deleteCharAt(joined.length() - 1);
        }
        return joined.toString();
    }

    /**
     * Swaps the recents list and the spinner, so showing one hides the other.
     */
    private void showLoading(boolean isShow) {
        recentRecyclerView.setVisibility(isShow ? View.GONE : View.VISIBLE);
        recentProgress.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Text typed into toPeopleView starts no search here, so there is no change to skip.
     */
    @Override
    public void ignoreNextTextChange() {
    }

    @Override
    public void onUserChecked(User user) {
        toPeopleView.addObject(user);
        detailHintView.setVisibility(View.GONE);
    }

    /**
     * Removes every chip whose id matches, because chips from the picker and from the adapter are
     * matched by id rather than by object. The hint returns once no chip remains.
     */
    @Override
    public void onUserUnchecked(User user) {
        List<User> listChips = (ArrayList<User>) (ArrayList) toPeopleView.getObjects();
        for (User item : listChips) {
            if (item.getId().equals(user.getId())) {
                toPeopleView.removeObject(item);
            }
        }
        detailHintView.setVisibility(toPeopleView.getObjects().size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onTokenAdded(User user) {
    }

    @Override
    public void onTokenRemoved(User user) {
    }

    public void onMentionCancelled() {
    }

    /**
     * Replaces the mention range with the chosen username and a space, then moves the cursor to
     * the end. For example, with tokenStart 3 and tokenEnd 5, characters 0 to 2 are kept, 3 to 5
     * are replaced, and the text from 6 on is appended. A range at the very start or end of the
     * caption drops the missing side.
     */
    @Override
    public void onUsernameTapped(String username) {
        String caption = captionEdit.getText().toString();
        CharSequence start = tokenStart > 0 ? caption.subSequence(0, tokenStart) : null;
        CharSequence end = tokenEnd < caption.length() ? caption.subSequence(tokenEnd + 1, caption.length()) : null;
        StringBuilder builder = new StringBuilder();
        if (start != null) {
            builder.append(start);
        }
        builder.append(username).append(" ");
        if (end != null) {
            builder.append(end);
        }
        captionEdit.setText(builder.toString());
        captionEdit.setSelection(builder.toString().length());
        onQueryCleared();
    }

    /**
     * Called as a mention is typed: enters search mode with single selection, shows the list and
     * records the range. An empty query shows the recents, loading them if none are held; any
     * other query starts a search.
     */
    @Override
    public void onQueryChanged(String query, int startToken, int endToken) {
        isSearching = true;
        hideLayout.setVisibility(View.GONE);
        recentRecyclerView.setVisibility(View.VISIBLE);
        dividerLayout.setVisibility(View.VISIBLE);
        peopleAdapter.setSingleSelectMode(true);
        tokenStart = startToken;
        tokenEnd = endToken;
        if (query.equals("")) {
            if (recentUsers.size() == 0) {
                loadRecentUsers();
            }
            searchText = "";
            return;
        }
        searchText = query;
        searchPeople(query);
    }

    /**
     * Results are applied only if the query still matches searchText, so a slow reply for "ab"
     * that arrives after the user typed "abc" is dropped.
     */
    public void searchPeople(final String query) {
        BattleApiClient.getV1Instance().getSearchResults(new Subscriber<List<User>>() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading(true);
            }

            @Override
            public void onNext(List<User> users) {
                showLoading(false);
                if (searchText == null || ! searchText.equals(query)) {
                    return;
                }
                peopleAdapter.setUsers(users);
            }

            @Override
            public void onCompleted() {
                showLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                showLoading(false);
            }
        }, sessionUserId, query, sessionToken);
    }

    /**
     * Leaves search mode and restores the recents with multiple selection. For battle out,
     * challenge and group posts, the list and divider are hidden again, since those modes show no
     * recents outside a search.
     */
    @Override
    public void onQueryCleared() {
        isSearching = false;
        hideLayout.setVisibility(View.VISIBLE);
        if (battleType == 514 || battleType == 516 || !TextUtils.isEmpty(groupId)) {
            recentRecyclerView.setVisibility(View.GONE);
            dividerLayout.setVisibility(View.GONE);
        }
        peopleAdapter.setSingleSelectMode(false);
        peopleAdapter.setUsers(recentUsers);
        if (recentUsers.size() == 0) {
            loadRecentUsers();
        }
    }

    /**
     * Runs frame extraction, the optional merge, the fast-start rewrite and cover creation off the
     * main thread; onPostExecute then marks the video processed and starts the upload chain.
     */
    class VideoProcessTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... strings) {
            return processVideo(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            onProcessingFinished(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns null in every case. Its results are files on disk, including finalVideoPath, and
         * the coverPath field.
         */
        protected String processVideo(String... strings) {

            VideoEditor editor = new VideoEditor();

            boolean isBattleOut = (514 == battleType);

            // For a battle out, the answered clip's path is passed along with the new recording;
            // otherwise only the new recording is used.
            if (isBattleOut) {
                VideoEditorHelper.extractFrames(BAPostBattleActivity.this, editor, processedVideoPath, battleOutVideoPath);
            } else {
                VideoEditorHelper.extractFrames(BAPostBattleActivity.this, editor, processedVideoPath, null );
            }

            // Combine with the battled video for a battle out
            String videoLocation = (isBattleOut) ? mergeVideoSegments() : processedVideoPath;

            // change video information for faststreaming
            encodeFastStart(videoLocation, editor);

            float videoDuration = isBattleOut ? recordingDuration : durationSeconds;

            // cover image
            ImageUtils.createPaletteImage(BAPostBattleActivity.this, editor);
            ImageUtils.applyPalette(BAPostBattleActivity.this, editor);
            // Sets the cover path that uploadCoverImage reads once the chain reaches the cover
            // upload.
            coverPath = FilePaths.getGifCoverPath(BAPostBattleActivity.this);

            return null;
        }

        /**
         * Runs on the main thread after the background work. From here the chain proceeds on its
         * own, whether or not Post has been tapped.
         */
        protected void onProcessingFinished(String processed) {
            super.onPostExecute(processed);
            isVideoProcessed = true;
            requestCoverUploadUrl();
        }
    }

    /**
     * Without a filter (index 0), the raw recording goes straight to VideoProcessTask. With a
     * filter, EncoderProfile writes a filtered copy to filteredVideoPath, the original audio is
     * mixed back into processedVideoPath, and VideoProcessTask then starts from there.
     */
    public void startVideoProcessing() {
        //Step 1: process video
        if (filterIndex == 0) {
            processedVideoPath = videoUri;
            new VideoProcessTask().execute(null,null,"");
            return;
        }

        MediaInfo mediaInfo = new MediaInfo(videoUri);
        mediaInfo.prepare();
        // Sets EncoderProfile's static defaults before the profile is created: height 512 for
        // rectangle recordings and 256 otherwise, with width 1.
        if (Build.VERSION.SDK_INT >= 16) {
            EncoderProfile.defaultHeight = isRectangleRecording?512:256;
            EncoderProfile.defaultWidth = 1;
        }
        encoder = new EncoderProfile(this, videoUri, mediaInfo.vCodecWidth, mediaInfo.vCodecHeight, (int) mediaInfo.vFrameRate, (int) mediaInfo.vRotateAngle, mediaInfo.vCodecWidth, mediaInfo.vCodecHeight, videoMode,filteredVideoPath);
        encoder.setFilter(LookupHelper.createFilter(filterIndex));
        encoder.setProgressListener(new ProgressListener() {
            @Override
            public void onProgress(EncoderProfile encodeProfile, long presentationTimeUs) {
                // Progress is ignored
            }
        });
        encoder.setCompletionListener(new CompletionListener() {
            @Override
            public void onCompleted(EncoderProfile encodeProfile) {
                // A missing filter output stops here with an error dialog. Its first button sends
                // the same broadcast used after a successful post and closes the screen; the
                // second button only dismisses the dialog.
                if (SDKFileUtils.fileExist(filteredVideoPath)==false) {
                    dismissUploadProgress();
                    ReportHelper.createDialog(BAPostBattleActivity.this, false, getResources().getString(R.string.title_error), "Filter failure!", "Lol", "Cancel",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    sendBroadcast(new Intent("BA_BROADCAST_POST_BATTLE_SUCCESSFUL"));
                                    finish();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                } else {
                    //Step 1.2 mixing audio
                    boolean mixingSuccess = VideoEditor.encoderAddAudio(videoUri, filteredVideoPath,FilePaths.getCacheFolderPathEnsured(BAPostBattleActivity.this), processedVideoPath);
                    // If mixing fails, the filtered file is used as it is.
                    if (! mixingSuccess) {
                        processedVideoPath = filteredVideoPath;
                    }
                    new VideoProcessTask().execute(null,null,"");
                }

            }
        });
        encoder.start();
    }

    /**
     * Joins the answered clip and the new recording for a battle out. Both are remuxed to TS, then
     * concatenated in that order, answered clip first, into the combine path, which is returned.
     */
    private String mergeVideoSegments() {
        VideoEditor editor = new VideoEditor();

        String combineVideoPath = FilePaths.getCombineVideoPath(BAPostBattleActivity.this);
        String battleVideoPath = FilePaths.getBattleVideoPath(BAPostBattleActivity.this);
        String recodingVideoTsPath = FilePaths.getFilterVideoTsPath(BAPostBattleActivity.this);
        String[] files = new String[2];
        files[0] = battleVideoPath;
        files[1] = recodingVideoTsPath;
        editor.executeConvertMp4toTs(processedVideoPath, recodingVideoTsPath);
        editor.executeConvertMp4toTs(battleOutVideoPath, battleVideoPath);
        editor.executeConvertTsToMp4(files, combineVideoPath);

        return  combineVideoPath;
    }

    /**
     * Rewrites the file into finalVideoPath with faststart, which moves the MP4 index data to the
     * front so playback can begin while streaming. Both codecs are copied, so nothing is
     * re-encoded, and -y overwrites an earlier output. The command is split on single spaces, so
     * each path must contain no spaces to stay one argument.
     */
    private void encodeFastStart(String uri, VideoEditor editor) {

        // change video information for faststreaming
        String command = "-i " + uri + " -movflags faststart -acodec copy -vcodec copy -y " + finalVideoPath;
        String[] cmd = command.split(" ");
        editor.executeVideoEditor(cmd);
    }

}
