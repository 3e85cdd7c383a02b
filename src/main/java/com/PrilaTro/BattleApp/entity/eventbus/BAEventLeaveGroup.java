/*
 * Carries a group id and a share id, taken in that order by the constructor and readable only,
 * with no setters.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventLeaveGroup {

    private String groupId;
    private String groupShareId;

    public BAEventLeaveGroup(String groupId, String mShareId){
        this.groupId = groupId;
        this.groupShareId = mShareId;

    }


    public String getGroupId() {
        return groupId;
    }

    public String getGroupShareId() {

        return groupShareId;
    }
}
