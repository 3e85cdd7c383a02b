/*
 * Read-only page of comments with the page size returned alongside.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BACommentsData {
	private ArrayList<BAComment> data;
	private int perPage;

	public ArrayList<BAComment> getData() {
		return data;
	}

	public int getPerPage() {
		return perPage;
	}
}
