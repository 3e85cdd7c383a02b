/*
 * Holds one upload link, readable only because there is no setter.
 */
package com.PrilaTro.BattleApp.entity;

public class BAUploadUrlEntity {

    private String url;

    public String getUrl() {
        return url;
    }
}
