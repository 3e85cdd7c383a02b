/*
 * Links a starred-beat record id to the beat it refers to; both fields are plain get/set.
 */
package com.PrilaTro.BattleApp.entity;

public class BAStarredBeat {

    private String id;
    private BAMusic music;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BAMusic getMusic() {
        return music;
    }

    public void setMusic(BAMusic music) {
        this.music = music;
    }
}
