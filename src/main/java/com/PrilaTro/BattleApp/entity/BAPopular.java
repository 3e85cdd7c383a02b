/*
 * Pairs a tagline with a list of thumbnail links. Both fields are replaceable through setters and
 * are returned exactly as stored.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BAPopular {

    private String tagline;
    private ArrayList<BAUrl> thumbnails;

    public String getTagline() {
        return tagline;
    }

    public void setTagline(String tagline) {
        this.tagline = tagline;
    }

    public ArrayList<BAUrl> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(ArrayList<BAUrl> thumbnails) {
        this.thumbnails = thumbnails;
    }
}
