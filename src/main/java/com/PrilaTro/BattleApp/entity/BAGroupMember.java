/*
 * Group member holding its user id and the embedded BAGroupUser details.
 */
package com.PrilaTro.BattleApp.entity;

public class BAGroupMember {

    private String userId;
    private BAGroupUser user;

    public String getUserId() {
        return userId;
    }

    public BAGroupUser getUser() {
        return user;
    }
}
