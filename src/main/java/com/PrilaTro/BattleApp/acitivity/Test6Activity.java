/*
 * Plays a looping video file through a MediaPlayer whose output goes to a FilterView surface, held
 * inside an AspectFrameLayout with a ratio of 0.75. onCreate binds the views, loads the LanSo
 * native library and reads the screen size. Each onResume schedules startPlayback 2000 ms later on
 * a shared Handler. startPlayback prepares the player asynchronously, and onVideoPrepared then
 * starts the filter, points the player at its surface and starts playback. onPause removes any
 * pending start, releases the player and stops the filter, so every resume builds a fresh player.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.AspectFrameLayout;
import com.PrilaTro.BattleApp.view.squarevideo.util.VideoFileNamer;
import com.example.lansongeditordemo.view.FilterView;
import com.lansosdk.videoeditor.LanSoEditor;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.IOException;

public class Test6Activity extends AppCompatActivity{

    @BindView(R.id.aspectFrameLayoutTest)
    AspectFrameLayout aspectFrameLayoutTest;

    @BindView(R.id.filterViewTest)
    FilterView filterViewTest;

    private MediaPlayer player;

    private Point screenSize;

    private String videoPath;

    /**
     * Shared by onResume, which posts the delayed start, and onPause, which removes it; created on
     * the main thread, so the posted Runnable also runs there.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test6);
        ButterKnife.bind(this);
        LanSoEditor.initSo(getApplicationContext(), "Battle.key");

        screenSize = MyApplication.getInstance().getScreenSize();

        aspectFrameLayoutTest.setAspectRatio(0.75d);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // If the activity pauses before the 2000 ms pass, onPause removes this Runnable and
        // startPlayback never runs for that resume.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        },2000);
    }

    private void startPlayback() {

        // Path comes from VideoFileNamer for the public movies directory with an .mp4 suffix; the
        // player reads this file directly.
        videoPath = VideoFileNamer.getOutputFile(Environment.DIRECTORY_MOVIES,".mp4").toString();

        if (videoPath != null) {
            player = new MediaPlayer();
            player.setLooping(true);
            // If the source cannot be set, the player is released and nulled here, so no
            // preparation starts and onPause has nothing left to release.
            try {
                player.setDataSource(videoPath);
            } catch (IOException e) {
                e.printStackTrace();
                player.release();
                player = null;
                return;
            }

            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    onVideoPrepared(mp);
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            // prepareAsync returns at once; onVideoPrepared runs later from the prepared listener.
            // An IllegalStateException is swallowed, which leaves the player unprepared until
            // onPause releases it.
            try {
                player.prepareAsync();
            } catch (IllegalStateException e) {
            }
        }
    }
    /**
     * Runs once the player is prepared. The filter is started before its surface is handed to the
     * player, and only then does playback begin, so frames go into the filter's surface.
     */
    private void onVideoPrepared(MediaPlayer mp) {
        MediaInfo mediaInfo = new MediaInfo(videoPath);
        mediaInfo.prepare();

        Log.d("testPlay","x: " + screenSize.x + " Y: " + 1920);
        filterViewTest.startFilter();
        player.setSurface(filterViewTest.getSurface());
        player.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A null token removes every pending Runnable and message on this Handler, including a
        // start posted by onResume that has not yet run.
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            player.release();
            player = null;
        }
        // Stopped after the player is released, so the player no longer writes frames to the
        // filter's surface.
        filterViewTest.stopFilter();
    }
}
