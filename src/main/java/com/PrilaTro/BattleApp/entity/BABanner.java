/*
 * Banner data whose type field decides how it is handled. Each of the four is-methods tests one
 * type value, and content, identifier, title and imageUrl are returned unchanged.
 */
package com.PrilaTro.BattleApp.entity;

/**
 * Type checks compare exact lowercase strings; a null type matches none of them.
 */
public class BABanner {

    /**
     * Has no getter, so callers learn the type only through isBattle, isUser, isUrl and isAlert.
     */
    private String type;
    private String content;
    private String identifier;
    private String title;
    private String imageUrl;

    public String getContent() {
        return content;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public boolean isBattle() {
        return "battle".equals(type);
    }

    public boolean isUser() {
        return "user".equals(type);
    }

    public boolean isUrl() {
        return "url".equals(type);
    }

    public boolean isAlert() {
        return "alert".equals(type);
    }
}
