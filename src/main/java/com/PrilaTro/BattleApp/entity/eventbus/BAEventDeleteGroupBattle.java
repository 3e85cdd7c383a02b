/*
 * Carries a battle id and a thread id, plus an optional group id; all three are read through
 * getters only.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventDeleteGroupBattle {

    private String battleId;
    private String threadId;

    private String groupId;

    public BAEventDeleteGroupBattle(String battleId, String threadId , String groupId) {
        this.battleId = battleId;
        this.threadId = threadId;
        this.groupId = groupId;
    }

    /**
     * This form leaves groupId null, so getGroupId returns null for events built with it.
     */
    public BAEventDeleteGroupBattle(String battleId, String threadId) {
        this.battleId = battleId;
        this.threadId = threadId;
    }

    public String getBattleId() {
        return battleId;
    }

    public String getThreadId() {
        return threadId;
    }

    public String getGroupId() {
        return groupId;
    }
}
