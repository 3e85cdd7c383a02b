/*
 * Challenge banner id, GIF URL and overlay image URL, returned as stored without the CDN rewrite
 * that BAArtist applies.
 */
package com.PrilaTro.BattleApp.entity;

public class BAChallengeBanner {

    private String id;
    private String gifUrl;
    private String overlayImageUrl;

    public String getId() {
        return id;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public String getOverlayImageUrl() {
        return overlayImageUrl;
    }
}
