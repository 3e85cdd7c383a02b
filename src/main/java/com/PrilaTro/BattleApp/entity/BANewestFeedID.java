/*
 * Holds a feed id and declares the callback that hands over the newest feed id as a string.
 */
package com.PrilaTro.BattleApp.entity;

public class BANewestFeedID {

    private String id;

    public String getId() {
        return id;
    }

    public interface BANewestFeedIDCallback {
        public void onNewestFeedCallback(String newestFeedId);
    }
}
