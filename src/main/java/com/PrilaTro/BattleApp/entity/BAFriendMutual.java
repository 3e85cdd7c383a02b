/*
 * Wraps a BAGroupUser and exposes its id, picture URL and username, returning empty strings
 * instead of values when no user is set.
 */
package com.PrilaTro.BattleApp.entity;

public class BAFriendMutual {
	private BAGroupUser following;

	public BAGroupUser getFollowing() {
		return this.following;
	}

	public void setFollowing(BAGroupUser paramFollowing) {
		this.following = paramFollowing;
	}

	public String getUserId() {
		return this.following != null ? this.following.getId() : "";
	}

	public String getProfilePictureUrl() {
		return this.following != null ? this.following.getProfilePictureUrl() : "";
	}

	public String getUserName() {
		return this.following != null ? this.following.getUsername() : "";
	}

	/**
	 * Builds a new User on every call; with no following set, all four fields become empty strings
	 * rather than null.
	 */
	public User getUser() {
		User localUser = new User();
		localUser.setIdBySelf(getUserId());
		localUser.setProfilePictureUrlBySelf(getProfilePictureUrl());
		localUser.setUsernameBySelf(getUserName());
		localUser.setNameBySelf(this.following != null ? this.following.getName() : "");
		return localUser;
	}
}
