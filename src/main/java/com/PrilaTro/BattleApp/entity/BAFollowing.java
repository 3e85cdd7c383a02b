/*
 * Follow record holding its own id and the User being followed.
 */
package com.PrilaTro.BattleApp.entity;

public class BAFollowing {
	private String id;
	private User following;

	public String getId() {
		return this.id;
	}

	public User getFollowing() {
		return this.following;
	}
}
