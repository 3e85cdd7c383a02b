/*
 * Serializable pairing of a music id and a user id, both set in the constructor, with no getters.
 */
package com.PrilaTro.BattleApp.entity;

import java.io.Serializable;

public class BAMusicStar implements Serializable {

    private String musicId;
    private String userId;

    public BAMusicStar(String musicId, String userId) {
        this.musicId = musicId;
        this.userId = userId;
    }
}
