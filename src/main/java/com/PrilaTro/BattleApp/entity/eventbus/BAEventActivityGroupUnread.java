/*
 * Carries an unread count fixed at construction, with a getter and no setter.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventActivityGroupUnread {

    private int count;

    public BAEventActivityGroupUnread(int mCount){
        count = mCount;
    }
    public int getCount() {
        return count;
    }
}
