/*
 * Records a camera video in time with a backing track and hands the result to a VideoEditCallback.
 * When the view is created it reads the track from the fragment arguments, then downloads it,
 * plays a cached copy, or plays a bundled freestyle track. Starting playback starts a countdown
 * clock in progressUpdater, which re-posts itself on a Handler every 100 ms, swaps countdown
 * images at fixed points, starts the encoders and then follows the MediaPlayer position. When the
 * track ends or stop() is called, capture stops and, 400 ms later, the callback receives a path
 * directly or after a background task mixes audio.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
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
import com.PrilaTro.BattleApp.utils.DeviceUtils;
import com.PrilaTro.BattleApp.utils.VideoEditorHelper;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.view.BAFadeInImageView;
import com.PrilaTro.BattleApp.view.HoloCircularProgressBar;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.PrilaTro.BattleApp.view.squarevideo.encoder.AudioEncoder;
import com.PrilaTro.BattleApp.view.squarevideo.encoder.VideoEncoder;
import com.PrilaTro.BattleApp.view.squarevideo.encoder.VideoEncoderImpl;
import com.PrilaTro.BattleApp.view.squarevideo.encoder.VideoFileNamer;
import com.PrilaTro.BattleApp.view.squarevideo.audiovideosample.CameraGLView;
import com.lansosdk.videoeditor.VideoEditor;

import java.io.File;
import java.io.IOException;

public class CameraFragment extends Fragment implements MediaPlayer.OnCompletionListener, PlaybackControl {

    /**
     * Set through setListener; its isReady() decides playback volume, whether the export mixes in
     * the track, and the flag given to AudioEncoder.
     */
    private VideoEditCallback callback;
    /**
     * Assigned in startCountdown by casting the context, so the host must implement ScreenHost or
     * that cast throws ClassCastException.
     */
    private ScreenHost listener;

    @Override
    public void setListener(VideoEditCallback listener) {
        this.callback = listener;
    }

    private Context context;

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
     * Falls back from the attached context to the activity and then to the application context,
     * because download callbacks and dialogs can run after onDetach has cleared the field.
     */
    private Context getSafeContext() {
        if (context != null) return context;
        if (getActivity() != null) return getActivity();
        return MyApplication.getAppContext();
    }

    private BAMusic music;
    private boolean freeStyle;

    private CameraGLView cameraView;
    private HoloCircularProgressBar recordingProgressBar;
    private HoloCircularProgressBar downloadProgressBar;
    private ImageView countDownImage;
    private BAFadeInImageView micImage;
    private TextView hintText;

    private boolean downloading;
    private LinearLayout downloadLayout;

    private MediaPlayer mediaPlayer;
    private boolean musicPlaying;
    private final boolean enabled = true;

    private final String tag = CameraFragment.class.getSimpleName();


    @Override
    public void onDestroy() {
        // Stops the tick chain before the handler reference is dropped; onCreateView builds a new
        // Handler if the view is created again.
        if (handler != null && progressUpdater != null)
            handler.removeCallbacks(progressUpdater);
        handler = null;
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_camera, container, false);

        if (handler == null) {
            handler = new Handler();
        }

        // Precondition: the arguments must carry a BAMusic under this key, since music is
        // dereferenced right below.
        music = (BAMusic) getArguments().get("BA_INTENT_RECORDING_MUSIC");
        // Freestyle comes from the flag or from the ids "1" and "1m"; it plays a bundled track,
        // skips the download and shortens the countdown.
        freeStyle = getArguments().getBoolean("BA_INTENT_IS_FREE_STYLE", false)
                || "1".equals(music.getId())
                || "1m".equals(music.getId());

        cameraView = (CameraGLView) view.findViewById(R.id.cameraGLView);
        if (DeviceUtils.isProblematicDevice()) {
            cameraView.setVideoSize(640, 480);
        } else {
            cameraView.setVideoSize(720, 480);
        }
        recordingProgressBar = (HoloCircularProgressBar) view.findViewById(R.id.progressbarRecording);
        countDownImage = (ImageView) view.findViewById(R.id.imageViewCountDown);
        micImage = (BAFadeInImageView) view.findViewById(R.id.fadeInImageMic);
        hintText = (TextView)view.findViewById(R.id.textViewHintCamera);

        // Places the marker at the same fraction used for the Done-button threshold in
        // progressUpdater: one third for 30-second tracks and one sixth otherwise.
        recordingProgressBar.setMarkerProgress(music.is30S() ? 1/3f : 1/6f);
        hintText.setText(getString(R.string.best_without_headphones));

        downloadLayout = (LinearLayout) view.findViewById(R.id.layoutDownloadMusic);
        downloadProgressBar = (HoloCircularProgressBar) view.findViewById(R.id.progressbarDownloading);

        // Loading the music starts playback, which starts the countdown, so the whole recording
        // flow begins from view creation.
        loadMusic();
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraView.onResume();
    }

    @Override
    public void onPause() {
        Log.v(tag, "onPause:");
        // Stops the encoders only if a capture is running, so pausing mid-take still ends the
        // recording.
        if (recorder != null && recorder.isStarted()) {
            stopCapture();
        }
        releasePlayer();
        cameraView.onPause();
        // Removes pending ticks so progressUpdater does not read mediaPlayer after releasePlayer
        // has set it to null.
        handler.removeCallbacks(progressUpdater);
        super.onPause();
    }

    private void loadMusic() {
        if (music == null) return;

        // Non-freestyle tracks are cached under a path derived from the track id; a missing file
        // is downloaded to a temp path first and renamed when complete.
        if (!freeStyle) {
            File musicFile = FilePaths.getMusicFile(getSafeContext(), music.getId());
            if (!musicFile.exists()) {
                // The flag blocks a second download while one is in flight; the completion
                // callback clears it.
                if (downloading) return;
                downloading = true;
                String fileUrl = FilePaths.getMusicPath(getSafeContext(), music.getId());
                String tempFileUrl = FilePaths.getMusicTempPath(getSafeContext(), music.getId());
                downloadMusic(fileUrl, tempFileUrl);
            } else {
                playMusicFile(musicFile);
            }
        } else {
            playFreestyleMusic();
        }
    }

    /**
     * A step a little above 0.1 s, rounded to four decimals, lands exactly on tenths: 0.00001 +
     * 0.10001 = 0.10002, which rounds to 0.1. This lets the == checks in progressUpdater hit
     * points that were rounded to tenths.
     */
    private final float tickStep = 0.10001f;

    /**
     * Seconds on the countdown clock; startCountdown resets it and onFadeComplete can move it
     * forward.
     */
    private float elapsedTime = 0.00001f;
    // in seconds
    private float startRecordingPoint;
    private float countDown2Point;
    private float countDown1Point;
    private float countDownGoPoint;
    private float hideCountDownPoint;
    private float oneThirdPoint;

    private boolean frontCamera = true;

    /**
     * Each tick advances the clock by one step, reacts when it equals one of the countdown points,
     * and after hideCountDownPoint drives the progress bar and the Done button from the playback
     * position.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            elapsedTime += tickStep;
            // Rounding after each add removes float drift, so the clock stays on the 0.1 grid.
            elapsedTime = Math.round(elapsedTime * 10000) / 10000f;
            // First point: shows the "3" image, hides Done and starts the encoders. Every later
            // point only changes images and progress.
            if (elapsedTime == startRecordingPoint) {
                countDownImage.setVisibility(View.VISIBLE);
                countDownImage.setImageResource(R.mipmap.r_3);
                recordingProgressBar.setVisibility(View.VISIBLE);

                if (listener != null) listener.showDoneButton(false);

                startRecording();
                recordingProgressBar.setProgress(0.25f);
            } else if (elapsedTime == countDown2Point) {
                countDownImage.setImageResource(R.mipmap.r_2);
                recordingProgressBar.setProgress(0.5f);
            }

            if (elapsedTime == countDown1Point) {
                countDownImage.setImageResource(R.mipmap.r_1);
                recordingProgressBar.setProgress(0.75f);
            }

            if (elapsedTime == countDownGoPoint) {
                countDownImage.setImageResource(R.mipmap.r_go);
                recordingProgressBar.setProgress(1f);
            } else if (elapsedTime == hideCountDownPoint) {
                countDownImage.setVisibility(View.GONE);
                recordingProgressBar.setProgress(0);
                musicStartPosition = mediaPlayer.getCurrentPosition();
            }

            // Progress is (position - start) / (duration - start). For example, with duration
            // 30000 and start 6000, Done appears at 8000 ms past the start for 30-second tracks
            // (one third of 24000), and position 18000 gives progress 0.5.
            if (elapsedTime > hideCountDownPoint) {
                if (music.is30S()) {
                    if (mediaPlayer.getCurrentPosition() - musicStartPosition >= (mediaPlayer.getDuration() - musicStartPosition) / 3f) {
                        if (listener != null) listener.showDoneButton(true);
                    }
                } else if (mediaPlayer.getCurrentPosition() - musicStartPosition >= (mediaPlayer.getDuration() - musicStartPosition) / 6f) {
                    if (listener != null) listener.showDoneButton(true);
                }
                recordingProgressBar.setProgress((float)(mediaPlayer.getCurrentPosition() - musicStartPosition) / (float)(mediaPlayer.getDuration() - musicStartPosition));
            }

            // Re-posts itself every 100 ms to match tickStep; the chain ends only through
            // removeCallbacks.
            handler.postDelayed(this, 100);
        }
    };
    private Handler handler = new Handler();

    private void startCountdown(final boolean skipCountdown) {
        // Freestyle starts the clock at 4.5 s to match the 4500 ms seek in playFreestyleMusic.
        elapsedTime = skipCountdown ? 4.50001f : 0.00001f;
        // Each point gets a 0.4 s offset and is then rounded to tenths, e.g. 3.25 + 0.4 = 3.65,
        // which rounds to 3.7.
        startRecordingPoint = music.getStartRecordingPoint() + 0.4f;
        countDown2Point = music.getCountDown2() + 0.4f;
        countDown1Point = music.getCountDown1() + 0.4f;
        countDownGoPoint = music.getCountDownGo() + 0.4f;
        hideCountDownPoint = music.getHideCountDown() + 0.4f;
        oneThirdPoint = music.getOneThirdPoint();

        startRecordingPoint = Math.round(startRecordingPoint * 10) / 10f;
        countDown2Point = Math.round(countDown2Point * 10) / 10f;
        countDown1Point = Math.round(countDown1Point * 10) / 10f;
        countDownGoPoint = Math.round(countDownGoPoint * 10) / 10f;
        hideCountDownPoint = Math.round(hideCountDownPoint * 10) / 10f;
        oneThirdPoint = Math.round(oneThirdPoint * 10) / 10f;

        recordingProgressBar.setVisibility(View.GONE);
        countDownImage.setVisibility(View.GONE);

        Context context = getSafeContext();
        if (context != null) {
            listener = (ScreenHost) context;
            listener.refresh();
        }
        // The clock starts ticking at once, while the mic fade-in runs in parallel.
        handler.post(progressUpdater);
        recordingProgressBar.setProgress(0f);
        recordingProgressBar.setVisibility(View.GONE);

        // The fade-in lasts 3000 ms for freestyle; otherwise it lasts until startRecordingPoint,
        // e.g. 3.7 s gives 3700 ms.
        int startDelay = skipCountdown ? 3000 : (int) (startRecordingPoint * 1000);
        micImage.fadeIn(new BAFadeInImageView.FadeInCallback() {
            @Override
            public void onFadeComplete() {
                if (skipCountdown) return;
                // Moves the clock to one step before the recording point, e.g. 3.7 - 0.1 = 3.6,
                // then 3.70001 rounds to 3.7 on the next tick. Recording therefore starts right
                // after the fade, whatever the Handler drift.
                elapsedTime = startRecordingPoint - 0.1f;
            }
        }, startDelay);
    }

    /**
     * Downloads into tempFilePath and reports progress on the download bar. On success it renames
     * to filePath and plays; on failure it deletes any file at filePath and offers a Retry that
     * calls this method again with the same paths.
     */
    private void downloadMusic(final String filePath, final String tempFilePath) {
        downloadLayout.setVisibility(View.VISIBLE);

        ShareHelper.downloadFile(getSafeContext(), music.getMusicUrl(), tempFilePath, new com.koushikdutta.ion.ProgressCallback() {
            @Override
            public void onProgress(long tookKiloBytes, long totalKiloBytes) {
                downloadProgressBar.setProgress((float) tookKiloBytes / (float) totalKiloBytes);
            }
        }, new com.koushikdutta.async.future.FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File file) {
                // Clears the flag first so that a retry or a later loadMusic can start a new
                // download.
                downloading = false;
                downloadLayout.setVisibility(View.GONE);
                if (e != null) {
                    File temp = new File(filePath);
                    if(temp.exists()) {
                        temp.delete();
                        com.orhanobut.logger.Logger.d("Okay, the file exists even not finished, have to be deleted!");
                    }
                    new AlertDialogBuilder(getSafeContext())
                            .create()
                            .setTitle(getString(R.string.title_error))
                            .setMessage((CharSequence) getString(R.string.message_failed_download_beat))
                            .setPositiveButton("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    downloadMusic(filePath, tempFilePath);
                                }
                            })
                            .show();
                    return;
                }
                File temp = new File(tempFilePath);
                File result = new File(filePath);
                temp.renameTo(result);
                playMusicFile(result);
            }
        });
    }

    /**
     * Prepares synchronously, then plays at half volume when there is no callback or it is not
     * ready, and at full volume otherwise. Any exception releases the player and returns before
     * the countdown, so nothing is recorded.
     */
    private void playMusicFile(File file) {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Uri uri = Uri.fromFile(file);
        try {
            mediaPlayer.setDataSource(getSafeContext(), uri);
            mediaPlayer.prepare();
            if (callback == null || !callback.isReady())
                mediaPlayer.setVolume(0.5f, 0.5f);
            else
                mediaPlayer.setVolume(1.0f, 1.0f);
            mediaPlayer.start();
            musicPlaying = true;
        } catch (Exception e) {
            // playback failures release the player, the countdown does not start
            Log.e(tag, "playMusicFile:", e);
            releasePlayer();
            return;
        }
        startCountdown(false);
        // Completion leads to onCompletion, which ends the take when the track finishes.
        mediaPlayer.setOnCompletionListener(this);
    }

    private void playFreestyleMusic() {
        // Picks the bundled resource by is30S; create prepares the player, so seekTo and start can
        // follow directly.
        mediaPlayer = MediaPlayer.create(getSafeContext(), music.is30S() ? R.raw.freestyle : R.raw.freestyle675);
        mediaPlayer.seekTo(4500);
        mediaPlayer.start();
        musicPlaying = true;
        startCountdown(true);
        mediaPlayer.setOnCompletionListener(this);
    }

    /**
     * Playback position in ms taken at hideCountDownPoint; it is the origin of the progress and
     * Done calculations.
     */
    private int musicStartPosition;

    @Override
    public void onCompletion(MediaPlayer mp) {
        musicPlaying = false;
        recordingProgressBar.setProgress(1f);
        stopCapture();
        finishRecording();
    }

    /**
     * Stops the ticks and releases the player first, then waits 400 ms before notifying. A ready
     * callback gets a VideoExportTask that mixes in the track; otherwise it receives a path from
     * VideoFileNamer.getOutputFile in the Movies directory.
     */
    private void finishRecording() {
        handler.removeCallbacks(progressUpdater);
        releasePlayer();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (callback.isReady()) {
                        new VideoExportTask(callback.isReady()).execute(new String[]{"", ""});
                    } else {
                        String outputPath = com.PrilaTro.BattleApp.view.squarevideo.util.VideoFileNamer.getOutputFile(
                                Environment.DIRECTORY_MOVIES, ".mp4").toString();
                        callback.onVideoRecorded(outputPath);
                    }
                }
            }
        }, 400);
    }

    @Override
    public void stop() {
        musicPlaying = false;
        stopCapture();
        finishRecording();
    }

    @Override
    public boolean isFrontCamera() {
        return frontCamera;
    }

    /**
     * Stops only if playing, then resets and releases; nulling the field means a later call does
     * nothing.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Wall-clock ms and track position in ms taken in startRecording; getElapsedSeconds combines
     * the two.
     */
    private long recordingStartTime;
    private long recordingStartPosition;

    /**
     * Runs the audio and video mixing off the UI thread. The path fields are computed when the
     * task is constructed on the UI thread, before doInBackground runs.
     */
    class VideoExportTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return mixAudioVideo((String[])params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onExportFinished((String)result);
        }

        String outputPath = com.PrilaTro.BattleApp.view.squarevideo.util.VideoFileNamer.getOutputFile(
                Environment.DIRECTORY_MOVIES, ".mp4").toString();
        String tempVideoPath = FilePaths.getTempAudioPath(getSafeContext());
        String tempAudioPath = FilePaths.getTempVideoPath(getSafeContext());
        String recordedVideoPath = FilePaths.getTempAudio2ChannelPath(getSafeContext());
        String musicFilePath = FilePaths.getMusicPath(getSafeContext(), music.getId());
        String mergedVideoPath = FilePaths.getTempAudioOne5thPath(getSafeContext());
        String mixedAudioPath =  FilePaths.getTempAudioMixPath(getSafeContext());
        String finalOutputPath =  FilePaths.getTempVideoAudioMixPath(getSafeContext());
        String thumbnailPath =  FilePaths.getTempVideoAudioMixMiddlePath(getSafeContext());
        boolean mergeVideo;

        public VideoExportTask(boolean mergeVideo) {
            this.mergeVideo = mergeVideo;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (callback != null) callback.setPosition(10);
        }

        /**
         * Takes two files from outputPath with executeDeleteVideo and executeDeleteAudio and
         * converts the first to stereo. When merging and not freestyle, it trims the track from
         * getElapsedSeconds and mixes it with the stereo file; otherwise it uses the stereo file
         * alone. Finally it merges tempAudioPath with the chosen audio into finalOutputPath.
         */
        protected String mixAudioVideo(String... params) {
            VideoEditor videoEditor = new VideoEditor();

            videoEditor.executeDeleteVideo(
                    outputPath, tempVideoPath);

            videoEditor.executeDeleteAudio(
                    outputPath, tempAudioPath);

            VideoEditorHelper.convertToStereo(videoEditor,tempVideoPath, recordedVideoPath);

            if (mergeVideo && !freeStyle) {
                VideoEditorHelper.trimAudioStart(getElapsedSeconds(), videoEditor, musicFilePath, mergedVideoPath);

                VideoEditorHelper.mixAudioWithDelay(videoEditor, recordedVideoPath, mergedVideoPath, mixedAudioPath, 1, 2);
            } else
                mixedAudioPath = recordedVideoPath;

            videoEditor.executeVideoMergeAudio(tempAudioPath,mixedAudioPath, finalOutputPath);

            return null;
        }

        /**
         * Reports finalOutputPath rather than the task result, then calls release on the callback.
         */
        protected void onExportFinished(String result) {
            super.onPostExecute(result);
            if (callback != null) {
                callback.onVideoRecorded(finalOutputPath);
                callback.release();
            }
        }
    }

    /**
     * Track position at record start plus the wall-clock gap to MyApplication.lastSyncTime,
     * clamped at zero. For example, position 3700 with a gap of 12500 - 10000 gives 6.2 s; a
     * negative gap gives 3.7 s.
     */
    public float getElapsedSeconds() {
        long difference = MyApplication.lastSyncTime - recordingStartTime;
        if (difference < 0) difference = 0;
        return (float)(recordingStartPosition + difference) / 1000f;
    }

    @Override
    public void switchCamera() {
        // The flag starts true and flips on every call.
        frontCamera = !frontCamera;
        cameraView.switchCamera();
    }

    /**
     * Non-null only between startRecording and stopCapture; onPause checks isStarted before
     * stopping it.
     */
    private VideoFileNamer recorder;

    /**
     * Nulls the recorder after stopping, so a second call from onPause, stop() or onCompletion
     * does nothing.
     */
    private void stopCapture() {
        if (recorder != null) {
            recorder.stopRecording();
            recorder = null;
        }
    }

    /**
     * Gives the video encoder to the camera view when it is prepared and clears it when it stops;
     * audio encoders are ignored.
     */
    private final VideoEncoder.EncoderListener encoderListener = new VideoEncoder.EncoderListener() {
        @Override
        public void onPrepared(final VideoEncoder encoder) {
            Log.v(tag, "onPrepared:encoder=" + encoder);
            if (encoder instanceof VideoEncoderImpl)
                cameraView.setVideoEncoder((VideoEncoderImpl) encoder);
        }

        @Override
        public void onStopped(final VideoEncoder encoder) {
            Log.v(tag, "onStopped:encoder=" + encoder);
            if (encoder instanceof VideoEncoderImpl)
                cameraView.setVideoEncoder(null);
        }
    };

    private void startRecording() {
        Log.v(tag, "startRecording:");
        // Stores the time and the track position before the encoders start, so getElapsedSeconds
        // measures from this moment.
        recordingStartTime = System.currentTimeMillis();
        recordingStartPosition = mediaPlayer.getCurrentPosition();
        try {
            recorder = new VideoFileNamer(".mp4");
            // The encoder is built at the camera's current size, which onCreateView set to 640x480
            // or 720x480.
            new VideoEncoderImpl(recorder, encoderListener, cameraView.getVideoWidth(), cameraView.getVideoHeight());

            // The callback must be set before the countdown reaches startRecordingPoint, because
            // its isReady() is read here.
            new AudioEncoder(recorder, encoderListener, callback.isReady());
            recorder.prepare();
            recorder.startRecording();

        } catch (final IOException e) {
            Log.e(tag, "startCapture:", e);
        }
    }
}
