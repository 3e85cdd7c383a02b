/*
 * Holds a URL with its image URL and message, exposed read-only since no setters are defined.
 */
package com.PrilaTro.BattleApp.entity;

public class BAMetaData {
    private String url;
    private String imageUrl;
    private String message;

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
