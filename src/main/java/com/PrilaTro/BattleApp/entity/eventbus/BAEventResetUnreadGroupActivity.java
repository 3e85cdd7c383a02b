/*
 * Has no fields; its empty constructor adds nothing to the default.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventResetUnreadGroupActivity {

    public BAEventResetUnreadGroupActivity(){
    }
}
