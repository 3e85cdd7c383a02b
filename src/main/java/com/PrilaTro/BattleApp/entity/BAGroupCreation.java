/*
 * Holds the answer to a group-creation request: a message, the new group's id and share id, and
 * the full BAGroupResult. The convenience methods read through to that result and fall back to
 * false or null when it is absent.
 */
package com.PrilaTro.BattleApp.entity;

public class BAGroupCreation {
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

    /**
     * The getter is named getGroupResult while the setter is setGroup. Code that looks for a
     * matching get/set pair by name will not treat these two as one property.
     */
    public BAGroupResult getGroupResult() {
        return group;
    }

    public void setGroup(BAGroupResult group) {
        this.group = group;
    }

    public boolean isType1V1() {
        return group != null && group.isGroup1V1();
    }

    public BAGroupUser getUser1() {
        return group != null ? group.getUser1() : null;
    }

    public BAGroupUser getUser2() {
        return group != null ? group.getUser2() : null;
    }

    /**
     * Reads the notified flag of the wrapped result, so a missing result counts as not notified.
     */
    public boolean isNotified() {
        return group != null ? group.isNotified() : false;
    }
}
