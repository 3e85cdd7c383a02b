package com.PrilaTro.BattleApp.entity.eventbus;

/**
 * A group invite was ignored; the request id is the group id of the invite.
 */
public class BAEventIgnoreRequest {

    private String requestId;

    public BAEventIgnoreRequest(String requestId) {
        this.requestId = requestId;
    }

    public String getRequestId() {
        return requestId;
    }
}
