package com.PrilaTro.BattleApp.interfaces;

import android.view.View;

/**
 * Taps on the rows of the group detail list, passed from its adapters to the screen.
 */
public interface GroupDetailListener {
    public void onAddClick();
    public void onViewAllClick();
    public void onNameClick();
    public void onQrClick();
    public void onLeaveClick();
    public void onNotificationToggle(boolean mute);
    public void onTimeLineClick();
    public void onFavoriteClick();
    public void onBattleClick(int position, View view, boolean isVisible);
}
