/*
 * Holds one page of users from a search along with the page size. data can be replaced through its
 * setter, while perPage is read-only.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BASearchAddResult {

    private ArrayList<User> data;
    private int perPage;

    public ArrayList<User> getData() {
        return data;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setData(ArrayList<User> data) {
        this.data = data;
    }
}
