/*
 * Models a request with a type, an action and a nested data payload. The convenience getters reach
 * into data and fall back to false or "" when it is absent, so callers need not null-check it
 * themselves.
 */
package com.PrilaTro.BattleApp.entity;

public class BARequestPubnub {

    private String type;
    private String action;
    private BAPubnubDataRequest data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public BAPubnubDataRequest getData() {
        return data;
    }

    public void setData(BAPubnubDataRequest data) {
        this.data = data;
    }

    public boolean isActionJoin() {
        // Exact, case-sensitive match; a null action gives false.
        if ("join".equals(this.action)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isGroup1V1() {
        return this.data != null ? this.data.isType1V1() : false;
    }

    public String getInviterUserName() {
        // Returns "" only when data is missing; when data is present, its inviter value is passed
        // through unchanged.
        return this.data != null ? this.data.getInviter() : "";
    }

    public String getGroupId() {
        return this.data != null ? this.data.getGroupId() : "";
    }

    public String getGroupShareIdFirst7() {
        // With data present, the share id must be non-null; a shorter one is returned whole. ""
        // comes only when data is absent.
        return this.data != null ? this.data.getGroupShareId().substring(0, Math.min(7, this.data.getGroupShareId().length())) : "";
    }
}
