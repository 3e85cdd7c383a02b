/*
 * Shows one group battle: its looping video sits in a header above a paged comment list, and the
 * screen handles posting and deleting comments, editing captions, deleting or reporting the
 * battle, starting a recorded reply, and changing the user's profile picture. The battle arrives
 * either through the static MyApplication.feeds handoff, read in loadData, or by share id through
 * loadBattleById, which builds the same views once the server replies. initViews depends on the
 * feed, battleId and group fields that loadData sets, so loadData must run first. EventBus
 * subscribers drive the menu, caption, mention, delete and view actions. Handler-posted runnables
 * share the playback fields viewCounted, lastProgress, isRewound and hideCountdown with the click
 * listeners.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterGroupBattle2;
import com.PrilaTro.BattleApp.adapter.ViewHolderCommentCellGroupBattle2;
import com.PrilaTro.BattleApp.entity.BABattleResult;
import com.PrilaTro.BattleApp.entity.BAComment;
import com.PrilaTro.BattleApp.entity.BACommentResult;
import com.PrilaTro.BattleApp.entity.BACommentsData;
import com.PrilaTro.BattleApp.entity.BAGroup;
import com.PrilaTro.BattleApp.entity.BAGroupResult;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAProfile;
import com.PrilaTro.BattleApp.entity.BAUploadUrlEntity;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventAddNameEvent;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventBattleOutGroupBattle;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventDeleteComment;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventDeleteGroupBattle;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEditCaption;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEditCaptionRequest;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventGroupBattleMoreInfo;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventShowJoinGroup;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventViewBattle;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.net.retrofit.service.MediaUploader;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.DeviceInfo;
import com.PrilaTro.BattleApp.utils.KeyboardUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.FileUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.AppConstants;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.ExoPlayerHelper;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.bartoszlipinski.recyclerviewheader2.RecyclerViewHeader;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.kaopiz.kprogresshud.KProgressHUD;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.theartofdev.edmodo.cropper.CropImage;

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

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import pl.droidsonroids.gif.GifImageView;

/**
 * The adapter reaches this activity through the LoadMoreCallback methods isLoading and loadMore,
 * which page older comments through loadComments. Editor actions on the comment box go to
 * onEditorAction.
 */
public class BAGroupBattleActivity extends BaseActivity   implements TextView.OnEditorActionListener, ViewHolderCommentCellGroupBattle2.LoadMoreCallback {

    @BindView(R.id.editTextComment)
    EditText editTextComment;
    @BindView(R.id.recyclerViewGroupbattle)
    RecyclerView recyclerViewGroupBattle;
    @BindView(R.id.buttonBackGroupbattle)
    Button buttonBackGroupBattle;
    @BindView(R.id.circleImageViewCurrentUser3)
    ImageView circleImageUserComment;
    @BindView(R.id.buttonPostGroupbattle)
    Button buttonPost;
    @BindView(R.id.layoutCommentGroupbattle)
    LinearLayout layoutCommentGroupbattle;
    @BindView(R.id.progressBarGroupBattle)
    ProgressBar progressBarGroupBattle;

    /**
     * readCommentInput fills these three fields and postComment sends them. handleCommentResult
     * reads commentText again when the reply arrives, so the text shown locally is whatever the
     * last readCommentInput stored.
     */
    private String commentText;
    private String commentMentions;
    private String commentHashtags;

    private Feed feed;
    private AdapterGroupBattle2 adapter;
    private String battleId;
    private String battleShareId;
    private BroadcastReceiver postBattleReceiver;
    private KProgressHUD progressDialog;
    /**
     * The adapter is given this same list, so every add, insert and remove here must be followed
     * by notifyDataSetChanged. While older pages remain, index 0 holds the load-more placeholder
     * row that computeCommentOffset manages.
     */
    private List<BAComment> comments = new ArrayList<>();
    private int perPage;
    /**
     * Paging cursor sent to getComments. It is null before the first page, and
     * computeCommentOffset uses that null to detect the first page.
     */
    private String lastCommentId;
    /**
     * Set while a getComments request is in flight and reported to the adapter through isLoading.
     */
    private boolean commentsLoading;
    private boolean hasMoreComments;
    private final int maxCount = 3;
    private String groupId;
    /**
     * Pending group membership: the comment box is made invisible, the mention prefill is skipped,
     * and a battle-out request redirects to the join flow instead of recording.
     */
    private boolean isGroupPending;

    private ArrayList<String> groupProfileUrls;
    private String groupProfileUrl;
    private boolean isGroup1v1;

    private String groupName;

    private final String logTag = BAGroupBattleActivity.class.getSimpleName();
    /**
     * True while group details still have to be fetched before a battle-out can open the recorder.
     * A failed fetch sets it back to true so the next attempt refetches.
     */
    private boolean pendingGroupLoad;
    /**
     * Set when retrieveGroup returns a null result; onBattleOutGroupBattle then refuses to start
     * recording.
     */
    private boolean isNotInGroup;

    /**
     * Fetches the group for groupId and refreshes the group fields that registerReceivers passes
     * to the recorder. With startRecordingAfterLoad false it runs quietly in the background (from
     * loadData). With true, success opens the recorder and failure shows a retry dialog.
     */
    private void loadGroupBattle(final boolean startRecordingAfterLoad) {
        BattleApiClient.getV1Instance().retrieveGroup(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleGroupResult((BAGroupResult) o);
            }

            @Override
            public void onError(Throwable e) {
                Log.d(logTag, "e:" + e);
                // Marks the load as still pending, so a later battle-out tap calls
                // loadGroupBattle(true) again instead of recording with stale or empty group data.
                pendingGroupLoad = true;
                // Only a load triggered by the user shows the retry dialog; the background preload
                // fails silently.
                if (startRecordingAfterLoad) {
                    ReportHelper.createDialog(BAGroupBattleActivity.this, false,
                            BAGroupBattleActivity.this.getString(R.string.title_error),
                            BAGroupBattleActivity.this.getString(R.string.message_internet_failed),
                            BAGroupBattleActivity.this.getString(R.string.title_button_retry),
                            BAGroupBattleActivity.this.getString(R.string.title_button_cancel),
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The retry passes true so that a successful reload goes
                                    // straight on to the recorder.
                                    loadGroupBattle(true);
                                }
                            }, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            });
                }
            }

            @Override
            public void onCompleted() {
            }

            public void handleGroupResult(BAGroupResult baGroupResult) {
                Log.d(logTag, "baGroupResult:" + baGroupResult);
                // A null result means the user is no longer a member. pendingGroupLoad is left
                // unchanged, but onBattleOutGroupBattle checks isNotInGroup before
                // pendingGroupLoad, so the dialog wins.
                if (baGroupResult == null) {
                    isNotInGroup = true;
                    return;
                }
                pendingGroupLoad = false;
                groupProfileUrls = baGroupResult.getProfileUrlList();
                // The 1v1 profile url and the name are refreshed only when a group object is
                // present; otherwise the values taken from the intent are kept. profileUrls and
                // isGroup1v1 are overwritten either way.
                if (baGroupResult.getGroup() != null) {
                    groupProfileUrl = baGroupResult.getGroup().get1V1UserProfileUrl();
                    groupName = baGroupResult.getGroup().getNameStr(BAGroupBattleActivity.this.getBaseContext());
                }
                isGroup1v1 = baGroupResult.isGroup1V1();

                // Only the user-triggered load continues to the recorder; the preload just caches
                // the group data.
                if (startRecordingAfterLoad) {
                    registerReceivers();
                }

            }
        }, groupId, userEmail, userToken);
    }

    /**
     * Opens BARecordingActivity with the battle's music, video url, duration, first user, caption
     * and share id, plus the cached group fields. feed, its battle and its video must be non-null
     * here. Group values come from the intent, applyGroupFromBattle or loadGroupBattle, whichever
     * ran last.
     */
    public void registerReceivers() {
        Intent intent = new Intent(this, BARecordingActivity.class);
        intent.putExtra("BA_INTENT_RECORDING_MUSIC", feed.getBattle().getMusic());
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_ID", feed.getBattle().getVideoId());
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_URL", feed.getBattle().getVideo().getVideoUrl());
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_DURATION", feed.getBattle().getVideo().getDuration1());
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1ID", feed.getBattle().getUser1Id());
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1USERNAME", feed.getBattle().getuserName1());
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_CAPTION1", feed.getBattle().getCaption1());
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_SHAREID", feed.getBattle().getShareId());
        intent.putExtra("BA_INTENT_GROUP_ID", groupId);
        intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", groupProfileUrls);
        intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", groupProfileUrl);
        intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", isGroup1v1);
        intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
        intent.putExtra("BA_INTENT_BATTLE_TYPE", 514);
        intent.putExtra("BA_INTENT_IS_RECTANGLE", feed.getBattle().getVideo().isRectangle());
        startActivity(intent);
    }

    /**
     * Every exit path (back button, post-success broadcast, delete, join redirect) goes through
     * this override, so all of them use the slide-out-to-right transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    /**
     * A picked image whose read needs storage permission waits here until
     * onRequestPermissionsResult receives the grant, then goes to startCrop.
     */
    private Uri pendingImageUri;
    private LinearLayout viewBeatFeedLayout;

    //region Handle EventBus
    @Override
    protected void onDestroy() {
        // Unregistering from the bus and the receiver registered in loadData keeps events and
        // broadcasts from reaching a destroyed activity.
        EventBusPoster.unregister(this);
        unregisterReceiver(postBattleReceiver);
        // The player exists only if setupPlayer ran; releasing it frees the decoder and network
        // resources.
        if (player != null) {
            player.stop();
            player.release();
        }
        if (handler != null) {
            // A null token removes every pending HideControlsTask and ProgressUpdateTask. Nulling
            // the handler then makes the click listeners' null checks skip any further posts.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null) {
            // Pausing also ends the progress polling, because ProgressUpdateTask reposts itself
            // only while getPlayWhenReady is true.
            player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBattleOutGroupBattle(BAEventBattleOutGroupBattle event) {
        if (event == null) return;
        if (isGroupPending) {
            // The join event is posted before finishing so the screen underneath can show the join
            // prompt.
            EventBusPoster.post(new BAEventShowJoinGroup());
            finish();

            return;
        }
        if (isNotInGroup) {
            ReportHelper.createDialog(this, false,
                    "Oops, Can't Battle!",
                    "Somehow you are no longer in the group anymore.",
                    "OK", null,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }, null);
            return;
        }
        if (pendingGroupLoad) {
            // Recording starts from handleGroupResult once the fetch succeeds, not here.
            loadGroupBattle(true);
            return;
        }
        registerReceivers();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditCaptionRequest(BAEventEditCaptionRequest event) {
        if (event == null) return;
        BAComment comment = new BAComment();
        comment.setContent(feed.getBattle().getCaption1());
        comment.setBattleId(feed.getBattle().getId());
        Intent intent = new Intent(this, BAEditCaptionActivity.class);
        intent.putExtra("BA_INTENT_COMMENT1", comment);
        intent.putExtra("BA_INTENT_IS_START_BATTLE", true);
        intent.putExtra("BA_INTENT_IS_USER1", true);
        startActivity(intent);
        BAGroupBattleActivity.this.overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditCaption(BAEventEditCaption event) {
        if (event == null) {
            return;
        }
        if (battleId.equals(event.getComment().getBattleId())) {
            if (userEmail.equals(feed.getBattle().getUser1Id())) {
                feed.getBattle().setCaption1BySelf(event.getComment().getContent());
                adapter.notifyDataSetChanged();
            } else if (userEmail.equals(feed.getBattle().getUser2Id())) {
                feed.getBattle().setCaption2BySelf(event.getComment().getContent());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddNameToEditText(BAEventAddNameEvent event) {
        if (event == null) {
            return;
        }
        String username = event.getUserName();
        String name = "@" + username;
        if (!editTextComment.getText().toString().contains(name)) {
            String newText = TextUtils.isEmpty(editTextComment.getText().toString().trim()) ?
                    (editTextComment.getText().toString().trim() + "@" + username + " ") :
                    (editTextComment.getText().toString().trim() + " @" + username + " ");
            // Clearing and then appending, instead of calling setText directly, leaves the cursor
            // after the new mention.
            editTextComment.setText("");
            editTextComment.append(newText);
            editTextComment.requestFocus();
        }
        // The keyboard is shown even when the mention was already there, so the tap still focuses
        // typing.
        KeyboardUtils.showKeyboard(this, editTextComment);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGroupBattleMoreInfo(BAEventGroupBattleMoreInfo event) {
        if (event == null) return;
        final Battle battle = feed.getBattle();
        if (battle == null) return;

        final ActionSheetBuilder sheet = new ActionSheetBuilder(this)
                .setup()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true);

        if (battle.isTypeStartBattle()) {
            if (userEmail.equals(battle.getUser1Id())) {
                sheet.addAction("Edit Caption", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int index) {
                        BAComment comment = new BAComment();
                        comment.setContent(battle.getCaption1());
                        comment.setBattleId(battle.getId());
                        Intent intent = new Intent(BAGroupBattleActivity.this, BAEditCaptionActivity.class);
                        intent.putExtra("BA_INTENT_COMMENT1", comment);
                        intent.putExtra("BA_INTENT_IS_START_BATTLE", true);
                        intent.putExtra("BA_INTENT_IS_USER1", true);
                        BAGroupBattleActivity.this.startActivity(intent);
                        BAGroupBattleActivity.this.overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
                    }
                }).addAction("Delete", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int index) {
                        confirmDeleteBattle();
                    }
                });
            } else {
                sheet.addAction("Report", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int index) {
                        ReportHelper reportHelper = new ReportHelper(BAGroupBattleActivity.this);
                        // Reporting hands the whole battle object to ReportHelper along with the
                        // fixed value 257 used in both report branches.
                        reportHelper.reportContent(257, null, battle, null);
                    }
                });
            }
        } else {
            if (userEmail.equals(battle.getUser1Id())) {
                sheet.addAction("Edit Caption", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int index) {
                        BAComment comment = new BAComment();
                        comment.setContent(battle.getCaption1());
                        comment.setBattleId(battle.getId());
                        Intent intent = new Intent(BAGroupBattleActivity.this, BAEditCaptionActivity.class);
                        intent.putExtra("BA_INTENT_COMMENT1", comment);
                        // Same editor as the start-battle branch, but with IS_START_BATTLE false,
                        // so the editor treats this as a reply battle.
                        intent.putExtra("BA_INTENT_IS_START_BATTLE", false);
                        intent.putExtra("BA_INTENT_IS_USER1", true);
                        BAGroupBattleActivity.this.startActivity(intent);
                        BAGroupBattleActivity.this.overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
                    }
                });
            } else if (userEmail.equals(battle.getUser2Id())) {
                sheet.addAction("Edit Caption", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int index) {
                        BAComment comment = new BAComment();
                        comment.setContent(battle.getCaption2());
                        comment.setBattleId(battle.getId());
                        Intent intent = new Intent(BAGroupBattleActivity.this, BAEditCaptionActivity.class);
                        intent.putExtra("BA_INTENT_COMMENT1", comment);
                        intent.putExtra("BA_INTENT_IS_START_BATTLE", false);
                        // IS_USER1 false together with caption2 makes the editor target the second
                        // participant's caption.
                        intent.putExtra("BA_INTENT_IS_USER1", false);
                        BAGroupBattleActivity.this.startActivity(intent);
                        BAGroupBattleActivity.this.overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
                    }
                }).addAction("Delete", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int index) {
                        confirmDeleteBattle();
                    }
                });
            } else {
                sheet.addAction("Report", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int index) {
                        ReportHelper reportHelper = new ReportHelper(BAGroupBattleActivity.this);
                        reportHelper.reportContent(257, null, battle, null);
                    }
                });
            }
        }

        sheet.show();
    }

    /**
     * Asks for confirmation, then deletes through the API with a spinner. On success it posts
     * BAEventDeleteGroupBattle so other screens can drop the battle, and then closes this one.
     */
    private void confirmDeleteBattle() {
        new AlertDialogBuilder(this).setup()
                .setTitle(getString(R.string.title_delete_battle))
                .setMessage(getString(R.string.message_delete_battle))
                .setPositiveButton("Delete", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BattleApiClient.getV1Instance().deleteBattle(new Subscriber() {
                            // The HUD is built when Delete is tapped and the subscriber is
                            // constructed, shown in onStart and dismissed on either completion or
                            // error.
                            private final KProgressHUD progressHud = ProgressHudUtils.createSpinnerHud(BAGroupBattleActivity.this);

                            @Override
                            public void onNext(Object o) {
                                handleDeleteResponse((BAHttpResponse) o);
                            }

                            @Override
                            public void onStart() {
                                super.onStart();
                                progressHud.show();
                            }

                            @Override
                            public void onCompleted() {
                                progressHud.dismiss();
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressHud.dismiss();
                                ProgressHudUtils.createErrorDialog(BAGroupBattleActivity.this, "Failed to delete this battle!").show();
                            }

                            public void handleDeleteResponse(BAHttpResponse response) {
                                // A thread id is sent only for battle-out battles; other types
                                // pass null, along with the battle id and the current groupId.
                                EventBusPoster.post(new BAEventDeleteGroupBattle(feed.getBattle().getId(), feed.getBattle().isTypeBattleOut() ? feed.getBattle().getThreadId() : null, BAGroupBattleActivity.this.groupId));
                                finish();
                            }
                        }, feed.getBattleId(), userEmail, userToken);
                    }
                })
                .setNegativeButton("Cancel", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteComment(BAEventDeleteComment event) {
        if (event == null) {
            return;
        }
        BattleApiClient.getV1Instance().deleteComment(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleDeleteCommentResponse((BAHttpResponse) o);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                ProgressHudUtils.createErrorDialog(BAGroupBattleActivity.this, "Failed to delete comment!").show();
            }

            public void handleDeleteCommentResponse(BAHttpResponse response) {
                BroadcastSender.sendDeleteCommentSuccess(BAGroupBattleActivity.this, battleId);
                BAComment result = null;
                for (BAComment comment : comments) {
                    // Rows without an id are skipped, so the comparison never calls equals on a
                    // null id.
                    if (comment.getId() != null && comment.getId().equals(event.getCommentId())) {
                        result = comment;
                        break;
                    }
                }
                if (result != null) {
                    comments.remove(result);
                    adapter.notifyDataSetChanged();
                }
            }
        }, userEmail, event.getCommentId(), userToken);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostViewBattle(BAEventViewBattle event) {
        if (event == null) return;
        AnalyticsUtils.trackViewBattle(getBaseContext(), event.isFirstTime(), true);
        BattleApiClient.getV1Instance().setBattleViewed(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleViewResponse((String) o);
            }

            public void handleViewResponse(String response) {
                feed.getBattle().setViewsCount(event.getViewsCount());
            }

            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }
        }, userEmail, battleId, event.getViewsCount(), userToken);
    }
    //endregion

    @Override
    protected void loadData() {

        // Registering here means events posted while the views are being set up are already
        // delivered; onDestroy unregisters.
        EventBusPoster.register(this);

        postBattleReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A successful post broadcast closes this screen, so returning from the recorder
                // after posting does not land back on the battle.
                finish();
            }
        };
        registerReceiver(postBattleReceiver, new IntentFilter("BA_BROADCAST_POST_BATTLE_SUCCESSFUL"));

        battleShareId = getIntent().getStringExtra("BA_INTENT_BATTLE_SHAREID");
        isGroupPending = getIntent().getBooleanExtra("BA_INTENT_IS_GROUP_PENDING", false);
        groupId = getIntent().getStringExtra("BA_INTENT_GROUP_ID");
        groupProfileUrls = getIntent().getStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS");
        groupProfileUrl = getIntent().getStringExtra("BA_INTENT_GROUP_PROFILE_URL");
        isGroup1v1 = getIntent().getBooleanExtra("BA_INTENT_GROUP_TYPE_1V1", false);
        groupName = getIntent().getStringExtra("BA_INTENT_GROUP_NAME");

        isFromGroupActivity = getIntent().getBooleanExtra("BA_INTENT_IS_FROM_GROUP_ACTIVITY", false);
        mentionUserName = getIntent().getStringExtra("BA_INTENT_USERNAME");

        if (MyApplication.feeds != null) {
            // Only the first feed is used, and the static handoff is cleared so a later launch
            // cannot pick up this same feed.
            feed = MyApplication.feeds.get(0);
            MyApplication.feeds = null;
            Battle battle = feed.getBattle();
            // A feed without a battle leaves battleId null, so afterCreate skips loading comments.
            if (battle == null) return;
            battleId = battle.getId();
            // The group is preloaded quietly only for start battles opened from the group screen,
            // so a later battle-out tap can usually record without waiting.
            pendingGroupLoad = battle.isTypeStartBattle() && isFromGroupActivity;
            if (pendingGroupLoad) {
                loadGroupBattle(false);
            }
        }
        // This handler is shared by the hide-controls and progress tasks and is cleared in
        // onDestroy.
        handler = new Handler();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bagroup_battle);
        ButterKnife.bind(this);
        editTextComment.setOnEditorActionListener(this);

        // Members get "@name " prefilled. The keyboard is shown after a 400 ms delay instead of
        // immediately.
        if (!TextUtils.isEmpty(mentionUserName) && !isGroupPending) {
            editTextComment.setText("@" + mentionUserName + " ");
            editTextComment.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.showKeyboard(BAGroupBattleActivity.this, editTextComment);
                }
            }, 400);
        }

        // INVISIBLE, not GONE, so the bottom bar still takes its space while a pending member
        // cannot comment.
        layoutCommentGroupbattle.setVisibility(isGroupPending ? View.INVISIBLE : View.VISIBLE);

        String url = new UserPreferences(this).getProfileUrl();
        // The avatar is loaded as a bitmap and wrapped in a circular drawable; with no stored url
        // the view keeps its layout default.
        if (url != null) {
            Glide.with(this)
                    .load(url)
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(new BitmapImageViewTarget(circleImageUserComment) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(BAGroupBattleActivity.this.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            circleImageUserComment.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        }
        circleImageUserComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When camera or storage permission is missing, the picker is not opened here;
                // onRequestPermissionsResult opens it once both are granted.
                if (!PermissionUtils.hasCameraAndStoragePermission(BAGroupBattleActivity.this)) {
                    requestMediaPermissions();
                    return;
                }
                CropImage.startPickImageActivity(BAGroupBattleActivity.this);
            }
        });

        // Feed from the handoff: everything is built now. Share id only: loadBattleById builds it
        // later. Neither: the screen stays without a player or comments.
        if (feed != null) {
            setupPlayerViews();
            setupCommentList();
            setupPlayer();
        } else if (!TextUtils.isEmpty(battleShareId)) {
            loadBattleById();
        }

        buttonPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });

        buttonBackGroupBattle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    //region Video Player

    private View battlePlayerView;
    private RecyclerViewHeader recyclerHeader;
    private SimpleExoPlayer player;
    private SimpleExoPlayerView exoPlayerView;
    private GifImageView coverImage;
    private ProgressBar videoLoadingBar;
    private ImageView playImageView;
    private NumberProgressBar videoProgressBar;
    private LinearLayout forwardBackwardLayout;
    private LinearLayout backwardLayout;
    private TextView backwardTextView;
    private TextView forwardTextView;
    private LinearLayout forwardLayout;
    /**
     * Number of one-second ticks HideControlsTask waits before hiding the seek controls; each tap
     * on them resets it to 3.
     */
    private int hideCountdown;
    private HideControlsTask hideControlsTask;
    /**
     * Player duration in milliseconds, used as the denominator of the per-mille progress.
     */
    private float videoDuration;
    private boolean viewCountedFlag;
    /**
     * True while playback is in the first part of the video (before duration1). Both the seek
     * buttons and ProgressUpdateTask read it.
     */
    private boolean isRewound;
    private LinearLayout titleLayout;
    private Handler handler;

    /**
     * Inflates the player, the title bar and the back button into the frame and sizes the header
     * to the screen width. It must run before setupCommentList and setupPlayer, which use the
     * views found here.
     */
    private void setupPlayerViews() {
        FrameLayout parent = (FrameLayout) findViewById(R.id.frameLayoutGroupBattle);
        LayoutInflater inflater = LayoutInflater.from(this);
        // Inflating with a non-null parent attaches the layout and returns the parent, so the
        // lookups below search the whole frame.
        battlePlayerView = inflater.inflate(R.layout.view_player_group_battle, parent);
        recyclerHeader = (RecyclerViewHeader) battlePlayerView.findViewById(R.id.recyclerHeader);
        exoPlayerView = (SimpleExoPlayerView) battlePlayerView.findViewById(R.id.exoPlayerViewBattle);
        coverImage = (GifImageView) battlePlayerView.findViewById(R.id.imageViewCover);
        videoLoadingBar = (ProgressBar) battlePlayerView.findViewById(R.id.progressBarVideoLoading);
        playImageView = (ImageView) battlePlayerView.findViewById(R.id.imageViewPlay);
        videoProgressBar = (NumberProgressBar) battlePlayerView.findViewById(R.id.progressBarVideo);
        forwardBackwardLayout = (LinearLayout) battlePlayerView.findViewById(R.id.layoutForwardBackward);
        backwardLayout = (LinearLayout) battlePlayerView.findViewById(R.id.layoutBackward);
        forwardLayout = (LinearLayout) battlePlayerView.findViewById(R.id.layoutForward);
        viewBeatFeedLayout = (LinearLayout) battlePlayerView.findViewById(R.id.layoutViewBeatFeed);
        backwardTextView = (TextView) battlePlayerView.findViewById(R.id.textViewBackward);
        forwardTextView = (TextView) battlePlayerView.findViewById(R.id.textViewForward);

        forwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward only acts when rewound: it seeks to the end of the first part, duration1
                // seconds converted to milliseconds. For example, duration1 12.5 gives a seek to
                // 12500 ms.
                if (isRewound) {
                    isRewound = false;
                    updateFastForwardIcons(false);
                    if (player != null) {
                        player.seekTo((long) (feed.getBattle().getVideo().getDuration1() * 1000f));
                    }
                }
                // The old countdown task is removed before the new one is posted, so only one
                // chain of hide ticks runs at a time.
                hideCountdown = 3;
                if (hideControlsTask != null && handler != null) {
                    handler.removeCallbacks(hideControlsTask);
                }
                hideControlsTask = new HideControlsTask();
                if (handler != null) {
                    handler.post(hideControlsTask);
                }
            }
        });
        backwardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rewind seeks to the start. Resetting lastProgress to 0 keeps the jump back from
                // being read as a new loop in ProgressUpdateTask, which would otherwise record
                // another view.
                if (!isRewound) {
                    isRewound = true;
                    updateFastForwardIcons(true);
                    player.seekTo(0);
                    lastProgress = 0;
                }
                hideCountdown = 3;
                if (hideControlsTask != null && handler != null) {
                    handler.removeCallbacks(hideControlsTask);
                }
                hideControlsTask = new HideControlsTask();
                if (handler != null) {
                    handler.post(hideControlsTask);
                }
            }
        });

        titleLayout = (LinearLayout) inflater.inflate(R.layout.view_actionbar_group_battle, parent)
                .findViewById(R.id.layoutTitleGroupBattle);
        inflater.inflate(R.layout.view_back_btn_group_battle, parent);

        Point screenSize = DisplayUtils.getScreenSize(this);
        // Rectangle videos get height width × IMAGE_SIZE / PREVIEW_HEIGHT_F; all others get a
        // square of the screen width.
        FrameLayout.LayoutParams layoutParams = (feed != null && feed.getBattle().getVideo().isRectangle()) ?
                new FrameLayout.LayoutParams(screenSize.x, (int) (screenSize.x * AppConstants.IMAGE_SIZE / AppConstants.PREVIEW_HEIGHT_F)) :
                new FrameLayout.LayoutParams(screenSize.x, screenSize.x);
        recyclerHeader.setLayoutParams(layoutParams);
    }

    /**
     * Shows the thumbnail as a cover, starts a looping autoplaying player, records the first view,
     * and hooks state changes that swap the cover, spinner and progress bar and start progress
     * polling.
     */
    private void setupPlayer() {
        if (feed == null) return;
        if (feed.getBattle() == null) return;
        Battle battle = feed.getBattle();

        // The cast to the B builder exposes intoImageView, which draws the thumbnail, possibly
        // animated, into the GifImageView cover.
        com.koushikdutta.ion.builder.Builders.Any.B giftRequestBuilder =
                (com.koushikdutta.ion.builder.Builders.Any.B) com.koushikdutta.ion.Ion.with(this)
                        .load(battle.getVideo().getThumbnailUrl());
        giftRequestBuilder.intoImageView(coverImage);

        playImageView.setVisibility(View.GONE);
        coverImage.setVisibility(View.VISIBLE);

        player = ExoPlayerHelper.createLoopingPlayer(
                this, //context
                exoPlayerView, //exo player view
                feed.getBattle().getVideo().getVideoUrl(), //play url
                true
        );
        player.setPlayWhenReady(true);

        // recordView is called while viewCounted is still false, so the first view is sent.
        // Setting it true afterwards stops ProgressUpdateTask from counting the same first loop
        // again while progress is below 50.
        recordView(true);
        viewCounted = true;

        player.addListener(new ExoPlayer.EventListener() {
            @Override
            public void onTimelineChanged(Timeline timeline, Object manifest) {

            }

            @Override
            public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case ExoPlayer.STATE_BUFFERING:
                        videoLoadingBar.setVisibility(View.VISIBLE);
                        coverImage.setVisibility(View.GONE);
                        break;
                    case ExoPlayer.STATE_READY:
                        // viewCountedFlag is never set, so the duration is re-read on every READY
                        // state.
                        if (!viewCountedFlag) {
                            videoDuration = player.getDuration();
                        }
                        videoProgressBar.setVisibility(View.VISIBLE);
                        videoLoadingBar.setVisibility(View.GONE);
                        coverImage.setVisibility(View.GONE);
                        // Each READY posts a ProgressUpdateTask, which keeps reposting itself
                        // every 100 ms while playback is requested.
                        handler.post(new ProgressUpdateTask());
                        break;
                    case ExoPlayer.STATE_ENDED:
                        // When a battle-out video ends, the icons switch to the rewound state:
                        // forward enabled, backward disabled.
                        if (feed.getBattle() != null && feed.getBattle().isTypeBattleOut()) {
                            updateFastForwardIcons(true);
                        }
                        break;
                    default:
                        break;

                }
            }

            @Override
            public void onPositionDiscontinuity() {

            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
            }
        });

        recyclerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controls are hidden only while playing and visible; any other tap shows
                // them. Showing them here does not start the hide countdown.
                if (player.getPlayWhenReady() && forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                    forwardBackwardLayout.setVisibility(View.GONE);
                } else {
                    forwardBackwardLayout.setVisibility(View.VISIBLE);
                }
            }
        });

    }
    //endregion

    private boolean isFromGroupActivity;
    private String mentionUserName;

    /**
     * The adapter shares the comments list. The header view is attached to the list so it scrolls
     * with the comments, and the title bar fades in as the list scrolls.
     */
    private void setupCommentList() {
        adapter = new AdapterGroupBattle2(feed, comments, this, isGroupPending);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViewGroupBattle.setLayoutManager(layoutManager);
        recyclerViewGroupBattle.setHasFixedSize(true);
        recyclerViewGroupBattle.setAdapter(adapter);
        recyclerHeader.attachTo(recyclerViewGroupBattle);
        recyclerViewGroupBattle.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Running vertical scroll distance in pixels. At 250 px, for example, the title alpha
            // is 0.25 and the background alpha is (int)(250×255/1000) = 63. From 1000 px on, both
            // are fully opaque.
            int scrollOffset = 0;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (scrollOffset < 1000) {
                    scrollOffset += dy;
                    titleLayout.setAlpha(scrollOffset / 1000f);
                    titleLayout.getBackground().setAlpha((int) (scrollOffset * 255 / 1000f));
                } else {
                    scrollOffset += dy;
                    titleLayout.setAlpha(1f);
                    titleLayout.getBackground().setAlpha(255);
                }
            }
        });
    }

    /**
     * Shows or hides the shared spinner HUD. Hiding also nulls it, so the next show builds a fresh
     * one; showProgress and hideProgress2 use the same field but never null it.
     */
    public void setLoadingVisible(boolean visible) {
        if (visible) {
            if (progressDialog == null) {
                progressDialog = ProgressHudUtils.createSpinnerHud(this);
            }
            progressDialog.show();
        } else {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /**
     * Requests only the missing camera and storage permissions, with request code 3, which
     * onRequestPermissionsResult matches. Returns true only when both are already granted.
     */
    private boolean requestMediaPermissions() {
        int recordPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int cameraPermissionResult = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        List<String> permissionNeeded = new ArrayList<>();
        if (cameraPermissionResult != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(Manifest.permission.CAMERA);
        }
        if (recordPermissionResult != PackageManager.PERMISSION_GRANTED) {
            permissionNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!permissionNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionNeeded.toArray(new String[permissionNeeded.size()]),
                    3);
            return false;
        }
        return true;
    }

    @Override
    protected void afterCreate() {
        // Only the handoff path has battleId at this point; the share-id path loads comments after
        // the battle arrives.
        if (!TextUtils.isEmpty(battleId)) {
            loadComments();
        }
    }

    /**
     * Validates the input, hides the keyboard and posts the comment with its mentions and
     * hashtags. On success the comment is appended locally instead of reloading, the list scrolls
     * to it, and other screens are notified by broadcast.
     */
    public void postComment() {

        if (!readCommentInput()) {
            Toast.makeText(this, "Comment cannot not be empty!", Toast.LENGTH_SHORT).show();
            return;
        }

        AnalyticsUtils.trackCommentBattle(true);
        KeyboardUtils.hideKeyboard(getBaseContext(), editTextComment);
        BattleApiClient.getV1Instance().postComment(
                new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleCommentResult((BACommentResult) o);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        BAGroupBattleActivity.this.setLoadingVisible(true);
                    }

                    @Override
                    public void onCompleted() {
                        BAGroupBattleActivity.this.setLoadingVisible(false);
                    }

                    @Override
                    public void onError(Throwable e) {
                        BAGroupBattleActivity.this.setLoadingVisible(false);
                        ProgressHudUtils.createErrorDialog(BAGroupBattleActivity.this, "Failed to post comment!").show();
                    }

                    public void handleCommentResult(BACommentResult response) {
                        BAGroupBattleActivity.this.setLoadingVisible(false);
                        editTextComment.setText("");
                        editTextComment.clearFocus();
                        // The new row is built from the server's comment id, the current user and
                        // the text saved by readCommentInput.
                        comments.add(BAComment.createComment(
                                response.getCommentId(),
                                CurrentUserUtils.buildCurrentUser(BAGroupBattleActivity.this),
                                BAGroupBattleActivity.this.commentText));
                        adapter.notifyDataSetChanged();
                        recyclerViewGroupBattle.smoothScrollToPosition(comments.size());
                        BroadcastSender.sendCommentSuccess(BAGroupBattleActivity.this, battleId);
                    }
                }, userEmail, battleId, commentText, commentMentions, commentHashtags, userToken);
    }

    //region Load Comments
    private void loadBattleById() {
        // Fetches the battle by share id, with the progress bar shown and the comment box hidden
        // meanwhile. On error the box stays invisible and no player is built.
        BattleApiClient.getV1Instance().getGroupBattleByShareId(new Subscriber() {
                                                                    @Override
                                                                    public void onNext(Object o) {
                                                                        handleBattleResult((BABattleResult) o);
                                                                    }

                                                                    @Override
                                                                    public void onStart() {
                                                                        super.onStart();
                                                                        progressBarGroupBattle.setVisibility(View.VISIBLE);
                                                                        layoutCommentGroupbattle.setVisibility(View.INVISIBLE);
                                                                    }

                                                                    @Override
                                                                    public void onCompleted() {
                                                                        progressBarGroupBattle.setVisibility(View.GONE);
                                                                    }

                                                                    @Override
                                                                    public void onError(Throwable e) {
                                                                        progressBarGroupBattle.setVisibility(View.GONE);
                                                                    }

                                                                    public void handleBattleResult(BABattleResult response) {
                                                                        if (response == null || response.getBattle() == null) return;
                                                                        Battle battle = response.getBattle();
                                                                        if (battle != null) {
                                                                            // Group data embedded in the battle replaces
                                                                            // whatever group extras the intent carried.
                                                                            applyGroupFromBattle(battle);
                                                                            battleId = battle.getId();
                                                                            feed = Feed.createFromBattle(battle);
                                                                            // setupPlayerViews must run before setupCommentList,
                                                                            // which attaches recyclerHeader, and before
                                                                            // setupPlayer, which uses the player views.
                                                                            layoutCommentGroupbattle.setVisibility(View.VISIBLE);
                                                                            setupPlayerViews();
                                                                            setupCommentList();
                                                                            setupPlayer();
                                                                            loadComments();
                                                                        }
                                                                    }
                                                                }, userEmail, battleShareId, userToken
        );
    }

    /**
     * A battle without a group leaves the group fields from the intent in place.
     */
    private void applyGroupFromBattle(Battle battle) {
        BAGroup group = battle.getGroup();
        if (group == null) return;
        groupId = group.getId();
        groupProfileUrls = group.getProfileUrlList();
        groupProfileUrl = group.get1V1UserProfileUrl();
        isGroup1v1 = group.isGroup1V1();
        groupName = group.getNameStr(BAGroupBattleActivity.this.getBaseContext());
    }

    private boolean readCommentInput() {
        // The text is trimmed first, so an input of only spaces, such as "   ", counts as empty
        // and postComment rejects it.
        commentText = editTextComment.getText().toString().trim();
        HashTagHelper hashTagHelper = new HashTagHelper(commentText);
        commentMentions = hashTagHelper.getNames();
        commentHashtags = hashTagHelper.getHashTags();
        return commentText.length() > 0;
    }

    /**
     * Loads one page of comments, passing lastCommentId as the cursor (null for the first page),
     * and inserts it ahead of the comments already held.
     */
    private void loadComments() {
        BattleApiClient.getV1Instance().getComments(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleCommentsData((BACommentsData) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                // The adapter reads this through isLoading, which keeps a loadMore from starting
                // while a request is pending.
                commentsLoading = true;
            }

            @Override
            public void onCompleted() {
                commentsLoading = false;
            }

            @Override
            public void onError(Throwable e) {
                commentsLoading = false;
            }

            public void handleCommentsData(BACommentsData response) {
                commentsLoading = false;
                if (response == null || response.getData() == null) return;
                ArrayList<BAComment> data = response.getData();
                perPage = response.getPerPage();
                // A full page means more may follow. For example, with perPage 20, a page of 20
                // keeps paging on and a page of 7 ends it.
                hasMoreComments = perPage == data.size();
                // This must run before lastCommentId is updated, because computeCommentOffset
                // detects the first page by the cursor still being null.
                int offset = computeCommentOffset();
                if (data.size() > 0) {
                    // The first item of the page becomes the cursor for the next request.
                    lastCommentId = data.get(0).getId();
                }
                // Example: the first full page of 20 gets a placeholder at index 0 and is inserted
                // at 1 to 20. A later page of 5 removes the placeholder and is inserted at index
                // 0.
                comments.addAll(offset, response.getData());
                adapter.notifyDataSetChanged();
            }
        }, battleId, userEmail, lastCommentId, userToken);
    }

    // Adds the load-more row on the first page while more pages exist and drops it once none remain;
    // returns the position where the older comments are inserted.
    public int computeCommentOffset() {
        if (hasMoreComments) {
            if (lastCommentId == null) {
                comments.add(BAComment.createLoadMoreComment());
            }
            return 1;
        }
        // Index 0 is taken to be the placeholder, added on an earlier page. When the very first
        // page is already short, the cursor is still null and nothing is removed.
        if (lastCommentId != null && comments.size() > 0) {
            comments.remove(0);
        }
        return 0;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (3 == requestCode) {
            Map<String, Integer> permissionResults = new HashMap<>();
            // Both default to 0, which equals PERMISSION_GRANTED, so a permission left out of the
            // request because it was already granted counts as granted.
            permissionResults.put(Manifest.permission.CAMERA, 0);
            permissionResults.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
            // An empty result, as when the request is interrupted, does nothing.
            if (grantResults.length > 0) {
                for (int i = 0; i < permissions.length; ++i) {
                    permissionResults.put(permissions[i], grantResults[i]);
                }
                if (permissionResults.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        permissionResults.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    CropImage.startPickImageActivity(this);
                } else {
                    // If a rationale can still be shown, the dialog re-requests. Otherwise, when
                    // the user chose not to be asked again, the dialog's only button opens the
                    // app's settings page.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        ReportHelper.createDialog(BAGroupBattleActivity.this, false,
                                BAGroupBattleActivity.this.getString(R.string.title_permission_request),
                                PermissionUtils.buildMissingPermissionsMessageNoMic(this),
                                BAGroupBattleActivity.this.getString(R.string.btn_permission_allow),
                                "Cancel",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        requestMediaPermissions();
                                    }
                                },
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                    } else {
                        ReportHelper.createDialog(BAGroupBattleActivity.this, false,
                                BAGroupBattleActivity.this.getString(R.string.title_permission_request),
                                PermissionUtils.buildMissingPermissionsMessageNoMic(this),
                                BAGroupBattleActivity.this.getString(R.string.btn_permission_allow),
                                null,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Opens this package's system details screen, where the
                                        // permissions can be granted by hand.
                                        Intent intent = new Intent();
                                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                                        intent.setData(Uri.parse("package:" + BAGroupBattleActivity.this.getPackageName()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                                        BAGroupBattleActivity.this.startActivity(intent);
                                    }
                                },
                                null);
                    }
                }
            }
        } else {
            if (pendingImageUri != null) {
                // Only the first result is checked, matching the single READ_EXTERNAL_STORAGE
                // request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCrop(pendingImageUri);
                }
            }
        }
    }

    private void startCrop(Uri uri) {
        // A square crop with a requested output of 320×320 and guidelines shown; the result comes
        // back through onActivityResult.
        CropImage.activity(uri)
                .setAspectRatio(1, 1)
                .setRequestedSize(320, 320)
                .setGuidelines(CropImageView.Guidelines.ON)
                .start(this);
    }

    /**
     * Shows the cropped image as the circular avatar right away, then starts the upload: upload
     * url, file upload, and finally a profile update with the new image url.
     */
    private void uploadProfileImage(Uri uri) {
        Glide.with(this)
                .load(uri)
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(new BitmapImageViewTarget(circleImageUserComment) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(BAGroupBattleActivity.this.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        circleImageUserComment.setImageDrawable(circularBitmapDrawable);
                        // ImageUtils.makeRoundImage is also given the same bitmap; its return
                        // value is not used here.
                        ImageUtils.makeRoundImage(resource, BAGroupBattleActivity.this);
                    }
                });

        String filePath = FileUtils.getPathFromUri(this, uri);
        requestUploadUrl(new File(filePath));
    }

    private void requestUploadUrl(final File file) {
        // The spinner is shown when the url request starts and hidden on any failure along the
        // chain; on success it is hidden in handleProfileUpdate.
        final Subscriber apiSubscriber = new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleUploadUrl((BAUploadUrlEntity) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress();
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                hideProgress2();
            }

            public void handleUploadUrl(BAUploadUrlEntity response) {
                String uploadUrl = response.getUrl();
                uploadFile(uploadUrl, file);
            }
        };
        BattleApiClient.getV1Instance().getUploadUrlProfileImage(apiSubscriber, userToken, userEmail);
    }

    private void uploadFile(final String url, File file) {
        MediaUploader.uploadImage(file, url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                hideProgress2();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!response.isSuccessful()) {
                    // The body is closed on both branches so the response's connection is
                    // released.
                    response.body().close();
                    hideProgress2();
                    showToast("Upload image failed!");
                } else {
                    response.body().close();
                    // The url saved to the profile is derived from the upload url by
                    // BattleFormatUtils.stripQuery.
                    final String imageUrl = BattleFormatUtils.stripQuery(url);
                    BattleApiClient.getV1Instance().updatePictureProfile(new Subscriber() {
                        @Override
                        public void onNext(Object o) {
                            handleProfileUpdate((BAProfile) o);
                        }

                        @Override
                        public void onCompleted() {
                            hideProgress2();
                        }

                        @Override
                        public void onError(Throwable e) {
                            hideProgress2();
                            showToast("Upload image failed!");
                        }

                        public void handleProfileUpdate(BAProfile profile) {
                            hideProgress2();
                            // The new url is stored locally so later screens load the updated
                            // avatar from UserPreferences.
                            new UserPreferences(BAGroupBattleActivity.this).setProfileUrl(imageUrl);
                            int color = getResources().getColor(R.color.colorPrimary);
                            ProgressHudUtils.showImageHud(BAGroupBattleActivity.this, color, "Update Success!", null);
                            // Other screens are told through a broadcast that the profile image
                            // changed.
                            BroadcastSender.sendQrImageUpdate(BAGroupBattleActivity.this);
                        }

                    }, userEmail, imageUrl, DeviceInfo.getDeviceModel(), DeviceInfo.getCountryCode(BAGroupBattleActivity.this), userToken);
                }
            }
        });
    }

    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressHudUtils.createSpinnerHud(this);
        }
        progressDialog.show();
    }

    /**
     * Dismisses without nulling, so a later showProgress reuses the same HUD.
     */
    private void hideProgress2() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Image chooser result
        if (requestCode == 200 && resultCode == RESULT_OK) {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);
            // When reading the picked uri needs storage permission, the uri is kept and permission
            // is requested with code 0. Below Android M nothing is requested, and the image waits
            // in pendingImageUri.
            if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                pendingImageUri = imageUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
                }
            } else {
                startCrop(imageUri);
            }
        }
        // Crop result
        if (requestCode == 203) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                // A successful crop goes to uploadProfileImage with the cropped file's uri.
                uploadProfileImage(result.getUri());
            } else if (resultCode == 204) {
                Toast.makeText(this, "Cropping failed: " + result.getError(), Toast.LENGTH_LONG).show();
            }
        }
    }
    //endregion

    @Override
    public boolean isLoading() {
        // Polled by the adapter so a second load-more does not start while a page is still being
        // fetched.
        return commentsLoading;
    }

    @Override
    public void loadMore() {
        loadComments();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key posts the comment; returning true consumes the action so the keyboard's
        // default handling does not run.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            postComment();
            return true;
        }
        return false;
    }

    /**
     * Hides the seek controls after a countdown and stops early if they were already hidden. With
     * hideCountdown 3: the first run reposts and drops it to 2, the run 1 s later drops it to 1,
     * and the run at 2 s hides the controls.
     */
    class HideControlsTask implements Runnable {

        @Override
        public void run() {
            if (forwardBackwardLayout.getVisibility() == View.VISIBLE) {
                if (hideCountdown > 1) {
                    handler.postDelayed(this, 1000);
                    hideCountdown--;
                } else {
                    forwardBackwardLayout.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Polls playback every 100 ms: updates the rewound state for battle-out videos, draws
     * per-mille progress, and records one view per loop near its start.
     */
    class ProgressUpdateTask implements Runnable {

        @Override
        public void run() {
            float currentVideoPosition = player.getCurrentPosition();
            if (feed != null && feed.getBattle().isTypeBattleOut()) {
                // The video counts as rewound while the position is before the first part's end,
                // duration1 × 1000 ms.
                isRewound = currentVideoPosition < feed.getBattle().getVideo().getDuration1() * 1000f;
                updateFastForwardIcons(isRewound);
            }
            // The position and duration are used only when neither equals -1.
            if (-1F != currentVideoPosition && -1F != videoDuration) {
                // Per-mille progress: for example, 4500 ms into a 9000 ms video gives 500.
                int progress = (int) (1000f * currentVideoPosition / videoDuration);
                videoProgressBar.setProgress(progress);

                // Near the end the next loop may count as a new view; it is recorded once playback restarts
                if (progress >= 996 || progress < lastProgress) {
                    viewCounted = false;
                }
                lastProgress = progress;

                // A new view is sent once progress is below 50 (the first 5% of a loop) and the
                // loop was flagged as new.
                if (progress < 50 && !viewCounted) {
                    recordView(false);
                    viewCounted = true;
                }
            }
            // The chain stops once playback is paused, for example by onPause.
            if (player != null && player.getPlayWhenReady()) {
                handler.postDelayed(this, 100);
            }
        }
    }

    /**
     * When isBackward is true, the forward icon is drawn enabled and the backward icon disabled;
     * when false, the reverse.
     */
    private void updateFastForwardIcons(boolean isBackward) {
        if (isBackward) {
            forwardTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ico_fast_forward_enable), null);
            backwardTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ico_fast_backward_disable), null, null, null);
        } else {
            forwardTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.mipmap.ico_fast_forward_disable), null);
            backwardTextView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.ico_fast_backward_enable), null, null, null);
        }
    }

    /**
     * Guards against counting the same loop twice; ProgressUpdateTask clears it when a loop ends
     * or wraps.
     */
    private boolean viewCounted;
    /**
     * Progress from the previous tick; a drop below it marks a wrap to a new loop.
     */
    private int lastProgress;

    /**
     * The local count is raised before the guard, so it increases even when the server call is
     * skipped. The server receives the raised count, and its reply and errors are ignored.
     */
    private void recordView(boolean isFirstTime) {
        int viewsCount = feed.getBattle().getViewsCount() + 1;
        feed.getBattle().setViewsCount(viewsCount);

        if (viewCounted) {
            return;
        }

        // isFirstTime is true only for the call from setupPlayer; views from later loops pass
        // false.
        AnalyticsUtils.trackViewBattle(getBaseContext(), isFirstTime, false);

        BattleApiClient.getV1Instance().setBattleViewed(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleViewResponse((String) o);
            }

            public void handleViewResponse(String response) {
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }
        }, userEmail, battleId, viewsCount, userToken);
    }
}
