/*
 * Has no fields; its explicit constructor does nothing beyond the default.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventResetUnread {

    public BAEventResetUnread(){
    }
}
