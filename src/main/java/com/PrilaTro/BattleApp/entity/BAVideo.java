/*
 * Describes a recorded video with its beat, challenge and two duration values. Media links are
 * kept exactly as stored and mapped through CdnUrlHelper on every read, so the fields never hold
 * the mapped form.
 */
package com.PrilaTro.BattleApp.entity;

import com.PrilaTro.BattleApp.utils.CdnUrlHelper;

public class BAVideo {

    private BAMusic music;
    private String id;
    private String thumbnailUrl;
    private String videoUrl;
    /**
     * duration1 and duration2 are independent settable values; nothing here ties them to the
     * beat's own duration.
     */
    private float duration1;
    private float duration2;
    private BAChallenge challenge;
    private String challengeId;
    private boolean isRectangle;

    public String getThumbnailUrl() {
        return CdnUrlHelper.toCdnUrl(thumbnailUrl);
    }

    public String getVideoUrl() {
        return CdnUrlHelper.toCdnUrl(videoUrl);
    }

    public BAMusic getMusic() {
        return music;
    }

    public String getId() {
        return id;
    }

    public float getDuration1() {
        return duration1;
    }

    public void setDuration1(float duration1) {
        this.duration1 = duration1;
    }

    public float getDuration2() {
        return duration2;
    }

    public void setDuration2(float duration2) {
        this.duration2 = duration2;
    }

    public BAChallenge getChallenge() {
        return challenge;
    }

    public void setChallenge(BAChallenge challenge) {
        this.challenge = challenge;
    }

    public String getChallengeId() {
        return challengeId;
    }

    public boolean isRectangle() {
        return isRectangle;
    }
}
