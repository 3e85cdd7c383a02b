/*
 * Reply that holds only the id of the resulting group message.
 */
package com.PrilaTro.BattleApp.entity;

public class BAMoodResponse {

    private String groupMessageId;

    public String getGroupMessageId() {
        return groupMessageId;
    }
}
