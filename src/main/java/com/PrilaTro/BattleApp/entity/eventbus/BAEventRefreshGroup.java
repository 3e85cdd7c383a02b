/*
 * Carries one flag, isShowPrgress, set by the constructor and changeable through setShowPrgress.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventRefreshGroup {


    private boolean isShowPrgress;


    public BAEventRefreshGroup(boolean isShowPrgress) {
        this.isShowPrgress = isShowPrgress;
    }

    public boolean isShowPrgress() {
        return isShowPrgress;
    }

    public void setShowPrgress(boolean showPrgress) {
        isShowPrgress = showPrgress;
    }
}
