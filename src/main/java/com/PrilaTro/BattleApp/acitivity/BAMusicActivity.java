/*
 * Lets the user browse beats in three tabbed music fragments, preview them with a MediaPlayer, and
 * go on to recording, beat search or starred beats, carrying the opponent, group and challenge
 * extras along. loadData copies the intent extras into fields and registers four receivers, which
 * onDestroy unregisters. Fragments report taps and finished downloads through local broadcasts:
 * the play receiver records the chosen track, and the download receiver starts it once its file
 * arrives. Both receivers start playback through playMusicById and playFile. Fragments also call
 * back through the host interface, whose getters return the stored extras, and playback is
 * released on pause and before recording starts.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.BARecordMessage;
import com.PrilaTro.BattleApp.fragment.MusicFragment;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ShareHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BAMusicActivity extends BaseActivity implements MusicFragment.MusicFragmentHost {

    private String                   TAG          = BAMusicActivity.class.getSimpleName();

    private ViewPager                viewPager;
    private TabLayout                tabLayout;
    private MusicPagerAdapter        pagerAdapter;
    private ImageView                musicBarImage;
    private Button                   musicBarButton;

    /**
     * Loaded only when null, so a repeated initViews reuses the same drawable instead of loading a
     * new one.
     */
    private AnimationDrawable        musicBarAnimation;
    private List<BAMusic>            musicList    = new ArrayList<>();
    /**
     * Filled by the pager adapter as it creates tab fragments; the receivers and playback code
     * reach the fragments only through this list.
     */
    private List<MusicFragment>      musicFragments = new ArrayList<>();

    private BARecordMessage          recordMessage;
    private MediaPlayer              mediaPlayer;
    /**
     * True from onPause until onResume; the download receiver checks it so a download that
     * finishes in the background does not start audio.
     */
    private boolean paused;
    /**
     * The track the user last asked to hear; a finished download is played only when its id equals
     * this one.
     */
    private String                   currentMusicId;
    private String                   downloadedMusicId;
    private int                      musicIndex;
    private int                      musicPosition;
    private MusicDownloadReceiver    downloadReceiver;
    private MusicPlayReceiver        playReceiver;
    private UnstarBeatReceiver       unstarReceiver;
    private PostBattleReceiver       postBattleReceiver;
    private int                      musicType;
    private int                      battleType;
    private String                   fullName;
    private String                   pictureUrl;
    private String                   userId;
    private String                   userName;

    private BAChallenge              challenge;
    private ArrayList<String>        groupProfileUrls;
    private String                   groupId;
    private String                   groupProfileUrl;
    private boolean                  isGroup1v1;
    private String                   groupName;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.ba_slide_down);
    }

    @Override
    protected void loadData() {
        // Defaults to 513 when the caller gives no battle type; the value is passed on unchanged
        // to every screen started from here.
        battleType = getIntent().getIntExtra("BA_INTENT_BATTLE_TYPE", 513);
        userId = getIntent().getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1ID");
        userName = getIntent().getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1USERNAME");
        fullName = getIntent().getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1FULLNAME");
        pictureUrl = getIntent().getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1PICTUREURL");
        challenge = (BAChallenge) getIntent().getSerializableExtra("BA_INTENT_CHALLENGE");
        groupProfileUrls = getIntent().getStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS");
        groupId = getIntent().getStringExtra("BA_INTENT_GROUP_ID");
        groupProfileUrl = getIntent().getStringExtra("BA_INTENT_GROUP_PROFILE_URL");
        isGroup1v1 = getIntent().getBooleanExtra("BA_INTENT_GROUP_TYPE_1V1", false);
        groupName = getIntent().getStringExtra("BA_INTENT_GROUP_NAME");
        // The opponent details are bundled once here and passed whole to the starred-beats screen,
        // and fragments read them through getRecordMessage.
        recordMessage = new BARecordMessage();
        recordMessage.setBattleType(battleType);

        recordMessage.setUserIdToBattle(userId);
        recordMessage.setUserNameToBattle(userName);
        recordMessage.setFullNameToBattle(fullName);
        recordMessage.setPicUrlToBattle(pictureUrl);
        // Used in initViews as the tab to open on; 0 keeps the first tab.
        musicType = getIntent().getIntExtra("BA_INTENT_MUSIC_TYPE", 0);

        postBattleReceiver = new PostBattleReceiver();
        downloadReceiver = new MusicDownloadReceiver();
        playReceiver = new MusicPlayReceiver();
        unstarReceiver = new UnstarBeatReceiver();

        // Registered with the system, not locally, so a broadcast from another component can close
        // this screen after a battle is posted.
        registerReceiver(postBattleReceiver, new IntentFilter("BA_BROADCAST_POST_BATTLE_SUCCESSFUL"));
        // Fragment events come in through these three local receivers; onDestroy mirrors each
        // registration, so adding a receiver here needs a matching unregister there.
        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, new IntentFilter("BA_LOCAL_BROADCAST_MUSIC_DOWNLOAD"));
        LocalBroadcastManager.getInstance(this).registerReceiver(playReceiver, new IntentFilter("BA_LOCAL_BROADCAST_MUSIC_PLAY"));
        LocalBroadcastManager.getInstance(this).registerReceiver(unstarReceiver, new IntentFilter("BA_LOCAL_BROADCAST_UNSTAR_BEAT"));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {

        // The player is freed before the pause, so a preview never keeps playing behind another
        // screen.
        releasePlayer();
        super.onPause();
        // paused is set only after the player is released and the superclass has paused.
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onDestroy() {

        // Downloads are cancelled before the receivers that react to them are removed.
        ShareHelper.cancelDownloads(this);
        unregisterReceiver(postBattleReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unstarReceiver);

        super.onDestroy();
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_bamusic);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        toolbar.setNavigationIcon(R.drawable.selector_btn_exit);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        musicBarImage = (ImageView) findViewById(R.id.imageViewMusicBar);
        if (musicBarAnimation == null) {
            // The animation drawable goes into the music bar image, which stays invisible here.
            musicBarAnimation = (AnimationDrawable) getResources().getDrawable(R.drawable.ani_music_bar);
        }
        musicBarImage.setImageDrawable(musicBarAnimation);
        musicBarImage.setVisibility(View.INVISIBLE);

        tabLayout = (TabLayout) findViewById(R.id.tabLayout);

        pagerAdapter = new MusicPagerAdapter(getSupportFragmentManager());
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every tab's fragment alive, so the fragments in
        // musicFragments stay attached while the user swipes.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The tab switch is posted so it runs after this setup pass finishes; musicType is a tab
        // index, so 1 opens Hip-Hop and 2 opens Dance.
        if (musicType != 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(musicType);
                }
            });
        }

        musicBarButton = (Button) findViewById(R.id.buttonMusicBar);
        musicBarButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Beat search gets the opponent fields one by one, plus the group and challenge
                // extras, and opens with no animation.
                Intent intent = new Intent(BAMusicActivity.this, BABeatSearchActivity.class);
                intent.putExtra("BA_INTENT_BATTLE_TYPE", battleType);
                intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1ID", userId);
                intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1USERNAME", userName);
                intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1FULLNAME", fullName);
                intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1PICTUREURL", pictureUrl);
                intent.putExtra("BA_INTENT_GROUP_ID", groupId);
                intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
                intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", groupProfileUrl);
                intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", groupProfileUrls);
                intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", isGroup1v1);
                intent.putExtra("BA_INTENT_CHALLENGE", challenge);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                startActivity(intent);
            }
        });

        findViewById(R.id.layoutStarBeatButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The starred-beats screen gets the bundled record message instead of separate
                // user fields, and slides in from the left.
                Intent intent = new Intent(BAMusicActivity.this, BABeatsActivity.class);
                intent.putExtra("BA_INTENT_STAR_BEAT", true);
                intent.putExtra("BA_INTENT_BATTLE_TYPE", battleType);
                intent.putExtra("BA_INTENT_RECORD_MESSAGE", recordMessage);
                intent.putExtra("BA_INTENT_GROUP_ID", groupId);
                intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
                intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", groupProfileUrl);
                intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", groupProfileUrls);
                intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", isGroup1v1);
                intent.putExtra("BA_INTENT_CHALLENGE", challenge);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
            }
        });
    }

    @Override
    public void onMusicSelected(BAMusic music) {
        // The preview is stopped first because the recording screen opens on top of this one,
        // which stays alive.
        releasePlayer();

        // The selected music goes with every extra needed to record against the opponent or group.
        Intent intent = new Intent(this, BARecordingActivity.class);
        intent.putExtra("BA_INTENT_RECORDING_MUSIC", music);
        intent.putExtra("BA_INTENT_BATTLE_TYPE", battleType);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1ID", userId);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1USERNAME", userName);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1FULLNAME", fullName);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1PICTUREURL", pictureUrl);
        intent.putExtra("BA_INTENT_GROUP_ID", groupId);
        intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
        intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", groupProfileUrl);
        intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", groupProfileUrls);
        intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", isGroup1v1);
        intent.putExtra("BA_INTENT_CHALLENGE", challenge);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's exit icon closes the screen, and finish plays the slide-down animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void playMusicById(String musicId) {
        // Only files already on disk are played; a missing file returns quietly, and the download
        // receiver calls again once that id's download succeeds.
        File file = FilePaths.getMusicFile(this, musicId);

        if (!file.exists()) {
            return;
        }

        // Each fragment is given the id through setSearchQuery before playback starts.
        for (MusicFragment fragment : musicFragments) {
            fragment.setSearchQuery(musicId);
        }
        playFile(file);
    }

    public void playFile(File file) {
        Uri musicUri = Uri.fromFile(file);

        try {
            // The first play creates the player and attaches the completion listener; later plays
            // reuse the same player.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                try {
                    mediaPlayer.setDataSource(this, musicUri);
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (Exception e) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    return;
                }

                // When a track ends the player is reset, not released, so the next playFile takes
                // the reuse branch; every fragment is told to show its loading state.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player) {
                        player.reset();
                        for (MusicFragment fragment : musicFragments) {
                            fragment.setLoadingVisible(true);
                        }
                    }
                });
            } else {
                // Stopping only when playing, then resetting, returns the player to the idle state
                // that setDataSource needs.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, musicUri);
                mediaPlayer.prepare();
                mediaPlayer.start();
            }
        } catch (IOException e) {
            // playback failure is ignored
        }
    }

    @Override
    public void setLoading(boolean loading) {
        // Acts only while a track is playing: it stops the track and passes the flag to every
        // fragment; when nothing is playing, neither the player nor the fragments change.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
            for (MusicFragment fragment : musicFragments) {
                fragment.setLoadingVisible(loading);
            }
        }
    }

    @Override
    public void registerReceivers() {
        // Clearing the current id means a download that finishes later will not start playback.
        currentMusicId = null;
    }

    @Override
    public int getViewType() {
        return battleType;
    }

    @Override
    public BARecordMessage getRecordMessage() {
        return recordMessage;
    }

    @Override
    public ArrayList<String> getSelectedIds() {
        // These getters hand the stored extras to fragments as they are; for example
        // getSearchQuery returns the group id and getChallengeId the group name.
        return groupProfileUrls;
    }

    @Override
    public String getSearchQuery() {
        return groupId;
    }

    @Override
    public String getArtistId() {
        return groupProfileUrl;
    }

    @Override
    public String getChallengeId() {
        return groupName;
    }

    @Override
    public boolean isShowingStarred() {
        return isGroup1v1;
    }

    @Override
    public BAChallenge getChallenge() {
        return challenge;
    }

    private void releasePlayer() {
        // Returns at once when there is no player, so onPause and onMusicSelected can both call
        // it; otherwise setLoading(true) stops any playing track and updates the fragments before
        // the player is freed.
        if (mediaPlayer == null) {
            return;
        }

        setLoading(true);
        mediaPlayer.release();
        mediaPlayer = null;
    }

    class MusicDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every fragment filters on the downloaded id whatever the outcome; failed downloads
            // and a paused screen are dropped only after that.
            downloadedMusicId = intent.getStringExtra("BA_INTENT_MUSIC_ID");
            boolean success = intent.getBooleanExtra("BA_INTENT_DOWNLOADING_SUCCEED", false);
            for (MusicFragment fragment : musicFragments) {
                fragment.applySearchFilter(downloadedMusicId);
            }

            if (!success) return;
            if (paused) return;

            com.orhanobut.logger.Logger.d("music download receiver:" + downloadedMusicId);
            // Example: the user taps track x while it downloads, so the play receiver stores
            // currentMusicId = x and returns; when x's download succeeds, any playing track is
            // stopped and x plays here, while a download of y only filters.
            if (downloadedMusicId.equals(currentMusicId)) {
                if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                    setLoading(false);
                }
                com.orhanobut.logger.Logger.d("music play!!!!!!!!!!!");
                playMusicById(currentMusicId);
            }
        }
    }

    class MusicPlayReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String musicId = intent.getStringExtra("BA_INTENT_MUSIC_ID");
            boolean downloading = intent.getBooleanExtra("BA_INTENT_DOWNLOADING", false);
            // Index and position are stored from each play broadcast even when nothing is played.
            musicIndex = intent.getIntExtra("BA_INTENT_MUSIC_INDEX", 0);
            musicPosition = intent.getIntExtra("BA_INTENT_MUSIC_POSITION", 0);

            // A playing track is stopped first, so tapping the track that is already playing acts
            // as a stop: playback halts and the method returns without restarting it.
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                setLoading(false);

                if (currentMusicId != null && currentMusicId.equals(musicId)) {
                    return;
                }
            }

            // The id is stored even while downloading, so the download receiver can start it when
            // the file arrives.
            currentMusicId = musicId;

            // A track still downloading, or a broadcast with no id, is only recorded and not
            // played.
            if (downloading) return;
            if (currentMusicId == null) return;

            playMusicById(currentMusicId);
        }
    }

    class PostBattleReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    }

    class UnstarBeatReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isStarred = intent.getBooleanExtra("BA_INTENT_IS_STARRED_BEAT", false);
            String muscId = intent.getStringExtra("BA_INTENT_MUSIC_ID");


            // Returns when no fragments exist yet; otherwise only the first two in creation order
            // get the starred-state update.
            if (musicFragments.size() == 0) return;

            MusicFragment fragment = musicFragments.get(0);

            if (fragment != null) {
                fragment.updateStarredState(muscId, isStarred);
            }

            if (musicFragments.size() >= 2) {
                fragment = musicFragments.get(1);
                if (fragment != null) {
                    fragment.updateStarredState(muscId, isStarred);
                }
            }
        }
    }

    @Override
    protected void afterCreate() {

    }

    private class MusicPagerAdapter extends FragmentPagerAdapter {

        private MusicPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each new fragment is wired back to this activity as its listener and added to
            // musicFragments, which is how the receivers reach it.
            MusicFragment fragment = MusicFragment.newInstance(position);
            fragment.setListener(BAMusicActivity.this);
            musicFragments.add(fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Three tabs, matching the titles below and the offscreen limit set in initViews.
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Rap";
                case 1:
                    return "Hip-Hop";
                case 2:
                    return "Dance";
            }
            // Any position outside 0 to 2 gets a null title.
            return null;
        }
    }
}
