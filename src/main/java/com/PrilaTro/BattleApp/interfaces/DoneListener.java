/*
 * Single-method callback that a caller invokes to signal that something has finished.
 */
package com.PrilaTro.BattleApp.interfaces;

public interface DoneListener {
    void onDone();
}
