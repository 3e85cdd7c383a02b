/*
 * Holds one activity entry with its sender and receiver ids, battle, comment, metadata and
 * timestamps, and tracks whether it is unread against a last-read timestamp. isUnRead(String)
 * computes the flag and caches it in the object, and getIsUnRead later returns that cached value.
 * generateFeedList wraps the activity's battle into a list holding a single Feed.
 */
package com.PrilaTro.BattleApp.entity;

import com.PrilaTro.BattleApp.utils.DateUtils;

import java.util.ArrayList;

public class BAActivity {
	private boolean isForMe;
	private boolean isTenth;
	private boolean isUnRead;
	private String id;
	private String fromUserId;
	private String toUserId;
	private String type;
	private String battleId;
	private BAMetaData metadata;
	private String commentId;
	private String createdAt;
	private String updatedAt;
	private User fromUser;
	private Battle battle;
	private BAComment comment;
	private String groupId;

	public String getFromUserId() {
		return this.fromUserId;
	}

	public String getToUserId() {
		return this.toUserId;
	}

	public String getType() {
		return this.type;
	}

	public String getBattleId() {
		return this.battleId;
	}

	public BAMetaData getMetadata() {
		return this.metadata;
	}

	public String getCommentId() {
		return this.commentId;
	}

	public String getCreatedAt() {
		return this.createdAt;
	}

	public String getUpdatedAt() {
		return this.updatedAt;
	}

	public User getFromUser() {
		return this.fromUser;
	}

	public Battle getBattle() {
		return this.battle;
	}

	public BAComment getComment() {
		return this.comment;
	}

	public String getId() {
		return this.id;
	}

	public boolean isForMe() {
		return this.isForMe;
	}

	// 用本条活动的 battle 生成一个只含一条 feed 的列表
	public ArrayList<Feed> generateFeedList() {
		// The Feed reuses this activity's id, not the battle id, as its own id.
		ArrayList feeds = new ArrayList();
		Feed feed = new Feed();
		feed.setIdBySelf(this.id);
		feed.setBattleBySelf(this.battle);
		feed.setBattleIdBySelf(this.battleId);
		feeds.add(feed);
		return feeds;
	}

	/**
	 * A null lastRead counts as unread but leaves the cached flag unchanged, so getIsUnRead may
	 * still return an older value.
	 */
	public boolean isUnRead(String lastRead) {
		if (null == lastRead) {
			return true;
		}

		// The result of DateUtils.isBefore on lastRead and createdAt is stored so that getIsUnRead
		// can return it later without the timestamp.
		this.isUnRead = DateUtils.isBefore(lastRead, this.createdAt);
		return this.isUnRead;
	}

	/**
	 * This is false until isUnRead is called with a non-null timestamp or setUnRead is called.
	 */
	public boolean getIsUnRead() {
		return this.isUnRead;
	}

	public void setUnRead(boolean isUnRead) {
		this.isUnRead = isUnRead;
	}

	public boolean isTenth() {
		return isTenth;
	}

	public void setTenth(boolean tenth) {
		this.isTenth = tenth;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
}
