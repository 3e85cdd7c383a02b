/*
 * Shows and manages the comment thread of one battle. Captions from the launching intent sit at
 * the head of a list shared with an AdapterComment. Server pages of comments are inserted below
 * the captions, and comments typed in the field are posted and appended at the end. Paging is
 * cursor based: fetchComments sends lastCommentId, computeInsertIndex places each page and keeps a
 * load-more row after the captions, and onPause/onResume cancel and repeat an interrupted fetch.
 * Tapping the avatar runs a permission check, image pick and square crop, then fetches an upload
 * URL, uploads the file and saves the new picture URL to the profile and preferences.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterComment;
import com.PrilaTro.BattleApp.entity.BAComment;
import com.PrilaTro.BattleApp.entity.BACommentResult;
import com.PrilaTro.BattleApp.entity.BACommentSimple;
import com.PrilaTro.BattleApp.entity.BACommentsData;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAProfile;
import com.PrilaTro.BattleApp.entity.BAUploadUrlEntity;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.net.retrofit.service.MediaUploader;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DeviceInfo;
import com.PrilaTro.BattleApp.utils.FileUtils;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.KeyboardUtils;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import rx.Subscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Serves as the editor-action listener of the comment field and as the adapter's CommentListener,
 * so mention taps, deletes, caption edits and load-more requests from rows all come back into the
 * methods here.
 */
public class BACommentActivity extends BaseActivity implements TextView.OnEditorActionListener, AdapterComment.CommentListener {
    private String TAG = BACommentActivity.class.getSimpleName();

    private EditText commentEditText;
    private Button postButton;
    private String user1Id;
    private String user2Id;
    private String battleId;
    private String accessToken;

    /**
     * Number of caption entries at the head of comments, from zero to two. It is also the index
     * where the load-more row sits, so it must stay equal to the captions actually in the list.
     */
    private int commentCount;
    private BAComment comment1;
    private BAComment comment2;
    /**
     * Same list instance the adapter renders, so each change here is followed by a notify call.
     * Order: captions, then the optional load-more row, then fetched pages with later-fetched
     * pages above earlier ones, then comments posted in this session.
     */
    private final List<BAComment> comments = new ArrayList<>();
    private final int TYPE_COMMENT = 1;
    private final int TYPE_HEADER = 2;
    private final int TYPE_LOAD_MORE = 3;

    /**
     * Filled by readCommentInput and read by postComment and its success callback, so they always
     * describe the most recent post attempt.
     */
    private String commentContent;
    private String commentMentions;
    private String commentHashtags;

    /**
     * perPage comes from the last page received. lastCommentId is the paging cursor: null means no
     * page has been loaded yet; otherwise it is the id of the first comment of the latest page.
     */
    private int perPage;
    private String lastCommentId;

    /**
     * True when the last page was full, meaning its size equalled perPage.
     */
    private boolean hasMoreComments;

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private AdapterComment commentAdapter;
    private ImageView avatarImage;
    /**
     * Picked image held while READ_EXTERNAL_STORAGE is being requested, so
     * onRequestPermissionsResult can crop it afterwards.
     */
    private Uri imageUri;
    /**
     * Read from the intent and forwarded unchanged to the caption editor.
     */
    private boolean isStartBattle;

    /**
     * Kept so onPause can cancel the fetch in flight; each fetchComments call replaces it.
     */
    private Subscriber<BACommentsData> commentsSubscriber;

    /**
     * isLoading is true from a fetch's start until its result or error. reloadOnResume records
     * that onPause cut a fetch short.
     */
    private boolean isLoading;
    private boolean reloadOnResume;
    /**
     * One spinner HUD shared by posting, deleting and the avatar upload.
     */
    private KProgressHUD progressHud2;
    private String username;

    @Override
    public void finish() {
        // Exit animation: this screen slides down while the one underneath holds still.
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.ba_slide_down);
    }

    @Override
    protected void loadData() {
        // Intent extras name the two battle users and the battle, and say whether the battle is
        // being started; the access token comes from stored preferences.
        user1Id = getIntent().getStringExtra("BA_INTENT_USER1_ID");
        user2Id = getIntent().getStringExtra("BA_INTENT_USER2_ID");
        battleId = getIntent().getStringExtra("BA_INTENT_BATTLEID");
        isStartBattle = getIntent().getBooleanExtra("BA_INTENT_IS_START_BATTLE", false);

        UserPreferences preferences = new UserPreferences(this);
        accessToken = preferences.getToken();

        // Captions arrive as BACommentSimple and are converted to BAComment; when an extra is
        // missing, its field stays null.
        BACommentSimple commentSimple = (BACommentSimple) getIntent().getSerializableExtra("BA_INTENT_COMMENT1");
        if (null != commentSimple) {
            comment1 = commentSimple.generateComment();
        }

        commentSimple = (BACommentSimple) getIntent().getSerializableExtra("BA_INTENT_COMMENT2");
        if (null != commentSimple) {
            comment2 = commentSimple.generateComment();
        }

        // Optional user to reply to; initViews turns it into an @mention in the field.
        username = getIntent().getStringExtra("BA_INTENT_USERNAME");

        // Puts the captions into comments and counts them in commentCount.
        addInitialComments();
    }

    /**
     * Adds each caption only when it exists and has text, counting it as it goes. For example, an
     * empty second caption gives commentCount 1.
     */
    private void addInitialComments() {
        if (null != comment1 && !TextUtils.isEmpty(comment1.getContent())) {
            comments.add(comment1);
            commentCount++;
        }

        if (null != comment2 && !TextUtils.isEmpty(comment2.getContent())) {
            comments.add(comment2);
            ++commentCount;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_comment);

        // setStatusBarColor exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();

            // let the window draw the status bar background
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // A transparent title colour hides the title text while keeping the toolbar itself.
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_exit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBar = (ProgressBar) findViewById(R.id.progressBarComment);
        // Tints the indeterminate spinner with the primary colour.
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewComment);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter receives this activity's list instance along with both user ids.
        commentAdapter = new AdapterComment(this, comments, user1Id, user2Id);
        commentAdapter.setCommentListener(this);
        recyclerView.setAdapter(commentAdapter);

        avatarImage = (ImageView) findViewById(R.id.circleImageUserComment);
        commentEditText = (EditText) findViewById(R.id.editTextComment);
        commentEditText.setOnEditorActionListener(this);

        // When a reply target is given, the field is pre-filled with '@name ' and focused. The
        // keyboard request is posted on a Handler to run 400 ms later rather than immediately.
        if (null != username) {
            commentEditText.setText("@" + username + " ");
            commentEditText.requestFocus();

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard((Context) BACommentActivity.this, (View) commentEditText);
                }
            }, 400);
        }

        postButton = (Button) findViewById(R.id.buttonPost);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });

        UserPreferences preferences = new UserPreferences(this);
        String profileUrl = preferences.getProfileUrl();
        // Loads the current user's saved avatar as a circle; with no saved URL, the layout's own
        // image stays.
        if (null != profileUrl) {
            Glide.with(this)
                    .load(profileUrl)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ico_avatar_34)
                    .into(new BitmapImageViewTarget(avatarImage) {
                        // Wraps the loaded bitmap in a circular drawable instead of setting it
                        // directly.
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            avatarImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }

        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without camera and storage grants, the permissions are requested and the picker
                // opens from onRequestPermissionsResult once both are granted; otherwise the
                // picker opens at once.
                if (!PermissionUtils.hasCameraAndStoragePermission(BACommentActivity.this)) {
                    checkPermissions();
                } else {
                    CropImage.startPickImageActivity(BACommentActivity.this);
                }
            }
        });
    }

    /**
     * Validates the field, then posts text, mentions and hashtags for userId on battleId. On
     * success the field is cleared, and a local comment built from the returned id and the current
     * user is appended to the end of comments. The list then scrolls to it, and a broadcast
     * reports the new comment for battleId. An error only shows a dialog, so the typed text stays
     * in the field.
     */
    public void postComment() {
        // Must come first, because it fills commentContent, commentMentions and commentHashtags,
        // which the request below sends.
        if (!readCommentInput()) {
            Toast.makeText(this, "Comment cannot not be empty!", Toast.LENGTH_SHORT).show();
            return;
        }

        AnalyticsUtils.trackCommentBattle(false);
        BattleApiClient.getV1Instance().postComment(new Subscriber<BACommentResult>() {
            @Override
            public void onNext(BACommentResult commentResult) {
                onPostSuccess(commentResult);
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress(true);
            }

            @Override
            public void onCompleted() {
                showProgress(false);
            }

            @Override
            public void onError(Throwable e) {
                showProgress(false);
                ProgressHudUtils.createErrorDialog(BACommentActivity.this, "Failed to post comment!").show();
            }

            public void onPostSuccess(BACommentResult commentResult) {
                showProgress(false);

                commentEditText.setText("");
                commentEditText.clearFocus();

                // Uses commentContent as set before the request, not the field, which has just
                // been cleared.
                comments.add(BAComment.createComment(commentResult.getCommentId(),
                        CurrentUserUtils.buildCurrentUser(BACommentActivity.this), commentContent));
                commentAdapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(comments.size() - 1);

                BroadcastSender.sendCommentSuccess(BACommentActivity.this, battleId);
            }
        }, userId, battleId, commentContent, commentMentions, commentHashtags, accessToken);
    }

    /**
     * Collects whichever of CAMERA and WRITE_EXTERNAL_STORAGE is not granted and requests them
     * together under code 3, which onRequestPermissionsResult handles. Returns true only when both
     * were already granted and no request was made.
     */
    private boolean checkPermissions() {
        int resultStorage = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int resultCamera = ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA);
        List<String> listPermissionsNeeded = new ArrayList<>();

        if (resultCamera != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.CAMERA);
        }
        if (resultStorage != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 3);
            return false;
        }

        return true;
    }

    /**
     * Trims the text and extracts mentions and hashtags with HashTagHelper into the fields
     * postComment sends. Returns false for empty or whitespace-only input; for example, '   '
     * trims to '' and is rejected.
     */
    private boolean readCommentInput() {
        commentContent = commentEditText.getText().toString().trim();

        HashTagHelper helper = new HashTagHelper(commentContent);
        commentMentions = helper.getNames();
        commentHashtags = helper.getHashTags();

        return commentContent.length() > 0;
    }

    @Override
    protected void afterCreate() {
        // Loads the first page; further pages come through onLoadMore.
        fetchComments();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels any running fetch. If one was in progress, its result is now lost, so the
        // spinner is hidden and reloadOnResume schedules a repeat.
        commentsSubscriber.unsubscribe();
        if (isLoading) {
            isLoading = false;
            progressBar.setVisibility(View.GONE);
            reloadOnResume = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the interrupted fetch with an unchanged lastCommentId, so the same page is
        // requested again.
        if (reloadOnResume) {
            reloadOnResume = false;
            fetchComments();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // There is no break, so after finish the call still falls through to the superclass
            // handler.
            case android.R.id.home:
                finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Requests the page after the cursor lastCommentId (null for the first page) and merges it
     * into comments. The large spinner appears only for the first page. On success each comment
     * gets battleId, hasMoreComments is set by whether the page was full, and the page is inserted
     * at the index computeInsertIndex returns. The cursor moves to the page's first comment only
     * after the insert, because computeInsertIndex detects the first page by a null cursor.
     */
    private void fetchComments() {
        commentsSubscriber = new Subscriber<BACommentsData>() {
            @Override
            public void onNext(BACommentsData commentsData) {
                onCommentsLoaded(commentsData);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBar.setVisibility(lastCommentId == null ? View.VISIBLE : View.GONE);
                isLoading = true;
            }

            @Override
            public void onCompleted() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                progressBar.setVisibility(View.GONE);
                isLoading = false;
            }

            public void onCommentsLoaded(BACommentsData commentsData) {
                progressBar.setVisibility(View.GONE);
                isLoading = false;

                // A null body or null data only refreshes the list, leaving the cursor and flags
                // unchanged.
                if (null != commentsData && null != commentsData.getData()) {
                    perPage = commentsData.getPerPage();

                    ArrayList<BAComment> crt = commentsData.getData();

                    for (BAComment comment : crt) {
                        comment.setBattleId(battleId);
                    }

                    // Example: with perPage 20, a page of 20 means another page may exist, while a
                    // page of 7 means this was the last.
                    hasMoreComments = crt.size() == perPage;
                    int insertIndex = computeInsertIndex();
                    comments.addAll(insertIndex, crt);
                    commentAdapter.notifyDataSetChanged();

                    // An empty page leaves the cursor where it was.
                    if (!crt.isEmpty()) {
                        lastCommentId = crt.get(0).getId();
                    }
                } else {
                    commentAdapter.notifyDataSetChanged();
                }
            }
        };

        BattleApiClient.getV1Instance().getComments(commentsSubscriber, battleId, userId, lastCommentId, accessToken);
    }

    // Older comments go below the captions, and below the load-more row while more pages remain.
    private int computeInsertIndex() {
        int insertIndex;

        // When more pages remain, the first page appends the load-more row, which lands at index
        // commentCount when only captions precede it, and every page goes right after that row.
        // When no pages remain, a later page first removes the row at commentCount and is then
        // inserted there. Example with 2 captions: a full first page adds the row at 2 and inserts
        // at 3; a short second page removes index 2 and inserts at 2.
        if (hasMoreComments) {
            if (lastCommentId == null) {
                comments.add(BAComment.createLoadMoreComment());
            }
            insertIndex = commentCount + 1;
        } else {
            if (lastCommentId != null) {
                comments.remove(commentCount);
            }
            insertIndex = commentCount;
        }
        return insertIndex;
    }

    @Override
    public void onUserSelected(String userName) {
        String userNameWithAT = "@" + userName;

        if (!commentEditText.getText().toString().contains(userNameWithAT)) {
            String textToSet = TextUtils.isEmpty(commentEditText.getText().toString().trim()) ?
                    commentEditText.getText().toString().trim() + "@" + userName + " " :
                    commentEditText.getText().toString().trim() + " " + "@" + userName + " ";

            // Clearing the field and then appending leaves the cursor after the inserted mention.
            commentEditText.setText("");
            commentEditText.append(textToSet);
            commentEditText.requestFocus();
        }

        KeyboardUtils.showKeyboard((Context) this, (View) commentEditText);
    }

    /**
     * Creates the HUD lazily when showing. Hiding dismisses it and drops the reference, so the
     * next show builds a fresh instance.
     */
    public void showProgress(boolean show) {
        if (show) {
            if (null == progressHud2) {
                progressHud2 = ProgressHudUtils.createSpinnerHud(this);
            }
            progressHud2.show();
        } else {
            if (null != progressHud2) {
                progressHud2.dismiss();
            }

            progressHud2 = null;
        }


    }

    @Override
    public void onCommentDeleted(final String commentId) {
        deleteComment(commentId);
    }

    /**
     * Opens an action sheet whose single item launches BAEditCaptionActivity for this comment
     * under request code 274; the result comes back to onActivityResult.
     */
    @Override
    public void onCommentEdited(final BAComment comment) {
        Log.d(TAG, "comment of battleId:" + comment.getBattleId());

        new ActionSheetBuilder(this)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem("Edit Caption", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int index) {
                        Intent commentIntent = new Intent(BACommentActivity.this, BAEditCaptionActivity.class);
                        commentIntent.putExtra("BA_INTENT_COMMENT1", comment);
                        // Passed through unchanged from this activity's own intent.
                        commentIntent.putExtra("BA_INTENT_IS_START_BATTLE", isStartBattle);
                        startActivityForResult(commentIntent, 274);
                        overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
                    }
                }).show();
    }

    @Override
    public void onLoadMore() {
        fetchComments();
    }

    /**
     * Lets the adapter see whether a page fetch is running.
     */
    @Override
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * Deletes on the server, then on success broadcasts for battleId and removes the first list
     * entry whose non-null id equals commentId. Entries without an id are never matched. Failures
     * are only logged and the list is left unchanged.
     */
    private void deleteComment(final String commentId) {
        BattleApiClient.getV1Instance().deleteComment(new Subscriber<BAHttpResponse>() {
            @Override
            public void onNext(BAHttpResponse commentResult) {
                onDeleteSuccess(commentResult);
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress(true);
            }

            @Override
            public void onCompleted() {
                showProgress(false);
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, e.toString());

                showProgress(false);
            }

            public void onDeleteSuccess(final BAHttpResponse response) {
                showProgress(false);

                BroadcastSender.sendDeleteCommentSuccess(BACommentActivity.this, battleId);
                //delete comment
                Log.d(TAG, "remove comment finished");
                BAComment commentDeleted = null;
                for (BAComment comment : comments) {
                    if (comment.getId() != null && comment.getId().equals(commentId)) {
                        commentDeleted = comment;
                        break;
                    }
                }

                if (null != commentDeleted) {
                    comments.remove(commentDeleted);
                    commentAdapter.notifyDataSetChanged();
                }
            }
        }, userId, commentId, accessToken);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 274 is the edit-caption request started in onCommentEdited.
        if (274 == requestCode && RESULT_OK == resultCode) {
            //update comment data in list
            BAComment commentUpdated = (BAComment) data.getSerializableExtra("BA_INTENT_COMMENT1");

            // An emptied caption is dropped. commentCount goes down, never below zero, and the
            // first entry with no id that belongs to userId is removed, which keeps the load-more
            // row index in step with the captions.
            if (TextUtils.isEmpty(commentUpdated.getContent())) {
                commentCount--;
                if (commentCount < 0) {
                    commentCount = 0;
                }

                int index = 0;
                for (int i = 0; i < comments.size(); i++) {
                    BAComment comment = comments.get(i);
                    if (comment.getId() == null && userId.equals(comment.getUserId())) {
                        index = i;
                        break;
                    }
                }

                comments.remove(index);
                commentAdapter.notifyDataSetChanged();
            }


            // Runs for both emptied and edited captions, giving the adapter the returned data to
            // update its local copy.
            commentAdapter.replaceLocalComment(commentUpdated);
        }

        if (200 == requestCode) {
            // Result of the picker opened by startPickImageActivity.
            if (resultCode == RESULT_OK) {
                // get the Uri for the picked image
                Uri picUri = CropImage.getPickImageResultUri(this, data);

                // carry out the crop operation
                if (CropImage.isReadExternalStoragePermissionsRequired(BACommentActivity.this, picUri)) {
                    // Stored so onRequestPermissionsResult can crop it once READ_EXTERNAL_STORAGE
                    // is granted; below API 23 no request is made here.
                    imageUri = picUri;

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // request permissions and handle the result in onRequestPermissionsResult()
                        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                    }
                } else {
                    // no permissions required or already grunted, can start crop image activity
                    cropImage(picUri);
                }
            }
        }

        // handle result of CropImageActivity
        if (requestCode == 203) {

            // Result of the crop screen; resultCode 204 carries the crop error shown in the toast.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                setAvatarPreview(result.getUri());
            } else if (resultCode == 204) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }


    /**
     * Start crop image activity for the given image.
     */
    private void cropImage(Uri imageUri) {
        // Square crop with guidelines, requesting 320 by 320 output; the result returns to the
        // CropImageActivity branch of onActivityResult.
        CropImage.activity(imageUri).setAspectRatio(1, 1).setRequestedSize(320, 320)
                .setGuidelines(CropImageView.Guidelines.ON).start(this);
    }

    /**
     * Place the cropped image in the activity UI with rounded shape.
     */
    private void setAvatarPreview(Uri resultUri) {
        // Shows the cropped image as a circular avatar and hands the loaded bitmap to
        // ImageUtils.makeRoundImage. Independently of that asynchronous load, the file path is
        // resolved from the URI and the upload chain starts right away.
        Glide.with(this)
                .load(resultUri)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_34)
                .into(new BitmapImageViewTarget(avatarImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        avatarImage.setImageDrawable(circularBitmapDrawable);

                        //update avatar
                        ImageUtils.makeRoundImage(resource, BACommentActivity.this);
                    }
                });

        String filePath = FileUtils.getPath(this, resultUri);
        requestUploadUrl(new File(filePath));
        Log.d(TAG, filePath);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Code 3 is the camera and storage request from checkPermissions; any other code goes to
        // the branch that crops a pending imageUri.
        if (3 == requestCode) {
            // Both entries start as granted and are overwritten only by results actually returned,
            // so a permission already held, and therefore not requested, counts as granted.
            Map<String, Integer> perms = new HashMap<>();
            perms.put(android.Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            perms.put(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

            // An interrupted request can deliver empty arrays, and then nothing happens.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; i++)
                    perms.put(permissions[i], grantResults[i]);

                if (perms.get(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        perms.get(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // All Permissions Granted
                    CropImage.startPickImageActivity(BACommentActivity.this);

                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)
                        || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Denied, but the system still shows a rationale: the dialog's allow button
                    // runs checkPermissions again, and cancel does nothing.
                    ReportHelper.createDialog(BACommentActivity.this, false,
                            getString(R.string.title_permission_request),
                            PermissionUtils.buildMissingPermissionsMessageNoMic(BACommentActivity.this),
                            getString(R.string.btn_permission_allow),
                            "Cancel", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    checkPermissions();
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            });
                } else {
                    // Denied with no rationale due: the dialog's only button opens this app's page
                    // in system settings as a new task that stays out of recents.
                    ReportHelper.createDialog(BACommentActivity.this, false,
                            getString(R.string.title_permission_request),
                            PermissionUtils.buildMissingPermissionsMessageNoMic(BACommentActivity.this),
                            getString(R.string.btn_permission_allow),
                            null, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setData(Uri.parse("package:" + BACommentActivity.this.getPackageName()));
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                    startActivity(intent);
                                }
                            }, null);
                }
            }
        } else if (imageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // required permissions granted, start crop image activity
            cropImage(imageUri);
        }
    }

    /**
     * First step of the avatar upload: fetches an upload URL for userId and hands it, with the
     * file, to uploadImage. The spinner shown in onStart stays up through onCompleted; it is
     * hidden on error here, or later by uploadImage's callbacks.
     */
    private void requestUploadUrl(final File file) {
        BattleApiClient.getV1Instance().getUploadUrlProfileImage(new Subscriber<BAUploadUrlEntity>() {
            @Override
            public void onNext(BAUploadUrlEntity uploadUrlEntity) {
                onUploadUrlReceived(uploadUrlEntity);
            }

            @Override
            public void onStart() {
                super.onStart();

                showUploadProgress();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Log.d(TAG, e.toString());

                hideUploadProgress();
            }

            public void onUploadUrlReceived(BAUploadUrlEntity uploadUrlEntity) {
                Log.d(TAG, "Cover Url: " + uploadUrlEntity.getUrl());

                final String url = uploadUrlEntity.getUrl();
                uploadImage(url, file);
            }
        }, accessToken, userId);
    }

    /**
     * Sends the file to url through MediaUploader, then registers the URL with the profile. The
     * response body is closed on both outcomes. The failure toast is posted through runOnUiThread
     * so that it runs on the main thread whatever thread delivers the callback.
     */
    private void uploadImage(final String url, File file) {
        MediaUploader.uploadImage(file, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(TAG, "upload image onfailure: " + e.toString());
                hideUploadProgress();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    response.body().close();
                    hideUploadProgress();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast("Upload image failed!");
                        }
                    });
                } else {
                    Log.d(TAG, "image successfully uploaded: " + response.message() + "\n");

                    response.body().close();

                    // The URL after BattleFormatUtils.stripQuery is what gets stored as the
                    // profile picture, both on the server and in preferences.
                    final String strippedUrl = BattleFormatUtils.stripQuery(url);

                    BattleApiClient.getV1Instance().updatePictureProfile(new Subscriber<BAProfile>() {
                        @Override
                        public void onNext(BAProfile baProfile) {
                            onProfileUpdated(baProfile);
                        }

                        @Override
                        public void onCompleted() {
                            hideUploadProgress();
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideUploadProgress();
                            Log.d(TAG, e.toString());
                            showToast("Upload image failed!");
                        }

                        public void onProfileUpdated(BAProfile profile) {
                            hideUploadProgress();
                            UserPreferences preferences = new UserPreferences(BACommentActivity.this);
                            // Saved so that initViews loads the new avatar the next time it runs.
                            preferences.setProfileUrl(strippedUrl);

                            int colorRes = BACommentActivity.this.getResources().getColor(R.color.colorPrimary);
                            ProgressHudUtils.showImageHud(BACommentActivity.this,colorRes, "Update Success!", null);
                            BroadcastSender.sendQrImageUpdate(BACommentActivity.this);
                        }
                    }, userId, strippedUrl, DeviceInfo.getDeviceModel(), DeviceInfo.getCountryCode(BACommentActivity.this), accessToken);
                }
            }
        });
    }

    /**
     * Reuses the shared HUD. Unlike showProgress(false), hideUploadProgress only dismisses it and
     * keeps the instance for reuse.
     */
    private void showUploadProgress() {
        if (null == progressHud2) {
            progressHud2 = ProgressHudUtils.createSpinnerHud(this);
        }
        progressHud2.show();
    }

    private void hideUploadProgress() {
        if (null != progressHud2) {
            progressHud2.dismiss();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME Done posts the comment and consumes the event; any other action returns false so
        // default handling proceeds.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            postComment();

            return true;
        }

        return false;
    }

}
