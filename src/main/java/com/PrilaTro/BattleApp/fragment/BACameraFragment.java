/*
 * Records a camera video in time with a beat track and then joins it with microphone audio
 * captured separately as PCM. onCreateView reads the beat from the fragment arguments, creates the
 * PCM writer and loads the beat, which is the bundled freestyle track, a cached file or a fresh
 * download. Starting playback starts a 100 ms ticker that compares its clock with the beat's cue
 * points to show the 3-2-1-go images, start MediaRecorder and PCM capture, and drive the progress
 * ring. When the beat ends or stop() is called, recording stops and, 400 ms later,
 * AudioVideoMergeTask encodes the voice in the background, mixes it with the beat when the
 * listener is ready and the take is not freestyle, muxes it into the video and passes the result
 * path to the VideoEditCallback. The camera is opened in onResume and switchCamera, previewed from
 * the surface callbacks, and released on pause, surface loss or stopRecording.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.Context;
import android.hardware.Camera;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import audio.AudioSource;
import audio.AudioWriter;
import audio.Recorder;
import audio.WriterFactory;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.interfaces.PlaybackControl;
import com.PrilaTro.BattleApp.interfaces.ScreenHost;
import com.PrilaTro.BattleApp.interfaces.VideoEditCallback;
import com.PrilaTro.BattleApp.utils.CameraUtils;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.VideoEditorHelper;
import com.PrilaTro.BattleApp.view.BAFadeInImageView;
import com.PrilaTro.BattleApp.view.HoloCircularProgressBar;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.PrilaTro.BattleApp.view.squarevideo.util.VideoFileNamer;
import com.orhanobut.logger.Logger;
import com.lansosdk.videoeditor.VideoEditor;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ProgressCallback;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class BACameraFragment extends Fragment implements MediaPlayer.OnCompletionListener, SurfaceHolder.Callback, PlaybackControl {
    private final boolean recordingEnabled = true;

    private BAMusic music;
    /**
     * Set while a beat download is running so that a second loadMusic call does not start another
     * one; it is cleared when the download completes or fails.
     */
    private boolean downloading;
    private LinearLayout downloadLayout;
    private HoloCircularProgressBar downloadProgress;
    private boolean freeStyle;

    private final String logTag = BACameraFragment.class.getSimpleName();
    private SurfaceView cameraView;
    private Camera camera;
    /**
     * Index passed to Camera.open; switchCamera toggles it between 0 and 1, and isFrontCamera
     * returns true only for 1, the starting value.
     */
    private int cameraId = 1;
    private MediaRecorder recorder;
    private HoloCircularProgressBar recordProgress;
    private SurfaceHolder surfaceHolder;
    private VideoEditCallback mListener;
    private Handler handler = new Handler();
    private ImageView countDownImage;
    private BAFadeInImageView micImage;
    private TextView hintText;

    private boolean musicPlaying;
    private boolean switchEnabled = true;
    private MediaPlayer player;

    private float startRecordingPoint;
    /**
     * Clock of the count-down ticker in seconds; startCountdown resets it to 0.00001, or to
     * 4.50001 for freestyle, and each tick adds tickStep.
     */
    private float elapsedSeconds = 0.00001f;
    private float countDown2Point;
    private float countDown1Point;
    private float countDownGoPoint;
    private float hideCountDownPoint;
    private float oneThirdPoint;
    /**
     * Added on each 100 ms tick; the extra 0.00001 disappears when the ticker rounds
     * elapsedSeconds to four decimals, so the clock lands on exact tenths that can be compared
     * with the cue points.
     */
    private final float tickStep = 0.10001f;

    private int videoWidth;
    private int videoHeight;
    /**
     * Beat position in milliseconds read when recording starts; getStartSeconds turns it into the
     * offset at which the beat is trimmed before mixing.
     */
    private long recordStartPosition;
    private AudioWriter audioCapture;
    /**
     * Used both for the microphone PCM capture and for the later PCM-to-AAC encoding, so the two
     * stay in agreement.
     */
    private final int sampleRate = 44100;

    /**
     * Beat position in milliseconds when the count-down images are hidden; the progress ring and
     * the done button are measured from this point.
     */
    private int musicStartPosition;
    private ScreenHost menuCallback;
    /**
     * Kept across takes, so if hasProfile reports no 480p profile on a later take, the profile
     * fetched earlier is used again.
     */
    private CamcorderProfile profile;
    // Runs every 100 ms: drives the count-down images, starts recording and updates the progress ring.
    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            elapsedSeconds += tickStep;
            // Rounding to four decimals removes float drift: 0.00001 + 0.10001 gives 0.10002,
            // which is stored as 0.1. The cue points are rounded to one decimal in startCountdown,
            // so both sides of the == checks below are the same float once the clock reaches that
            // tenth.
            elapsedSeconds = (float) Math.round(elapsedSeconds * 10000) / 10000;

            // With a start point of 2.8 s this branch fires on the 28th tick: it shows the 3
            // image, hides the done button and starts video and PCM recording.
            if (elapsedSeconds == startRecordingPoint) {
                countDownImage.setVisibility(View.VISIBLE);
                countDownImage.setImageResource(R.mipmap.r_3);
                recordProgress.setVisibility(View.VISIBLE);
                if (menuCallback != null) {
                    menuCallback.showDoneButton(false);
                }
                startRecording();
                recordProgress.setProgress(0.25f);
            } else if (elapsedSeconds == countDown2Point) {
                countDownImage.setImageResource(R.mipmap.r_2);
                recordProgress.setProgress(0.5f);
            }

            if (elapsedSeconds == countDown1Point) {
                countDownImage.setImageResource(R.mipmap.r_1);
                recordProgress.setProgress(0.75f);
            }

            // The go and hide steps share an else, so a hide point equal to the go point never
            // hides the image and never sets musicStartPosition.
            if (elapsedSeconds == countDownGoPoint) {
                countDownImage.setImageResource(R.mipmap.r_go);
                recordProgress.setProgress(1f);
            } else if (elapsedSeconds == hideCountDownPoint) {
                countDownImage.setVisibility(View.GONE);
                recordProgress.setProgress(0f);
                // From here on, progress is measured against the part of the track that remains
                // after this position.
                musicStartPosition = player.getCurrentPosition();
            }

            if (elapsedSeconds > hideCountDownPoint) {
                // Show the menu again once a third of the remaining track has played.
                if (player.getCurrentPosition() - musicStartPosition >= (player.getDuration() - musicStartPosition) / 3f &&
                        menuCallback != null) {
                    menuCallback.showDoneButton(true);
                }
                // Example: with duration 120000 ms, musicStartPosition 20000 ms and current
                // position 53334 ms, the ratio is 33334 / 100000, so the ring shows about a third
                // and the done button is shown again.
                recordProgress.setProgress((float) (player.getCurrentPosition() - musicStartPosition) / (player.getDuration() - musicStartPosition));
            }

            // Re-posts itself; it keeps running until removeCallbacks is called in onPause,
            // onDestroy or scheduleMerge.
            handler.postDelayed(this, 100);
        }
    };

    private int cameraOrientation;
    private Context context;

    public BACameraFragment() {
    }

    @Override
    public void setListener(VideoEditCallback listener) {
        this.mListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onDetach() {
        this.context = null;
        super.onDetach();
    }

    /**
     * Falls back from the context saved in onAttach to the activity and then to the application
     * context, so callbacks that run after detach still get a context.
     */
    private Context getSafeContext() {
        if (context != null) {
            return context;
        } else if (getActivity() != null) {
            return getActivity();
        } else {
            return MyApplication.getAppContext();
        }
    }

    @Override
    public void onDestroy() {
        // The ticker is removed before the handler is dropped; onCreateView creates a new Handler
        // if the view is built again.
        if (handler != null && progressTicker != null) {
            handler.removeCallbacks(progressTicker);
        }
        handler = null;
        stopMusicPlayer();
        super.onDestroy();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bacamera, container, false);
        if (handler == null) {
            handler = new Handler();
        }

        cameraView = (SurfaceView) view.findViewById(R.id.camera_show_view);
        surfaceHolder = cameraView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // The beat and the freestyle flag are read from the fragment arguments under these keys.
        this.music = (BAMusic) getArguments().get("BA_INTENT_RECORDING_MUSIC");

        this.freeStyle = getArguments().getBoolean("BA_INTENT_IS_FREE_STYLE",
                false);

        // A beat whose id is "1" is also treated as freestyle, which selects the bundled track and
        // skips mixing with the beat at merge time.
        freeStyle = freeStyle || "1".equals(music.getId());

        recordProgress = (HoloCircularProgressBar) view.findViewById(R.id.progressbarRecording);
        countDownImage = (ImageView) view.findViewById(R.id.imageViewCountDown);

        micImage = (BAFadeInImageView) view.findViewById(R.id.fadeInImageMic);

        hintText = (TextView) view.findViewById(R.id.textViewHintCamera);
        hintText.setText(freeStyle? "UNLEASH YOUR CREATIVITY" : "BEST WITH HEADPHONES");

        this.downloadLayout = (LinearLayout) view.findViewById(R.id.layoutDownloadMusic);
        this.downloadProgress = ((HoloCircularProgressBar) view.findViewById(R.id.progressbarDownloading));

        // The PCM writer targets the file that AudioVideoMergeTask later reads as audioPath; it is
        // started in startRecording and stopped in stopRecording or onPause.
        this.audioCapture = WriterFactory.create(new Recorder.ChunkRecorder(createAudioConfig()), FilePaths.getAudioPcmFile(getSafeContext()));

        // Loading may start playback at once, and playback in turn starts the count-down.
        loadMusic();
        Log.d(logTag, "onCreateView");
        return view;
    }

    private AudioSource createAudioConfig() {
        // Mono 16-bit microphone input at sampleRate; the merge task encodes it with one channel
        // to match.
        return new AudioSource.AudioRecordSource(MediaRecorder.AudioSource.MIC,
                AudioFormat.ENCODING_PCM_16BIT, AudioFormat.CHANNEL_IN_MONO, sampleRate);
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Opens a camera only if none is held; the preview starts here when the surface already
        // exists, otherwise surfaceCreated starts it.
        if (camera == null) {
            camera = openCamera(cameraId);
            if (surfaceHolder != null && camera != null) {
                Log.d(logTag, "on resume camera start preview");
                startCameraPreview(camera, surfaceHolder);
            }
        }
    }

    @Override
    public void onPause() {
        Log.v(logTag, "onPause:");
        // While recording, stopRecording stops the recorder, releases the camera and unmutes the
        // system stream; otherwise only the camera needs releasing.
        if (recorder != null) {
            try {
                stopRecording();
            } catch (Exception e) {
                Log.d(logTag, "" + e);
            }

        } else {
            releaseCamera();
        }
        // Covers the case where PCM capture is still running but the recorder is already null, for
        // example after its error listener released it.
        if (audioCapture != null) this.audioCapture.stop();

        stopMusicPlayer();
        handler.removeCallbacks(progressTicker);
        super.onPause();
    }

    /**
     * Returns null when Camera.open throws, and callers check for null before starting a preview.
     */
    private Camera openCamera(int id) {
        Camera result = null;
        try {
            result = Camera.open(id);
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Applies the parameters before binding the surface, stores the rotation that startRecording
     * passes as the orientation hint, and sets the display rotation through CameraUtils; an
     * IOException from setPreviewDisplay skips startPreview.
     */
    private void startCameraPreview(Camera camera, SurfaceHolder surface) {
        try {
            configureCamera(camera);
            camera.setPreviewDisplay(surface);
            this.cameraOrientation = CameraUtils.getCameraOrientation(cameraId);
            CameraUtils.setCameraDisplayOrientation(getActivity(), cameraId, camera);

            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void configureCamera(Camera camera) {
        if (camera != null) {
            Camera.Parameters camParams = camera.getParameters();
            List<String> focusModes = camParams.getSupportedFocusModes();
            if (focusModes != null && focusModes.size() > 0) {
                // Continuous picture focus is set only when the device lists it; otherwise the
                // default mode stays.
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                }
            }

            List<Camera.Size> videoSizes = null;
            if (camParams != null) videoSizes = camParams.getSupportedVideoSizes();
            if (videoSizes != null && videoSizes.size() > 0) {
                // Picks the video size from the supported list through
                // CameraUtils.findSizeByHeight with 480 as the target; if the list is null or
                // empty, videoWidth and videoHeight keep their earlier values.
                Camera.Size size = CameraUtils.findSizeByHeight(videoSizes, 480);
                videoWidth = size.width;
                videoHeight = size.height;
                Log.d(logTag, "video width:" + videoWidth + " video_height:" + videoHeight);
            }

            List<Camera.Size> previewSizes = camParams.getSupportedPreviewSizes();
            // The preview size is chosen from the preview list by the video width, which ties the
            // preview to the recording size.
            Camera.Size previewSize = CameraUtils.findSizeByWidth(previewSizes, videoWidth);
            camParams.setPreviewSize(previewSize.width, previewSize.height);

            camParams.setRecordingHint(true);
            camera.setParameters(camParams);
        }
    }

    private void startRecording() {
        try {
            String dateNow = System.currentTimeMillis() + "";
            // The output path comes from VideoFileNamer, and AudioVideoMergeTask makes the same
            // call to find the video it muxes.
            File vidFile = new File(VideoFileNamer.getOutputFile(Environment.DIRECTORY_MOVIES, ".mp4").toString());

            File vidFolder = new File(vidFile.getParent());
            if (!vidFolder.exists()) vidFolder.mkdirs();

            // A recorder left from an earlier take is reset rather than created again.
            if (recorder == null) {
                recorder = new MediaRecorder();
            } else {
                recorder.reset();
            }
            // The camera must be unlocked before MediaRecorder can take it over; releaseCamera
            // later releases it.
            camera.unlock();
            recorder.setCamera(camera);
            recorder.setOrientationHint(cameraOrientation);

            // Video only; the voice is captured separately as PCM and merged afterwards.
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);

            if (CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_480P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            }

            if (profile != null) {
                profile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
                profile.videoCodec = MediaRecorder.VideoEncoder.H264;
                profile.videoBitRate = 700000;
                profile.videoFrameRate = 30;
            }

            // MediaRecorder needs this order: video source, then output format, then encoder, bit
            // rate, frame rate and size, then output file, then prepare and start.
            recorder.setOutputFormat(profile.fileFormat);
            recorder.setVideoEncoder(profile.videoCodec);
            recorder.setVideoEncodingBitRate(profile.videoBitRate);
            recorder.setVideoFrameRate(profile.videoFrameRate);
            recorder.setVideoSize(profile.videoFrameWidth, profile.videoFrameHeight);

            // Replaces the profile's frame size with the size chosen in configureCamera, so the
            // profile only supplies format, codec, bit rate and frame rate.
            recorder.setVideoSize(videoWidth, videoHeight);

            recorder.setOutputFile(vidFile.getAbsolutePath());
            recorder.setPreviewDisplay(cameraView.getHolder().getSurface());
            // On a recorder error the recorder is stopped, released and set to null, so
            // stopRecording and onPause then skip it.
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mr, int what, int extra) {
                    if (recorder != null) {
                        try {
                            recorder.stop();
                            recorder.release();
                            recorder = null;
                        } catch (Exception e) {
                            Log.d(logTag, "" + e);
                        }
                    }
                }
            });

            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The system stream stays muted during recording and is unmuted in stopRecording.
            mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);

            recorder.prepare();
            recorder.start();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after the try block, so PCM capture starts and the beat position is taken even when
        // recorder setup throws.
        audioCapture.start();
        recordStartPosition = player.getCurrentPosition();
    }

    @Override
    public void switchCamera() {
        releaseCamera();
        // Toggles 1 to 0 and 0 to 1; if the new camera cannot be opened, no camera is held until
        // the next switch or resume.
        cameraId = (cameraId + 1) % 2;

        camera = openCamera(cameraId);

        if (camera == null) {
            return;
        }

        if (surfaceHolder != null) {
            startCameraPreview(camera, surfaceHolder);
        }
    }

    /**
     * Stops and releases the recorder, releases the camera, stops PCM capture and unmutes the
     * system stream, in that order; exceptions from the recorder are caught, so the later steps
     * still run.
     */
    private void stopRecording() {
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
                recorder = null;
            } catch (Exception e) {
                Log.d(logTag, "" + e);
            }
        }
        releaseCamera();
        this.audioCapture.stop();
        AudioManager mAudioManager = (AudioManager) getSafeContext().getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (camera == null) {
            return;
        }
        startCameraPreview(camera, surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (camera == null) {
            return;
        }
        // The preview is stopped before the parameters and surface are applied again for the new
        // surface size.
        camera.stopPreview();
        startCameraPreview(camera, surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The camera is released together with the surface; onResume opens it again.
        releaseCamera();
    }

    private void releaseCamera() {
        try {
            if (camera != null) {
                // The field is set to null only after release succeeds, so an exception leaves it
                // set.
                camera.setPreviewCallback(null);
                camera.stopPreview();
                camera.release();
                camera = null;
                Log.d(logTag, "camera release");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadMusic() {
        if (this.music == null) {
            return;
        }

        // Freestyle uses the bundled track; other beats play from the cached file or are
        // downloaded first, and in that case playback starts from the download callback.
        if (!freeStyle) {
            File musicFile = FilePaths.getMusicFile(getSafeContext(), music.getId());

            if (!musicFile.exists()) {
                Log.d(logTag, "music does not exist");
                if (this.downloading) return;
                this.downloading = true;
                downloadMusic(FilePaths.getMusicPath(getSafeContext(), music.getId()),
                        FilePaths.getMusicTempPath(getSafeContext(), music.getId()));
                return;
            }

            playMusicFile(musicFile);
        } else {
            playFreestyleMusic();
        }
    }

    private void startCountdown(boolean immediately) {
        // The freestyle track is started 4.5 s in, so the clock starts there too.
        elapsedSeconds = immediately ? 4.5f + 0.00001f : 0.00001f;
        // Each cue is moved 0.2 s earlier, and getStartSeconds adds the same 200 ms back to the
        // recorded beat position. Example: a start point of 3.0 becomes 2.8, and recording that
        // begins at 2800 ms gives a trim offset of 3.0 s.
        this.startRecordingPoint = music.getStartRecordingPoint() - 0.2f;
        this.countDown2Point = music.getCountDown2() - 0.2f;
        this.countDown1Point = music.getCountDown1() - 0.2f;
        this.countDownGoPoint = music.getCountDownGo() - 0.2f;
        this.hideCountDownPoint = music.getHideCountDown() - 0.2f;
        this.oneThirdPoint = music.getOneThirdPoint();

        // Rounding to one decimal turns each cue into a tenth that the ticker's clock can reach
        // exactly; for example, 2.83 becomes 2.8.
        this.startRecordingPoint = Math.round(this.startRecordingPoint * 10) / 10f;
        this.countDown2Point = Math.round(this.countDown2Point * 10) / 10f;
        this.countDown1Point = Math.round(this.countDown1Point * 10) / 10f;
        this.countDownGoPoint = Math.round(this.countDownGoPoint * 10) / 10f;
        this.hideCountDownPoint = Math.round(this.hideCountDownPoint * 10) / 10f;
        this.oneThirdPoint = Math.round(this.oneThirdPoint * 10) / 10f;

        recordProgress.setVisibility(View.GONE);
        countDownImage.setVisibility(View.GONE);

        Context context = getSafeContext();
        if (context != null) {
            // The cast throws unless the context implements ScreenHost; refresh is called before
            // the ticker starts.
            this.menuCallback = (ScreenHost) (context);
            menuCallback.refresh();
            Log.d(logTag, "show menu switch camera");
        }

        handler.post(progressTicker);
        recordProgress.setProgress(0f);
        recordProgress.setVisibility(View.GONE);

        // The mic image fades in over the time until recording starts, for example 2800 ms for a
        // start point of 2.8 s, or over 3000 ms in freestyle.
        int duration = (int) (startRecordingPoint * 1000);
        if (immediately) {
            duration = 3000;
        }
        micImage.fadeIn(new BAFadeInImageView.FadeInCallback() {
            @Override
            public void onFadeComplete() {

            }
        }, duration);
    }

    private void downloadMusic(final String musicPath, final String musicTempPath) {
        this.downloadLayout.setVisibility(View.VISIBLE);
        // The beat is written to the temp path first, so a partial download never sits at the path
        // that loadMusic checks.
        ShareHelper.downloadFile(getSafeContext(), music.getMusicUrl(), musicTempPath, new ProgressCallback() {
            @Override
            public void onProgress(long downloadedSize, long totalSize) {
                // Fraction of bytes received; for example, 512000 of 2048000 gives 0.25.
                BACameraFragment.this.downloadProgress.setProgress((float) downloadedSize / totalSize);
            }
        }, new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception e, File file) {
                BACameraFragment.this.downloading = false;
                BACameraFragment.this.downloadLayout.setVisibility(View.GONE);
                // On failure, any file at the final path is deleted and a dialog offers a retry
                // that calls downloadMusic again with the same paths.
                if (e != null) {
                    File destinationFile = new File(musicPath);

                    if (destinationFile.exists()) {
                        destinationFile.delete();
                        Logger.d("Okay, the file exists even not finished, have to be deleted!");
                    }

                    new AlertDialogBuilder(getSafeContext()).create().setTitle(getString(R.string.title_error))
                            .setMessage(getString(R.string.message_failed_download_beat))
                            .setPositiveButton("Retry", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    downloadMusic(musicPath, musicTempPath);
                                }
                            }).show();

                } else {
                    // Download finished: move the temporary file to its final place.
                    File originFile = new File(musicTempPath);
                    File destinationFile = new File(musicPath);
                    originFile.renameTo(destinationFile);
                    playMusicFile(destinationFile);
                }
            }
        });
    }

    private void playMusicFile(File musicFile) {
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        Uri uri = Uri.fromFile(musicFile);
        try {
            player.setDataSource(getSafeContext(), uri);
            player.prepare();
            // Volume is full when the listener reports ready and halved otherwise; scheduleMerge
            // reads the same isReady to decide whether the beat is mixed in.
            if (mListener != null && mListener.isReady()) {
                player.setVolume(1.0f, 1.0f);
            } else {
                player.setVolume(0.5f, 0.5f);
            }
            player.start();
            musicPlaying = true;
        } catch (Exception e) {
            Log.d(logTag, e.toString());
            // A failed prepare returns before startCountdown, so neither the count-down nor
            // recording starts.
            return;
        }
        startCountdown(false);
        player.setOnCompletionListener(this);
    }

    private void playFreestyleMusic() {
        player = MediaPlayer.create(getSafeContext(), R.raw.freestyle);
        // Playback starts 4500 ms into the bundled track, matching the clock offset set by
        // startCountdown(true).
        player.seekTo(4500);
        player.start();
        musicPlaying = true;
        startCountdown(true);
        player.setOnCompletionListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mySoundTrack) {
        musicPlaying = false;
        Log.d("CameraFragment", "music is finised!");
        recordProgress.setProgress(1f);
        // The end of the beat ends the take: recording stops and the merge is scheduled.
        stopRecording();

        scheduleMerge();
    }

    private void scheduleMerge() {
        // The ticker and player are stopped first; the merge runs 400 ms later on the handler, and
        // isReady() is read at that moment to decide whether to mix in the beat.
        handler.removeCallbacks(progressTicker);
        stopMusicPlayer();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // mergeMedia receives the two empty strings but does not read them.
                new AudioVideoMergeTask(mListener.isReady()).execute(new String[]{"", ""});
            }
        }, 400);
    }

    @Override
    public void stop() {
        // A manual stop follows the same path as the end of the beat.
        musicPlaying = false;
        stopRecording();

        scheduleMerge();
    }

    @Override
    public boolean isFrontCamera() {
        return cameraId == 1;
    }

    private void stopMusicPlayer() {
        if (player != null) {
            if (player.isPlaying()) player.stop();
            player.reset();
            player.release();
            player = null;
        }
    }

    public float getStartSeconds() {
        // Adds back the 200 ms that startCountdown took off the cues and converts to seconds; for
        // example, 2800 ms gives 3.0 s.
        return (recordStartPosition + 200) / 1000f;
    }

    // Encodes the captured voice, optionally mixes it with the beat and muxes it into the recorded video.
    class AudioVideoMergeTask extends AsyncTask {

        /**
         * All paths are resolved when the task is constructed on the main thread, before
         * doInBackground runs.
         */
        String audioPath = FilePaths.getAudioPcmPath(getSafeContext());
        String pcmPath = FilePaths.getTempAudio2ChannelPath(getSafeContext());
        String musicFilePath = FilePaths.getMusicPath(getSafeContext(), music.getId());
        String aacPath = FilePaths.getTempAudioOne5thPath(getSafeContext());
        String mixedAudioPath = FilePaths.getTempAudioMixPath(getSafeContext());
        /**
         * The same VideoFileNamer call that startRecording used for the recorder's output file.
         */
        String videoPath = com.PrilaTro.BattleApp.view.squarevideo.util.VideoFileNamer.getOutputFile(Environment.DIRECTORY_MOVIES, ".mp4").toString();
        String outputPath = FilePaths.getTempVideoAudioMixPath(getSafeContext());
        boolean mixWithMusic = false;

        public AudioVideoMergeTask(boolean mixWithMusic) {
            this.mixWithMusic = mixWithMusic;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.setPosition(5);
            }
        }

        protected String mergeMedia(String... paths) {
            VideoEditor editor = new VideoEditor();
            // Encodes the mono PCM voice at sampleRate into pcmPath, which then holds the voice
            // used either for mixing or directly as the audio track.
            editor.executePcmEncodeAac(audioPath, sampleRate, 1, pcmPath);

            if (mixWithMusic && ! freeStyle) {
                // The beat is trimmed to start at getStartSeconds so that it lines up with the
                // recorded video, and is then mixed with the encoded voice into mixedAudioPath.
                VideoEditorHelper.trimAudioStart(getStartSeconds(), editor, musicFilePath, aacPath);
                Log.d(logTag, "get 1/5 m4a finish, startPoint:" + getStartSeconds());
                VideoEditorHelper.mixAudioWithDelay(editor, pcmPath, aacPath, mixedAudioPath, 1, 2);
                Log.d(logTag, "--------------------------combine audio & beats finish-------------------------------");
            } else {
                // Without mixing, the encoded voice alone becomes the audio track.
                this.mixedAudioPath = pcmPath;
            }

            // Muxes the chosen audio into the recorded video and writes the result to outputPath.
            editor.executeVideoMergeAudio(videoPath, mixedAudioPath, outputPath);
            Log.d(logTag, "--------------------------combine audio & video finish-------------------------------");
            // Returns null; onMergeComplete reports outputPath rather than this value.
            return null;
        }

        @Override
        protected String doInBackground(Object[] params) {
            return mergeMedia((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            onMergeComplete((String) o);
        }

        protected void onMergeComplete(String path) {
            super.onPostExecute(path);
            if (mListener != null) {
                // The listener receives the merged file path once the task finishes, on the main
                // thread.
                mListener.onVideoRecorded(outputPath);
            }
        }
    }
}
