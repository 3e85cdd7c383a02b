/*
 * Camera controls: switch and query the camera, set a callback, stop.
 */
package com.PrilaTro.BattleApp.interfaces;

public interface PlaybackControl {
    void switchCamera();
    void setListener(VideoEditCallback callback);
    void stop();
    boolean isFrontCamera();
}
