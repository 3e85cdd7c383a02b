/*
 * Carries a group id, a group message id and the group message itself as one payload. All three
 * are plain get/set fields with no checks, so any of them may be null.
 */
package com.PrilaTro.BattleApp.entity;

public class BAPubnubDataMessage {

    private String groupId;
    private String groupMessageId;
    private BAGroupMessage groupMessage;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupMessageId() {
        return groupMessageId;
    }

    public void setGroupMessageId(String groupMessageId) {
        this.groupMessageId = groupMessageId;
    }

    public BAGroupMessage getGroupMessage() {
        return groupMessage;
    }

    public void setGroupMessage(BAGroupMessage groupMessage) {
        this.groupMessage = groupMessage;
    }
}
