package com.PrilaTro.BattleApp.utils;

/**
 * Recording sizes and bitrates. Square battles are PREVIEW_WIDTH x PREVIEW_WIDTH; rectangle
 * battles are PREVIEW_HEIGHT x IMAGE_SIZE (4:3 landscape).
 */
public class AppConstants {

    public static final int PREVIEW_WIDTH = 480;
    public static final int PREVIEW_HEIGHT = 640;
    public static final float PREVIEW_HEIGHT_F = 640f;
    public static final int IMAGE_SIZE = 480;
    public static final float IMAGE_SIZE_F = 480f;
    // Encoder bitrate (bits/s) of square videos.
    public static final int SESSION_TIMEOUT_MS = 1000000;
    // Encoder bitrate (bits/s) of rectangle videos: the square rate scaled by the larger frame.
    public static final int SESSION_MAX_MS = 1333333;
}
