/*
 * Minimal Facebook user entry with only an id and a name.
 */
package com.PrilaTro.BattleApp.entity;

public class BAFacebookUser {
	private String id;
	private String name;

	public String getName() {
		return this.name;
	}

	public String getId() {
		return this.id;
	}
}
