/*
 * Read-only page of battles plus the page size reported with it.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BABattleResponses {
	private ArrayList<Battle> data;
	private int perPage;

	public ArrayList<Battle> getData() {
		return this.data;
	}

	public int getPerPage() {
		return this.perPage;
	}
}
