package com.PrilaTro.BattleApp.entity;

/**
 * One row of the notification settings list: the current user (follower) and a followed user.
 * The empty-description row is a local placeholder that shows the list's hint text.
 */
public class BANotificationEntity {

    private String followerId;
    private String followingId;
    private boolean notified;
    private User following;
    private transient boolean emptyDescription;

    public static BANotificationEntity getEmptyDescritpion() {
        BANotificationEntity entity = new BANotificationEntity();
        entity.emptyDescription = true;
        return entity;
    }

    public boolean isEmtpyDesciption() {
        return emptyDescription;
    }

    public String getFollowerId() {
        return followerId;
    }

    public String getFollowingId() {
        return followingId;
    }

    public User getFollowing() {
        return following;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }
}
