/*
 * Says whether Bluetooth is switched on, using the platform's default adapter.
 */
package com.PrilaTro.BattleApp.utils;

import android.bluetooth.BluetoothAdapter;

public class BluetoothUtils {

    /**
     * False on devices without Bluetooth.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The null check runs first and short-circuits.
        return adapter != null && adapter.isEnabled();
    }
}
