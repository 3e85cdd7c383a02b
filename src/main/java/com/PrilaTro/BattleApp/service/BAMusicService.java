/*
 * Plays downloaded music files in response to EventBus events, using one lazily created
 * MediaPlayer and the id of the track last asked for. A prepare event selects a track and plays
 * its file at once; while that file is still downloading, it waits for a successful download event
 * carrying the same id. Stop, release and low-memory paths stop or free the player, and the next
 * play call creates a new one.
 */
package com.PrilaTro.BattleApp.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.PrilaTro.BattleApp.entity.eventbus.BAEventDownloadBeat;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventPlayerOnCompletion;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventPrepareToPlay;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventReleasePlayer;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventStopPlayer;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FilePaths;

import java.io.File;
import java.io.IOException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BAMusicService extends Service {

    private final String tag = BAMusicService.class.getSimpleName();

    /**
     * Most recently selected track; it is kept across stops and releases so that a later finished
     * download of it can start playback.
     */
    private String currentMusicId;
    private MediaPlayer player;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d(tag, "onCreate");
        EventBusPoster.register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(tag, "onStartCommand");
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        EventBusPoster.unregister(this);
        if (null != player) {
            player.release();
            player = null;
        }
        Log.d(tag, "onDestroy");
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadBeat(BAEventDownloadBeat eventDownloadBeat) {
        if (null == eventDownloadBeat)
            return;

        String musicId = eventDownloadBeat.getMusicId();
        if (!eventDownloadBeat.isDownloadSuccess())
            return;

        // Only a download of the selected track restarts playback; stopping first lets playFile
        // load the newly written file.
        if (musicId.equals(currentMusicId)) {
            stopPlayback();
            playMusicId(currentMusicId);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPrepareToPlay(BAEventPrepareToPlay eventPrepareToPlay) {
        if (null == eventPrepareToPlay)
            return;

        Log.d(tag, "prepare to play");

        String musicId = eventPrepareToPlay.getMusicId();
        boolean bDownload = eventPrepareToPlay.isDownloading();

        // Acts as a toggle: playing "A" and then preparing "A" only stops it, while preparing "B"
        // stops A and goes on to play B. If the player exists but is idle, the same id simply
        // plays again.
        if (null != player && player.isPlaying()) {
            stopPlayback();

            if (null != currentMusicId && currentMusicId.equals(musicId))
                return;
        }

        currentMusicId = musicId;

        // During a download only the id is recorded, and onDownloadBeat starts playback once the
        // download succeeds.
        if (bDownload)
            return;

        if (null == currentMusicId)
            return;

        playMusicId(currentMusicId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onStopPlayer(BAEventStopPlayer stopPlayer) {
        if (null == stopPlayer)
            return;

        stopPlayback();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReleasePlayer(BAEventReleasePlayer releasePlayer) {

        if (null == player)
            return;

        stopPlayback();
        player.release();
        player = null;
    }

    private void playMusicId(String musicId) {
        File fileToPlay = FilePaths.getMusicFile(this, musicId);
        // A missing file ends the request without playing, and the selection stays in
        // currentMusicId.
        if (!fileToPlay.exists())
            return;

        playFile(fileToPlay);
    }

    private void stopPlayback() {
        if (null != player && player.isPlaying())
            player.stop();
    }

    public void playFile(final File file) {
        final Uri uri = Uri.fromFile(file);

        try {
            // On first use the player is created; if setting the source or preparing fails, it is
            // released and nulled so the next call starts over.
            if (null == player) {
                Log.d(tag, "init player to play");
                player = new MediaPlayer();
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                try {
                    player.setDataSource(this, uri);
                    player.prepare();
                    player.start();
                } catch (Exception e) {
                    player.release();
                    player = null;
                    return;
                }

                // This listener is set only when the player is created. On completion it resets
                // the player, so the reuse path below can take a new source, and posts an
                // end-of-track event.
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        mediaPlayer.reset();
                        EventBusPoster.post(new BAEventPlayerOnCompletion());
                    }
                });
                return;
            }

            if (player.isPlaying())
                player.stop();

            // After a previous track, setDataSource needs the idle state that reset restores; only
            // IOException is caught below.
            player.reset();
            player.setDataSource(this, uri);
            player.prepare();
            player.start();

        } catch (IOException e) {
            // playback failures are ignored
        }
    }


    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // When the app's UI is hidden, playback stops and the player is freed; the selected id is
        // kept.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            stopPlayback();

            if (null != player)
                player.release();

            player = null;
        }
    }
}
