/*
 * A group's id paired with its separate share id; both are read-only.
 */
package com.PrilaTro.BattleApp.entity;

public class BAGroupIds {

    private String id;
    private String shareId;

    public String getId() {
        return id;
    }

    public String getShareId() {
        return shareId;
    }
}
