/*
 * Records a camera video in time with a backing track. It loads the track (bundled freestyle
 * audio, a cached file or a download) and plays it, and a 100 ms Handler tick drives a countdown
 * that starts a SegmentRecordView segment when the counter reaches the track's start point. The
 * tick, the MediaPlayer and the countdown points are shared fields, so startCountDown must set the
 * points before progressRunnable runs, and the player must exist while the tick reads it.
 * Recording ends when the track completes or the host calls stop(). The recorder is then finished,
 * and after a short delay either MergeVideoTask separates and remixes the tracks in the background
 * or the path from FilePaths.getRecordedVideoPath() is reported to the VideoEditCallback.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.interfaces.PlaybackControl;
import com.PrilaTro.BattleApp.interfaces.ScreenHost;
import com.PrilaTro.BattleApp.interfaces.VideoEditCallback;
import com.PrilaTro.BattleApp.utils.VideoEditorHelper;
import com.PrilaTro.BattleApp.utils.AppConstants;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.view.BAFadeInImageView;
import com.PrilaTro.BattleApp.view.HoloCircularProgressBar;
import com.PrilaTro.BattleApp.view.SquareLinearLayout;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.PrilaTro.BattleApp.view.squarevideo.util.VideoFileNamer;
import com.example.lansongeditordemo.view.SegmentRecordView;
import com.lansosdk.box.SegmentRecordRunnable;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.box.onSegmentRecordViewProgressListener;
import com.lansosdk.box.onSegmentStartListener;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;

/**
 * The host drives it through PlaybackControl. setListener supplies the VideoEditCallback, whose
 * isEnabled and isReady flags pick the video size, audio capture, music volume and whether the
 * merge runs; stop and switchCamera act on the running recording.
 */
public class CameraLanSongFragment extends Fragment implements MediaPlayer.OnCompletionListener, PlaybackControl {

    private final boolean recordEnabled = true;

    private SegmentRecordView segmentRecordView; // 录制视图
    private BAFadeInImageView micImage;
    private TextView hintTextView;

    private final String tag = CameraLanSongFragment.class.getSimpleName();
    /**
     * 录制最大时长.
     */
    public final long maxRecordDuration = 30000000;
    /**
     * 设置最小的可以录制的时间
     */
    public final long minSegmentDuration = 2000000;

    /**
     * 录制完成后的视频文件的路径.
     */
    private String videoPath = null;

    /**
     * Created by playMusic or playFreestyleMusic and set to null by releaseMusicPlayer.
     * progressRunnable reads its position on every tick after the countdown starts, so the release
     * calls in finishRecordingAndMerge, onPause and onDestroy also remove that runnable.
     */
    private MediaPlayer mediaPlayer;
    private HoloCircularProgressBar recordingProgressBar;
    private ImageView countDownImage;
    private LinearLayout downloadLayout;
    private HoloCircularProgressBar downloadProgressBar;

    private BAMusic music;
    private Context attachedContext;
    private boolean playing;

    /**
     * recordStartTime and segmentStartTime are wall-clock milliseconds, taken when startRecording
     * runs and when the recorder reports the segment start. Together with musicPositionAtRecord
     * (player position in ms) they produce getRecordedSeconds.
     */
    private long recordStartTime;
    private long segmentStartTime;
    private long musicPositionAtRecord;
    private long countDownStartTime;
    private long recordProgress;

    /**
     * Player position in ms at the moment the countdown image is hidden. The progress ring and the
     * done-button threshold measure playback from this point to the end of the track.
     */
    private int musicStartPosition;

    /**
     * Countdown clock in seconds, advanced by progressStep on each 100 ms tick and rounded to four
     * decimals: 0.00001 becomes 0.10002 and rounds to 0.1, then 0.2, and so on. The countdown
     * points are rounded to one decimal, so both sides land on the same float and the ==
     * comparisons can match.
     */
    private float progressCounter = 0.00001f;
    private final float progressStep = 0.10001f;
    private final int audioSampleRate = 44100;
    /**
     * Trigger times in seconds, set by startCountDown from the BAMusic values minus 0.1 and
     * rounded to one decimal. progressRunnable compares progressCounter against them for equality.
     */
    private float startRecordingPoint;
    private float countDown2Point;
    private float countDown1Point;
    private float countDownGoPoint;
    private float hideCountDownPoint;
    private float oneThirdPoint;
    private boolean frontCamera = true;
    private boolean freeStyle;

    /**
     * activityCallback comes from setListener. recordingCallback is the host context cast to
     * ScreenHost in startCountDown and stays null until then, hence the null checks in
     * progressRunnable.
     */
    private VideoEditCallback activityCallback;
    private ScreenHost recordingCallback;
    /**
     * True while a download is in flight so prepareMusic does not start a second one; the
     * completion callback clears it whether the download succeeded or failed.
     */
    private boolean downloading;


    /**
     * Must be called before onCreateView for isEnabled to change the video size and encoder
     * settings, because those are read only while the view is built.
     */
    @Override
    public void setListener(VideoEditCallback callback) {
        this.activityCallback = callback;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.attachedContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attachedContext = null;
    }

    /**
     * Falls back from the attached context to the activity, then to the application context, so
     * callbacks arriving after onDetach still get a Context. startCountDown casts the result to
     * ScreenHost, so there it has to be the host.
     */
    private Context getSafeContext() {
        if (attachedContext != null)
            return attachedContext;
        else if (getActivity() != null)
            return getActivity();
        else
            return MyApplication.getAppContext();
    }

    /**
     * Stops the tick before nulling the handler and releasing the player, so a pending
     * progressRunnable cannot run against a released MediaPlayer.
     */
    @Override
    public void onDestroy() {
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        this.handler = null;
        releaseMusicPlayer();
        super.onDestroy();
    }

    // 录制视图的显示宽度和高度.
    private int videoWidth = AppConstants.PREVIEW_WIDTH;
    private int videoHeight = AppConstants.PREVIEW_WIDTH;
    private int videoBitrate = AppConstants.SESSION_TIMEOUT_MS;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_camera_lansong, container, false);

        // onDestroy sets handler to null; recreating it here keeps later post calls from hitting
        // null.
        if (handler == null)
            handler = new Handler();

        // When the callback is enabled, the pad changes from the default square PREVIEW_WIDTH by
        // PREVIEW_WIDTH to PREVIEW_HEIGHT by IMAGE_SIZE. The square layout's aspect ratio and the
        // bitrate are set to match, and the recording hint is hidden.
        if (activityCallback != null && activityCallback.isEnabled()) {
            SquareLinearLayout square = (SquareLinearLayout) rootView.findViewById(R.id.squareLayoutVideo);
            square.setAspectRatio(AppConstants.PREVIEW_HEIGHT / AppConstants.IMAGE_SIZE_F);
            rootView.findViewById(R.id.layoutRecordHint).setVisibility(View.GONE);
            videoWidth = AppConstants.PREVIEW_HEIGHT;
            videoHeight = AppConstants.IMAGE_SIZE;
            videoBitrate = AppConstants.SESSION_MAX_MS;
        }

        segmentRecordView = (SegmentRecordView) rootView.findViewById(R.id.id_fullscreen_padview);

        // initRecordView reads videoWidth, videoHeight and videoBitrate, so it must run after the
        // branch above.
        initRecordView();


        // The arguments must hold a BAMusic under this key, because the next line calls
        // music.getId() without a null check.
        music = (BAMusic) getArguments().get("BA_INTENT_RECORDING_MUSIC");
        // Freestyle mode is used when the argument asks for it or when the track id is "1" or
        // "1m"; it plays bundled audio instead of the track file.
        freeStyle = getArguments().getBoolean("BA_INTENT_IS_FREE_STYLE", false) || "1".equals(music.getId()) || "1m".equals(music.getId());
        recordingProgressBar = (HoloCircularProgressBar) rootView.findViewById(R.id.progressbarRecording);
        countDownImage = (ImageView) rootView.findViewById(R.id.imageViewCountDown);
        micImage = (BAFadeInImageView) rootView.findViewById(R.id.fadeInImageMic);
        hintTextView = (TextView) rootView.findViewById(R.id.textViewHintCamera);
        // The marker sits at the fraction of progress where progressRunnable calls
        // recordingCallback.showDoneButton(true).
        recordingProgressBar.setMarkerProgress(music.is30S() ? 0.33333334f : 0.16666667f);
        hintTextView.setText(getString(R.string.best_without_headphones));
        downloadLayout = (LinearLayout) rootView.findViewById(R.id.layoutDownloadMusic);
        downloadProgressBar = (HoloCircularProgressBar) rootView.findViewById(R.id.progressbarDownloading);
        // Starts playback, or a download first, and playback in turn starts the countdown and the
        // tick.
        prepareMusic();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * startPreview is delayed 100 ms here and is also called from the pad size-changed and
     * view-available listeners, so the pad can be started from any of these three places.
     */
    @Override
    public void onResume() {
        super.onResume();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPreview();
            }
        }, 100);
    }

    /**
     * Releases the player and stops the tick so progressRunnable cannot read a released
     * MediaPlayer, then releases the recorder. onResume restarts the preview but not the music or
     * the countdown.
     */
    @Override
    public void onPause() {
        Log.v(tag, "onPause:");
        releaseMusicPlayer();
        handler.removeCallbacks(progressRunnable);
        if (null != segmentRecordView) {
            segmentRecordView.releaseRecorder();
        }
        super.onPause();
    }

    /**
     * 初始化SegmentRecordView 视图
     */
    private void initRecordView() {
        // Configures the encoder with the size and bitrate chosen in onCreateView.
        segmentRecordView.setEncoderEnable(videoWidth, videoHeight, videoBitrate, 30);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activityCallback != null && activityCallback.isEnabled()) {
                segmentRecordView.setEncoderParam(1, 512);
            } else {
                segmentRecordView.setEncoderParam(1, 256);
            }
        }

        // segmentStartTime is stamped when the SDK reports that the segment has started.
        // getRecordedSeconds uses the gap from recordStartTime to offset the music.
        segmentRecordView.setOnSegmentStartListener(new onSegmentStartListener() {
            @Override
            public void onStart() {
                segmentStartTime = System.currentTimeMillis();
            }
        });

        segmentRecordView.setCameraParam(true, true);

        // This is a static flag on SegmentRecordRunnable, so setting it here affects every
        // recorder in the process, not just this view.
        SegmentRecordRunnable.isENCODER_CRF_MODE = false;

        segmentRecordView.setCommonProgressListener(progressListener);

        segmentRecordView.setPreviewSize(videoWidth, videoHeight, new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int dw, int dh) {
                startPreview();
            }
        });

        segmentRecordView.setOnViewAvailable(new SegmentRecordView.ViewAvailableListener() {
            @Override
            public void onViewAvailable(SegmentRecordView view) {
                startPreview();
            }
        });
    }

    /**
     * 开始预览并运行DrawPad.
     */
    private void startPreview() {
        segmentRecordView.startRecord();
    }

    /**
     * 停止DrawPad 录制.
     */
    private void stopRecording() {
        // Does nothing when the pad is not running, for example after onPause has released it;
        // videoPath then keeps its previous value.
        if (segmentRecordView == null || !segmentRecordView.isDrawPadRunning()) {
            return;
        }
        updateVideoPath();
        segmentRecordView.releaseRecorder();

        SDKFileUtils.fileExist(videoPath);
    }

    /**
     * 得到文件的保存路径
     */
    private void updateVideoPath() {
        videoPath = segmentRecordView.finishRecord();
    }

    /**
     * 开始录制片段.
     */
    private void resumeSegment() {
        if (!segmentRecordView.isRecording()) {
            // Audio is captured with the segment only when the callback reports ready. The same
            // flag raises the music to full volume and enables the merge.
            boolean audio = activityCallback != null && activityCallback.isReady();
            segmentRecordView.startSegment(audio);
        }
    }

    private Handler handler = new Handler();
    /**
     * Once startCountDown posts it, this runs every 100 ms. It advances progressCounter; at each
     * countdown point it swaps the 3-2-1-GO image, moves the ring and, at the first point, starts
     * recording; after the hide point it shows the track's progress.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            progressCounter += progressStep;
            progressCounter = Math.round(progressCounter * 10000) / 10000f;
            // These checks use ==, so each action fires on a single tick and only if the counter
            // reaches the rounded value exactly; a point the counter skips is never acted on.
            if (progressCounter == startRecordingPoint) {
                countDownImage.setVisibility(View.VISIBLE);
                countDownImage.setImageResource(R.mipmap.r_3);
                recordingProgressBar.setVisibility(View.VISIBLE);
                if (recordingCallback != null) {
                    recordingCallback.showDoneButton(false);
                }
                startRecording();
                recordingProgressBar.setProgress(.25f);
            } else if (progressCounter == countDown2Point) {
                countDownImage.setImageResource(R.mipmap.r_2);
                recordingProgressBar.setProgress(.5f);
            }
            if (progressCounter == countDown1Point) {
                countDownImage.setImageResource(R.mipmap.r_1);
                recordingProgressBar.setProgress(.75f);
            }
            if (progressCounter == countDownGoPoint) {
                countDownImage.setImageResource(R.mipmap.r_go);
                recordingProgressBar.setProgress(1f);
            } else if (progressCounter == hideCountDownPoint) {
                countDownImage.setVisibility(View.GONE);
                recordingProgressBar.setProgress(0f);
                musicStartPosition = mediaPlayer.getCurrentPosition();
            }
            // Progress is measured from musicStartPosition to the end of the track. With a 60000
            // ms track, a baseline of 6000 and position 24000, progress is 18000 / 54000 = 0.333,
            // which for a 30-second track meets the one-third threshold and shows the done button,
            // matching the marker set in onCreateView; other tracks need only one sixth.
            if (progressCounter > hideCountDownPoint) {
                if (music.is30S()) {
                    if (mediaPlayer.getCurrentPosition() - musicStartPosition >=
                            (mediaPlayer.getDuration() - musicStartPosition) / 3.0f) {
                        if (recordingCallback != null) {
                            recordingCallback.showDoneButton(true);
                        }
                    }
                } else if (mediaPlayer.getCurrentPosition() - musicStartPosition >=
                        (mediaPlayer.getDuration() - musicStartPosition) / 6.0f) {
                    if (recordingCallback != null) {
                        recordingCallback.showDoneButton(true);
                    }
                }
                recordingProgressBar.setProgress((float) (mediaPlayer.getCurrentPosition() - musicStartPosition)
                        / (mediaPlayer.getDuration() - musicStartPosition));
            }
            // Reschedules itself, so only removeCallbacks ends the loop.
            handler.postDelayed(this, 100);
        }
    };

    /**
     * 录制过程监听回调.
     */
    private onSegmentRecordViewProgressListener progressListener = new onSegmentRecordViewProgressListener() {
        @Override
        public void onProgress(SegmentRecordRunnable _Recorder, long recordTimeUs) {
            recordProgress = recordTimeUs;
        }
    };

    /**
     * 把录制的视频和音频合并成新的视频
     */
    private void finishRecordingAndMerge() {
        // Stops the tick and the player first, so progressRunnable no longer reads the player,
        // then waits 400 ms before handing the result on.
        handler.removeCallbacks(progressRunnable);
        releaseMusicPlayer();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityCallback != null) {
                    if (activityCallback.isReady()) {
                        // The merge is reached only when isReady is true, so applyEffects is
                        // always true here. The two empty strings are passed as arguments, but
                        // mergeVideo does not read them.
                        new MergeVideoTask(activityCallback.isReady()).execute(new String[]{"", ""});
                    } else {
                        // This local shadows the field; in this branch the reported path comes
                        // from FilePaths rather than from finishRecord.
                        String videoPath = FilePaths.getRecordedVideoPath();
                        activityCallback.onVideoRecorded(videoPath);
                        activityCallback.release();
                    }
                }
            }
        }, 400);
    }

    private void prepareMusic() {
        // When the track is not cached it is downloaded into a temp file and played once done. A
        // second call during a download returns early.
        if (music == null) return;
        if (!freeStyle) {
            File musicFile = FilePaths.getMusicFile(getSafeContext(), music.getId());
            if (!musicFile.exists()) {
                if (downloading) return;
                downloading = true;
                downloadMusic(FilePaths.getMusicPath(getSafeContext(), music.getId()),
                        FilePaths.getMusicTempPath(getSafeContext(), music.getId()));
            } else {
                playMusic(musicFile);
            }
        } else {
            playFreestyleMusic();
        }
    }

    private void startCountDown(boolean firstLoop) {
        // Freestyle starts the clock at 4.5 s to match the 4500 ms seek in playFreestyleMusic;
        // normal tracks start at zero.
        progressCounter = firstLoop ? 4.50001f : 0.00001f;
        int delayTime;
        // Example: a start point of 3.0 becomes 2.9 after subtracting 0.1 and rounding to one
        // decimal, so progressRunnable acts when the counter reads 2.9.
        startRecordingPoint = music.getStartRecordingPoint() - 0.1f;
        countDown2Point = music.getCountDown2() - 0.1f;
        countDown1Point = music.getCountDown1() - 0.1f;
        countDownGoPoint = music.getCountDownGo() - 0.1f;
        hideCountDownPoint = music.getHideCountDown() - 0.1f;
        oneThirdPoint = music.getOneThirdPoint();
        startRecordingPoint = Math.round(startRecordingPoint * 10) / 10f;
        countDown2Point = Math.round(countDown2Point * 10) / 10f;
        countDown1Point = Math.round(countDown1Point * 10) / 10f;
        countDownGoPoint = Math.round(countDownGoPoint * 10) / 10f;
        hideCountDownPoint = Math.round(hideCountDownPoint * 10) / 10f;
        oneThirdPoint = Math.round(oneThirdPoint * 10) / 10f;
        recordingProgressBar.setVisibility(View.GONE);
        countDownImage.setVisibility(View.GONE);
        // The context must implement ScreenHost, and refresh is called on it before the countdown
        // runs.
        Context ctx = getSafeContext();
        if (ctx != null) {
            recordingCallback = (ScreenHost) ctx;
            recordingCallback.refresh();
        }
        // Starts the 100 ms tick, which keeps running until finishRecordingAndMerge, onPause or
        // onDestroy removes it.
        handler.post(progressRunnable);
        recordingProgressBar.setProgress(0f);
        recordingProgressBar.setVisibility(View.GONE);
        countDownStartTime = System.currentTimeMillis();
        // Freestyle waits 3000 ms; otherwise the delay equals startRecordingPoint in milliseconds,
        // so 2.9 gives 2900.
        delayTime = firstLoop ? 3000 : (int) (startRecordingPoint * 1000);
        micImage.fadeIn(new BAFadeInImageView.FadeInCallback() {
            @Override
            public void onFadeComplete() {
                if (firstLoop) return;
                // For normal tracks, when the fade completes the counter is set one 0.1 step below
                // startRecordingPoint. The next tick then rounds back to that point and the start
                // branch runs on that tick.
                progressCounter = startRecordingPoint - .1f;
            }
        }, delayTime);
    }

    private void downloadMusic(final String path, final String temp) {
        downloadLayout.setVisibility(View.VISIBLE);
        // The file goes to the temp path first, and each progress callback sets the download ring
        // to bytesRead / totalBytes.
        ShareHelper.downloadFile(getSafeContext(), music.getMusicUrl(), temp, new com.koushikdutta.ion.ProgressCallback() {
            @Override
            public void onProgress(long bytesRead, long totalBytes) {
                downloadProgressBar.setProgress((float) bytesRead / totalBytes);
            }
        }, new com.koushikdutta.async.future.FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File file) {
                downloading = false;
                downloadLayout.setVisibility(View.GONE);
                // On failure, any file at the final path is deleted and a dialog offers Retry,
                // which calls downloadMusic again with the same paths.
                if (e != null) {
                    File f = new File(path);
                    if (f.exists()) {
                        f.delete();
                        com.orhanobut.logger.Logger.d("Okay, the file exists even not finished, have to be deleted!");
                    }
                    new AlertDialogBuilder(getSafeContext()).builder()
                            .setTitle(getString(R.string.title_error))
                            .setMessage((CharSequence) getString(R.string.message_failed_download_beat))
                            .setPositiveButton("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    downloadMusic(path, temp);
                                }
                            }).show();
                } else {
                    // On success, the temp file is renamed to the final path that prepareMusic
                    // checks, and playback and the countdown start.
                    File tempFile = new File(temp);
                    File finalFile = new File(path);
                    tempFile.renameTo(finalFile);
                    playMusic(finalFile);
                }
            }
        });
    }

    private void playMusic(File musicFile) {
        // A new player is created on each call and prepared synchronously from the local file
        // before it starts.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Uri audioUri = Uri.fromFile(musicFile);
        try {
            mediaPlayer.setDataSource(getSafeContext(), audioUri);
            mediaPlayer.prepare();
            // Full volume when the callback is ready (the case where audio is recorded and mixed),
            // half volume otherwise.
            if (activityCallback != null && activityCallback.isReady()) {
                mediaPlayer.setVolume(1f, 1f);
            } else {
                mediaPlayer.setVolume(.5f, .5f);
            }
            mediaPlayer.start();
            playing = true;
        } catch (Exception e) {
            // If preparing fails, the player is released and no countdown starts, so recording
            // never begins.
            Log.e(tag, "playMusic: failed to prepare music", e);
            releaseMusicPlayer();
            return;
        }
        // The countdown starts with firstLoop false once the player has started.
        startCountDown(false);
        mediaPlayer.setOnCompletionListener(CameraLanSongFragment.this);
    }

    /**
     * Play music + Do 3-2-1-GO countdown
     */
    private void playFreestyleMusic() {
        // MediaPlayer.create returns a player that is already prepared, so it can seek and start
        // directly.
        mediaPlayer = MediaPlayer.create(getSafeContext(), music.is30S() ?
                R.raw.freestyle : R.raw.freestyle675);
        // Playback begins 4.5 s in, which startCountDown(true) mirrors by starting progressCounter
        // at 4.5.
        mediaPlayer.seekTo(4500);
        mediaPlayer.start();
        playing = true;
        // Do 3-2-1-GO countdown
        startCountDown(true);
        // On complete
        mediaPlayer.setOnCompletionListener(CameraLanSongFragment.this);
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Natural end of the track: the ring is filled, the recording is finished and saved, and
        // the result is handed off.
        playing = false;
        recordingProgressBar.setProgress(1f);
        stopAndSave();
        finishRecordingAndMerge();
    }

    @Override
    public void stop() {
        // Ending started by the host; it follows the same sequence as onCompletion but does not
        // fill the progress ring.
        playing = false;
        stopAndSave();
        finishRecordingAndMerge();
    }

    @Override
    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Does nothing when no player exists, and it leaves mediaPlayer null, so a later call also
     * does nothing.
     */
    private void releaseMusicPlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void startRecording() {
        Log.v(tag, "startRecording:");
        recordStartTime = System.currentTimeMillis();
        // Music position in ms when recording was requested; getRecordedSeconds adds the delay
        // until the segment actually starts.
        musicPositionAtRecord = mediaPlayer.getCurrentPosition();
        resumeSegment();
    }

    private void stopAndSave() {
        stopRecording();
    }

    @Override
    public void switchCamera() {
        // Switches only while the pad runs and a front camera is supported; frontCamera tracks the
        // current side for isFrontCamera.
        if (segmentRecordView != null && segmentRecordView.isDrawPadRunning()) {
            if (SegmentRecordRunnable.isSupportFrontCamera()) {
                frontCamera = !frontCamera;
                segmentRecordView.switchCamera();
            }
        }
    }

    public float getRecordedSeconds() {
        // Example: with the music at 5200 ms when startRecording ran and the segment start
        // reported 300 ms later, the result is (5200 + 300) / 1000 = 5.5 s. A negative gap, such
        // as when segmentStartTime is still 0, is clamped to zero.
        long recordDuration = segmentStartTime - recordStartTime;
        recordDuration = recordDuration >= 0 ? recordDuration : 0;
        float durationSecond = (float) (musicPositionAtRecord + recordDuration) / 1000;
        return durationSecond;
    }

    /**
     * Runs the audio and video processing off the main thread and reports finalAudioPath to the
     * callback when done. Because AsyncTask is used as a raw type, its parameters and result are
     * plain Objects.
     */
    class MergeVideoTask extends AsyncTask {

        /**
         * These paths are resolved when the task is constructed inside the handler runnable, so
         * getSafeContext and music are read there and not in doInBackground. processedVideoPath
         * and mixedVideoPath are overwritten inside mergeVideo.
         */
        String outputPath = VideoFileNamer.getOutputFile(Environment.DIRECTORY_MOVIES, ".mp4").toString();
        String tempVideoPath = FilePaths.getTempAudioPath(getSafeContext());
        String tempAudioPath = FilePaths.getTempVideoPath(getSafeContext());
        String processedVideoPath = FilePaths.getTempAudio2ChannelPath(getSafeContext());
        String musicFilePath = FilePaths.getMusicPath(getSafeContext(), music.getId());
        String trimmedAudioPath = FilePaths.getTempAudioOne5thPath(getSafeContext());
        String mixedVideoPath = FilePaths.getTempAudioMixPath(getSafeContext());
        String finalAudioPath = FilePaths.getTempVideoAudioMixPath(getSafeContext());
        String finalVideoPath = FilePaths.getTempVideoAudioMixMiddlePath(getSafeContext());

        boolean applyEffects;


        public MergeVideoTask(boolean applyEffects) {
            this.applyEffects = applyEffects;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityCallback != null) {
                // Runs on the main thread before doInBackground starts.
                activityCallback.setPosition(10);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return mergeVideo((String[]) objects);
        }

        @Override
        protected void onPostExecute(Object o) {
            onMergeFinished((String) o);
        }

        /**
         * 分离录制的音视频轨道，必要时混入伴奏，再合成最终视频
         */
        protected String mergeVideo(String... videoCallback) {
            // outputPath is passed as the source to both executeDeleteVideo and
            // executeDeleteAudio, which write to tempVideoPath and tempAudioPath. For a
            // non-freestyle track with effects, the music is trimmed by getRecordedSeconds and
            // mixed with tempVideoPath into mixedVideoPath; otherwise tempVideoPath is used as is.
            // Finally, tempAudioPath and mixedVideoPath are combined into finalAudioPath.
            VideoEditor videoEditor = new VideoEditor();
            videoEditor.executeDeleteVideo(outputPath, tempVideoPath);
            videoEditor.executeDeleteAudio(outputPath, tempAudioPath);
            processedVideoPath = tempVideoPath;
            if (applyEffects && !freeStyle) {
                // Offset into the music file in seconds, so the trimmed track begins where the
                // recording began.
                float recordedSeconds = getRecordedSeconds();
                VideoEditorHelper.trimAudioStart(recordedSeconds, videoEditor,
                        musicFilePath, trimmedAudioPath);
                VideoEditorHelper.mixAudioWithDelay(videoEditor,
                        processedVideoPath, trimmedAudioPath, mixedVideoPath, 1, 2);
            }else {
                mixedVideoPath = processedVideoPath;
            }
            videoEditor.executeVideoMergeAudio(tempAudioPath,
                    mixedVideoPath, finalAudioPath);

            // The result is always null; onMergeFinished ignores it and reports the finalAudioPath
            // field instead.
            return null;
        }

        protected void onMergeFinished(String result) {
            super.onPostExecute(result);

            if (activityCallback != null) {
                // The callback receives the merged file path and is then released, just as in the
                // non-merge branch of finishRecordingAndMerge.
                activityCallback.onVideoRecorded(finalAudioPath);
                activityCallback.release();
            }
        }
    }


}
