/*
 * Unread count set in the constructor; with no setter, it keeps the constructed value.
 */
package com.PrilaTro.BattleApp.entity;

public class BAEventUnread {

    private int count;

    public BAEventUnread(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
