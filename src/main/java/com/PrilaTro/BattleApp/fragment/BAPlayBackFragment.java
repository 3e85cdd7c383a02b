/*
 * Plays one video, given by the "ARG_PARAM1" argument, through a MediaPlayer whose output goes
 * into a FilterView, and shows a horizontal strip of filters that can be applied while it plays.
 * onResume creates a Handler and a ProgressUpdater, then posts startPlayback. startPlayback
 * prepares the player asynchronously, and once it is ready onPlayerPrepared sizes and starts the
 * filter view, attaches its surface, starts playback and begins 100 ms progress ticks. onPause
 * tears all of this down and nulls the player, handler and updater, so each resume starts from a
 * fresh player. mediaPlayer, handler and duration are shared between the lifecycle methods, the
 * prepared callback and the progress loop.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.Context;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterVideoFilter;
import com.PrilaTro.BattleApp.interfaces.ScreenHost;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.LookupHelper;
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.example.lansongeditordemo.view.FilterView;
import com.lansosdk.box.onFilterViewSizeChangedListener;
import com.lansosdk.videoeditor.MediaInfo;

import java.io.IOException;

public class BAPlayBackFragment extends android.support.v4.app.Fragment  implements AdapterVideoFilter.VideoFilterListener {
    private final String TAG = BAPlayBackFragment.class.getSimpleName();
    private String videoUri;

    private NumberProgressBar progressBar;
    /**
     * Null whenever nothing is playing: created in startPlayback and released and nulled in
     * onPause or when the source cannot be opened.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Length in milliseconds, read only after the player is prepared; ProgressUpdater divides by
     * it and also caps the position at it.
     */
    private int duration;
    /**
     * Recreated on every resume and nulled on pause; onFilterSelected posts its delayed scroll
     * through it.
     */
    private Handler handler;
    private ProgressUpdater progressUpdater;

    private FilterView filterView;

    private ScreenHost callback;
    /**
     * Set only when a context is available in onViewCreated; computeItemWidth and onPlayerPrepared
     * read its x and y without a null check.
     */
    private Point screenSize;

    private RoundCornerProgressBar filterProgressBar;
    private RecyclerView playbackRecyclerView;
    private AdapterVideoFilter adapter;

    private LinearLayoutManager layoutManager;

    private int selectedIndex;

    private Context context;

    @Override
    public void onDestroy() {
        // Guarded because onDestroy can run after the view was never created or after the
        // reference was already cleared.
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

        this.context = null;
    }

    /**
     * Prefers the context captured in onAttach and falls back to getActivity; it may return null
     * once the fragment is detached.
     */
    private Context resolveContext() {
        if (context != null) {
            return context;
        } else {
            return getActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key leaves videoUri null, so startPlayback only logs and nothing plays.
            videoUri = getArguments().getString("ARG_PARAM1");
            Log.d(TAG, "onCreate uriVideo:"+videoUri);
        } else {
            Log.d(TAG, "onCreate arguments is null");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = resolveContext();
        if (context != null) {
            // The host activity must implement ScreenHost, otherwise this cast throws
            // ClassCastException.
            callback = (ScreenHost)context;
            screenSize = callback.getScreenSize();
        }

        layoutManager = new LinearLayoutManager(resolveContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        Log.d(TAG, "height is :" + computeItemWidth());

        adapter = new AdapterVideoFilter(resolveContext(), computeItemWidth());
        adapter.setVideoFilterListener(this);

        // onCreateView has already run, so the RecyclerView reference is set here.
        playbackRecyclerView.setAdapter(adapter);
        playbackRecyclerView.setLayoutManager(layoutManager);
    }

    // Width of a filter item: three visible when the bar has room, otherwise five.
    private int computeItemWidth() {
        int controlHeight = 44;
        // Screen height minus a square video area as tall as the screen is wide, minus the 44 dp
        // control row. For a 1080x1920 screen at 3 px per dp: 1920 - 1080 - 132 = 708.
        int filterBarVisibleHeight = screenSize.y - screenSize.x - DisplayUtils.dpToPx(resolveContext(), controlHeight);
        int numOfVisibleFilter = 3;
        int numOfInvisibleFilter = 2;

        int filterItemBottomHeight = 30;
        int extraHeight = DisplayUtils.dpToPx(resolveContext(), filterItemBottomHeight);
        int horizontalPadding = DisplayUtils.dpToPx(resolveContext(), 20) * 2;
        // Three items share the width after 20 dp of padding on each side and 5 dp per item. In
        // the same example: (1080 - 120 - 45) / 3 = 305.
        int width = (screenSize.x - horizontalPadding - DisplayUtils.dpToPx(getContext(), 5) * numOfVisibleFilter) / numOfVisibleFilter;
        // The item must also fit vertically beside its 30 dp label. Here 708 - 120 - 90 = 498 >=
        // 305, so 305 is used; otherwise five narrower items are used, e.g. (960 - 75) / 5 = 177.
        if (filterBarVisibleHeight - horizontalPadding - extraHeight >= width) {
            return width;
        } else {
            int denominator = numOfVisibleFilter + numOfInvisibleFilter;
            return (screenSize.x - horizontalPadding - DisplayUtils.dpToPx(getContext(), 5) * denominator) / denominator;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_baplayback, container, false);

        filterView = (FilterView) view.findViewById(R.id.filterView);

        playbackRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewPlaybackVideo);
        filterProgressBar = (RoundCornerProgressBar) view.findViewById(R.id.roundCornerProgressBarFilter);

        progressBar = (NumberProgressBar) view.findViewById(R.id.progressBarVideoPlayback);
        // Starts at zero so a resumed view shows no stale position before the first tick.
        progressBar.setProgress(0);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        filterView.stopFilter();
        // Nulling the player also ends the progress loop, because ProgressUpdater stops
        // rescheduling when the player is null.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (handler != null && progressUpdater != null) {
            // Drops any pending progress tick so it cannot run against the released player.
            handler.removeCallbacks(progressUpdater);
        }
        handler = null;
        progressUpdater = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        progressUpdater = new ProgressUpdater();
        handler = new Handler();
        // Zero delay still defers startPlayback until after onResume returns on the main thread.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPlayback();
            }
        }, 0);
    }

    class ProgressUpdater implements Runnable{
        @Override
        public void run() {
            // The loop ends on its own once the player is gone or paused; it reschedules before
            // clamping, so a negative position skips one update without stopping the ticks.
            if ((mediaPlayer != null)&& mediaPlayer.isPlaying()) {
                int currentPos = mediaPlayer.getCurrentPosition();

                handler.postDelayed(this, 100);

                if (currentPos > duration) {
                    currentPos = duration;
                }
                if (currentPos < 0) {
                    return;
                }
                // Progress is reported in thousandths of the duration: 2500 ms of 10000 ms gives
                // 250.
                progressBar.setProgress(currentPos * 1000 / duration);
            }
        }
    }

    /**
     * If the source cannot be opened or prepared, the user is shown a message and nothing plays.
     */
    private void startPlayback() {
        if (videoUri != null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setLooping(true);
            Log.d(TAG, "uriVideo:" + videoUri);

            try {
                mediaPlayer.setDataSource(videoUri);
            } catch (IOException e) {
                Log.e(TAG, "Cannot open video: " + videoUri, e);
                // The half-built player is released so onPause finds nothing to stop.
                mediaPlayer.release();
                mediaPlayer = null;
                showPlaybackError();
                return;
            }
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e(TAG, "Playback error what:" + what + " extra:" + extra);
                    showPlaybackError();
                    // Returning true marks the error as handled, so MediaPlayer does not go on to
                    // call the completion listener.
                    return true;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    onPlayerPrepared(player);
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                }
            });

            try {
                // Returns at once; onPlayerPrepared runs from the prepared callback once the
                // source is ready.
                mediaPlayer.prepareAsync();
            } catch (IllegalStateException ex) {
            }
        }else
        {
            Log.e(TAG,"Null Data Source\n");
        }
    }

    private void showPlaybackError() {
        Context context = resolveContext();
        if (context != null) {
            Toast.makeText(context, "Unable to play this video", Toast.LENGTH_SHORT).show();
        }
    }

    private void onPlayerPrepared(MediaPlayer player) {
        MediaInfo info = new MediaInfo(videoUri);
        info.prepare();

        // The filter area is screen-wide with a 4:3 height (1080 px wide gives 1440 px tall), and
        // the source video's own size is passed along with it.
        filterView.setFilterSize(screenSize.x, (int)(screenSize.x*640.0f/480.0f), player.getVideoWidth(), player.getVideoHeight(), new onFilterViewSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h) {
            }
        });
        filterView.startFilter();

        // Decoded frames are drawn into the filter view's surface, so the selected filter applies
        // to playback.
        mediaPlayer.setSurface(filterView.getSurface());
        mediaPlayer.start();
        // Valid only after preparation, which is why it is read here and not in startPlayback.
        duration = mediaPlayer.getDuration();

        if (handler == null) {
            handler = new Handler();
        }
        // Starts the progress loop that ProgressUpdater then keeps alive.
        handler.postDelayed(progressUpdater, 100);

        Log.d(TAG, "current position:"+mediaPlayer.getCurrentPosition());
    }

    @Override
    public void onFilterSelected(final int position) {
        selectedIndex = position;
        // Replaces the shown effect at once; the position maps to a filter through LookupHelper.
        filterView.addFilter(LookupHelper.createFilter(position));
        // For any item but the first, the strip scrolls after 200 ms so the previous item sits 20
        // dp from the left edge, keeping the selected one in view.
        if (position > 0) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layoutManager.scrollToPositionWithOffset(position - 1, DisplayUtils.dpToPx(resolveContext(), 20));
                }
            }, 200);
        }
        Log.d(TAG, "select index:"+position);
    }
}
