/*
 * Event object carrying one connected flag, fixed by its constructor.
 */
package com.PrilaTro.BattleApp.entity.eventbus;

public class BAEventNetworkReconnection {

    private boolean connected;

    public BAEventNetworkReconnection(boolean connected) {
        this.connected = connected;
    }
}
