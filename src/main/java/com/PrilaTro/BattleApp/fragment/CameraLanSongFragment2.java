/*
 * Plays a beat and records a camera clip timed to it, then hands the result to the
 * VideoEditCallback. The beat comes from a downloaded file or, in freestyle mode, a bundled raw
 * resource. Once playback starts, startCountdown posts tickRunnable every 100 ms; each tick
 * compares the rounded timePassed with per-music points to show the 3-2-1-go images, start the
 * video segment and drive the progress bar. The PCM audioWriter is started from the first video
 * progress callback. When the beat completes or stop() is called, recording stops, the player is
 * released and after 400 ms either MergeRecordingTask mixes and merges the audio or the callback
 * gets the recorded video path directly.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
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

import audio.AudioSource;
import audio.WriterFactory;
import audio.Recorder;
import audio.AudioWriter;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.interfaces.PlaybackControl;
import com.PrilaTro.BattleApp.interfaces.ScreenHost;
import com.PrilaTro.BattleApp.interfaces.VideoEditCallback;
import com.PrilaTro.BattleApp.utils.AppConstants;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.VideoEditorHelper;
import com.PrilaTro.BattleApp.view.BAFadeInImageView;
import com.PrilaTro.BattleApp.view.HoloCircularProgressBar;
import com.PrilaTro.BattleApp.view.SquareLinearLayout;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.PrilaTro.BattleApp.view.squarevideo.util.VideoFileNamer;
import com.example.lansongeditordemo.view.SegmentRecordView;
import com.lansosdk.box.SegmentRecordRunnable;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.box.onSegmentRecordViewProgressListener;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;

/**
 * Records a video clip with the LanSong SDK while a beat is played by a MediaPlayer,
 * then merges the recorded audio (and the beat, if needed) with the recorded video.
 */
public class CameraLanSongFragment2 extends Fragment implements MediaPlayer.OnCompletionListener, PlaybackControl {
    /**
     * Set in onAttach and cleared in onDetach; code reads it through getSafeContext, which falls
     * back when it is null.
     */
    private Context context;
    private VideoEditCallback callback;
    private final boolean enabled = true;
    private final String tag = CameraLanSongFragment2.class.getSimpleName();
    public final long maxDuration = 30000000;
    public final long minDuration = 2000000;
    private String recordedVideoPath = null;
    private boolean freeStyle;
    private boolean frontCamera = true;
    private boolean musicPlaying;
    private BAMusic music;
    private ImageView countDownImage;
    private BAFadeInImageView micImage;
    private TextView hintText;
    private long recordingStartTime;
    private HoloCircularProgressBar recordingProgressBar;
    private LinearLayout downloadLayout;
    private HoloCircularProgressBar downloadProgressBar;

    // Track user progress, helps find the right moment to record
    private float timePassed = 0.00001f;
    /**
     * Seconds of tick time, filled by startCountdown: the music's value plus 0.2, rounded to one
     * decimal so the exact float comparisons in tickRunnable can match.
     */
    private float startRecordingPoint;
    private float countDown2Point;
    private float countDown1Point;
    private float countDownGoPoint;
    private float hideCountDownPoint;
    private float oneThirdPoint;
    /**
     * Player position in ms captured when the countdown hides; it is the baseline for the progress
     * ratio and the done-button threshold.
     */
    private int musicStartPosition;

    private final float tickStep = 0.10001f;
    // Update user progress in 100ms intervals
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            timePassed += tickStep;
            // Rounding to four decimals absorbs float drift: 3.2f + 0.10001 gives about 3.30001,
            // and Math.round(33000.1) / 10000f is exactly 3.3f, the same float that Math.round(33)
            // / 10f gives for a point.
            timePassed = Math.round(timePassed * 10000) / 10000f;

            // At the start point the "3" image is shown, the done button is hidden and
            // startRecording records the wall time and player position before it starts the
            // segment.
            if (timePassed == startRecordingPoint) {
                countDownImage.setVisibility(View.VISIBLE);
                countDownImage.setImageResource(R.mipmap.r_3);
                recordingProgressBar.setVisibility(View.VISIBLE);

                if (screenHost != null) {
                    screenHost.showDoneButton(false);
                }

                startRecording();

                recordingProgressBar.setProgress(0.25f);
            } else if (timePassed == countDown2Point) {
                countDownImage.setImageResource(R.mipmap.r_2);
                recordingProgressBar.setProgress(0.5f);
            }

            if (timePassed == countDown1Point) {
                countDownImage.setImageResource(R.mipmap.r_1);
                recordingProgressBar.setProgress(0.75f);
            }

            if (timePassed == countDownGoPoint) {
                countDownImage.setImageResource(R.mipmap.r_go);
                recordingProgressBar.setProgress(1f);
            } else if (timePassed == hideCountDownPoint) {
                countDownImage.setVisibility(View.GONE);
                recordingProgressBar.setProgress(0f);
                // Saves the beat position at the moment the countdown disappears, so later
                // progress counts only the part of the song played after it.
                musicStartPosition = mediaPlayer.getCurrentPosition();
            }

            // show the menu once a third (30s song) or a sixth of the remaining song has played
            if (timePassed > hideCountDownPoint) {
                if (music.is30S()) {
                    if (mediaPlayer.getCurrentPosition() - musicStartPosition >= (mediaPlayer.getDuration() - musicStartPosition) / 3f
                            && screenHost != null) {
                        screenHost.showDoneButton(true);
                    }
                } else if (mediaPlayer.getCurrentPosition() - musicStartPosition >= (mediaPlayer.getDuration() - musicStartPosition) / 6f
                        && screenHost != null) {
                    screenHost.showDoneButton(true);
                }

                // Fraction of the remaining song played: with the same numbers, a position of
                // 33000 gives 27000 / 54000 = 0.5.
                recordingProgressBar.setProgress((float) (mediaPlayer.getCurrentPosition() - musicStartPosition)
                        / (float) (mediaPlayer.getDuration() - musicStartPosition));
            }
            Log.d(tag, "timePassed:" + timePassed);
            handler.postDelayed(this, 100);
        }
    };

    //---------------------- Recording --------------------------------
    private Handler handler = new Handler();  // for countdown
    private MediaPlayer mediaPlayer;

    /**
     * Assigned in startCountdown by casting the context, so it stays null until playback starts;
     * the tick checks it before each use.
     */
    private ScreenHost screenHost;
    /**
     * Set while a beat download is in flight so that a second loadMusic call does not start
     * another download; reset in the download's completion callback.
     */
    private boolean downloading;

    //---------------------- Recording supported by LanSong SDK ----------
    private SegmentRecordView recordView;

    /**
     * Created only when callback.isReady(); in that case configureRecordView turns off SDK
     * microphone recording, and this writer captures the mic to a PCM file instead.
     */
    private AudioWriter audioWriter;
    /**
     * Used both for capture in createAudioSource and for the PCM-to-AAC encode in
     * MergeRecordingTask, so the two must stay equal.
     */
    private final int sampleRate = 44100;

    /**
     * Defaults are replaced in onCreateView when callback.isEnabled(), before configureRecordView
     * reads them.
     */
    private int width = AppConstants.PREVIEW_WIDTH;
    private int height = AppConstants.PREVIEW_WIDTH;
    private int encodeOption = AppConstants.SESSION_TIMEOUT_MS;

    private long startTime;

    @Override
    public void setListener(VideoEditCallback callback) {
        this.callback = callback;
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
     * Prefers the attached context, then the activity, then the application context, so callers
     * still get a Context after detach.
     */
    private Context getSafeContext() {
        if (context != null) {
            return context;
        } else if (getActivity() != null) {
            return getActivity();
        }
        return MyApplication.getAppContext();
    }

    @Override
    public void onDestroy() {
        // Stops the tick before handler is set to null, so tickRunnable does not run again and
        // dereference it.
        if (handler != null && tickRunnable != null) {
            handler.removeCallbacks(tickRunnable);
        }
        handler = null;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_camera_lansong, container, false);
        if (handler == null) {
            handler = new Handler();
        }

        // This block must run before configureRecordView, because that method passes width, height
        // and encodeOption to the encoder.
        if (callback != null && callback.isEnabled()) {
            SquareLinearLayout layoutSquare = (SquareLinearLayout) v.findViewById(R.id.squareLayoutVideo);
            layoutSquare.setAspectRatio(AppConstants.PREVIEW_HEIGHT / AppConstants.IMAGE_SIZE_F);
            v.findViewById(R.id.layoutRecordHint).setVisibility(View.GONE);
            width = AppConstants.PREVIEW_HEIGHT;
            height = AppConstants.IMAGE_SIZE;
            encodeOption = AppConstants.SESSION_MAX_MS;
        }

        recordView = (SegmentRecordView) v.findViewById(R.id.id_fullscreen_padview);
        configureRecordView();

        // The argument must be present: music.getId() is called on the next line, before
        // loadMusic's null check is reached.
        music = (BAMusic) getArguments().get("BA_INTENT_RECORDING_MUSIC");
        // Freestyle applies when the flag is set or the music id is "1" or "1m"; freestyle uses
        // the bundled raw beat instead of a downloaded file.
        freeStyle = getArguments().getBoolean("BA_INTENT_IS_FREE_STYLE", false)
                || "1".equals(music.getId()) || "1m".equals(music.getId());

        recordingProgressBar = (HoloCircularProgressBar) v.findViewById(R.id.progressbarRecording);
        countDownImage = (ImageView) v.findViewById(R.id.imageViewCountDown);
        micImage = (BAFadeInImageView) v.findViewById(R.id.fadeInImageMic);
        hintText = (TextView) v.findViewById(R.id.textViewHintCamera);

        // The marker sits at the same fraction (1/3 or 1/6) that the tick uses to show the done
        // button.
        recordingProgressBar.setMarkerProgress(music.is30S() ? 1f / 3f : 1f / 6f);
        hintText.setText(getString(R.string.best_without_headphones));

        downloadLayout = (LinearLayout) v.findViewById(R.id.layoutDownloadMusic);
        downloadProgressBar = (HoloCircularProgressBar) v.findViewById(R.id.progressbarDownloading);

        // The writer is built before loadMusic so it exists by the time the first video frame
        // arrives and the progress listener starts it.
        if (callback != null && callback.isReady()) {
            Recorder.ChunkRecorder recorder = new Recorder.ChunkRecorder(createAudioSource());
            audioWriter = WriterFactory.create(recorder, FilePaths.getAudioPcmFile(getSafeContext()));
        }

        // Starts the beat and the countdown at once, or only after a download finishes when the
        // file is missing.
        loadMusic();

        Log.d(tag, "onCreateView");
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // load camera with a delay
        new android.os.Handler().postDelayed(
            new Runnable() {
                public void run() {
                    startRecord();
                }
            },
            100);
    }

    @Override
    public void onPause() {
        Log.v(tag, "onPause:");

        // Releases the player, stops the tick and frees the recorder; any exception from stopping
        // the audio writer is swallowed so onPause always reaches super.onPause().
        releasePlayer();

        handler.removeCallbacks(tickRunnable);

        if (recordView != null) {
            recordView.releaseRecorder();
        }

        if (audioWriter != null) {
            try {
                audioWriter.stop();
            } catch (Exception e) {
                // ignore
            }
        }

        super.onPause();
    }

    private void configureRecordView() {
        // Applies the size and encode option chosen in onCreateView; on Android M and later the
        // encoder parameter is 512 when callback.isEnabled() and 256 otherwise.
        recordView.setEncoderEnable(width, height, encodeOption, 30);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (callback != null && callback.isEnabled()) {
                recordView.setEncoderParam(1, 512);
            } else {
                recordView.setEncoderParam(1, 256);
            }
        }
        recordView.setCameraParam(true, true);

        // These are static fields of SegmentRecordRunnable, so they are set here before each
        // recording rather than kept per instance.
        SegmentRecordRunnable.isENCODER_CRF_MODE = false;

        // When callback.isReady(), the SDK does not record the mic, because audioWriter captures
        // it separately.
        if (callback != null && callback.isReady()) {
            SegmentRecordRunnable.isRecordMic = false;
        } else {
            SegmentRecordRunnable.isRecordMic = true;
        }

        recordView.setCommonProgressListener(progressListener);

        recordView.setPreviewSize(width, height, new onDrawPadSizeChangedListener() {
            @Override
            public void onSizeChanged(int width, int height) {
                startRecord();
            }
        });

        recordView.setOnViewAvailable(new SegmentRecordView.ViewAvailableListener() {
            @Override
            public void onViewAvailable(SegmentRecordView view) {
                startRecord();
            }
        });
    }

    private void startRecord() {
        recordView.startRecord();
    }

    /**
     * Acts only while the draw pad runs. finishRecord's returned path is stored before the
     * recorder is released, and the existence check only logs the outcome.
     */
    private void stopRecordingAndSave() {
        if (recordView != null && recordView.isDrawPadRunning()) {
            updateRecordedPath();

            recordView.releaseRecorder();

            if (SDKFileUtils.fileExist(recordedVideoPath)) {
                Log.d(tag, "video recording finished:" + recordedVideoPath);
            } else {
                Log.d(tag, "video file does not exist!");
            }
        }
    }

    private void updateRecordedPath() {
        recordedVideoPath = recordView.finishRecord();
    }

    private void startSegment() {
        // Guards against starting a second segment while one is recording; the flag passed in is
        // callback.isReady().
        if (!recordView.isRecording()) {
            boolean isHeadPhone = callback != null && callback.isReady();
            Log.d(tag, "isHeadPhone:" + isHeadPhone);
            recordView.startSegment(isHeadPhone);
        }
    }

    private AudioSource createAudioSource() {
        // Mono 16-bit PCM from the microphone at sampleRate (44100 Hz).
        return new AudioSource.AudioRecordSource(MediaRecorder.AudioSource.MIC,
                AudioFormat.ENCODING_PCM_16BIT,
                AudioFormat.CHANNEL_IN_MONO,
                sampleRate);
    }

    private void loadMusic() {
        if (music == null) {
            return;
        }

        // A normal beat plays from local storage if the file exists, otherwise it is downloaded
        // first; a freestyle beat is played from raw resources.
        if (!freeStyle) {
            File musicFile = FilePaths.getMusicFile(getSafeContext(), music.getId());
            if (!musicFile.exists()) {
                Log.d(tag, "music does not exist");

                if (downloading) {
                    return;
                }
                downloading = true;
                downloadMusic(FilePaths.getMusicPath(getSafeContext(), music.getId()),
                        FilePaths.getMusicTempPath(getSafeContext(), music.getId()));
            } else {
                playMusicFile(musicFile);
            }
        } else {
            playFreestyleMusic();
        }
    }

    private void startCountdown(boolean freestyle) {
        // Freestyle starts at 4.50001 to match the 4500 ms seek in playFreestyleMusic, so the
        // first tick gives 4.6.
        timePassed = freestyle ? 4.50001f : 0.00001f;

        startRecordingPoint = music.getStartRecordingPoint() + 0.2f;
        countDown2Point = music.getCountDown2() + 0.2f;
        countDown1Point = music.getCountDown1() + 0.2f;
        countDownGoPoint = music.getCountDownGo() + 0.2f;
        hideCountDownPoint = music.getHideCountDown() + 0.2f;
        oneThirdPoint = music.getOneThirdPoint();


        // Round the 6 points to 1 decimal place
        startRecordingPoint = Math.round(startRecordingPoint * 10) / 10f;
        countDown2Point = Math.round(countDown2Point * 10) / 10f;
        countDown1Point = Math.round(countDown1Point * 10) / 10f;
        countDownGoPoint = Math.round(countDownGoPoint * 10) / 10f;
        hideCountDownPoint = Math.round(hideCountDownPoint * 10) / 10f;
        oneThirdPoint = Math.round(oneThirdPoint * 10) / 10f;

        recordingProgressBar.setVisibility(View.GONE);
        countDownImage.setVisibility(View.GONE);

        Context act = getSafeContext();
        if (act != null) {
            // The context must implement ScreenHost, or this cast throws.
            screenHost = (ScreenHost) act;
            screenHost.refresh();
            Log.d(tag, "show menu switch camera");
        }

        // The tick starts running now; recording itself waits until timePassed reaches
        // startRecordingPoint.
        handler.post(tickRunnable);

        recordingProgressBar.setProgress(0f);
        recordingProgressBar.setVisibility(View.GONE);

        startTime = System.currentTimeMillis();
        // The mic fade lasts 3000 ms in freestyle; otherwise it lasts startRecordingPoint in ms,
        // so 3.3 gives 3300.
        int duration = freestyle ? 3000 : (int) (startRecordingPoint * 1000f);
        micImage.fadeIn(new BAFadeInImageView.FadeInCallback() {
            @Override
            public void onFadeComplete() {
                if (freestyle) {
                    return;
                }
                // Jumps the tick to 0.1 before the start point, so the next tick lands exactly on
                // it; with 3.3 it goes 3.2, then 3.3.
                timePassed = startRecordingPoint - 0.1f;
            }
        }, duration);
    }

    /**
     * Download music if the music is never been downloaded before
     */
    private void downloadMusic(final String destinationPath, final String tmpPath) {
        // Downloads to tmpPath while updating the progress bar. On failure any file at
        // destinationPath is deleted and a dialog offers a retry with the same paths; on success
        // the temp file is renamed to destinationPath and played. downloading is cleared in both
        // cases.
        downloadLayout.setVisibility(View.VISIBLE);
        ShareHelper.downloadFile(getSafeContext(), music.getMusicUrl(), tmpPath, new com.koushikdutta.ion.ProgressCallback() {
            @Override
            public void onProgress(long downloaded, long all) {
                downloadProgressBar.setProgress((float) downloaded / (float) all);
            }
        }, new com.koushikdutta.async.future.FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File file) {
                downloading = false;
                downloadLayout.setVisibility(View.GONE);

                if (e != null) {
                    // On failure delete the destination file and show an alert with a retry button
                    File fileDestination = new File(destinationPath);
                    if (fileDestination.exists()) {
                        fileDestination.delete();
                        com.orhanobut.logger.Logger.d("Okay, the file exists even not finished, have to be deleted!");
                    }
                    new AlertDialogBuilder(getSafeContext()).builder()
                            .setTitle(getString(R.string.title_error))
                            .setMessage(getString(R.string.message_failed_download_beat))
                            .setPositiveButton("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadMusic(destinationPath, tmpPath);
                                }
                            }).show();
                } else {
                    // rename the temporary file to its final path
                    File fileTmp = new File(tmpPath);
                    File fileDestination = new File(destinationPath);
                    fileTmp.renameTo(fileDestination);

                    playMusicFile(fileDestination);
                }
            }
        });
    }

    private void playMusicFile(File musicFile) {
        // On any failure while preparing or starting, the player is released and the method
        // returns before startCountdown, so no countdown or completion listener is set up.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Uri myUri = Uri.fromFile(musicFile);
        try {
            mediaPlayer.setDataSource(getSafeContext(), myUri);
            mediaPlayer.prepare();

            // Full volume when callback.isReady(), half volume otherwise.
            if (callback != null && callback.isReady()) {
                mediaPlayer.setVolume(1f, 1f);
            } else {
                mediaPlayer.setVolume(0.5f, 0.5f);
            }

            mediaPlayer.start();
            musicPlaying = true;
        } catch (Exception e) {
            Log.d(tag, e.toString());
            releasePlayer();
            return;
        }

        startCountdown(false);

        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Play the freestyle music from res/raw
     */
    private void playFreestyleMusic() {
        // The 30-second flag picks between the two bundled freestyle beats.
        mediaPlayer = MediaPlayer.create(getSafeContext(), music.is30S() ? R.raw.freestyle : R.raw.freestyle675);

        // Skips 4500 ms of the beat, matching the 4.5 s that startCountdown gives timePassed in
        // freestyle.
        mediaPlayer.seekTo(4000 + 500);

        mediaPlayer.start();
        musicPlaying = true;

        startCountdown(true);

        mediaPlayer.setOnCompletionListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Called when playback finished, stops recording and starts the merge
        musicPlaying = false;
        Log.d("CameraFragment", "music is finised!");
        recordingProgressBar.setProgress(1f);
        stopRecording();
        finishRecording();
    }

    private void finishRecording() {
        // Stops the tick and the beat first, so no tick can start a new segment after capture has
        // stopped.
        handler.removeCallbacks(tickRunnable);
        releasePlayer();

        // The hand-off waits 400 ms. When the callback is ready, the merge task runs; otherwise
        // the callback gets FilePaths.getRecordedVideoPath() and is released.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (callback.isReady()) {
                        new MergeRecordingTask(callback.isReady()).execute("", "");
                    } else {
                        String path = FilePaths.getRecordedVideoPath();
                        callback.onVideoRecorded(path);
                        callback.release();
                    }
                }
            }
        }, 400);
    }

    @Override
    public void stop() {
        musicPlaying = false;
        stopRecording();
        finishRecording();
    }

    @Override
    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Nulls mediaPlayer after release, so repeated calls from onPause, finishRecording and
     * onDestroy do nothing.
     */
    private void releasePlayer() {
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

        // Wall time and player position (ms) at the start point; getMusicOffsetSeconds combines
        // them with the time of the first frame.
        recordingStartTime = System.currentTimeMillis();
        recordingStartPosition = mediaPlayer.getCurrentPosition();
        startSegment();
    }

    private void stopRecording() {
        // Video is finalized first, then the PCM writer is stopped if one exists.
        stopRecordingAndSave();
        if (audioWriter != null) {
            audioWriter.stop();
        }
    }

    @Override
    public void switchCamera() {
        // Toggles only while the draw pad runs and a front camera is supported, so frontCamera
        // stays in step with the camera actually in use.
        if (recordView != null && recordView.isDrawPadRunning()
                && SegmentRecordRunnable.isSupportFrontCamera()) {
            frontCamera = !frontCamera;
            recordView.switchCamera();
        }
    }


    // Time of the first recorded frame and music position when recording started
    private long firstProgressTime;
    private long lastProgress;
    private long recordingStartPosition;

    /**
     * On the first progress callback with a writer present, it records the wall time and starts
     * audioWriter so audio begins with the first video frame. Without a writer, firstFrame stays
     * true.
     */
    private onSegmentRecordViewProgressListener progressListener = new onSegmentRecordViewProgressListener() {
        @Override
        public void onProgress(SegmentRecordRunnable recordRunnable, long progressTime) {
            if (firstFrame) {
                if (audioWriter != null) {
                    firstProgressTime = System.currentTimeMillis();
                    firstFrame = false;

                    // start the audio recording together with the first video frame
                    audioWriter.start();

                }
            }
            lastProgress = progressTime;
        }
    };
    private boolean firstFrame = true;

    /**
     * Beat position in seconds at the first recorded frame. Example: recordingStartPosition 12000
     * ms, recordingStartTime 1000 and firstProgressTime 1350 give a delay of 350, so 12.35 s. A
     * negative delay, such as when firstProgressTime was never set, is clamped to 0.
     */
    public float getMusicOffsetSeconds() {
        long delay = firstProgressTime - recordingStartTime;
        Log.d(tag, "delay: " + delay + " startRecordBeat:" + recordingStartPosition
                + " currentTimeMillisStartRecord:" + recordingStartTime);

        if (delay < 0) {
            delay = 0;
        }

        //msec to seconds.
        return (recordingStartPosition + delay) / 1000f;
    }

    /**
     * Merges the recorded audio (and the beat, if needed) with the recorded video.
     */
    class MergeRecordingTask extends AsyncTask<String, Integer, String> {
        String recordAudioPath = FilePaths.getAudioPcmPath(getSafeContext());
        String tmpAudio_2_Channel_Path = FilePaths.getTempAudio2ChannelPath(getSafeContext());
        String tmpAudio_2_Channel_cut_Path = FilePaths.getTempAudio2ChannelCropPath(getSafeContext());
        String musicPath = FilePaths.getMusicPath(getSafeContext(), music.getId());
        String tmpAudio_one_5th_path = FilePaths.getTempAudioOne5thPath(getSafeContext());
        String tmpAudio_mix_path = FilePaths.getTempAudioMixPath(getSafeContext());
        /**
         * This file is both the video input of the final merge and the source of the duration used
         * to cut the audio.
         */
        String tmpVideoAudioName = VideoFileNamer.getOutputFile(Environment.DIRECTORY_MOVIES, ".mp4").toString();
        String musicVideoDestPath = FilePaths.getTempVideoAudioMixPath(getSafeContext());

        boolean isHeadPhone;

        public MergeRecordingTask(boolean isHeadPhone) {
            this.isHeadPhone = isHeadPhone;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (callback != null) {
                callback.setPosition(5);
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.d(tag, "process audio doInBackground");
            VideoEditor editor = new VideoEditor();

            // Encodes the captured PCM to an AAC file at the same sampleRate used for capture.
            editor.executePcmEncodeAac(recordAudioPath, sampleRate, 1, tmpAudio_2_Channel_Path);

            // Passes the video file's duration along with the encoded audio, so the cut audio file
            // lines up with the video.
            VideoEditorHelper.cutAudio(editor, VideoEditorHelper.getVideoDuration(context, tmpVideoAudioName),
                    tmpAudio_2_Channel_Path, tmpAudio_2_Channel_cut_Path);

            String audioVideoDestPath;

            // With the headphone flag set and a non-freestyle beat, the beat is trimmed from the
            // offset where the first frame was recorded and mixed with the voice; otherwise the
            // voice track is used alone.
            if (isHeadPhone && !freeStyle) {
                VideoEditorHelper.trimAudioStart(getMusicOffsetSeconds(), editor,
                                   musicPath, tmpAudio_one_5th_path);

                int delay = 1;
                VideoEditorHelper.mixAudioWithDelay(editor, tmpAudio_2_Channel_cut_Path, tmpAudio_one_5th_path, tmpAudio_mix_path,
                                             delay, 2);
                audioVideoDestPath = tmpAudio_mix_path;

                Log.d(tag, "--------------------------combine audio & beats finish-------------------------------");
            } else {
                audioVideoDestPath = tmpAudio_2_Channel_cut_Path;
            }

            // Combines the video with the chosen audio into musicVideoDestPath, the path handed to
            // the callback in onPostExecute.
            editor.executeVideoMergeAudio(tmpVideoAudioName, audioVideoDestPath, musicVideoDestPath);

            Log.d(tag, "--------------------------combine audio & video finish-------------------------------");

            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (callback != null) {
                callback.onVideoRecorded(musicVideoDestPath);
                callback.release();
            }
        }
    }

}
