/*
 * Turns Battle objects into feed items. The static factories copy the battle's id into both id and
 * battleId and keep a reference to the battle itself, leaving every other field at its default.
 * Callers then set priority, the feature, group and group-pending flags, the compound flag and up
 * to four thumbnail URLs through setters. isStaredBattle is derived from priority rather than
 * stored, so changing priority changes whether the feed counts as starred.
 */
package com.PrilaTro.BattleApp.entity;

import java.util.ArrayList;

public class Feed {


    private String id;

    private String battleId;
    private Battle battle;

    private int priority;

    private boolean isFeature;


    /**
     * Four independent thumbnail slots, each with its own getter and setter and null until set.
     */
    private String thumbnailUrl0;
    private String thumbnailUrl1;
    private String thumbnailUrl2;
    private String thumbnailUrl3;

    private boolean isCompound;

    private boolean isGroup;

    private boolean isGroupPending;

    public String getId() {
        return id;
    }

    public String getBattleId() {
        return battleId;
    }

    public Battle getBattle() {
        return battle;
    }


    public int getPriority() {
        return priority;
    }

    public boolean isFeature() {
        return isFeature;
    }

    public void setFeature(boolean isFeature) {
        this.isFeature = isFeature;
    }


    //just a method invoked by ourself
    public void setIdBySelf(String Id) {
        this.id = Id;
    }

    public void setBattleIdBySelf(String BattleId) {
        this.battleId = BattleId;
    }

    public void setBattleBySelf(Battle mBattle) {
        this.battle = mBattle;
    }

    public void setPriority(int mPriority) {
        this.priority = mPriority;
    }

    /**
     * Builds one feed per battle in list order, each filled exactly as createFromBattle would fill
     * it; an empty list yields an empty list.
     */
    public static ArrayList<Feed> createFromBattles(ArrayList<Battle> mBattleList) {
        ArrayList<Feed> mFeedList = new ArrayList<Feed>();

        for (Battle mBattle : mBattleList) {
            Feed mFeed = new Feed();

            mFeed.setIdBySelf(mBattle.getId());
            mFeed.setBattleIdBySelf(mBattle.getId());
            mFeed.setBattleBySelf(mBattle);
            mFeedList.add(mFeed);

        }

        return mFeedList;
    }

    public static Feed createFromBattle(Battle mBattle) {
        Feed mFeed = new Feed();

        mFeed.setIdBySelf(mBattle.getId());
        mFeed.setBattleIdBySelf(mBattle.getId());
        mFeed.setBattleBySelf(mBattle);

        return mFeed;
    }

    /**
     * Returns whether priority is above zero: priority 1 gives true, while 0 or -2 gives false.
     */
    public boolean isStaredBattle() {
        if (priority > 0) {
            return true;
        } else {
            return false;
        }
    }

    public String getThumbnailUrl0() {
        return thumbnailUrl0;
    }

    public void setThumbnailUrl0(String mThumbnailUrl0) {
        this.thumbnailUrl0 = mThumbnailUrl0;
    }

    public String getThumbnailUrl1() {
        return thumbnailUrl1;
    }

    public void setThumbnailUrl1(String mThumbnailUrl1) {
        this.thumbnailUrl1 = mThumbnailUrl1;
    }

    public String getThumbnailUrl2() {
        return thumbnailUrl2;
    }

    public void setThumbnailUrl2(String mThumbnailUrl2) {
        this.thumbnailUrl2 = mThumbnailUrl2;
    }

    public String getThumbnailUrl3() {
        return thumbnailUrl3;
    }

    public void setThumbnailUrl3(String mThumbnailUrl3) {
        this.thumbnailUrl3 = mThumbnailUrl3;
    }

    /**
     * Only ever sets the flag to true; nothing here clears it, so a feed once marked compound
     * stays compound.
     */
    public void setCompoundStarBattle() {
        isCompound = true;
    }

    public boolean isCompound() {
        return isCompound;
    }


    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean mIsGroup) {
        this.isGroup = mIsGroup;
    }

    public void setIsGroupPending(boolean isGroupPending) {
        this.isGroupPending = isGroupPending;
    }

    public boolean isGroupPending() {
        return isGroupPending;
    }
}
