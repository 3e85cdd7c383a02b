package com.PrilaTro.BattleApp.entity;

import java.io.Serializable;

/**
 * Links a user id to a comment id, each set through its setter.
 */
public class LoveComment implements Serializable {

    private String commentId;
    private String userId;

    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
