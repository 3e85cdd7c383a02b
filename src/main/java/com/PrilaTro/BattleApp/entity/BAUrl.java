/*
 * Wrapper around one URL string, returned without any CDN rewriting.
 */
package com.PrilaTro.BattleApp.entity;

public class BAUrl {

    private String url;

    public String getUrl() {
        return url;
    }
}
