/*
 * Carries whether the app is visible, set at construction and changeable through setAppVisible.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventHomeKey {
    private boolean isAppVisible;
    public BAEventHomeKey(boolean isAppVisible){
        this.isAppVisible = isAppVisible;
    }

    public boolean isAppVisible() {
        return isAppVisible;
    }

    public void setAppVisible(boolean appVisible) {
        isAppVisible = appVisible;
    }
}
