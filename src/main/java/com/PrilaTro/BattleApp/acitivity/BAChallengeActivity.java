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
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterChallenge;
import com.PrilaTro.BattleApp.entity.BABattleResponses;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.karumi.headerrecyclerview.HeaderSpanSizeLookup;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ProgressCallback;

import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;

/**
 * One challenge: its header with the challenge beat, and a grid of its battles, recent or popular.
 * The recent list pages by the last battle's id, the popular one by page number. The duration label
 * switches between the 30 and 60 second version of the challenge, for its beat and for recording.
 */
public class BAChallengeActivity extends BaseActivity implements AdapterChallenge.ChallengeListener,
        MediaPlayer.OnCompletionListener {

    @BindView(R.id.recyclerViewChanllenge)
    RecyclerView recyclerViewChanllenge;
    @BindView(R.id.progressBarChanllenge)
    ProgressBar progressBarChanllenge;
    @BindView(R.id.textViewTitleChallenge)
    TextView textViewTitleChallenge;
    @BindView(R.id.textViewSubTitleChallenge)
    TextView textViewSubTitleChallenge;
    @BindView(R.id.textViewDuration)
    TextView textViewDuration;
    @BindView(R.id.imageViewBackToTopChallenge)
    ImageView imageViewBackToTopChallenge;
    @BindView(R.id.progressBarChanllenge2)
    ProgressBar progressBarChanllenge2;
    @BindView(R.id.textViewEmptyHintChallenge)
    TextView textViewEmptyHintChallenge;

    private String challengeId;
    private BAChallenge challenge;
    private AdapterChallenge adapter;
    private final ArrayList<Feed> feeds = new ArrayList<>();
    private UserPreferences preferences;
    private boolean challenge30s;

    // 0 is the recent tab, 1 the popular one.
    private int selectedTab;
    private String maxId;
    private int pageNumber = 1;
    private boolean loading;
    private boolean hasMore;

    private MediaPlayer mediaPlayer;
    private boolean downloading;
    private boolean resumed;
    private final Handler handler = new Handler();
    private BroadcastReceiver postReceiver;

    private final Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                return;
            }
            adapter.setProgress(mediaPlayer.getCurrentPosition());
            handler.postDelayed(this, 100);
        }
    };

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void loadData() {
        challengeId = getIntent().getStringExtra("BA_INTENT_CHALLENGE_ID");
        preferences = new UserPreferences(this);
        challenge30s = preferences.isChallenge30s();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bachallenge);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        progressBarChanllenge.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        progressBarChanllenge2.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        adapter = new AdapterChallenge(this, feeds);
        adapter.setListener(this);
        adapter.setItems(feeds);
        adapter.setFooter("");
        adapter.hideFooter();
        final GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        layoutManager.setSpanSizeLookup(new HeaderSpanSizeLookup(adapter, layoutManager));
        recyclerViewChanllenge.setLayoutManager(layoutManager);
        recyclerViewChanllenge.setAdapter(adapter);
        recyclerViewChanllenge.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisible = layoutManager.findLastVisibleItemPosition();
                imageViewBackToTopChallenge.setVisibility(layoutManager.findFirstVisibleItemPosition() > 0 ? View.VISIBLE : View.GONE);
                if (hasMore && !loading && lastVisible + 6 >= layoutManager.getItemCount()) {
                    adapter.showFooter();
                    loadBattles(false);
                }
            }
        });

        imageViewBackToTopChallenge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewChanllenge.scrollToPosition(0);
                imageViewBackToTopChallenge.setVisibility(View.GONE);
            }
        });
        textViewDuration.setText(challenge30s ? "30S" : "60S");
        textViewDuration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releasePlayer();
                challenge30s = !challenge30s;
                preferences.setChallenge30s(challenge30s);
                textViewDuration.setText(challenge30s ? "30S" : "60S");
            }
        });
    }

    @Override
    protected void afterCreate() {
        // A battle posted to this challenge shows at the top of the recent tab.
        postReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (challenge != null && 0 == selectedTab) {
                    loadBattles(true);
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(postReceiver, new IntentFilter("BA_LOCAL_BROADCAST_CHALLENGE_POST_SUCCESS"));

        BattleApiClient.getV1Instance().getChallengeInfo(new Subscriber<BAChallenge>() {
            @Override
            public void onStart() {
                super.onStart();
                progressBarChanllenge.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(BAChallenge result) {
                challenge = result;
                textViewTitleChallenge.setText(BattleFormatUtils.buildHashtagSpannableSmall(result.getTitle()));
                textViewSubTitleChallenge.setText(result.getSubtitle());
                adapter.setHeader(result);
                adapter.notifyDataSetChanged();
                // An ended challenge opens on its popular battles.
                selectedTab = result.isActive() ? 0 : 1;
                loadBattles(true);
            }

            @Override
            public void onCompleted() {
                progressBarChanllenge.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                progressBarChanllenge.setVisibility(View.GONE);
                textViewEmptyHintChallenge.setVisibility(View.VISIBLE);
            }
        }, userId, challengeId, userToken);
    }

    private void loadBattles(final boolean reset) {
        if (reset) {
            maxId = null;
            pageNumber = 1;
        }
        loading = true;
        Subscriber<BABattleResponses> subscriber = new Subscriber<BABattleResponses>() {
            @Override
            public void onStart() {
                super.onStart();
                if (reset) {
                    progressBarChanllenge2.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNext(BABattleResponses responses) {
                if (reset) {
                    feeds.clear();
                }
                hasMore = false;
                if (responses != null && responses.getData() != null) {
                    ArrayList<Battle> battles = responses.getData();
                    hasMore = responses.getPerPage() == battles.size();
                    if (battles.size() > 0) {
                        maxId = battles.get(battles.size() - 1).getId();
                    }
                    pageNumber++;
                    feeds.addAll(Feed.createFromBattles(battles));
                }
                adapter.notifyDataSetChanged();
                textViewEmptyHintChallenge.setVisibility(feeds.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onCompleted() {
                onLoaded();
            }

            @Override
            public void onError(Throwable e) {
                onLoaded();
            }
        };
        if (0 == selectedTab) {
            BattleApiClient.getV1Instance().getRecentChallenge(subscriber, userId, challengeId, maxId, userToken);
        } else {
            BattleApiClient.getV1Instance().getPopularChallenge(subscriber, userId, challengeId, pageNumber, userToken);
        }
    }

    private void onLoaded() {
        loading = false;
        progressBarChanllenge2.setVisibility(View.GONE);
        adapter.hideFooter();
    }

    @Override
    public void registerReceivers() {
        selectedTab = 0;
        loadBattles(true);
    }

    @Override
    public void onPopularTabClicked() {
        selectedTab = 1;
        loadBattles(true);
    }

    @Override
    public int getSelectedTab() {
        return selectedTab;
    }

    @Override
    public int getPageNumber() {
        return pageNumber;
    }

    @Override
    public String getMaxId() {
        return maxId;
    }

    @Override
    public boolean isShowingPause() {
        return challenge30s;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Battles with the challenge beat, or with a beat from the library when the challenge allows it.
     */
    @Override
    public void onCreateClicked() {
        releasePlayer();
        Intent intent;
        if (challenge.isLibraryEnabled()) {
            intent = new Intent(this, BAMusicActivity.class);
        } else {
            intent = new Intent(this, BARecordingActivity.class);
            intent.putExtra("BA_INTENT_RECORDING_MUSIC", challenge.createMusic(challenge30s));
        }
        intent.putExtra("BA_INTENT_BATTLE_TYPE", 516);
        intent.putExtra("BA_INTENT_CHALLENGE", challenge);
        startActivity(intent);
        overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
    }

    /**
     * Downloads the challenge beat on the first tap, then plays it; later taps pause and resume.
     */
    @Override
    public void onPlayClicked() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                adapter.showPlayButton();
            } else {
                mediaPlayer.start();
                adapter.showPauseButton();
                handler.post(progressTicker);
            }
            return;
        }
        File file = FilePaths.getChallengeMusicFile(this, challenge.getId(), challenge30s);
        if (file.exists()) {
            playFile(file);
        } else if (!downloading) {
            downloadBeat(file, FilePaths.getChallengeMusicTempPath(this, challenge.getId(), challenge30s));
        }
    }

    private void downloadBeat(final File finalFile, final String tempPath) {
        downloading = true;
        adapter.showDownloadProgress(true);
        ShareHelper.downloadFile(this, challenge.createMusic(challenge30s).getMusicUrl(), tempPath, new ProgressCallback() {
            @Override
            public void onProgress(long downloaded, long total) {
                adapter.setSliderProgress((float) downloaded / total);
            }
        }, new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File result) {
                downloading = false;
                adapter.showDownloadProgress(false);
                if (e != null) {
                    showToast(getString(R.string.message_failed_download_beat));
                    return;
                }
                new File(tempPath).renameTo(finalFile);
                if (resumed) {
                    playFile(finalFile);
                }
            }
        });
    }

    private void playFile(File file) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(this, Uri.fromFile(file));
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            return;
        }
        mediaPlayer.setOnCompletionListener(this);
        adapter.showPauseButton();
        adapter.setProgressMax(mediaPlayer.getDuration());
        handler.post(progressTicker);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        handler.removeCallbacks(progressTicker);
        adapter.showPlayButton();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        adapter.showPlayButton();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        releasePlayer();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(postReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
