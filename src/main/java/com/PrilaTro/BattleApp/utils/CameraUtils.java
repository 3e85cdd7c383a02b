package com.PrilaTro.BattleApp.utils;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

import java.util.List;

public class CameraUtils {

    /**
     * The size whose height is nearest to height (an exact match wins); the list must not be
     * empty.
     */
    public static Camera.Size findSizeByHeight(List<Camera.Size> sizes, int height) {
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.height - height) < Math.abs(best.height - height)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The size whose width is nearest to width (an exact match wins); the list must not be empty.
     */
    public static Camera.Size findSizeByWidth(List<Camera.Size> sizes, int width) {
        Camera.Size best = sizes.get(0);
        for (Camera.Size size : sizes) {
            if (Math.abs(size.width - width) < Math.abs(best.width - width)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * The angle the camera's image is rotated by relative to the device's natural orientation.
     */
    public static int getCameraOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    /**
     * Turns the preview upright for the activity's current rotation; the front camera's preview
     * is mirrored, so its angle is counted the other way.
     */
    public static void setCameraDisplayOrientation(Activity activity, int cameraId, Camera camera) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            result = (360 - (info.orientation + degrees) % 360) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        camera.setDisplayOrientation(result);
    }
}
