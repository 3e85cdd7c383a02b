/*
 * Read-only page of following entries with its page size.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BAFollowingResult {
	private ArrayList<BAFollowing> data;
	private int perPage;

	public ArrayList<BAFollowing> getData() {
		return this.data;
	}

	public int getPerPage() {
		return this.perPage;
	}
}
