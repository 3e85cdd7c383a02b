/*
 * Shows a front-camera preview in a SurfaceView inside an AspectFrameLayout with a ratio of 0.75,
 * and records video from it with MediaRecorder. The camera is opened in onResume, and the preview
 * is started or restarted from onResume, surfaceCreated and surfaceChanged. The camera is released
 * on surfaceDestroyed and on onPause, which releases the recorder first. configureCamera stores
 * the chosen video size, and startRecording later reuses it as the recording size along with the
 * orientation computed in startPreview. Recording stops itself after 30 s, releases everything and
 * opens BAAddFriendsActivity.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.utils.CameraUtils;
import com.PrilaTro.BattleApp.view.AspectFrameLayout;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class TestFragment extends Fragment implements SurfaceHolder.Callback {

    @BindView(R.id.surfaceViewTest)
    SurfaceView surfaceViewTest;

    @BindView(R.id.aspectFrameLayoutTest)
    AspectFrameLayout aspectFrameLayoutTest;

    @BindView(R.id.buttonRecord)
    Button buttonRecord;

    Unbinder unbinder;

    private Camera camera;
    private SurfaceHolder holder;

    private MediaRecorder recorder;
    private File outputFile;
    private String fileName;
    private CamcorderProfile profile;
    /**
     * Set in configureCamera from a supported video size; they stay 0 when the device reports no
     * separate video sizes. They are used both to pick the preview size and as the recording size.
     */
    private int previewWidth;
    private int previewHeight;
    /**
     * Used for Camera.open, and by CameraUtils to compute and apply the display orientation.
     */
    private int cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Filled in by startPreview and used as the recorder's orientation hint; it is 0 if recording
     * starts before any preview.
     */
    private int orientation;
    private String logTag = TestFragment.class.getSimpleName();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test,container, false);
        unbinder = ButterKnife.bind(this, rootView);

        aspectFrameLayoutTest.setAspectRatio(0.75d);

        holder = surfaceViewTest.getHolder();
        holder.addCallback(this);

        buttonRecord.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRecording();
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Opens the camera only if none is held, so a resume never opens a second instance. A
        // failed open yields null, which skips the preview here, and surfaceCreated's call then
        // returns early as well.
        if (camera == null) {
            camera = openCamera(cameraId);
            if (holder != null && camera != null) {
                Log.d(logTag,"on resume camera start preview");
                startPreview(camera, holder);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The recorder holds the camera after setCamera, so it is stopped and released before the
        // camera is.
        releaseRecorder();
        releaseCamera();
    }

    private void releaseRecorder() {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when nothing valid was recorded, for example
                // right after start. It is swallowed so that release still runs.
                recorder.stop();
            } catch (RuntimeException e) {
            }
            recorder.release();
            recorder = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Any failure to open, such as the camera being in use or missing, is turned into a null
     * return.
     */
    private Camera openCamera(int cameraId) {
        Camera localCamera = null;
        try {
            localCamera = Camera.open(cameraId);
        } catch (Exception e) {
        }
        return localCamera;
    }

    /**
     * Parameters are set before the display is attached and the orientation applied, and
     * startPreview comes last so the preview begins with the final settings. Recording relies on
     * orientation being set here.
     */
    private void startPreview(Camera camera, SurfaceHolder holder) {
        if (camera == null) {
            return;
        }

        try {
            configureCamera(camera);
            camera.setPreviewDisplay(holder);
            orientation = CameraUtils.getCameraOrientation(cameraId);
            CameraUtils.setCameraDisplayOrientation(getActivity(),cameraId,camera);

            camera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void configureCamera(Camera camera) {

        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            // check if continuous picture focus is supported
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && (focusModes.size() > 0) && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }

            List<Camera.Size> sizes = null;
            if (parameters != null) {
                // The platform returns null here when video and preview share the same sizes;
                // previewWidth and previewHeight then keep their earlier values.
                sizes = parameters.getSupportedVideoSizes();
                if (sizes != null) {
                    for (Camera.Size s : sizes) {
                    }
                }
            }
            if (sizes != null && sizes.size() > 0) {
                // A video size near height 720 is chosen by CameraUtils, and its width drives the
                // preview size choice below.
                Camera.Size previewSize = CameraUtils.findSizeByHeight(sizes, 720);
                previewWidth = previewSize.width;
                previewHeight = previewSize.height;
            }

            // try to find best preview size
            Camera.Size bestPreviewSize = CameraUtils.findSizeByWidth(parameters.getSupportedPreviewSizes(),previewWidth);
            parameters.setPreviewSize(bestPreviewSize.width, bestPreviewSize.height);

            // Tells the camera that video will be recorded, which lets the driver tune the preview
            // for recording.
            parameters.setRecordingHint(true);

            camera.setParameters(parameters);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(this.camera, holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The preview is stopped before it restarts, so the new surface format and size take
        // effect.
        if (this.camera != null) {
            this.camera.stopPreview();
        }
        startPreview(this.camera, holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Dropping the camera here means a later onResume opens a new one, and the next
        // surfaceCreated starts its preview.
        releaseCamera();
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Writes to a file named by the current time in milliseconds in the app's external cache
     * directory. An existing recorder is reset and reused instead of being recreated.
     */
    private void startRecording(){
        try{
            fileName = "" + System.currentTimeMillis();
            outputFile = new File(getActivity().getExternalCacheDir() + File.separator + fileName + ".mp4");
            File parentDir = new File(outputFile.getParent());
            if(!parentDir.exists())    parentDir.mkdirs();

            if(recorder == null) {
                recorder = new MediaRecorder();
            }else{
                recorder.reset();
            }

            // The camera must be unlocked before MediaRecorder can take it. If no camera is open
            // this throws, and the outer catch only prints it.
            camera.unlock();
            recorder.setCamera(camera);

            //APIs to be called strictly in the following sequence:
            recorder.setOrientationHint(orientation);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setAudioChannels(2);

            // Tries 720P, then 1080P, then HIGH, then LOW. If none exists, the field keeps the
            // profile from an earlier recording, or stays null and setProfile is skipped.
            if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_720P)) {
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
            }else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_1080P)){
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_1080P);
            }else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_HIGH)){
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
            }else if(CamcorderProfile.hasProfile(CamcorderProfile.QUALITY_LOW)){
                profile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            }

            if(profile != null) {
                // setProfile applies these overridden values: AAC mono at 16 kHz with H.264 video.
                // The mono setting replaces the two channels requested above.
                profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
                profile.audioChannels = 1;
                profile.audioSampleRate = 16000;
                profile.videoCodec = MediaRecorder.VideoEncoder.H264;
                recorder.setProfile(profile);
            }

            // Set after setProfile so that the camera-derived size and the fixed bitrate and frame
            // rate replace the profile's own values.
            recorder.setVideoSize(previewWidth, previewHeight);
            // 5*1024*1024 is 5,242,880 bits per second.
            recorder.setVideoEncodingBitRate(5*1024*1024);
            recorder.setVideoFrameRate(30);

            recorder.setOutputFile(outputFile.getAbsolutePath()); // this is output file

            // This is to limit the length of video
            recorder.setMaxDuration(30000); //millisecond

            recorder.setPreviewDisplay(surfaceViewTest.getHolder().getSurface());
            recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
                @Override
                public void onError(MediaRecorder mediaRecorder, int i, int i1) {
                    // Any recorder error stops and releases the recorder, which leaves the field
                    // null for the next recording.
                    releaseRecorder();

                }
            });
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                @Override
                public void onInfo(MediaRecorder mediaRecorder, int what, int i1) {
                    if(MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED == what){
                        // Nulling the recorder after release keeps onPause's releaseRecorder from
                        // touching it again. The camera is freed before the next activity starts.
                        if(recorder != null) {
                            recorder.stop();
                            recorder.release();
                            recorder = null;
                            releaseCamera();
                            startActivity(new Intent(getActivity(),BAAddFriendsActivity.class));
                        }
                    }
                }
            });
            // prepare must succeed before start; a failure in either is caught and printed by the
            // outer catch.
            recorder.prepare();
            recorder.start();

        }
        catch (Exception exception){
            exception.printStackTrace();
        }

    }

}
