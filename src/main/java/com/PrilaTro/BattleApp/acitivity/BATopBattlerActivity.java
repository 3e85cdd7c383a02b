/*
 * Full-screen leaderboard screen that shows a looping banner video behind a BATopBattlersFragment.
 * BaseActivity calls loadData before initViews, so the board parsed from the intent's JSON is
 * ready when the title and fragment are set up. The video player starts and pauses with the
 * activity's resume and pause, and is freed in onDestroy.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BABoard;
import com.PrilaTro.BattleApp.entity.BALeader;
import com.PrilaTro.BattleApp.fragment.BATopBattlersFragment;
import com.PrilaTro.BattleApp.utils.ExoPlayerHelper;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.gson.Gson;

import java.util.ArrayList;

public class BATopBattlerActivity extends BaseActivity {

    private final String tag = BATopBattlerActivity.class.getSimpleName();
    SimpleExoPlayerView exoPlayerView;
    private SimpleExoPlayer player;

    private BABoard board;

    private ArrayList<BALeader> leaders = new ArrayList<>();

    private TextView textViewTitle;

    @Override
    public void finish() {
        super.finish();
        // Slides this screen down over a held previous screen on every path that calls finish,
        // including the exit button.
        overridePendingTransition(R.anim.hold, R.anim.ba_slide_down);
    }

    @Override
    protected void loadData() {
        String boardJson = getIntent().getStringExtra("BA_INTENT_BABOARD");
        // A missing extra gives a null string, which Gson turns into a null board. In that case
        // leaders keeps its empty list.
        board = new Gson().fromJson(boardJson, BABoard.class);

        if (board != null) {
            leaders = board.getLeaderboard();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_batop_battler);

        exoPlayerView = (SimpleExoPlayerView) findViewById(R.id.exoPlayerViewTopBattler);
        player = ExoPlayerHelper.createLoopingPlayer(this, exoPlayerView, "/android_asset/movie_banner.mp4", true);

        findViewById(R.id.imageButtonExit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        textViewTitle = (TextView) findViewById(R.id.textViewTitleTopBattler);
        // Without a board, the title falls back to a fixed text instead of the mode-based title.
        textViewTitle.setText(board == null ? "ON BATTLE APP YESTERDAY" : board.getTitleAccordingToMode());

        BATopBattlersFragment fragment = new BATopBattlersFragment();
        // The board is handed to the fragment as it is, even when null.
        fragment.setBoardData(board, 0);
        getSupportFragmentManager().beginTransaction().add(R.id.containerTopBattler, fragment).commit();


    }

    @Override
    protected void onPause() {
        super.onPause();
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        player.setPlayWhenReady(true);
    }

    @Override
    protected void onDestroy() {
        // The null check makes a second teardown skip this block. Detaching the view after release
        // stops it from holding the freed player.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
            exoPlayerView.setPlayer(null);
        }
        super.onDestroy();
    }

    @Override
    protected void afterCreate() {

    }
}
