/*
 * Represents one entry in a group's message stream and answers type questions by comparing its
 * type string with fixed words: join, rename, battle, create, mood and loadmore. Static factories
 * build messages locally: a loadmore placeholder, a rename message and a mood message, each
 * stamped with the current UTC time. Gson round-trips a whole message to and from a JSON string.
 * generateFeedList wraps the attached battle as a single group Feed item.
 */
package com.PrilaTro.BattleApp.entity;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DateUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class BAGroupMessage {
    private String id;
    private String userId;
    private String type;
    private String content;
    private String groupId;
    private String battleId;
    private Battle battle;

    private BAGroupUser user;

    private String updatedAt;
    private String createdAt;


    public BAGroupMessage() {
    }

    /**
     * Sets only the type, leaving every other field null; getLoadMoreMessageInstance relies on
     * this to build a placeholder.
     */
    public BAGroupMessage(String type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getBattleId() {
        return battleId;
    }

    public void setBattleId(String battleId) {
        this.battleId = battleId;
    }

    public Battle getBattle() {
        return battle;
    }

    public void setBattle(Battle battle) {
        this.battle = battle;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Always returns a one-element list. battle must be non-null here, because its id is read
     * directly; the feed uses this message's id and the battle's id.
     */
    public ArrayList<Feed> generateFeedList(boolean isGroupPending) {
        ArrayList<Feed> feedList = new ArrayList<>();
        Feed feed = new Feed();
        feed.setBattleBySelf(battle);
        feed.setIdBySelf(id);
        feed.setBattleIdBySelf(battle.getId());

        feed.setGroup(true);
        feed.setIsGroupPending(isGroupPending);

        feedList.add(feed);

        return feedList;
    }

    /**
     * Despite the name, this returns the battle video's thumbnail URL. It gives null when either
     * the battle or its video is missing.
     */
    public String getVideoGifUrl() {
        if (battle == null) {
            return null;
        }

        BAVideo video = battle.getVideo();
        if (video == null) {
            return null;
        }

        return video.getThumbnailUrl();
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public BAGroupUser getUser() {
        return user;
    }

    public void setUser(BAGroupUser user) {
        this.user = user;
    }

    public boolean isTypeJoin() {
        return "join".equals(type);
    }

    public boolean isTypeRename() {
        return "rename".equals(type);
    }

    public boolean isTypeBattle() {
        return "battle".equals(type);
    }

    public boolean isTypeCreate() {
        return "create".equals(type);
    }

    public boolean isTypeLoadingMore() {
        return "loadmore".equals(type);
    }

    /**
     * Serializes every field, including the nested battle and user. getInstanceFromGsonString
     * restores a message from the result.
     */
    public String toGsonString() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

    public static BAGroupMessage getInstanceFromGsonString(String gsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(gsonStr, BAGroupMessage.class);
    }

    /**
     * Builds a message whose type alone marks it, so that isTypeLoadingMore is true and all other
     * fields stay null.
     */
    public static BAGroupMessage getLoadMoreMessageInstance() {
        return new BAGroupMessage("loadmore");
    }

    public boolean isTypeMood() {
        return "mood".equals(type);
    }

    public void setTypeRename() {
        this.type = "rename";
    }

    /**
     * True only when a battle exists and has a video.
     */
    public boolean hasVideo() {
        return battle == null ? false : battle.getVideo() != null;
    }

    /**
     * Builds a rename message locally: the content holds the new group name, the user carries only
     * id and name, and id stays null. createdAt is set to the current UTC time.
     */
    public static BAGroupMessage generateRenameMessageBySelf(String currentUserId, String currentUserName, String groupName) {
        BAGroupMessage groupMessage = new BAGroupMessage();
        groupMessage.setType("rename");
        groupMessage.setUserId(currentUserId);

        BAGroupUser groupUser = new BAGroupUser(currentUserId, currentUserName);
        groupMessage.setUser(groupUser);

        groupMessage.setContent(groupName);

        groupMessage.setCreatedAt(DateUtils.getNowUtc());
        return groupMessage;
    }

    /**
     * Like the rename factory, but it takes the message id from the caller and adds the signed-in
     * user's profile picture, fetched through the application context.
     */
    public static BAGroupMessage getMessageMoodWithMessageId(String newMoodMessageId, String mood, String currentUserId, String userName) {
        BAGroupMessage message = new BAGroupMessage();
        message.setId(newMoodMessageId);

        message.setType("mood");
        message.setUserId(currentUserId);
        BAGroupUser user = new BAGroupUser(currentUserId, userName);

        user.setProfilePictureUrl(CurrentUserUtils.getProfilePictureUrl(MyApplication.getAppContext()));
        message.setUser(user);
        message.setContent(mood);
        message.setCreatedAt(DateUtils.getNowUtc());

        return message;
    }
}
