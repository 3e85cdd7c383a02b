/*
 * Represents one leaderboard entry and formats its picture URL and vote count when they are read.
 */
package com.PrilaTro.BattleApp.entity;

import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.CdnUrlHelper;

public class BALeader {
    private String id;
    private String name;
    private String username;
    private String profilePictureUrl;
    private String bio;
    private int cappedYesterdayVotesCount;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The stored URL is turned into a CDN URL on every call; the raw value is not exposed.
     */
    public String getProfilePictureUrl() {
        return CdnUrlHelper.toCdnUrl(profilePictureUrl);
    }

    public String getBio() {
        return bio;
    }

    /**
     * The word is plural only above one: a count of 5 gets " votes", while 1 and 0 both get "
     * vote". The number itself is shortened by BattleFormatUtils.
     */
    public String getCountString() {
        return BattleFormatUtils.formatCountShort(cappedYesterdayVotesCount) + (cappedYesterdayVotesCount > 1 ? " votes" : " vote");
    }
}
