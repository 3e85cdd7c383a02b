/*
 * Holds a vote record pairing a voted id with a voter id through setters and getters; id has no
 * accessor here.
 */
package com.PrilaTro.BattleApp.entity;

public class Vote {

    private String id;
    private String votedId;
    private String voterId;

    public String getVotedId() {
        return votedId;
    }

    public void setVotedId(String mVotedId) {
        this.votedId = mVotedId;
    }

    public void setVoterId(String mVoterId) {
        this.voterId = mVoterId;
    }

    public String getVoterId() {
        return voterId;
    }
}
