/*
 * Host contract; PlayBackFragment casts its context to this for getScreenSize.
 */
package com.PrilaTro.BattleApp.interfaces;

import android.graphics.Point;

public interface ScreenHost {
    public void showDoneButton(boolean visible);
    public Point getScreenSize();
    public void refresh();
}
