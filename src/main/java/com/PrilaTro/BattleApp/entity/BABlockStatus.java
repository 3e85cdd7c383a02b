/*
 * Carries a single flag telling whether a block is in place.
 */
package com.PrilaTro.BattleApp.entity;

public class BABlockStatus {
	private boolean blocked;

	public boolean isBlocked() {
		return this.blocked;
	}
}
