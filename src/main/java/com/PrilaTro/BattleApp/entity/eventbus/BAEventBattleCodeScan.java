/*
 * Wraps one scanned string, set in the constructor and changeable later through its setter.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventBattleCodeScan {
    private String strScan;
    public BAEventBattleCodeScan(String mString){
        strScan = mString;
    }

    public String getStrScan() {
        return strScan;
    }

    public void setStrScan(String strScan) {
        this.strScan = strScan;
    }
}
