/*
 * Holds a version code and its list of update notes. It also declares the callback that receives
 * either this result or an error message.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BAVersionCheck {

    private int versionCode;
    private ArrayList<String> updates;

    public int getVersionCode() {
        return versionCode;
    }

    public ArrayList<String> getUpdates() {
        return updates;
    }

    public interface BAVersionCheckCallBack {
        public void onSuccessCallback(BAVersionCheck versionCheck);
        public void onFailureCallback(String errorMsg);
    }
}
