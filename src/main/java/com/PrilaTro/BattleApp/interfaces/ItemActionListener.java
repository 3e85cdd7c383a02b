/*
 * Receives a named action for a list position, plus a creator flag.
 */
package com.PrilaTro.BattleApp.interfaces;

public interface ItemActionListener {
    public void onItemAction(String action, int position, boolean isCreator);
}
