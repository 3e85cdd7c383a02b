/*
 * Serializable host of a challenge. The id and username come back as stored, while the picture
 * getter rewrites its URL through CdnUrlHelper.toCdnUrl.
 */
package com.PrilaTro.BattleApp.entity;

import com.PrilaTro.BattleApp.utils.CdnUrlHelper;

import java.io.Serializable;

public class BAChallengeHost implements Serializable {

    private String id;
    private String username;
    private String profilePictureUrl;

    public String getId() {
        return id;
    }

    public String getUsername() {
        return username;
    }

    public String getProfilePictureUrl() {
        return CdnUrlHelper.toCdnUrl(profilePictureUrl);
    }
}
