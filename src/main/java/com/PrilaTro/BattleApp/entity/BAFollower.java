/*
 * Follow record holding its own id and the User who follows.
 */
package com.PrilaTro.BattleApp.entity;

public class BAFollower {
	private String id;
	private User follower;

	public String getId() {
		return this.id;
	}

	public User getFollower() {
		return this.follower;
	}
}
