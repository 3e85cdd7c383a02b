/*
 * Wraps a BAGroup with the state of one member's view of it: last read marker, unread count,
 * inviter, notified flag and a cached first message. Many methods delegate to the inner group, and
 * most return null, zero or an empty list when it is missing. getGroupMembersCount,
 * getGroupMembers, getGroupName, getLastMessage, setLastMessage and isGroup1V1 dereference it
 * directly and need it to be set. The cached groupMessage is filled lazily by getFirstGroupMessage
 * and is read by hasVideo and the rename helper.
 */
package com.PrilaTro.BattleApp.entity;

import android.content.Context;
import android.text.TextUtils;

import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DateUtils;
import com.google.gson.Gson;

import java.util.ArrayList;

public class BAGroupResult {

    private String id;
    private BAGroup group;
    private String lastGroupRead;
    private BAGroupMessage groupMessage;
    private BAGroupUser inviter;

    private String groupId;

    /**
     * Raw unread count; getUnreadCount renders it for display and getUnreadNum returns the number.
     */
    private int unreadCount;
    private String createdAt;

    private boolean notified;


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getLastGroupRead() {
        return lastGroupRead;
    }

    public void setLastGroupRead(String lastGroupRead) {
        this.lastGroupRead = lastGroupRead;
    }

    public boolean isNotified() {
        return notified;
    }

    public void setNotified(boolean notified) {
        this.notified = notified;
    }

    public BAGroup getGroup() {
        return group;
    }

    public void setGroup(BAGroup group) {
        this.group = group;
    }

    /**
     * Requires group to be non-null; only a null member list maps to 0.
     */
    public int getGroupMembersCount() {
        return group.getMembers() == null ? 0 : group.getMembers().size();
    }

    public ArrayList<BAGroupMember> getGroupMembers() {
        return group.getMembers();
    }

    public String getGroupName() {
        return group.getName();
    }

    /**
     * Returns a short formatted date built from the group's lastMessage timestamp string, or ""
     * when that string is empty or null.
     */
    public String getLastMessage() {
        String lastMessageStr = group.getLastMessage();
        return TextUtils.isEmpty(lastMessageStr) ? "" : DateUtils.formatShortDate(lastMessageStr);
    }

    public void setLastMessage(String lastMessage) {
        group.setLastMessage(lastMessage);
    }

    public ArrayList<BAGroupMessage> getMessages() {
        return group != null ? group.getMessages() : null;
    }

    /**
     * Returns the cached message if there is one; otherwise it caches and returns the first entry
     * of the group's message list. A null or empty list leaves the cache null, so the list is
     * checked again on the next call.
     */
    public BAGroupMessage getFirstGroupMessage() {
        if (groupMessage != null) {
            return groupMessage;
        }

        ArrayList<BAGroupMessage> baGroupMessages = getMessages();
        if (baGroupMessages != null && baGroupMessages.size() > 0) {
            groupMessage = baGroupMessages.get(0);
        }
        else {
            groupMessage = null;
        }

        return groupMessage;
    }

    public BAGroupMessage getGroupMessage() {
        return groupMessage;
    }

    public void setGroupMessage(BAGroupMessage groupMessage) {
        this.groupMessage = groupMessage;
    }

    public boolean isGroup1V1() {
        return "1v1".equals(group.getType());
    }

    public String getGroupMemberNameStr(Context context) {
        return group == null ? null : group.getGroupMemberNameStr(context);
    }

    public ArrayList<String> getGroupMemberNames() {
        return group == null ? null : group.getGroupMemberNames();
    }

    public ArrayList<String> getProfileUrlList() {
        // Copies into a fresh list, so the result is never null and adding to it does not touch
        // the group's own list.
        ArrayList<String> profileUrlList = new ArrayList<>();
        if (group != null) {
            profileUrlList.addAll(group.getProfileUrlList());
        }
        return profileUrlList;
    }

    public ArrayList<BAGroupUser> getGroupUsersList() {
        return group == null ? null : group.getGroupUsersList();
    }

    public String getGroupShareId() {
        return group != null ? group.getShareId() : null;
    }

    public BAGroupUser getUser1() {
        return group != null ? group.getUser1() : null;
    }

    public BAGroupUser getUser2() {
        return group != null ? group.getUser2() : null;
    }

    /**
     * Returns the username of whichever direct-chat user is not the signed-in user, checking user1
     * first. If neither qualifies, it falls back to the signed-in user's own name.
     */
    public String get1V1NameStr(Context context) {
        BAGroupUser user1 = getUser1();
        if (user1 != null && !CurrentUserUtils.isCurrentUserId(context, user1.getId())) {
            return user1.getUsername();
        }

        BAGroupUser user2 = getUser2();
        if (user2 != null && !CurrentUserUtils.isCurrentUserId(context, user2.getId())) {
            return user2.getUsername();
        }

        return CurrentUserUtils.getUsername(context);
    }

    /**
     * Formats the count for a badge. Zero gives "", 5 gives "5", and 99 or more, such as 99 or
     * 150, gives "99+".
     */
    public String getUnreadCount() {
        if (unreadCount == 0) {
            return  "";
        }
        else if (unreadCount < 99) {
            return unreadCount + "";
        }
        else {
            return "99+";
        }
    }

    public int getUnreadNum() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    /**
     * Adds one with no upper bound; only the display string is capped.
     */
    public void inCreaseUnread() {
        this.unreadCount = unreadCount + 1;
    }

    public Double getTimeStamp() {
        return group != null ? group.getTimeStamp() : null;
    }

    public void setGroupName(String groupName) {
        if (group == null) {
            return;
        }
        group.setName(groupName);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public BAGroupUser getInviter() {
        return inviter;
    }

    public void setInviter(BAGroupUser inviter) {
        this.inviter = inviter;
    }

    public String getInviterUserName() {
        return inviter == null ? "" : inviter.getUsername();
    }

    /**
     * Serializes the whole result, including the nested group, its members and messages, and the
     * cached message. getInstanceFromGsonStr parses it back.
     */
    public String toGsonStr() {
        Gson gson = new Gson();
        String json = gson.toJson(this);
        return json;
    }

    public static BAGroupResult getInstanceFromGsonStr(String gsonStr) {
        Gson gson = new Gson();
        return gson.fromJson(gsonStr, BAGroupResult.class);
    }

    /**
     * Rewrites the first message in place as a rename by the signed-in user. Because the cached
     * message is the same object as the first list entry, that entry in the group's message list
     * changes too. Nothing happens if there are no messages.
     */
    public void getGroupMessageTypeRename(String groupName, Context context) {
        BAGroupMessage groupMessage = getFirstGroupMessage();
        if (groupMessage != null) {
            groupMessage.setTypeRename();
            groupMessage.setContent(groupName);
            groupMessage.setUser(new BAGroupUser(CurrentUserUtils.getUserId(context), CurrentUserUtils.getUsername(context)));
        }
    }

    /**
     * Same selection rule as get1V1NameStr, but it returns the user object and gives null instead
     * of falling back to the signed-in user.
     */
    public BAGroupUser get1V1User(Context context) {
        BAGroupUser user1 = getUser1();
        if (user1 != null && !CurrentUserUtils.isCurrentUserId(context, user1.getId())) {
            return user1;
        }

        BAGroupUser user2 = getUser2();
        if (user2 != null && !CurrentUserUtils.isCurrentUserId(context, user2.getId())) {
            return user2;
        }
        return null;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /**
     * Reads only the cached message, so it stays false until getFirstGroupMessage or
     * setGroupMessage has filled the cache.
     */
    public boolean hasVideo() {
        return groupMessage != null ? groupMessage.hasVideo() : false;
    }

    public void setLastThumbnailUrl(String lastThumbUrl) {
        if (group != null) {
            group.setLastThumbnailUrl(lastThumbUrl);
        }
    }

    /**
     * Gives 0 without a group; otherwise it uses BAGroup.getUsersCount, which blends the stored
     * count with the member list size.
     */
    public int getUsersCount() {
        if (group == null) {
            return 0;
        }
        else {
            return group.getUsersCount();
        }
    }

}
