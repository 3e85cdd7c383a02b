/*
 * Holds one page of recommended-user entries plus the page size, exposed read-only.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BARecommendedResult {

    private ArrayList<BARecommended> data;
    private int perPage;

    public ArrayList<BARecommended> getData() {
        return data;
    }

    public int getPerPage() {
        return perPage;
    }
}
