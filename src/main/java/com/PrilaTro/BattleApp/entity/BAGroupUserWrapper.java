/*
 * Holds one entry of a group user list with flags for direct-chat, add-friend and view-more rows,
 * plus an optional list of image URLs built up one at a time.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;
import java.util.List;

public class BAGroupUserWrapper {
    private boolean is1V1;
    private boolean isAddFriend;
    private boolean isViewMore;
    private BAGroupUser groupUser;
    private ArrayList<String> imageList;

    /**
     * Argument order differs from the field order: isViewMore comes last, after groupUser.
     */
    public BAGroupUserWrapper(boolean is1V1, boolean isAddFriend, BAGroupUser groupUser, boolean isViewMore) {
        this.is1V1 = is1V1;
        this.isAddFriend = isAddFriend;
        this.groupUser = groupUser;
        this.isViewMore = isViewMore;
    }

    /**
     * Creates the list on first use, so repeated calls append, and duplicate URLs are kept.
     */
    public void addImageToList(String imageUrl) {
        if (imageList == null) {
            imageList = new ArrayList<String>();
        }

        imageList.add(imageUrl);
    }

    public BAGroupUser getGroupUser() {
        return groupUser;
    }

    public void setGroupUser(BAGroupUser groupUser) {
        this.groupUser = groupUser;
    }

    public boolean is1V1() {
        return is1V1;
    }

    public void setIs1V1(boolean is1V1) {
        this.is1V1 = is1V1;
    }

    public boolean isAddFriend() {
        return isAddFriend;
    }

    public void setAddFriend(boolean addFriend) {
        isAddFriend = addFriend;
    }

    public boolean isViewMore() {
        return isViewMore;
    }

    public void setViewMore(boolean viewMore) {
        isViewMore = viewMore;
    }

    /**
     * Returns null until addImageToList has run once; after that it returns the live internal
     * list, not a copy.
     */
    public List<String> getImageList() {
        return imageList;
    }
}
