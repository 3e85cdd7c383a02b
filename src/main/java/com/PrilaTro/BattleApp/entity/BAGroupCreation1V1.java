/*
 * Carries the same creation fields as BAGroupCreation under a separate type used for direct
 * (one-to-one) chats. Its only link to the general type is getInstance, which builds an instance
 * from it.
 */
package com.PrilaTro.BattleApp.entity;

public class BAGroupCreation1V1 {
    private String message;
    private String groupId;
    private String groupShareId;
    private BAGroupResult group;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupShareId() {
        return groupShareId;
    }

    public void setGroupShareId(String groupShareId) {
        this.groupShareId = groupShareId;
    }

    public BAGroupResult getGroupResult() {
        return group;
    }

    public void setGroupResult(BAGroupResult group) {
        this.group = group;
    }

    /**
     * True only when a result is present and its group type is "1v1". Like
     * BAGroupResult.isGroup1V1, it throws if the result has no inner group.
     */
    public boolean isType1V1() {
        return group != null && group.isGroup1V1();
    }

    /**
     * Copies the message, ids and share id, then assigns the same BAGroupResult object, so later
     * changes to that result show through both wrappers. A null argument throws at the first
     * getter.
     */
    public static BAGroupCreation1V1 getInstance(BAGroupCreation baGroup) {
        BAGroupCreation1V1 baGroup1V1 = new BAGroupCreation1V1();
        baGroup1V1.setMessage(baGroup.getMessage());
        baGroup1V1.setGroupId(baGroup.getGroupId());
        baGroup1V1.setGroupShareId(baGroup.getGroupShareId());
        baGroup1V1.setGroupResult(baGroup.getGroupResult());
        return baGroup1V1;
    }
}
