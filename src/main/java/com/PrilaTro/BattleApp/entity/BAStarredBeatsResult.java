/*
 * Holds a page of starred-beat records that can be flattened into a list of beats marked as
 * starred.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BAStarredBeatsResult {

    private ArrayList<BAStarredBeat> data;
    private int perPage;

    public ArrayList<BAStarredBeat> getData() {
        return data;
    }

    public int getPerPage() {
        return perPage;
    }

    public void setData(ArrayList<BAStarredBeat> data) {
        this.data = data;
    }

    public void setPerPage(int perPage) {
        this.perPage = perPage;
    }

    /**
     * Null data yields null and empty data yields an empty list. Each beat's music must be
     * non-null. The same instance is returned after being marked starred in place with star(""),
     * so the change shows wherever that object is held.
     */
    public ArrayList<BAMusic> getMusicArrayList() {
        if (data == null) {
            return null;
        }

        ArrayList<BAMusic> result = new ArrayList<>();

        for (BAStarredBeat beat : data) {
            BAMusic musicWithStar = beat.getMusic();
            musicWithStar.star("");
            result.add(musicWithStar);
        }

        return result;
    }
}
