/*
 * Mutable integer x/y pair that can be built empty, from two ints or from an android Point.
 */
package com.PrilaTro.BattleApp.entity;

import android.graphics.Point;

public class BAPoint {

    public int x;
    public int y;

    public BAPoint() {
    }

    public BAPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * point must be non-null. Its two coordinates are copied, so later changes to either object do
     * not affect the other.
     */
    public BAPoint(Point point) {
        this.x = point.x;
        this.y = point.y;
    }

    public boolean isWidthLessThan720() {
        if (this.x < 500) {
            return true;
        } else {
            return false;
        }
    }
}
