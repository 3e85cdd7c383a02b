/*
 * Models one chat group and works out display values from its member list and its two direct-chat
 * users. The display name falls back from the explicit name to a comma-joined list of other
 * members. The member count blends the stored usersCount with the size of the members list.
 * Several helpers compare a user id against the signed-in user through CurrentUserUtils, so their
 * results depend on who is logged in.
 */
package com.PrilaTro.BattleApp.entity;

import android.content.Context;
import android.text.TextUtils;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DateUtils;

import java.util.ArrayList;

public class BAGroup {
    private String id;
    private String name;
    private String lastMessage;
    private String type;
    private ArrayList<BAGroupMember> members;
    private ArrayList<BAGroupMessage> messages;
    private String shareId;

    private BAGroupUser user1;
    private BAGroupUser user2;

    private String lastThumbnailUrl;
    private int usersCount;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    /**
     * An empty or null name falls through to the generated member list; for example, an unnamed
     * group with members Ann and Bo, seen by someone else, shows "Ann, Bo".
     */
    public String getNameStr(Context context) {
        return TextUtils.isEmpty(name) ? getGroupMemberNameStr(context) : name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<BAGroupMember> getMembers() {
        return members;
    }

    public void setMembers(ArrayList<BAGroupMember> members) {
        this.members = members;
    }

    public ArrayList<BAGroupMessage> getMessages() {
        return messages;
    }

    public void setMessages(ArrayList<BAGroupMessage> messages) {
        this.messages = messages;
    }

    public String getShareId() {
        return shareId;
    }

    public void setShareId(String shareId) {
        this.shareId = shareId;
    }

    public BAGroupUser getUser1() {
        return user1;
    }

    public void setUser1(BAGroupUser user1) {
        this.user1 = user1;
    }

    public BAGroupUser getUser2() {
        return user2;
    }

    public void setUser2(BAGroupUser user2) {
        this.user2 = user2;
    }

    /**
     * Returns null when members is null and "new group" when no other member is found. Otherwise
     * it joins the other members' usernames with ", " and cuts the trailing comma. Trace: members
     * [me, Ann, Bo] gives "Ann, Bo, ", which trim turns into "Ann, Bo,", and dropping the last
     * character leaves "Ann, Bo".
     */
    public String getGroupMemberNameStr(Context context) {
        if (members == null) {
            return null;
        }

        StringBuilder nameSb = new StringBuilder();
        // Only the first six list positions are examined, counting the signed-in user, so at most
        // six names appear, or five if the current user is among them.
        for (int i = 0; i < members.size() && i < 6; i++) {
            if (!CurrentUserUtils.isCurrentUserId(context, members.get(i).getUserId())) {
                nameSb.append(members.get(i).getUser().getUsername());
                nameSb.append(", ");
            }
        }
        String nameStr = nameSb.toString();
        if (TextUtils.isEmpty(nameStr)) {
            nameStr = "new group";
        }
        else {
            nameStr = nameStr.trim();
            // After trim the text always ends in a comma, so removing one character strips exactly
            // that comma.
            if (nameStr.length() > 1) {
                nameStr = nameStr.substring(0, nameStr.length()-1);
            }
        }
        return nameStr;
    }

    public ArrayList<String> getGroupMemberNames() {
        if (members == null) {
            return null;
        }

        ArrayList<String> nameList = new ArrayList<String>();
        for (BAGroupMember member: members) {
            nameList.add(member.getUser().getUsername());
        }

        return nameList;
    }

    /**
     * Unlike the other member helpers, this one returns an empty list rather than null when
     * members is null, so callers can iterate it directly.
     */
    public ArrayList<String> getProfileUrlList() {
        ArrayList<String> profileUrlList = new ArrayList<>();
        if (members == null) {
            return profileUrlList;
        }

        for (BAGroupMember member: members) {
            profileUrlList.add(member.getUser().getProfilePictureUrl());
        }
        return profileUrlList;
    }

    public ArrayList<BAGroupUser> getGroupUsersList() {
        if (members == null) {
            return null;
        }

        ArrayList<BAGroupUser> users = new ArrayList<>();

        for (BAGroupMember member: members) {
            users.add(member.getUser());
        }
        return users;
    }

    public boolean isGroup1V1() {
        return "1v1".equals(type);
    }

    /**
     * Parses lastMessage as a date string into epoch seconds; it gives null when lastMessage is
     * null or empty.
     */
    public Double getTimeStamp() {
        return TextUtils.isEmpty(lastMessage) ? null : DateUtils.toEpochSeconds(lastMessage);
    }

    public String getLastThumbnailUrl() {
        return lastThumbnailUrl;
    }

    public void setLastThumbnailUrl(String lastThumbnailUrl) {
        this.lastThumbnailUrl = lastThumbnailUrl;
    }

    /**
     * Gives the same result as getMembersSize: 0 for a null list, otherwise its size.
     */
    public int getMemberSize() {
        return members == null ? 0 : members.size();
    }

    /**
     * Picks between the stored count and the list size. If usersCount is below 9, the list size
     * wins, so usersCount 3 with 4 members gives 4. At exactly 9 the larger value is used, so 12
     * members gives 12. Above 9 the stored value is returned unchanged, so usersCount 20 with 6
     * members gives 20.
     */
    public int getUsersCount() {
        if (9 > usersCount) {
            return getMembersSize();
        }
        else if (9 == usersCount) {
            return Math.max(getMembersSize(), usersCount);
        }

        return usersCount;
    }

    public int getMembersSize() {
        return members == null ? 0 : members.size();
    }


    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
    }

    /**
     * Only for groups of type "1v1". Returns the picture of user1 if that is not the signed-in
     * user, else that of user2. It gives null for other group types or when neither user
     * qualifies.
     */
    public String get1V1UserProfileUrl() {
        if (isGroup1V1()) {
            if (user1 != null && !CurrentUserUtils.isCurrentUserId(MyApplication.getAppContext(), user1.getId())) {
                return user1.getProfilePictureUrl();
            }
            else if (user2 != null && !CurrentUserUtils.isCurrentUserId(MyApplication.getAppContext(), user2.getId())) {
                return user2.getProfilePictureUrl();
            }
        }
        return null;
    }
}
