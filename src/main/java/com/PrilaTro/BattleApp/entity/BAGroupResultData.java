/*
 * Holds one page of group results together with the page size and a last-read value returned
 * alongside them.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BAGroupResultData {

    /**
     * Can be null if nothing set it; callers iterating it should check.
     */
    private ArrayList<BAGroupResult> data;

    private int perPage;
    private String lastRead;

    public ArrayList<BAGroupResult> getData() {
        return data;
    }

    public void setData(ArrayList<BAGroupResult> data) {
        this.data = data;
    }

    /**
     * The accessor names say Perpage while the field is perPage, so bean-style tooling would see a
     * property named "perpage".
     */
    public int getPerpage() {
        return perPage;
    }

    public void setPerpage(int perPage) {
        this.perPage = perPage;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }
}
