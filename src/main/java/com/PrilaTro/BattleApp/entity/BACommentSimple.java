/*
 * Serializable flat copy of a comment that keeps the author's name, username and picture URL as
 * plain strings instead of a User object. initWithComment copies from a BAComment, and
 * generateComment rebuilds one, creating a new User from the stored strings.
 */
package com.PrilaTro.BattleApp.entity;

import java.io.Serializable;

public class BACommentSimple implements Serializable {
	private String id;
	private String userId;
	private String name;
	private String username;
	private String profilePictureUrl;
	private String battleId;
	private String content;

	/**
	 * Copies id, userId and content first; if the comment has no user, the name fields keep their
	 * previous values. battleId is not copied here and is set only through setBattleId.
	 */
	public void initWithComment(BAComment paramComment) {
		this.id = paramComment.getId();
		this.userId = paramComment.getUserId();
		this.content = paramComment.getContent();
		User localUser = paramComment.getUser();
		if (null == localUser) {
			return;
		}

		this.name = localUser.getFullName();
		this.username = localUser.getUsername();
		this.profilePictureUrl = localUser.getProfilePictureUrl();
	}

	public BAComment generateComment() {
		BAComment localBAComment = new BAComment();
		localBAComment.setId(this.id);
		localBAComment.setUserId(this.userId);
		localBAComment.setContent(this.content);
		localBAComment.setBattleId(this.battleId);
		// The rebuilt comment gets a new User rather than the one passed to initWithComment, and
		// it carries no timestamps.
		User localUser = new User(this.userId, this.name, this.username);
		localUser.setProfilePictureUrlBySelf(this.profilePictureUrl);
		localBAComment.setUser(localUser);
		return localBAComment;
	}

	public void setUserId(String paramString) {
		this.userId = paramString;
	}

	public void setContent(String paramString) {
		this.content = paramString;
	}

	public void setName(String paramString) {
		this.name = paramString;
	}

	public void setUsername(String paramString) {
		this.username = paramString;
	}

	public void setProfilePictureUrl(String paramString) {
		this.profilePictureUrl = paramString;
	}

	public String getBattleId() {
		return this.battleId;
	}

	public void setBattleId(String paramString) {
		this.battleId = paramString;
	}
}
