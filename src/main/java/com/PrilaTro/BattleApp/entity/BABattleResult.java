/*
 * Holds a single battle together with a message string; read-only.
 */
package com.PrilaTro.BattleApp.entity;

public class BABattleResult {
	private Battle battle;
	private String message;

	public String getMessage() {
		return this.message;
	}

	public Battle getBattle() {
		return this.battle;
	}
}
