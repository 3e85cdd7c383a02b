/*
 * Read-only page of activities with its page size, a lastRead timestamp string and an unreadForMe
 * count; no setters exist, so every field is filled from outside the class.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BAActivityResult {
	private ArrayList<BAActivity> data;
	private int perPage;
	private String lastRead;
	private int unreadForMe;

	public ArrayList<BAActivity> getData() {
		return this.data;
	}

	public int getPerPage() {
		return this.perPage;
	}

	public String getLastRead() {
		return this.lastRead;
	}

	public int getUnreadForMe() {
		return this.unreadForMe;
	}
}
