package com.PrilaTro.BattleApp.entity;

/**
 * Reply of accepting or ignoring a group invite; also posted on the EventBus after an accept.
 */
public class BAGroupPendingResult {

    private String groupId;
    private String groupShareId;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupShareId() {
        return groupShareId;
    }
}
