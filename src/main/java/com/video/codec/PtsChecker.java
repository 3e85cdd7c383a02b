/*
 * Accepts a timestamp only when it is strictly greater than the last accepted one: 10, 20, 20, 15,
 * 30 gives accept, accept, reject, reject, accept.
 */
package com.video.codec;

import android.util.Log;

/**
 * 检查视频媒体原始的播放进度的pts校验.
 */
public final class PtsChecker {
    private final String tag;
    private long lastPts = -1;

    public PtsChecker(String tag) {
        this.tag = tag;
    }

    //校验当前区间的时间点.
    public final boolean acceptPts(long pts) {
        if (pts > this.lastPts) {
            this.lastPts = pts;
            return true;
        }
        Log.w(this.tag, "before encode video. when checking PTS is error. last Pts >= currentPTS. engore this frame.!!");
        return false;
    }
}
