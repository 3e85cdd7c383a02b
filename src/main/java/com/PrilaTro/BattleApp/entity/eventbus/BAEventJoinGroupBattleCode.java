/*
 * Carries a group id and a group share id, both set in the constructor in that order and each
 * replaceable through its own setter.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventJoinGroupBattleCode {

    private String groupId;
    private String groupShareId;

    public BAEventJoinGroupBattleCode(String groupId, String groupShareId) {
        this.groupId = groupId;
        this.groupShareId = groupShareId;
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
}
