/*
 * One page of group messages: the message list plus perPage, the page size that was reported.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BAGroupMessageResult {
	private ArrayList<BAGroupMessage> data;
	private int perPage;

	public ArrayList<BAGroupMessage> getData() {
		return this.data;
	}

	public int getPerPage() {
		return this.perPage;
	}
}
