/*
 * Plays the video at the path given to newInstance through a FilterView, which applies the filter
 * picked from a horizontal strip of AdapterVideoFilter items, while a NumberProgressBar tracks
 * playback. onResume posts startPlayer, which prepares a looping MediaPlayer asynchronously.
 * onPlayerPrepared then sizes and starts the filter view, routes the player's output into its
 * surface and begins polling the position every 100 ms through ProgressUpdater. onPause tears down
 * the player, the filter and the polling, so each resume builds them anew. The hosting activity
 * must implement ScreenHost, whose screen size drives the item width and the filter size.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterVideoFilter;
import com.PrilaTro.BattleApp.interfaces.ScreenHost;
import com.PrilaTro.BattleApp.utils.AppConstants;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.LookupHelper;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.example.lansongeditordemo.view.FilterView;
import com.lansosdk.box.onFilterViewSizeChangedListener;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.IOException;

public class PlayBackFragment extends Fragment implements AdapterVideoFilter.VideoFilterListener {

    /**
     * Bundle key under which newInstance stores the video path and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "ARG_PARAM1";
    protected RoundCornerProgressBar progressBar;
    private final String tag = PlayBackFragment.class.getSimpleName();
    private String videoPath;
    private Context context;
    private FrameLayout containerLayout;
    private FilterView filterView;
    private MediaPlayer mediaPlayer;
    private RecyclerView filterRecyclerView;
    private AdapterVideoFilter filterAdapter;
    /**
     * Set from the host in onViewCreated; calculateItemWidth and onPlayerPrepared dereference it,
     * so it must be set before either runs.
     */
    private Point screenSize;
    private ScreenHost host;
    private LinearLayoutManager layoutManager;
    /**
     * Index of the last filter chosen through onFilterSelected; it stays 0 until a choice is made.
     */
    private int selectedPosition;
    private NumberProgressBar playbackProgressBar;
    private ProgressUpdater progressUpdater;
    /**
     * Player duration in ms, cached when playback starts and used by ProgressUpdater as the
     * divisor for the bar.
     */
    private int duration;
    private Handler progressHandler;
    /**
     * Changes the container layout only if it is set before onViewCreated; onPlayerPrepared also
     * reads it to narrow the filter width.
     */
    private boolean fullScreen;

    /**
     * The path goes into the arguments so it is restored when the system recreates the fragment.
     */
    public static PlayBackFragment newInstance(String videoPath) {
        PlayBackFragment fragment = new PlayBackFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_PARAM1, videoPath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroy() {
        if (filterView != null) {
            filterView.stopFilter();
            filterView = null;
        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        context = null;
    }

    /**
     * Prefers the context stored in onAttach and falls back to getActivity, which can be null once
     * the fragment is detached.
     */
    private Context getContextSafe() {
        if (context != null) return context;
        else
            return getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            videoPath = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In full screen the container width is the screen width times PREVIEW_HEIGHT over
        // IMAGE_SIZE_F, its height is the screen width, and it is centred horizontally.
        if (fullScreen) {
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int) (MyApplication.getInstance().getScreenWidth() * AppConstants.PREVIEW_HEIGHT / AppConstants.IMAGE_SIZE_F), MyApplication.getInstance().getScreenWidth());
            ll.gravity = Gravity.CENTER_HORIZONTAL;
            containerLayout.setLayoutParams(ll);
        }
        Context context = getContextSafe();
        if (context != null) {
            // The cast throws ClassCastException if the activity does not implement ScreenHost;
            // with no context screenSize stays null and calculateItemWidth below cannot run.
            host = (ScreenHost) context;
            screenSize = host.getScreenSize();
        }
        layoutManager = new LinearLayoutManager(getContextSafe());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The width is computed first because the adapter takes it in its constructor.
        filterAdapter = new AdapterVideoFilter(getContextSafe(), calculateItemWidth());
        filterAdapter.setVideoFilterListener(this);
        filterRecyclerView.setAdapter(filterAdapter);
        filterRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Returns a width that fits three items across the screen if the band below a square of the
     * screen width (height minus width) can hold one after the offset, padding and title;
     * otherwise it returns a width that fits five. At 3 px per dp on a 1080x1920 screen the band
     * is 840 and the three-item width is (1080-120-45)/3 = 305; since 840-132-120-90 = 498 >= 305
     * that value is returned, else (1080-120-75)/5 = 177 would be.
     */
    private int calculateItemWidth() {
        final int y = screenSize.y;
        int x = screenSize.x;
        int bottomBarWidth = y - x;
        int offset = DisplayUtils.dpToPx(getContextSafe(), 50 - 6);
        int titleHeight = DisplayUtils.dpToPx(getContextSafe(), 30);
        int padding = DisplayUtils.dpToPx(getContextSafe(), 20);
        int margin = DisplayUtils.dpToPx(getContext(), 5);
        int width = (x - padding * 2 - margin * 3) / 3;
        if ((bottomBarWidth - offset - padding * 2 - titleHeight) >= width) {
            return width;
        } else {
            width = (x - padding * 2 - margin * 5) / 5;
            return width;
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_play_back, container, false);
        containerLayout = (FrameLayout) view.findViewById(R.id.frameLayoutContainer);
        filterView = (FilterView) view.findViewById(R.id.filterView);
        filterRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewPlaybackVideo);
        progressBar = (RoundCornerProgressBar) view.findViewById(R.id.roundCornerProgressBarFilter);
        playbackProgressBar = (NumberProgressBar) view.findViewById(R.id.progressBarVideoPlayback);
        // The playback bar restarts at zero each time the view is created.
        playbackProgressBar.setProgress(0);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        filterView.stopFilter();
        // Releasing and nulling the player ends the ProgressUpdater chain, which checks for a null
        // player, and lets the next onResume build a fresh one.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Pending progress posts are removed and both objects are dropped; onResume creates new
        // ones.
        if (progressHandler != null && progressUpdater != null) progressHandler.removeCallbacks(progressUpdater);
        progressHandler = null;
        progressUpdater = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        progressUpdater = new ProgressUpdater();
        progressHandler = new Handler();
        // A zero delay still defers startPlayer to a later pass of the main thread's queue, after
        // onResume has returned.
        progressHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayer();
            }
        }, 0);
    }

    /**
     * Each call makes a new looping player. An IOException from setDataSource is logged, and the
     * player is then released without being prepared.
     */
    private void startPlayer() {
        if (videoPath != null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            try {
                mediaPlayer.setDataSource(videoPath);
            } catch (IOException e) {
                e.printStackTrace();
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                @Override
                public void onPrepared(MediaPlayer player) {
                    onPlayerPrepared(player);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer player) {

                }
            });

            // An IllegalStateException from prepareAsync is swallowed, which leaves the player
            // unprepared and playback not started.
            try {
                mediaPlayer.prepareAsync(); // prepare async to not block main
                // thread
            } catch (IllegalStateException ex) {

            }

        } else Log.e(tag, "Null Data Source\n");
    }

    private void onPlayerPrepared(final MediaPlayer mediaPlayer) {
        final MediaInfo info = new MediaInfo(videoPath);
        info.prepare();

        // The filter width is 80% of the screen width in full screen and the full width otherwise,
        // and its height is the screen width; a 1080-px-wide screen gives 864x1080 in full screen.
        // The video's own size is passed along with it.
        filterView.setFilterSize(fullScreen ? (int) (screenSize.x * 0.8) : screenSize.x, screenSize.x, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight(), new onFilterViewSizeChangedListener() {
            @Override
            public void onSizeChanged(int previewWidthNew, int previewHeightNew) {

            }
        });
        // The surface is taken after the filter starts and is set on the player before start, so
        // decoded frames are drawn by the filter view.
        filterView.startFilter();
        this.mediaPlayer.setSurface(filterView.getSurface());
        this.mediaPlayer.start();
        duration = this.mediaPlayer.getDuration();
        // Recreates the handler if it is missing, then starts polling 100 ms later.
        if (progressHandler == null) progressHandler = new Handler();
        progressHandler.postDelayed(progressUpdater, 100);
    }

    @Override
    public void onFilterSelected(final int position) {
        selectedPosition = position;
        new LookupHelper(getContextSafe());
        // Builds the lookup filter for the chosen index and hands it to the filter view.
        filterView.addFilter(LookupHelper.createFilter(position));

        // For any index after the first, the strip scrolls after 200 ms so that the item before
        // the selection sits 20 dp from the start; choosing item 3 places item 2 there, keeping
        // the selection and its left neighbour in view.
        if (position > 0) {
            progressHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(position - 1, DisplayUtils.dpToPx(getContextSafe(), 20));
                }
            }, 200);
        }
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public int getDuration() {
        return duration;
    }

    public String getSelectedFilter() {
        return filterAdapter.getFilterName(selectedPosition);
    }

    public void resetFilters() {
        // Reloads the adapter's filter names and hides the filter progress bar.
        filterAdapter.loadFilterNames();
        progressBar.setVisibility(View.GONE);
    }

    public void setProgress(int progress) {
        if (progressBar == null) return;
        // Does nothing until onCreateView has found the bar; the bar shows one above the input, so
        // 0 becomes 1.
        progressBar.setProgress(progress + 1);
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Self-rescheduling poll on the main thread: while the player is playing, each run posts
     * itself again 100 ms later and updates the bar. Once the player is null or not playing it
     * stops posting, so the chain ends until onPlayerPrepared starts it again.
     */
    class ProgressUpdater implements Runnable {

        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int currentPosition = mediaPlayer.getCurrentPosition();

                // The repost comes before the checks, so a negative position skips only this
                // update and not the later ones.
                progressHandler.postDelayed(this, 100);
                if (currentPosition > duration) {
                    currentPosition = duration;
                }
                if (currentPosition < 0) {
                    return;
                }
                // Scales the position to 0..1000 in integer arithmetic; 5000 ms into a 20000 ms
                // video gives 1000*5000/20000 = 250.
                playbackProgressBar.setProgress(1000 * currentPosition / duration);
            }
        }
    }
}
