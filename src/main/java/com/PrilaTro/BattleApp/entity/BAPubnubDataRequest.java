package com.PrilaTro.BattleApp.entity;

/**
 * The data of a PubNub join request: {groupId, groupShareId, inviter, type}.
 */
public class BAPubnubDataRequest {

    private String groupId;
    private String groupShareId;
    private String inviter;
    private String type;

    public String getGroupId() {
        return groupId;
    }

    public String getGroupShareId() {
        return groupShareId;
    }

    public String getInviter() {
        return inviter;
    }

    /**
     * Exact match on "1v1", the same type BAGroup uses for one-to-one groups.
     */
    public boolean isType1V1() {
        return "1v1".equals(type);
    }
}
