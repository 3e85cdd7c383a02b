/*
 * Read-only page of follower entries with its page size.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BAFollowerResult {
	private ArrayList<BAFollower> data;
	private int perPage;

	public ArrayList<BAFollower> getData() {
		return this.data;
	}

	public int getPerPage() {
		return this.perPage;
	}
}
