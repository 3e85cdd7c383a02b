/*
 * Runs the detail screen for one beat: a grid whose header row shows the beat and whose cells show
 * battles for it, paged from the API under an open or versus tab, plus a star toggle and local
 * playback that downloads the beat before playing it. loadData must run before initViews, because
 * initViews reads the music taken from the intent, and afterCreate starts the star-status request
 * and the first page. The feeds list is shared with the adapter and only changed here, followed by
 * a notify call. The loading and refreshing flags gate paging, and feedType decides which loader
 * may append its response.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterBeatDetail;
import com.PrilaTro.BattleApp.adapter.GridSpacingItemDecoration;
import com.PrilaTro.BattleApp.entity.BABattleResponses;
import com.PrilaTro.BattleApp.entity.BABattleResult;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.BAStarStatus;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.koushikdutta.async.future.FutureCallback;
import com.orhanobut.logger.Logger;
import com.karumi.headerrecyclerview.HeaderSpanSizeLookup;

import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;

/**
 * Also acts as the adapter's listener, so play, tab and next clicks in the header come back here,
 * and as the player's completion listener.
 */
public class BABeatDetailActivity extends BaseActivity implements
        MediaPlayer.OnCompletionListener,
        AdapterBeatDetail.OnBeatDetailListener {
    @BindView(R.id.recyclerViewBeatDetail)
    RecyclerView recyclerViewBeatDetail;
    @BindView(R.id.textViewTitleBeatDetail)
    TextView textViewTitleBeatDetail;
    @BindView(R.id.buttonBackBeatDetail)
    Button buttonBackBeatDetail;
    @BindView(R.id.buttonStarBeatDetail)
    Button buttonStarBeatDetail;
    @BindView(R.id.progressBeatDetail)
    ProgressBar progressBeatDetail;
    @BindView(R.id.activity_babeat_detail)
    FrameLayout activityBabeatDetail;
    @BindView(R.id.imageViewStarBeatDetail)
    ImageView imageViewStarBeatDetail;
    @BindView(R.id.imageViewBackToTopBeatDetail)
    ImageView imageViewBackToTopBeatDetail;

    private final String tag = BABeatDetailActivity.class.getSimpleName();

    /**
     * Beat passed in with BA_INTENT_MUSIC; later code reads it without a null check.
     */
    private BAMusic music;
    private ShareReceiver shareReceiver;
    private boolean giveMeABeat;

    private AdapterBeatDetail adapter;
    private ArrayList<Feed> feeds = new ArrayList<>();

    private Handler handler;
    private MediaPlayer mediaPlayer;
    /**
     * True between onResume and onPause; a finished download starts playback only while this is
     * set.
     */
    private boolean resumed;

    private int feedType = 0;      // 0: open, 1: versus

    /**
     * Set by the scroll listener before a page request and cleared in that request's callbacks, so
     * one scroll burst sends one request.
     */
    private boolean loading;
    /**
     * True when the last open-tab page came back full, meaning another page may exist; versus has
     * its own flag below.
     */
    private boolean hasMoreBattles;
    private boolean hasMoreVersusBattles;
    /**
     * Makes the next page response replace the list instead of appending to it.
     */
    private boolean refreshing;
    private int perPage;
    /**
     * Id of the last battle received, sent as the paging cursor; null asks for the first page.
     */
    private String lastBattleId;
    private String lastVersusBattleId;


    /**
     * Blocks a second download while one is running.
     */
    protected boolean downloading;

    /**
     * Grid columns; HeaderSpanSizeLookup is set on the manager so the header row can span the full
     * width.
     */
    private int spanCount = 3;

    @Override
    public void finish() {
        super.finish();
        // Slide-out animation paired with the in-animation used when this screen is opened.
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler = null;
        // Pairs with registerReceiver in loadData; Android throws IllegalArgumentException if the
        // receiver was never registered.
        unregisterReceiver(shareReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Resets the header to the play icon and stops audio so nothing keeps playing off screen.
        adapter.showPlayState();
        releasePlayer();
        super.onPause();
    }

    private void releasePlayer() {
        if (mediaPlayer == null) {
            return;
        }

        // The player is released and cleared only when it is playing; a paused player is kept.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        adapter.showPlayState();
        // progressTicker is null until the first playFile, so the guard avoids removing a null
        // callback.
        if (progressTicker != null) {
            handler.removeCallbacks(progressTicker);
        }
    }

    @Override
    protected void loadData() {
        // The BA_INTENT_GIVE_ME_A_BEAT extra is read here but not used elsewhere in the class.
        giveMeABeat = getIntent().getBooleanExtra("BA_INTENT_GIVE_ME_A_BEAT", false);
        music = (BAMusic) getIntent().getSerializableExtra("BA_INTENT_MUSIC");

        handler = new Handler();
        shareReceiver = new ShareReceiver();
        // Listens for the broadcast sent after a battle is posted, so the new battle can be put at
        // the top of the list.
        registerReceiver(shareReceiver,
                new IntentFilter("BA_BROADCAST_POST_BATTLE_SUCCESSFUL"));
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_babeat_detail);
        ButterKnife.bind(this);

        textViewTitleBeatDetail.setText(music.getTitle());
        // The title bar background starts fully transparent and is faded in by the scroll listener
        // below.
        textViewTitleBeatDetail.getBackground().setAlpha(0);
        buttonBackBeatDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });

        // Freestyle beats cannot be starred, so both the button and its icon are hidden.
        buttonStarBeatDetail.setVisibility(music.isFreeStyle() ? View.GONE : View.VISIBLE);
        imageViewStarBeatDetail.setVisibility(music.isFreeStyle() ? View.GONE : View.VISIBLE);
        buttonStarBeatDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The local star state picks the request; on success the icon and the local state
                // flip. Errors are only logged, so the icon keeps its old state.
                if (music.hasStar()) {
                    BattleApiClient.getV1Instance().unStarBeat(new Subscriber<BAHttpResponse>() {
                                @Override
                                public void onNext(BAHttpResponse baHttpResponse) {
                                    Log.d(tag, "baHttpResponse: " + baHttpResponse.getMessage());
                                    imageViewStarBeatDetail.setBackground(ActivityCompat
                                            .getDrawable(BABeatDetailActivity.this, R.mipmap.ico_unstar));
                                    music.unStar();
                                }

                                @Override
                                public void onError(final Throwable e) {
                                    Log.d(tag, "" + e);
                                }

                                @Override
                                public void onCompleted() {
                                }
                            },
                            userEmail,
                            music.getId(),
                            userToken);
                } else {
                    BattleApiClient.getV1Instance().starBeat(new Subscriber<BAHttpResponse>() {
                                @Override
                                public void onNext(BAHttpResponse baHttpResponse) {
                                    imageViewStarBeatDetail.setBackground(ActivityCompat
                                            .getDrawable(BABeatDetailActivity.this, R.mipmap.ico_star_text));
                                    music.star(userEmail);
                                }

                                @Override
                                public void onError(final Throwable e) {
                                    Log.d(tag, "" + e);
                                }

                                @Override
                                public void onCompleted() {
                                }
                            },
                            userEmail,
                            music.getId(),
                            userToken);
                }
            }
        });

        imageViewBackToTopBeatDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                recyclerViewBeatDetail.smoothScrollToPosition(0);
            }
        });

        // Tints the spinner white; MULTIPLY keeps the drawable's own alpha.
        progressBeatDetail.getIndeterminateDrawable()
                .setColorFilter(getResources().getColor(R.color.colorWhite), PorterDuff.Mode.MULTIPLY);

        // The adapter holds this activity's feeds list, so list changes here must be followed by a
        // notify call.
        adapter = new AdapterBeatDetail(MyApplication.getInstance().getScreenSize(), this, feeds);
        adapter.setListener(this);
        adapter.setHeader(music);
        // An empty footer acts as the loading row for paging; it is shown only while a further
        // page is loading.
        adapter.setFooter("");
        adapter.hideFooter();

        GridLayoutManager manager = new GridLayoutManager(this, spanCount);
        manager.setSpanSizeLookup(new HeaderSpanSizeLookup(adapter, manager));

        recyclerViewBeatDetail.setHasFixedSize(true);
        recyclerViewBeatDetail.setLayoutManager(manager);
        recyclerViewBeatDetail.setAdapter(adapter);
        recyclerViewBeatDetail.addItemDecoration(new GridSpacingItemDecoration(DisplayUtils.dpToPx(this, 0.5f)));

        recyclerViewBeatDetail.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Sum of vertical scroll deltas since the list was created, used for the title fade.
            int scrolledDistance = 0;

            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, final int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                int firstVisibleItem = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();

                // At rest away from the top, the back-to-top button shows for 2 s and is hidden
                // then only if the list is still idle; at the top it is hidden at once.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (firstVisibleItem == 0) {
                        imageViewBackToTopBeatDetail.setVisibility(View.INVISIBLE);
                    } else {
                        imageViewBackToTopBeatDetail.setVisibility(View.VISIBLE);
                        recyclerView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (recyclerView.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) {
                                    return;
                                }
                                imageViewBackToTopBeatDetail.setVisibility(View.INVISIBLE);
                            }
                        }, 2000);
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (firstVisibleItem != 0) {
                        imageViewBackToTopBeatDetail.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onScrolled(final RecyclerView recyclerView, final int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // fade the title bar in over the first 1000 px scrolled
                if (scrolledDistance < 1000) {
                    // Example: after 500 px the text alpha is 0.5 and the background alpha is 500
                    // * 255 / 1000 = 127 in integer arithmetic; from 1000 px on both stay fully
                    // opaque.
                    scrolledDistance += dy;
                    textViewTitleBeatDetail.setAlpha((float) scrolledDistance / 1000);
                    textViewTitleBeatDetail.getBackground().setAlpha(scrolledDistance * 255 / 1000);
                    Log.d("alphaset", "set ratio distance:" + scrolledDistance);
                } else {
                    scrolledDistance += dy;
                    textViewTitleBeatDetail.setAlpha(1f);
                    textViewTitleBeatDetail.getBackground().setAlpha(255);
                    Log.d("alphaset", "set 1");
                }
                int visibleItemCount = recyclerView.getChildCount();
                int totalItemCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getItemCount();
                int pastVisiblesItems = ((GridLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                boolean isEnd = false;
                // Near-end test: with 30 items, 12 children on screen and the first visible at 15,
                // 30 - 12 = 18 <= 15 + 3, so the next page is loaded. It also needs feeds to be
                // non-empty and the current tab to have more.
                if ((totalItemCount - visibleItemCount) <= (pastVisiblesItems + 3) && feeds.size() > 0
                        && !(feedType == 0 && !hasMoreBattles)
                        && !(feedType == 1 && !hasMoreVersusBattles)) {
                    isEnd = true;
                }

                if (!isEnd || loading || refreshing) {
                    return;
                }

                // Set before the request so the loader's onStart sees it and shows the footer row
                // instead of the full-screen spinner.
                loading = true;
                adapter.showFooter();
                if (feedType == 0) {
                    loadBattles();
                } else {
                    loadVersusBattles();
                }
            }
        });
    }

    @Override
    protected void afterCreate() {
        loadStarStatus();
        loadBattles();
    }

    private void loadStarStatus() {
        // Freestyle beats have no star state to fetch.
        if (music.isFreeStyle()) {
            return;
        }

        BattleApiClient.getV1Instance().getBeatStarStatus(new Subscriber<BAStarStatus>() {
            @Override
            public void onError(final Throwable e) {
                // On failure the button is disabled so the user cannot toggle an unknown state.
                buttonStarBeatDetail.setEnabled(false);
            }

            @Override
            public void onNext(BAStarStatus baStarStatus) {
                if (baStarStatus == null) {
                    return;
                }
                if (baStarStatus.isStarred()) {
                    // Only sets the starred state; a not-starred response leaves the local state
                    // as it was.
                    music.star(userEmail);
                }

                imageViewStarBeatDetail.setBackground(ActivityCompat
                        .getDrawable(BABeatDetailActivity.this, baStarStatus.isStarred()
                                ? R.mipmap.ico_star_text : R.mipmap.ico_unstar));

                imageViewStarBeatDetail.setVisibility(View.VISIBLE);
                buttonStarBeatDetail.setEnabled(true);
            }

            @Override
            public void onCompleted() {
            }
        }, userEmail, music.getId(), userToken);
    }

    private void loadBattles() {
        BattleApiClient.getV1Instance().getOpenBattlesOfMusic(new Subscriber<BABattleResponses>() {
            @Override
            public void onStart() {
                super.onStart();

                // A paging request already shows the footer row, so the central spinner is only
                // used for first loads and tab switches.
                if (loading) {
                    return;
                }
                progressBeatDetail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBeatDetail.setVisibility(View.GONE);
                loading = false;
                adapter.hideFooter();
            }

            @Override
            public void onError(final Throwable e) {
                Log.d(tag, "" + e);
                progressBeatDetail.setVisibility(View.GONE);
                loading = false;
                adapter.hideFooter();
            }

            @Override
            public void onNext(BABattleResponses baBattleResponses) {
                // Cleared here as well as in onCompleted so the flag is reset as soon as data
                // arrives.
                loading = false;
                if (baBattleResponses == null || baBattleResponses.getData() == null) {
                    refreshing = false;
                    return;
                }

                // Drops a page that arrives after the user switched to the versus tab, so open
                // battles never mix into that list.
                if (feedType != 0) {
                    return;
                }

                perPage = baBattleResponses.getPerPage();
                ArrayList<Battle> battles = baBattleResponses.getData();
                ArrayList<Feed> feedsBattle = Feed.createFromBattles(battles);

                // A full page means more may follow: with perPage 20, 20 results keep paging on
                // and 7 results stop it.
                hasMoreBattles = perPage == feedsBattle.size();
                if (!battles.isEmpty()) {
                    // An empty page leaves the cursor where it was.
                    lastBattleId = battles.get(battles.size() - 1).getId();
                }

                // After a tab switch the first page replaces whatever was in the list.
                if (refreshing) {
                    feeds.clear();
                    refreshing = false;
                }
                feeds.addAll(feedsBattle);
                adapter.notifyDataSetChanged();
            }
        }, userEmail, lastBattleId, music.getId(), userToken);
    }

    /**
     * Versus twin of loadBattles with its own cursor and has-more flag; its results are kept only
     * while feedType is 1.
     */
    private void loadVersusBattles() {
        BattleApiClient.getV1Instance().getVersusBattlesOfMusic(new Subscriber<BABattleResponses>() {
            @Override
            public void onStart() {
                super.onStart();

                if (loading) {
                    return;
                }
                progressBeatDetail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBeatDetail.setVisibility(View.GONE);
                loading = false;
                adapter.hideFooter();
            }

            @Override
            public void onError(final Throwable e) {
                progressBeatDetail.setVisibility(View.GONE);
                Log.d(tag, e.toString());
                adapter.hideFooter();
                loading = false;
            }

            @Override
            public void onNext(BABattleResponses baBattleResponses) {
                loading = false;
                if (baBattleResponses == null || baBattleResponses.getData() == null) {
                    refreshing = false;
                    return;
                }

                if (1 != feedType) {
                    return;
                }

                perPage = baBattleResponses.getPerPage();
                ArrayList<Battle> battles = baBattleResponses.getData();
                ArrayList<Feed> feedsVersusBattle = Feed.createFromBattles(battles);

                hasMoreVersusBattles = perPage == feedsVersusBattle.size();
                if (!battles.isEmpty()) {
                    lastVersusBattleId = battles.get(battles.size() - 1).getId();
                }

                Log.d(tag, "open battle feedsVersusBattle:" + feedsVersusBattle.size());

                if (refreshing) {
                    feeds.clear();
                    refreshing = false;
                }
                feeds.addAll(feedsVersusBattle);
                adapter.notifyDataSetChanged();
            }
        }, userEmail, lastVersusBattleId, music.getId(), userToken);
    }

    @Override
    public void registerReceivers() {
        // Opens the beats list for this beat's artist, passing the artist id as the search user
        // id.
        Intent intent = new Intent(this, BABeatsActivity.class);
        intent.putExtra("BA_INTENT_SEARCH_USERID", music.getArtistId());
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    @Override
    public void onPlayClicked() {
        // The beat is played from a local file; with no file it is downloaded first, and a tap
        // during a download is ignored.
        File music_file = FilePaths.getMusicFile(this, music.getId());
        if (!music_file.exists()) {
            if (downloading) {
                return;
            }

            Log.d("tryToPlay", "downloading beat");
            downloadBeat(FilePaths.getMusicPath(this, music.getId()), FilePaths.getMusicTempPath(this, music.getId()));
        } else {
            // With an existing player the tap toggles pause and resume, and the progress ticker is
            // stopped or restarted to match.
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    adapter.showPlayState();
                    Log.d("tryToPlay", "stop beat");
                    handler.removeCallbacks(progressTicker);
                } else {
                    mediaPlayer.start();
                    adapter.showPauseState();
                    Log.d("tryToPlay", "start beat");
                    handler.post(progressTicker);
                }
                return;
            }
            // Only reached when the file exists and there is no player yet.
            playFile(music_file);
        }
    }

    @Override
    public boolean isPlaying() {
        // Lets the adapter ask for the play state when it binds the header.
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    // downloads into the temp path and moves the file to the final path once finished
    private void downloadBeat(final String finalPath, final String tempPath) {
        // The adapter's seek bar shows the download progress until the callback ends it.
        downloading = true;
        adapter.setSeekBarVisible(true);
        ShareHelper.downloadFile(this, music.getMusicUrl(), tempPath, new com.koushikdutta.ion.ProgressCallback() {
            @Override
            public void onProgress(long downloaded, long total) {
                // Example: 1,500 of 3,000 bytes gives a fraction of 0.5.
                adapter.setSeekFraction((float) downloaded / total);
            }
        }, new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception exception, File result) {
                downloading = false;
                adapter.setSeekBarVisible(false);
                if (exception != null) {
                    // On failure any file already at the final path is removed, so the file-exists
                    // check in onPlayClicked does not treat it as a complete beat.
                    File finalFile = new File(finalPath);
                    if (finalFile.exists()) {
                        finalFile.delete();
                        Logger.d("Okay, the file exists even not finished, have to be deleted!");
                    }
                    new AlertDialogBuilder(BABeatDetailActivity.this).builder()
                            .setTitle(getString(R.string.title_error))
                            .setMessage(getString(R.string.message_failed_download_beat))
                            .setPositiveButton("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(final View v) {
                                    // Retry calls this method again with the same paths, which
                                    // sets downloading again.
                                    downloadBeat(finalPath, tempPath);
                                }
                            })
                            .show();
                    return;
                }

                File tempFile = new File(tempPath);
                File finalFile = new File(finalPath);
                // Renaming only after success keeps a partial file from showing up at the final
                // path.
                tempFile.renameTo(finalFile);
                // A download that ends while the screen is paused is kept but not played.
                if (resumed) {
                    playFile(finalFile);
                }
            }
        });
    }

    private void playFile(File file) {
        // The pause icon is shown first and set back to play if preparing fails.
        adapter.showPauseState();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        Uri uri = Uri.fromFile(file);
        try {
            // prepare() blocks until the file is ready. On failure the player is released and the
            // play button is shown again.
            mediaPlayer.setDataSource(BABeatDetailActivity.this, uri);
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            Log.d(tag, "" + e);
            mediaPlayer.release();
            mediaPlayer = null;
            adapter.showPlayState();
            return;
        }
        // Set after start succeeds, so only a prepared player reports completion.
        mediaPlayer.setOnCompletionListener(this);

        // The seek bar range is the track duration in milliseconds, matching the positions that
        // ProgressTicker sends.
        adapter.setMaxSeek(mediaPlayer.getDuration());
        Log.d(tag, "duration:" + mediaPlayer.getDuration());
        // A fresh ticker per player; releasePlayer and onPlayClicked remove callbacks through this
        // field.
        progressTicker = new ProgressTicker();
        handler.post(progressTicker);
    }

    private ProgressTicker progressTicker;

    /**
     * Pushes the play position to the seek bar every 100 ms and stops rescheduling itself once the
     * player is null or not playing, so a pause ends the loop until it is posted again.
     */
    private class ProgressTicker implements Runnable {
        @Override
        public void run() {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }

            Log.d(tag, "current position:" + mediaPlayer.getCurrentPosition());
            adapter.setSeekProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(this, 100);
        }
    }

    @Override
    public void onNextClicked() {
        if (music == null) {
            return;
        }

        // On the versus tab this first switches back to the open tab, which resets the list and
        // reloads open battles, then opens the recording screen.
        if (feedType == 1) {
            adapter.selectOpenTab();
            onOpenSelected();
        }
        Intent intent = new Intent(this, BARecordingActivity.class);
        intent.putExtra("BA_INTENT_RECORDING_MUSIC", music);
        // Battle type code passed to the recording screen.
        intent.putExtra("BA_INTENT_BATTLE_TYPE", 513);
        startActivity(intent);
    }

    @Override
    public void onCompletion(final MediaPlayer mp) {
        // Only the icon is reset; the player is kept, so the next tap restarts it through the
        // pause/start branch.
        adapter.showPlayState();
    }

    @Override
    public void onOpenSelected() {
        // Resets the open cursor and empties the list at once; refreshing also makes the next
        // response replace the list.
        feedType = 0;
        refreshing = true;
        lastBattleId = null;
        feeds.clear();
        adapter.notifyDataSetChanged();
        loadBattles();
    }

    @Override
    public void onVersusSelected() {
        // Same reset as onOpenSelected, for the versus cursor and loader.
        feedType = 1;
        refreshing = true;
        lastVersusBattleId = null;
        feeds.clear();
        adapter.notifyDataSetChanged();
        loadVersusBattles();
    }

    @Override
    public int getSelectedTab() {
        // 0 for open and 1 for versus, as set by the two tab handlers.
        return feedType;
    }

    private class ShareReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            String shareId = intent.getStringExtra("BA_INTENT_BATTLE_SHAREID");
            // Broadcasts without a share id are ignored, and so are broadcasts that arrive while
            // the versus tab is showing.
            if (shareId == null) {
                return;
            }
            if (1 == feedType) {
                return;
            }
            loadSharedBattle(shareId);
        }
    }


    private void loadSharedBattle(String shareId) {
        BattleApiClient.getV1Instance().getBattleByShareId(new Subscriber<BABattleResult>() {
            @Override
            public void onStart() {
                super.onStart();
                progressBeatDetail.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBeatDetail.setVisibility(View.GONE);
            }

            @Override
            public void onError(final Throwable e) {
                Log.d(tag, "" + e);
                progressBeatDetail.setVisibility(View.GONE);
            }

            @Override
            public void onNext(BABattleResult baBattleResult) {
                if (baBattleResult == null || baBattleResult.getBattle() == null) {
                    return;
                }
                Battle battle = baBattleResult.getBattle();
                // Battles that pass isTypeBattleOut are not added to this list.
                if (battle.isTypeBattleOut()) {
                    return;
                }

                feeds.add(0, Feed.createFromBattle(battle));
                // Position 1 is notified rather than 0 because the header set with setHeader comes
                // before the feeds.
                adapter.notifyItemInserted(1);
            }
        }, userEmail, shareId, userToken);
    }
}
