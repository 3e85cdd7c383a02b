package com.PrilaTro.BattleApp.utils;

import com.PrilaTro.BattleApp.entity.BABoard;

/**
 * Receives the Discover board once it is loaded, or a message saying why it could not be.
 */
public interface BoardListener {
    public void onBoardUpdated(BABoard board);
    public void onMessage(String message);
}
