package com.PrilaTro.BattleApp.entity;

/**
 * Header row of the group list that summarises the pending group invites.
 */
public class BARequestPending {

    private String title;
    private String message;
    private int unReadNum;

    public BARequestPending(String title, String message, int unReadNum) {
        this.title = title;
        this.message = message;
        this.unReadNum = unReadNum;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public int getUnReadNum() {
        return unReadNum;
    }
}
