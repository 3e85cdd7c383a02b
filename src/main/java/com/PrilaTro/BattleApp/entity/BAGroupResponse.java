/*
 * Reply that carries a group message's id together with the message object itself.
 */
package com.PrilaTro.BattleApp.entity;

public class BAGroupResponse {

    private String groupMessageId;
    private BAGroupMessage groupMessage;

    public String getGroupMessageId() {
        return groupMessageId;
    }

    public BAGroupMessage getGroupMessage() {
        return groupMessage;
    }
}
