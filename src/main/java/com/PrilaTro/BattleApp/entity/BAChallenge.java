/*
 * Serializable description of a challenge: its hashtag, texts, picture, two music tracks with
 * durations, beat and library flags, and a host. createMusic is the only logic in the class. It
 * builds a BAMusic for the 30-second or the 60-second variant, using the challenge's own tracks
 * only when hasBeat is set and otherwise falling back to BAMusic's free-style music. Most text and
 * media fields have setters, while the description HTML and URL, heading, hasBeat, libraryEnabled
 * and host are read-only.
 */
package com.PrilaTro.BattleApp.entity;

import java.io.Serializable;

public class BAChallenge implements Serializable {
	private String id;
	private String hashtag;
	private String description;
	private String pictureUrl;
	/**
	 * createMusic uses this track for the 30-second variant and music2Url for the 60-second one.
	 */
	private String music1Url;
	private String music2Url;
	private String winnersInfo;
	private boolean active;
	private String title;
	private String subtitle;
	/**
	 * Stored track durations; createMusic ignores them and sets fixed durations instead.
	 */
	private float music1Duration;
	private float music2Duration;
	private String descriptionHtml;
	private String descriptionUrl;
	private String heading;
	private boolean hasBeat;
	private boolean libraryEnabled;
	private BAChallengeHost host;

	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHashtag() {
		return this.hashtag;
	}

	public void setHashtag(String hashtag) {
		this.hashtag = hashtag;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPictureUrl() {
		return this.pictureUrl;
	}

	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}

	public String getMusic1Url() {
		return this.music1Url;
	}

	public void setMusic1Url(String music1Url) {
		this.music1Url = music1Url;
	}

	public String getMusic2Url() {
		return this.music2Url;
	}

	public void setMusic2Url(String music2Url) {
		this.music2Url = music2Url;
	}

	public float getMusic1Duration() {
		return this.music1Duration;
	}

	public void setMusic1Duration(float music1Duration) {
		this.music1Duration = music1Duration;
	}

	public float getMusic2Duration() {
		return this.music2Duration;
	}

	public void setMusic2Duration(float music2Duration) {
		this.music2Duration = music2Duration;
	}

	public String getWinnersInfo() {
		return this.winnersInfo;
	}

	public void setWinnersInfo(String winnersInfo) {
		this.winnersInfo = winnersInfo;
	}

	public boolean isActive() {
		return this.active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return this.subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	/**
	 * With hasBeat set, the id becomes "challenge_" + id + "_30" or "_60", so id "7" with is30s
	 * false gives "challenge_7_60". The 30-second variant takes music1Url with a duration of 37.5,
	 * and the other takes music2Url with 67.5; each is 7.5 more than its nominal length.
	 */
	public BAMusic createMusic(boolean is30s) {
		if (this.hasBeat) {
			BAMusic music = new BAMusic();
			music.setId("challenge_" + this.id + (is30s ? "_30" : "_60"));
			music.setMusicUrl(is30s ? this.music1Url : this.music2Url);
			music.setDuration(is30s ? 37.5F : 67.5F);
			music.setIs30S(is30s);
			return music;
		}
		// Without hasBeat, the challenge's own URLs are ignored and BAMusic supplies the
		// free-style music for the chosen length.
		return BAMusic.getFreeStyleMusic(is30s);
	}

	public String getDescriptionHtml() {
		return descriptionHtml;
	}

	public String getDescriptionUrl() {
		return descriptionUrl;
	}

	public String getHeading() {
		return heading;
	}

	/**
	 * This flag decides which branch createMusic takes.
	 */
	public boolean isHasBeat() {
		return hasBeat;
	}

	public boolean isLibraryEnabled() {
		return libraryEnabled;
	}

	public BAChallengeHost getHost() {
		return host;
	}
}
