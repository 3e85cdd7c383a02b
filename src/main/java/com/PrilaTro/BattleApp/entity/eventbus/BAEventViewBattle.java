/*
 * Carries a battle id, a views count and a first-time flag, all set once in the constructor in
 * that order and read back through getters only.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventViewBattle {

    private String battleId;
    private int viewsCount;
    private boolean isFirstTime;

    public BAEventViewBattle(String mBattleId, int viewsCount, boolean isFirstTime) {
        this.battleId = mBattleId;
        this.viewsCount = viewsCount;
        this.isFirstTime = isFirstTime;
    }

    public String getBattleId() {
        return battleId;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public boolean isFirstTime() {
        return isFirstTime;
    }
}
