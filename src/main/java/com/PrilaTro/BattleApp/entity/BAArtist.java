/*
 * Artist name and picture URL; the picture getter passes the stored URL through
 * CdnUrlHelper.toCdnUrl on every call.
 */
package com.PrilaTro.BattleApp.entity;

import com.PrilaTro.BattleApp.utils.CdnUrlHelper;

public class BAArtist {

    private String name;
    private String pictureUrl;

    public String getName() {
        return name;
    }

    public String getPictureUrl() {
        return CdnUrlHelper.toCdnUrl(pictureUrl);
    }
}
