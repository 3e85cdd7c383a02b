/*
 * Wraps a user together with a record id; only the user is exposed.
 */
package com.PrilaTro.BattleApp.entity;

public class BAUserRecent {

    private String id;
    private User user;

    public User getUser() {
        return user;
    }
}
