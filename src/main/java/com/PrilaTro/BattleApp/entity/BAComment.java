/*
 * Serializable comment on a battle, holding the author id and User, the battle id, the text,
 * timestamps, a love list and a love counter. The factory methods build comments flagged as
 * created by self, and a placeholder load-more item that carries no data. love() and unLove()
 * replace the love list with one entry or with null, and hasLove reports which. The counter is
 * changed separately through increaseLoveCountByOne and decreaseLoveCountByOne, so the list and
 * the counter are updated independently.
 */
package com.PrilaTro.BattleApp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class BAComment implements Serializable {
	private String id;
	private String userId;
	private String battleId;
	private String content;
	private String createdAt;
	private String updatedAt;
	private User user;
	private ArrayList<LoveComment> love;
	private boolean isLoadMore;
	private boolean isCreatedBySelf;
	private int lovesCount;

	public String getId() {
		return id;
	}

	public String getUserId() {
		return userId;
	}

	public String getContent() {
		return content;
	}

	public String getBattleId() {
		return battleId;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public String getUpdatedAt() {
		return updatedAt;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User pUser) {
		user = pUser;
	}

	public void setContent(String pContent) {
		content = pContent;
	}

	public void setId(String pId) {
		id = pId;
	}

	public void setUserId(String pUserId) {
		userId = pUserId;
	}

	public void setBattleId(String pBattleId) {
		battleId = pBattleId;
	}

	public static BAComment createComment(String id, User user, String commentText) {
		BAComment comment = new BAComment();
		comment.id = id;
		comment.content = commentText;
		comment.user = user;
		comment.isCreatedBySelf = true;
		return comment;
	}

	/**
	 * The first argument is stored in battleId, and userId is left unset.
	 */
	public static BAComment createComment(String pUserId, String id, User comment1, String contentText) {
		BAComment comment = new BAComment();
		comment.id = id;
		comment.battleId = pUserId;
		comment.content = contentText;
		comment.user = comment1;
		comment.isCreatedBySelf = true;
		return comment;
	}

	public boolean isCreatedBySelf() {
		return this.isCreatedBySelf;
	}

	/**
	 * Placeholder entry with only isLoadMore set; its id, user and content stay null.
	 */
	public static BAComment createLoadMoreComment() {
		BAComment comment = new BAComment();
		comment.isLoadMore = true;

		return comment;
	}

	public boolean isLoadMore() {
		return this.isLoadMore;
	}

	public boolean hasLove() {
		return (null != this.love ) && (this.love.size() > 0);
	}

	/**
	 * Replaces any existing love list with a single entry built from this comment's id and its own
	 * userId.
	 */
	public void love()
	{
		LoveComment model = new LoveComment();
		model.setCommentId(this.id);
		model.setUserId(this.userId);
		ArrayList arrayList = new ArrayList();
		arrayList.add(model);
		this.love = arrayList;
	}

	public void unLove()
	{
		// Setting the list to null makes hasLove false; lovesCount is not touched.
		this.love = null;
	}

	public int getLovesCount() {
		return lovesCount;
	}

	public void setLovesCount(int lovesCount) {
		this.lovesCount = lovesCount;
	}

	// 计数器 +1
	public void increaseLoveCountByOne() {
		this.lovesCount++;
	}

	// 计数器 -1
	public void decreaseLoveCountByOne() {
		// Clamps at zero, so a count of 0 stays 0 instead of becoming -1.
		this.lovesCount = ((this.lovesCount - 1) < 0 ? 0 : this.lovesCount - 1);
	}
}
