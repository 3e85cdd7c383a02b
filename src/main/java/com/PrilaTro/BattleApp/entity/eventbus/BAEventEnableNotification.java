/*
 * Carries a user id fixed at construction, exposed only through its getter.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventEnableNotification {
    private String userId;

    public BAEventEnableNotification(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
