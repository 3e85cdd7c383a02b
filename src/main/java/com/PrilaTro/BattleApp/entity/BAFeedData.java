/*
 * Page of feed items with its page size; setFeedData replaces the whole list, and getFeeds returns
 * it.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BAFeedData {
	private ArrayList<Feed> data;
	private int perPage;

	public int getPerPage() {
		return this.perPage;
	}

	public void setFeedData(ArrayList<Feed> paramArrayList) {
		this.data = paramArrayList;
	}

	public ArrayList<Feed> getFeeds() {
		return this.data;
	}
}
