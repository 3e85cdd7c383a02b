package com.PrilaTro.BattleApp.interfaces;

/**
 * Receives title, position and readiness updates and is released when no longer needed.
 */
public interface VideoEditCallback {
    public void setTitle(String title);
    public void setPosition(int position);
    public boolean isReady();
    public boolean isEnabled();

    void release();
}
