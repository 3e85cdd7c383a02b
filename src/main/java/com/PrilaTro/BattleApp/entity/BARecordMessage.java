/*
 * Bundles what a recording needs: the beat, an integer battle type and the opponent's id,
 * username, full name and picture link. It implements Serializable, so the BAMusic it holds must
 * be serializable as well, which BAMusic declares. It is filled either by the all-fields
 * constructor or by the empty one followed by setters.
 */
package com.PrilaTro.BattleApp.entity;

import java.io.Serializable;

public class BARecordMessage implements Serializable {

    private BAMusic music;
    private int battleType;
    private String userIdToBattle;
    private String userNameToBattle;
    private String fullNameToBattle;
    private String picUrlToBattle;

    /**
     * Leaves every field null or 0, to be filled through the setters.
     */
    public BARecordMessage() {
    }

    /**
     * The parameter order differs from the field order: the battle type comes first and music
     * comes last.
     */
    public BARecordMessage(int type, String userIdToBattle, String userNameToBattle, String fullNameToBattle, String picUrlToBattle, BAMusic music) {
        this.battleType = type;
        this.userIdToBattle = userIdToBattle;
        this.userNameToBattle = userNameToBattle;
        this.fullNameToBattle = fullNameToBattle;
        this.picUrlToBattle = picUrlToBattle;
        this.music = music;
    }

    public BAMusic getMusic() {
        return music;
    }

    public void setMusic(BAMusic music) {
        this.music = music;
    }

    public int getBattleType() {
        return battleType;
    }

    public void setBattleType(int battleType) {
        this.battleType = battleType;
    }

    public String getUserIdToBattle() {
        return userIdToBattle;
    }

    public void setUserIdToBattle(String userIdToBattle) {
        this.userIdToBattle = userIdToBattle;
    }

    public String getUserNameToBattle() {
        return userNameToBattle;
    }

    public void setUserNameToBattle(String userNameToBattle) {
        this.userNameToBattle = userNameToBattle;
    }

    public String getFullNameToBattle() {
        return fullNameToBattle;
    }

    public void setFullNameToBattle(String fullNameToBattle) {
        this.fullNameToBattle = fullNameToBattle;
    }

    public String getPicUrlToBattle() {
        return picUrlToBattle;
    }

    public void setPicUrlToBattle(String picUrlToBattle) {
        this.picUrlToBattle = picUrlToBattle;
    }
}
