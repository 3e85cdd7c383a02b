/*
 * One block record linking a blocker id to a blockee id, with the blockee's User attached; every
 * field is read-only.
 */
package com.PrilaTro.BattleApp.entity;

public class BABlock {
	private String id;
	private String blockerId;
	private String blockeeId;
	private User blockee;

	public String getId() {
		return this.id;
	}

	public String getBlockerId() {
		return this.blockerId;
	}

	public String getBlockeeId() {
		return this.blockeeId;
	}

	public User getBlockee() {
		return this.blockee;
	}
}
