/*
 * One page of notification-settings rows: the BANotificationEntity list plus the reported perPage
 * size.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class BANotificationEntityResult {
	private ArrayList<BANotificationEntity> data;
	private int perPage;

	public ArrayList<BANotificationEntity> getData() {
		return this.data;
	}

	public int getPerPage() {
		return this.perPage;
	}
}
