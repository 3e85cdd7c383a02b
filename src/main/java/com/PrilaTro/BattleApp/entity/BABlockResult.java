/*
 * Read-only page of block records with its page size.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BABlockResult {
	private ArrayList<BABlock> data;
	private int perPage;

	public ArrayList<BABlock> getData() {
		return this.data;
	}

	public int getPerPage() {
		return this.perPage;
	}
}
