package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen sizes in pixels. The methods without a Context use the system display metrics.
 */
public class DisplayUtils {

    /**
     * Rounded to the nearest pixel, e.g. 16 dp at density 3 gives 48.
     */
    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    public static int toPixels(int dp) {
        return dpToPx(dp);
    }

    public static Point getScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Screen width divided by height, e.g. 1080 x 1920 gives 0.5625.
     */
    public static float getWidthAndHeightRatio(Context context) {
        Point size = getScreenSize(context);
        return (float) size.x / size.y;
    }

    /**
     * The Discover banner is half as high as the screen is wide.
     */
    public static int getBannerHeight() {
        return Resources.getSystem().getDisplayMetrics().widthPixels / 2;
    }

    /**
     * The cover preview on the post screen is a square a third of the screen wide.
     */
    public static int getCoverSize() {
        return Resources.getSystem().getDisplayMetrics().widthPixels / 3;
    }

    /**
     * At least 600 dp on the shorter side, the usual tablet size.
     */
    public static boolean isLargeScreen() {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels) / metrics.density >= 600;
    }
}
