/*
 * One recommended-user entry with its rank. Only isFollowed has a setter, so follow state is the
 * one field callers can change.
 */
package com.PrilaTro.BattleApp.entity;

public class BARecommended {

    private String id;
    private String userId;
    private int rank;
    private User user;
    private boolean isFollowed;

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public int getRank() {
        return rank;
    }

    public User getUser() {
        return user;
    }

    public boolean isFollowed() {
        return isFollowed;
    }

    public void setFollowed(boolean isFollowed) {
        this.isFollowed = isFollowed;
    }
}
