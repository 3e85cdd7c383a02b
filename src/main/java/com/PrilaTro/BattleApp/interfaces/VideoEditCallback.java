package com.PrilaTro.BattleApp.interfaces;

/**
 * Receives the recorded video path, position and readiness updates and is released when no longer
 * needed.
 */
public interface VideoEditCallback {
    public void onVideoRecorded(String path);
    public void setPosition(int position);
    public boolean isReady();
    public boolean isEnabled();

    void release();
}
