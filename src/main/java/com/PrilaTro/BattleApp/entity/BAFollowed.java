/*
 * One follow record linking a follower id to a following id, with timestamps and notified and
 * cancelled flags. Only the two ids and notified have setters; every other field must already be
 * filled when the object arrives.
 */
package com.PrilaTro.BattleApp.entity;

public class BAFollowed {
	private String id;
	private String followerId;
	private String followingId;
	private String createdAt;
	private String updatedAt;
	private boolean notified;
	private boolean cancelled;

	public String getId() {
		return this.id;
	}

	public String getFollowerId() {
		return this.followerId;
	}

	public String getFollowingId() {
		return this.followingId;
	}

	public String getCreatedAt() {
		return this.createdAt;
	}

	public String getUpdatedAt() {
		return this.updatedAt;
	}

	public void setFollowerIdBySelf(String paramString) {
		this.followerId = paramString;
	}

	public void setFollowingIdBySelf(String paramString) {
		this.followingId = paramString;
	}

	/**
	 * A record with no followerId never matches, even when the argument is also null.
	 */
	public boolean isFollwerWithId(String paramString) {
		return (null != this.followerId) && (this.followerId.equals(paramString));
	}

	public boolean isNotified() {
		return this.notified;
	}

	public void setNotified(boolean notified) {
		this.notified = notified;
	}
}
