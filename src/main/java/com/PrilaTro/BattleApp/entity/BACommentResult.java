/*
 * Response holding the id of a comment and a message string; read-only.
 */
package com.PrilaTro.BattleApp.entity;

public class BACommentResult {
	private String commentId;
	private String message;

	public String getMessage() {
		return message;
	}

	public String getCommentId() {
		return this.commentId;
	}
}
