/*
 * Carries a new name and a group id; the constructor takes the name first, then the id, and each
 * field has its own getter and setter.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventRenameGroup {

    private String newName;
    private String groupId;

    public BAEventRenameGroup(String newName,String groupId){
        this.newName = newName;
        this.groupId = groupId;
    }

    public String getNewName() {
        return newName;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setNewName(String newName) {
        this.newName = newName;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
