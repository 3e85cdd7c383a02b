/*
 * Carries a user name fixed at construction; it can only be read back.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventAddNameEvent {

    private String userName;

    public BAEventAddNameEvent(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
