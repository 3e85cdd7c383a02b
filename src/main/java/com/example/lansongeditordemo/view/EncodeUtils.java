/*
 * Helpers for encoder settings: rounding a size to a multiple of 16 and picking a bitrate from a
 * per-pixel-count table.
 */
package com.example.lansongeditordemo.view;

public class EncodeUtils {
    static int cachedValue;
    private static byte cachedFlag = 0;
    /**
     * 宽和高必须是16的整数.
     *
     * @param x 传入的宽度或者高度;
     * @return 四舍五入压缩到16的整数后的数值;
     */
    public static int align16(int x) {
        if (x < 16) {
            return x;
        } else {
            // Rounds to the nearest multiple of 16. For example, 100 gives (108/16)*16 = 96, and
            // 105 gives 113/16 = 7, so 112.
            return ((x + 8) / 16) * 16;
        }
    }

    public static int selectBitrate(int pixelCount,int preBitrate) {
        int writeBitrate = bitrateForPixels(pixelCount);
        // Only the lowest tier (1,024,000) is at or below 1,200,000. So the table value replaces
        // preBitrate only for up to 320*720 pixels, and only when it is larger. For example,
        // 320x720 with preBitrate 0 gives 1,024,000, while a larger frame keeps preBitrate.
        if (preBitrate < writeBitrate && writeBitrate <= 1200 * 1000) {
            return writeBitrate;
        } else {
            return preBitrate;
        }
    }

    public static int bitrateForPixels(int pixelCount) {
        if (pixelCount <= 320 * 720)
            return 1024 * 1000;
        else if (pixelCount <= 384 * 800)
            return 1536 * 1000;
        else if (pixelCount <= 480 * 800)
            return 1800 * 1024;
        else if (pixelCount <= 522240)
            return 2300 * 1024;
        else if (pixelCount <= 720 * 1280)
            return 2800 * 1024;
        else if (pixelCount <= 2088960)// 到200万像素;
            return 3000 * 1024;
        else
            return 3500 * 1024;
    }

}
