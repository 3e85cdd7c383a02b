/*
 * Represents a battle between two users: their ids and profiles, captions, vote, love, view and
 * comment counters, an optional video with its beat, and an optional group. The type predicates
 * classify it by an exact, case-sensitive string match, so a null type makes all of them false.
 * Counters and the vote and love lists can also be changed locally through setters and helpers,
 * such as setVotedBySelf paired with addVoteByOne.
 */
package com.PrilaTro.BattleApp.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Battle {

    private String id;
    private String user1Id;
    private String user2Id;
    private String type;
    private String caption1;
    private String caption2;
    private String createdAt;
    private String updatedAt;
    private int votesCount;
    private int user1VotesCount;
    private int user2VotesCount;
    private int viewsCount;
    private int lovesCount;
    private int commentsCount;
    /**
     * Null or empty makes isVoted return false.
     */
    private ArrayList<Vote> vote;
    private ArrayList<Love> love;
    private String threadId;
    private String videoId;
    private User user1;
    private User user2;
    private BAVideo video;
    /**
     * Gson maps the JSON key "public", which is a reserved word in Java, onto this field.
     */
    @SerializedName("public")
    private boolean isPublic;
    private String shareId;
    /**
     * Boxed, so besides true or false it can be null when the key is absent.
     */
    private Boolean deleted;
    private BAGroup group;

    public String getId() {
        return id;
    }

    public String getUser1Id() {
        return user1Id;
    }

    public String getUser2Id() {
        return this.user2Id;
    }

    public String getCaption1() {
        return caption1;
    }

    public String getCaption2() {
        return caption2;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getType() {
        return type;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public int getUser1VotesCount() {
        return user1VotesCount;
    }

    public int getUser2VotesCount() {
        return user2VotesCount;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public void setViewsCount(int viewsCount) {
        this.viewsCount = viewsCount;
    }

    public int getLovesCount() {
        return lovesCount;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public String getThreadId() {
        return threadId;
    }

    public User getUser1() {
        return user1;
    }

    public User getUser2() {
        return this.user2;
    }

    public BAVideo getVideo() {
        return video;
    }

    public ArrayList<Vote> getVote() {
        return vote;
    }

    public ArrayList<Love> getLove() {
        return love;
    }

    public boolean isTypeStartBattle() {
        if ("startbattle".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTypeBattleOut() {
        if ("battleout".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTypeContinueBattle() {
        if ("continuebattle".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isTypeRequestBattle() {
        if ("requestbattle".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean hasCaption1() {
        // An empty string counts as no caption, the same as null.
        if (caption1 == null || caption1.length() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean hasCaption2() {
        if (caption2 == null || caption2.length() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setLovesCount(int lovesCount) {
        this.lovesCount = lovesCount;
    }

    public void setVote(ArrayList<Vote> vote) {
        this.vote = vote;
    }

    public void setUser1VotesCount(int user1VotesCount) {
        this.user1VotesCount = user1VotesCount;
    }

    public void setUser2VotesCount(int user2VotesCount) {
        this.user2VotesCount = user2VotesCount;
    }

    public void setLove(ArrayList<Love> love) {
        this.love = love;
    }

    public void increaseCommentsCount() {
        // Has no upper bound; only the decrease side clamps.
        this.commentsCount++;
    }

    public void decreaseCommentsCount() {
        // Pre-decrements and then clamps. 3 becomes 2, while 0 becomes -1 and is reset to 0, so
        // this method never leaves the count negative.
        this.commentsCount = --commentsCount < 0? 0: commentsCount;
    }

    public void setCaption1BySelf(String caption1) {
        this.caption1 = caption1;
    }

    public void setCaption2BySelf(String caption2) {
        this.caption2 = caption2;
    }

    public String getShareUrlFromShareId() {
        // String.format writes the text "null" into the link when shareId is null.
        return String.format("http://www.sample-app.example/v/%s", shareId);
    }

    public String getShareId() {
        return shareId;
    }

    public Boolean getDeleted() {
        return deleted;
    }

    public int getVotesCount() {
        return votesCount;
    }

    public void setVotesCount(int votesCount) {
        this.votesCount = votesCount;
    }

    public boolean isTypeChallenge() {
        if ("challenge".equals(type)) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isVoted() {
        if (vote == null || vote.size() <= 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Replaces any existing votes with a single Vote carrying only the voter id, so isVoted turns
     * true. The counters are untouched and need addVoteByOne or the setters.
     */
    public void setVotedBySelf(String userId) {
        Vote voted = new Vote();
        voted.setVoterId(userId);

        ArrayList<Vote> vote = new ArrayList<>();
        vote.add(voted);
        this.vote = vote;
    }

    public void addVoteByOne() {
        // Raises user1's count only; user2VotesCount and votesCount stay as they are.
        this.user1VotesCount++;
    }

    public String getHashTag() {
        // The challenge type needs both the video and its challenge to be non-null. Every other
        // type gets the fixed text "Challenge".
        if (isTypeChallenge()) {
            return this.video.getChallenge().getHashtag();
        } else {
            return "Challenge";
        }
    }

    public String getuserName1() {
        // Returns "" for a missing user, whereas the profile-URL getters below return null.
        if (user1 == null) {
            return "";
        } else {
            return user1.getUsername();
        }
    }

    public String getuserName2() {
        if (user2 == null) {
            return "";
        } else {
            return user2.getUsername();
        }
    }

    public String getUser1ProfileUrl() {
        return user1 == null ? null : user1.getProfilePictureUrl();
    }

    public String getUser2ProfileUrl() {
        return user2 == null ? null : user2.getProfilePictureUrl();
    }

    public BAMusic getMusic() {
        // Null when there is no video; otherwise the video's beat, which may itself be null.
        return video != null ? video.getMusic() : null;
    }

    public BAGroup getGroup() {
        return group;
    }
}
