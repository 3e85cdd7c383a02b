/*
 * Read-only page of challenges with the page size reported alongside it.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BAChallengeResult {
	private ArrayList<BAChallenge> data;
	private int perPage;

	public ArrayList<BAChallenge> getData() {
		return this.data;
	}

	public int getPerPage() {
		return this.perPage;
	}
}
