/*
 * Holds one board payload: a ranked leaderboard, a music list, banners, a featured challenge, a
 * challenge list and popular thumbnails, plus a timestamp and a track flag. The lookups return
 * null or an empty string instead of failing when a list is missing or too short. Leader and music
 * positions count from 1, while challenge and thumbnail indexes count from 0. Rank lookups scan
 * the leaderboard in order and turn the first matching position into a label through
 * formatRankString.
 */
package com.PrilaTro.BattleApp.entity;

import android.text.TextUtils;

import java.util.ArrayList;

public class BABoard {
	private ArrayList<BALeader> leaderboard;
	private ArrayList<BAMusic> music;
	private ArrayList<BABanner> banner;
	private int timestamp;
	private boolean track;
	private BAChallengeBanner challenge;
	private ArrayList<BAChallengeInfo> challenges;
	private BAPopular popular;

	public ArrayList<BALeader> getLeaderboard() {
		return this.leaderboard;
	}

	public ArrayList<BAMusic> getMusic() {
		return this.music;
	}

	/**
	 * Position is 1-based, so position 1 reads leaderboard.get(0). Values below 1 throw, while a
	 * null list or a position past the end gives null.
	 */
	public BALeader getLeaderForPosition(int index) {
		if (index < 1) {
			throw new IllegalArgumentException("index must >= 1");
		}
		if ((null == this.leaderboard) || (this.leaderboard.size() < index)) {
			return null;
		}
		return (BALeader) this.leaderboard.get(index - 1);
	}

	/**
	 * Follows the same 1-based rule as getLeaderForPosition, applied to the music list.
	 */
	public BAMusic getMusicForPosition(int index) {
		if (index < 1) {
			throw new IllegalArgumentException("index must >= 1");
		}
		if ((null == this.music) || (this.music.size() < index)) {
			return null;
		}
		return (BAMusic) this.music.get(index - 1);
	}

	public ArrayList<BABanner> getBanner() {
		return this.banner;
	}

	public int getTimestamp() {
		return this.timestamp;
	}

	public boolean hasBanner() {
		return (null != this.banner) && (this.banner.size() > 0);
	}

	/**
	 * Leaderboard order is taken as rank order, and the first leader whose username matches
	 * decides the result; a match at index 4 gives formatRankString(5), which is "TOP 10".
	 */
	public String getRankWithUsername(String username) {
		if (TextUtils.isEmpty(username)) {
			return null;
		}
		if ((null == this.leaderboard) || (this.leaderboard.size() == 0)) {
			return null;
		}
		for (int i = 0; i < this.leaderboard.size(); i++) {
			if (username.equals(((BALeader) this.leaderboard.get(i)).getUsername())) {
				return formatRankString(i + 1);
			}
		}
		return null;
	}

	/**
	 * Runs the same search as getRankWithUsername but matches on the leader id.
	 */
	public String getRankWithUserId(String userId) {
		if (TextUtils.isEmpty(userId)) {
			return null;
		}
		if ((null == this.leaderboard) || (this.leaderboard.size() == 0)) {
			return null;
		}
		for (int i = 0; i < this.leaderboard.size(); i++) {
			if (userId.equals(((BALeader) this.leaderboard.get(i)).getId())) {
				return formatRankString(i + 1);
			}
		}
		return null;
	}

	public boolean isTrack() {
		return this.track;
	}

	public BAChallengeBanner getChallenge() {
		return this.challenge;
	}

	public boolean hasChallenge() {
		return (null != this.challenge) && (!TextUtils.isEmpty(this.challenge.getId()));
	}

	public ArrayList<BAChallengeInfo> getChallenges() {
		return this.challenges;
	}

	/**
	 * The index here is 0-based, unlike the position accessors; a null list or an index at or past
	 * the size gives an empty string.
	 */
	public String getChallengeNameWithIndex(int index) {
		if ((null == this.challenges) || (index >= this.challenges.size())) {
			return "";
		}
		return ((BAChallengeInfo) this.challenges.get(index)).getTitle();
	}

	/**
	 * Uses the emoji title when it is present, through BAChallengeInfo.getTitleOrTitleWithEmoji.
	 */
	public String getChallengeTitleEmojiWithIndex(int index) {
		if ((null == this.challenges) || (index >= this.challenges.size())) {
			return "";
		}
		return ((BAChallengeInfo) this.challenges.get(index)).getTitleOrTitleWithEmoji();
	}

	public BAChallengeInfo getChallengeInfoWithIndex(int index) {
		if ((null == this.challenges) || (index >= this.challenges.size())) {
			return null;
		}
		return (BAChallengeInfo) this.challenges.get(index);
	}

	public BAPopular getPopular() {
		return this.popular;
	}

	/**
	 * The thumbnail index is 0-based; a missing popular block, a missing thumbnail list or an
	 * out-of-range index each give an empty string.
	 */
	public String getPopularUrl(int index) {
		BAPopular popular = getPopular();
		if ((null == popular) || (null == popular.getThumbnails())) {
			return "";
		}
		ArrayList arrayList = popular.getThumbnails();
		if ((arrayList.size() > 0)
				&& (index < arrayList.size())) {
			return ((BAUrl) arrayList.get(index)).getUrl();
		}
		return "";
	}

	/**
	 * Turns a 1-based rank into a label: ranks 1 to 3 get their own label, and higher ranks take
	 * the first bucket that fits. For example, rank 15 gives "TOP 20" and rank 100 gives "TOP
	 * 100". Ranks above 100 give null, so callers see the same result as for a user who was not
	 * found.
	 */
	private String formatRankString(int rank) {
		if (1 == rank) {
			return "NO.1";
		}
		if (2 == rank) {
			return "NO.2";
		}
		if (3 == rank) {
			return "NO.3";
		}
		if (10 >= rank) {
			return "TOP 10";
		}
		if (20 >= rank) {
			return "TOP 20";
		}
		if (50 >= rank) {
			return "TOP 50";
		}
		if (100 >= rank) {
			return "TOP 100";
		}
		return null;
	}

	/**
	 * Returns the same fixed title whatever the board holds.
	 */
	public String getTitleAccordingToMode() {
		return "ON BATTLE APP YESTERDAY";
	}
}
