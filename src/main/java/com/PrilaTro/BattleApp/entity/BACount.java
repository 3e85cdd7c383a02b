/*
 * Read-only count with a flag telling whether there is something new.
 */
package com.PrilaTro.BattleApp.entity;

public class BACount {
	private int count;
	private boolean hasNew;

	public int getCount() {
		return this.count;
	}

	public boolean isHasNew() {
		return this.hasNew;
	}
}
