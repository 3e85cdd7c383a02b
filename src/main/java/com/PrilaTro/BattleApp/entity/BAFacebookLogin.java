/*
 * Read-only login response holding an exists flag, a message, a token string and a UserLogin
 * object.
 */
package com.PrilaTro.BattleApp.entity;

public class BAFacebookLogin {
	private boolean exists;
	private String message;
	private String token;
	private UserLogin user;

	public boolean isExists() {
		return this.exists;
	}

	public String getMessage() {
		return this.message;
	}

	public String getToken() {
		return this.token;
	}

	public UserLogin getUser() {
		return this.user;
	}
}
