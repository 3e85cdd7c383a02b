/*
 * Wraps a User for profile display and adds the isSelf and isShowVotes flags and a rank text.
 * Social-link reads and writes go through the wrapped user, and their guards turn into no-ops or
 * empty results when it is null. getUserSimple, setProfilePictureUrlSelf and isBlocked dereference
 * the user directly, so it must be set first. UserSimple is the exchange format: getUserSimple
 * copies fields out and updateWithUserSimple writes a subset back in.
 */
package com.PrilaTro.BattleApp.entity;

import android.text.TextUtils;

public class BAProfile {

    private User user;
    private boolean isSelf = false;
    private String message;
    private boolean isShowVotes;
    private String rankStr;

    public User getUser() {
        return user;
    }

    public UserSimple getUserSimple() {
        // Copies eleven fields into a new snapshot on each call. Edits to the snapshot reach the
        // user only when it is passed back through updateWithUserSimple.
        UserSimple result = new UserSimple();
        result.setBio(user.getBio());
        result.setProfilePictureUrl(user.getProfilePictureUrl());
        result.setUsername(user.getUsername());
        result.setName(user.getFullName());
        result.setEmail(user.getEmail());
        result.setPhone(user.getPhone());
        result.setId(user.getId());
        result.setInstagram(user.getInstagram());
        result.setSoundcloud(user.getSoundcloud());
        result.setYoutube(user.getYoutube());
        result.setProfileChoice(user.getShowProfileChoice());
        return result;
    }

    /**
     * Writes back only bio, picture, username, name, email, phone and profile choice. The id and
     * the three social links in userSimple are ignored, and userSimple must be non-null.
     */
    public void updateWithUserSimple(UserSimple userSimple) {
        if (user == null) {
            return;
        }

        user.setBioBySelf(userSimple.getBio());
        user.setProfilePictureUrlBySelf(userSimple.getProfilePictureUrl());
        user.setUsernameBySelf(userSimple.getUsername());
        user.setNameBySelf(userSimple.getName());
        user.setEmailBySelf(userSimple.getEmail());
        user.setPhoneBySelf(userSimple.getPhone());
        user.setShowProfileChoice(userSimple.getProfileChoice());
    }

    public void setProfilePictureUrlSelf(String profilePictureUrl) {
        user.setProfilePictureUrlBySelf(profilePictureUrl);
    }

    public boolean isSelf() {
        return isSelf;
    }

    public void setSelf(boolean isSelf) {
        this.isSelf = isSelf;
    }

    public boolean isShowVotes() {
        return isShowVotes;
    }

    public void setShowVotes(boolean isShowVotes) {
        this.isShowVotes = isShowVotes;
    }

    /**
     * The other fields keep their defaults: isSelf and isShowVotes are false and rankStr is null.
     */
    public static BAProfile instanceFromUser(User user) {
        BAProfile result = new BAProfile();
        result.user = user;
        return result;
    }

    /**
     * Silently ignored when no user is set; the SoundCloud and YouTube setters below behave the
     * same way.
     */
    public void setInstagram(String instagram) {
        if (this.user == null) {
            return;
        }
        this.user.setInstagram(instagram);
    }

    public void setSoundCloud(String soundCloud) {
        if (this.user == null) {
            return;
        }
        this.user.setSoundcloud(soundCloud);
    }

    public void setYouTube(String youtube) {
        if (this.user == null) {
            return;
        }
        this.user.setYoutube(youtube);
    }

    /**
     * True only when a user is present and its value is neither null nor "".
     */
    public boolean hasInstagram() {
        if (this.user != null && !TextUtils.isEmpty(this.user.getInstagram())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasSoundCloud() {
        if (this.user != null && !TextUtils.isEmpty(this.user.getSoundcloud())) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasYouTube() {
        if (this.user != null && !TextUtils.isEmpty(this.user.getYoutube())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns "" only when there is no user; otherwise the user's value is passed through
     * unchanged.
     */
    public String getInstagramId() {
        if (this.user == null) {
            return "";
        } else {
            return this.user.getInstagram();
        }
    }

    public String getSoundCloudId() {
        if (this.user == null) {
            return "";
        } else {
            return this.user.getSoundcloud();
        }
    }

    public String getYouTube() {
        if (this.user == null) {
            return "";
        } else {
            return this.user.getYoutube();
        }
    }

    public String getRankStr() {
        return rankStr;
    }

    public void setRankStr(String rankStr) {
        this.rankStr = rankStr;
    }

    /**
     * Requires a non-null user.
     */
    public boolean isBlocked() {
        return user.isBlocked();
    }

    public boolean hasFollowing() {
        // Returns false rather than failing when no user is set.
        if (this.user != null && this.user.hasFollowing()) {
            return true;
        } else {
            return false;
        }
    }

    public void setUser(User user) {
        this.user = user;
    }
}
