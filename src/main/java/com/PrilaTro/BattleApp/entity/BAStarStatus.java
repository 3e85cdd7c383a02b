/*
 * Single flag telling whether the item is starred.
 */
package com.PrilaTro.BattleApp.entity;

public class BAStarStatus {

    private boolean starred;

    public boolean isStarred() {
        return starred;
    }
}
