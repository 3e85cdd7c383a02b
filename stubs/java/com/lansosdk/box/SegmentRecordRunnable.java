// Stand-in for the LanSong video SDK's SegmentRecordRunnable (com.lansosdk, vendor-only jar: camera + encoder thread).
// No camera or encoder here, so it records nothing: segmentStart calls the start listener, then every 40 ms the
// progress listener gets the recorded time (all segments, in microseconds) on the main thread; segmentStop ends the
// ticks and writes an empty placeholder file at the segment's path and returns it.
package com.lansosdk.box;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import com.lansosdk.videoplayer.TextureRenderView;

import java.io.FileOutputStream;
import java.io.IOException;

public class SegmentRecordRunnable {

    public static boolean isENCODER_CRF_MODE;
    public static boolean isRecordMic = true;
    public static int audioSource = MediaRecorder.AudioSource.MIC;

    private static final long TICK_MS = 40;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private onSegmentRecordViewProgressListener progressListener;
    private onSegmentStartListener segmentStartListener;
    private boolean running;
    private boolean recording;
    private String segmentPath;
    private long segmentStartMs;
    private long recordedUs;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!recording) {
                return;
            }
            if (progressListener != null) {
                progressListener.onProgress(SegmentRecordRunnable.this, recordedUs + (SystemClock.uptimeMillis() - segmentStartMs) * 1000);
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public SegmentRecordRunnable(Context context, int drawPadWidth, int drawPadHeight) {
    }

    public static boolean isSupportFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }

    public void setDisplaySurface(TextureRenderView renderView, Surface surface) {
    }

    public void setEncoderEnable(int width, int height, int bitRate, int frameRate) {
    }

    public void setCameraParam(boolean front) {
    }

    public void setHMirrorWhenEncode(boolean mirror) {
    }

    public void setEncoderParam(int first, int second) {
    }

    public void setCommonProgressListener(onSegmentRecordViewProgressListener listener) {
        progressListener = listener;
    }

    public void setOnSegmentStartListener(onSegmentStartListener listener) {
        segmentStartListener = listener;
    }

    public boolean startDrawPad() {
        running = true;
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isRecording() {
        return recording;
    }

    public void changeCamera() {
    }

    public void segmentStart(String path) {
        if (!running || recording) {
            return;
        }
        recording = true;
        segmentPath = path;
        segmentStartMs = SystemClock.uptimeMillis();
        if (segmentStartListener != null) {
            segmentStartListener.onStart();
        }
        handler.postDelayed(tick, TICK_MS);
    }

    public String segmentStop() {
        if (!recording) {
            return null;
        }
        recording = false;
        handler.removeCallbacks(tick);
        recordedUs += (SystemClock.uptimeMillis() - segmentStartMs) * 1000;
        try {
            new FileOutputStream(segmentPath).close();
        } catch (IOException e) {
            // the folder is not writable: the path names no file, as after a failed recording
        }
        return segmentPath;
    }

    public void release() {
        recording = false;
        running = false;
        handler.removeCallbacks(tick);
    }
}
