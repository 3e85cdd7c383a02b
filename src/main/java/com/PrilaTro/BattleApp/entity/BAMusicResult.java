/*
 * Holds one page of beats with its page size, read-only because neither field has a setter.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BAMusicResult {

    private ArrayList<BAMusic> data;
    private int perPage;

    public ArrayList<BAMusic> getData() {
        return data;
    }

    public int getPerPage() {
        return perPage;
    }
}
