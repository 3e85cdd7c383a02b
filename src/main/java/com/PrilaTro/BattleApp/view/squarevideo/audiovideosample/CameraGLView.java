package com.PrilaTro.BattleApp.view.squarevideo.audiovideosample;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;

import com.PrilaTro.BattleApp.view.squarevideo.encoder.VideoEncoderImpl;
import com.video.codec.ExternalOesTexture;

import java.io.IOException;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Camera preview drawn with GLES. While a VideoEncoderImpl is set, every preview frame is also
 * handed to it for encoding.
 */
public final class CameraGLView extends GLSurfaceView {
    private static final String TAG = "CameraGLView";
    private final CameraRenderer renderer = new CameraRenderer();
    private Camera camera;
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int videoWidth = 720;
    private int videoHeight = 480;

    public CameraGLView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The size of the recorded video, as width by height of the camera sensor. When the preview is
     * shown rotated, the two are swapped so the video is upright too.
     */
    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    @Override
    public void onResume() {
        super.onResume();
        startPreview();
    }

    @Override
    public void onPause() {
        stopPreview();
        super.onPause();
    }

    public void setVideoEncoder(final VideoEncoderImpl encoder) {
        queueEvent(new Runnable() {
            @Override
            public void run() {
                synchronized (renderer) {
                    if (encoder != null) {
                        encoder.setEglContext(EGL14.eglGetCurrentContext(), renderer.textureId);
                    }
                    renderer.videoEncoder = encoder;
                }
            }
        });
    }

    public void switchCamera() {
        stopPreview();
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        startPreview();
    }

    /**
     * Runs on the UI thread once both the view is resumed and the GL surface has its texture.
     */
    private void startPreview() {
        SurfaceTexture surfaceTexture = renderer.surfaceTexture;
        if (camera != null || surfaceTexture == null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.open(cameraId);
            Camera.getCameraInfo(cameraId, info);
            Camera.Parameters params = camera.getParameters();
            Camera.Size size = closestSize(params.getSupportedPreviewSizes());
            if (size != null) {
                params.setPreviewSize(size.width, size.height);
            }
            camera.setParameters(params);
            int orientation = displayOrientation(info);
            camera.setDisplayOrientation(orientation);
            if (orientation % 180 != 0 && videoWidth > videoHeight) {
                int tmp = videoWidth;
                videoWidth = videoHeight;
                videoHeight = tmp;
            }
            camera.setPreviewTexture(surfaceTexture);
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview:", e);
            stopPreview();
        }
    }

    private void stopPreview() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private Camera.Size closestSize(List<Camera.Size> sizes) {
        if (sizes == null) return null;
        int longSide = Math.max(videoWidth, videoHeight);
        int shortSide = Math.min(videoWidth, videoHeight);
        Camera.Size best = null;
        int bestDiff = Integer.MAX_VALUE;
        for (Camera.Size size : sizes) {
            int diff = Math.abs(size.width - longSide) + Math.abs(size.height - shortSide);
            if (diff < bestDiff) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }

    private int displayOrientation(Camera.CameraInfo info) {
        Display display = getDisplay();
        int degrees = display == null ? 0 : display.getRotation() * 90;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    private final class CameraRenderer implements GLSurfaceView.Renderer, SurfaceTexture.OnFrameAvailableListener {
        volatile SurfaceTexture surfaceTexture;
        int textureId;
        VideoEncoderImpl videoEncoder;
        private ExternalOesTexture oesTexture;
        private final float[] transformMatrix = new float[16];

        @Override
        public void onSurfaceCreated(GL10 unused, EGLConfig config) {
            if (surfaceTexture != null) {
                surfaceTexture.release();
            }
            oesTexture = new ExternalOesTexture(null);
            oesTexture.init(videoWidth, videoHeight, videoWidth, videoHeight);
            textureId = oesTexture.createTexture();
            oesTexture.setTextureId(textureId);
            surfaceTexture = new SurfaceTexture(textureId);
            surfaceTexture.setOnFrameAvailableListener(this);
            post(new Runnable() {
                @Override
                public void run() {
                    stopPreview();
                    startPreview();
                }
            });
        }

        @Override
        public void onSurfaceChanged(GL10 unused, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
        }

        @Override
        public void onDrawFrame(GL10 unused) {
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(transformMatrix);
            oesTexture.draw(transformMatrix);
            synchronized (this) {
                if (videoEncoder != null) {
                    videoEncoder.frameAvailableSoon(transformMatrix);
                }
            }
        }

        @Override
        public void onFrameAvailable(SurfaceTexture surfaceTexture) {
            requestRender();
        }
    }
}
