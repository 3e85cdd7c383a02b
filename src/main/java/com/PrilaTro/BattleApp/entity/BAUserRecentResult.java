/*
 * Holds one page of recent-user records plus the page size, exposed read-only.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BAUserRecentResult {

    private ArrayList<BAUserRecent> data;
    private int perPage;

    public ArrayList<BAUserRecent> getData() {
        return data;
    }

    public int getPerPage() {
        return perPage;
    }
}
