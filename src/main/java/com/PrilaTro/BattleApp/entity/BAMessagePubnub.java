package com.PrilaTro.BattleApp.entity;

/**
 * A PubNub "message" payload: {"type":"message","data":{groupId, groupMessageId, groupMessage}}.
 */
public class BAMessagePubnub {

    private BAPubnubDataMessage data;

    public BAPubnubDataMessage getData() {
        return data;
    }
}
