/*
 * Holds a love record linking a user id to a battle id through setters and getters; id has no
 * accessor here.
 */
package com.PrilaTro.BattleApp.entity;

public class Love {

    private String id;
    private String userId;
    private String battleId;

    public String getUserId() {
        return userId;
    }

    public String getBattleId() {
        return battleId;
    }


    public void setUserId(String mUserId) {
        this.userId = mUserId;
    }

    public void setBattleId(String mBattleId) {
        this.battleId = mBattleId;
    }
}
