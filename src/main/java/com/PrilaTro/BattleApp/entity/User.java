/*
 * Holds one user's profile: identity, contact details, social handles, activity counts, a win/loss
 * record with a threshold, and a code choosing how far back profile videos are shown. As a
 * Parcelable it carries only id, name and username, while getFormatGsonString and
 * getInstanceFromGsonString round-trip the fields as Gson JSON. Follow and notify state live in
 * the first entry of the followed list, which notifyMe creates when absent.
 */
package com.PrilaTro.BattleApp.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.CdnUrlHelper;
import com.PrilaTro.BattleApp.utils.DateUtils;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class User implements Parcelable, Serializable {

    private String id;
    private String username;
    private String name;
    private String profilePictureUrl;


    private String email;
    private String phone;

    /**
     * Only the first element is ever read or changed by this class; a null or empty list means no
     * relationship and no notification.
     */
    private List<BAFollowed> followed;


    /**
     * social media
     * **/
    private String youtube;
    private String soundcloud;
    private String instagram;




    private String bio;
    private String type;
    private int viewsCount;
    private int followersCount;
    private int followingsCount;
    private int videosCount;
    private int lovesCount;
    private int votesCount;

    private int win;
    private int loss;
    /**
     * Zero means no threshold: isReachThreshold then returns false whatever the win and loss
     * counts.
     */
    private int threshold;


    private String createdAt;


    public int getShowProfileChoice() {
        return showProfileChoice;
    }

    public void setShowProfileChoice(int showProfileChoice) {
        this.showProfileChoice = showProfileChoice;
    }

    /**
     * Codes 0 to 5 map to time range labels in getProfileChoiceString; 0, the default for a new
     * User, means all videos.
     */
    private int showProfileChoice;


    public String getId() {
        return id;
    }

    public String getFullName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    /**
     * The stored value is raw; each read passes it through CdnUrlHelper.toCdnUrl, so the setter
     * stores what it is given and conversion happens on every read.
     */
    public String getProfilePictureUrl() {
        return CdnUrlHelper.toCdnUrl(profilePictureUrl);
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public int getFollowingsCount() {
        return followingsCount;
    }

    public int getVideosCount() {
        return videosCount;
    }

    public int getLovesCount() {
        return lovesCount;
    }

    public int getVotesCount() {
        return votesCount;
    }

    public String getType() {
        return type;
    }


    /**
     * 加入携带的BAFollowed用来判断关系
     */
    public List<BAFollowed> getFollowed() {
        return followed;
    }

    public void setFollowedBySelf(List<BAFollowed> mFollowed) {
        this.followed = mFollowed;
    }


    // Parcelable ###############################################

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes exactly three strings in the order id, name, username, which the Parcel
        // constructor reads back in the same order; counts, followed and all other fields are not
        // written.
        dest.writeStringArray(new String[]{this.id, this.name, this.username});
    }

    public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {
        @Override
        public User createFromParcel(Parcel source) {
            return new User(source);
        }

        @Override
        public User[] newArray(int size) {
            return new User[size];
        }
    };

    private User(Parcel in) {
        String[] data = new String[3];

        // The array length must match the three strings written by writeToParcel; fields not read
        // here keep their defaults (null, 0, false).
        in.readStringArray(data);
        this.id = data[0];
        this.name = data[1];
        this.username = data[2];
    }

    public User() {
    }

    public User(String id, String name, String username) {
        this.id = id;
        this.name = name;
        this.username = username;
    }

    // Tools ####################################################

    public void setProfilePictureUrlBySelf(String profilePictureUrlList) {
        this.profilePictureUrl = profilePictureUrlList;
    }

    public int getViewsCount() {
        return viewsCount;
    }

    public String getBio() {
        return bio;
    }

    public String getFormatVideoFollows() {

        String followLabelString;
        // A non-empty bio wins outright; counts are used only when bio is null or empty.
        if (bio != null && bio.length() > 0) {
            followLabelString = bio;
        } else {
            StringBuilder mBuilder = new StringBuilder();

            // Zero counts are skipped and a count of exactly 1 takes the singular label. Example:
            // 1 view and 0 followers gives the formatted count, then " View" and two trailing
            // spaces; both zero gives an empty string.
            if (getViewsCount() > 0) {
                mBuilder.append(BattleFormatUtils.formatCountCompact(getViewsCount()));
                mBuilder.append(getViewsCount() > 1 ? " Views" : " View");
                mBuilder.append("  ");

            }

            if (getFollowersCount() > 0) {
                mBuilder.append(BattleFormatUtils.formatCountCompact(getFollowersCount()));

                mBuilder.append(getFollowersCount() > 1 ? " Followers" : " Follower");

            }

            followLabelString = mBuilder.toString();
        }


        return followLabelString;

    }


    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setNameBySelf(String mName) {
        name = mName;
    }

    public void setUsernameBySelf(String mUserName) {
        username = mUserName;
    }

    public void setTypeBySelf(String mType) {
        type = mType;
    }

    public void setBioBySelf(String mBio) {
        bio = mBio;
    }

    public void setEmailBySelf(String mEmail) {
        email = mEmail;
    }

    public void setPhoneBySelf(String mPhone) {
        phone = mPhone;
    }

    public void setIdBySelf(String mId) {
        id = mId;
    }

    /**
     * 输入一个userID，看是不是自己或自己的follower
     */
    public boolean isFollowerWithId(String mUserId) {
        // The user's own id counts as a match before the followed list is consulted; otherwise
        // only the first BAFollowed entry decides, and a null or empty list gives false.
        if (id.equals(mUserId)) {
            return true;
        } else {
            if (followed == null || followed.size() == 0) {
                return false;
            } else {
                BAFollowed mFollowed = followed.get(0);

                return mFollowed.isFollwerWithId(mUserId);
            }
        }
    }


    public String getFormatGsonString() {
        Gson mGson = new Gson();
        String mInfo = mGson.toJson(this);

        return mInfo;
    }

    /**
     * Parses JSON such as getFormatGsonString produces; JSON keys must match this class's field
     * names to be filled.
     */
    public static User getInstanceFromGsonString(String mJsonInfo) {
        Gson mGson = new Gson();
        User mFriendUser = mGson.fromJson(mJsonInfo, User.class);
        return mFriendUser;
    }

    /**
     * Reads the notify flag of the first followed entry only; with no entries it reports false.
     */
    public boolean isNotifyEnabled() {
        if (followed == null || followed.size() == 0) {
            return false;
        } else {
            BAFollowed mFollowed = followed.get(0);
            return mFollowed.isNotified();
        }
    }

    public void notifyMe() {
        if (followed != null && followed.size() > 0) {
            followed.get(0).setNotified(true);
        } else {
            // With no entries yet, a new single-element list replaces followed so isNotifyEnabled
            // will see the flag.
            BAFollowed mFollowed = new BAFollowed();

            mFollowed.setNotified(true);

            ArrayList<BAFollowed> mFollowedList = new ArrayList<BAFollowed>();
            mFollowedList.add(mFollowed);

            followed = mFollowedList;
        }

    }

    /**
     * Does nothing when the list is null or empty, which already reads as not notified.
     */
    public void unNotifyMe() {
        if (followed != null && followed.size() > 0) {
            followed.get(0).setNotified(false);
        }
    }

    public void updateFollowers(boolean mIsFollow) {
        if (mIsFollow) {
            followersCount++;
        } else {
            // The decrement floors at zero: 2 becomes 1, while 1 and 0 both become 0.
            followersCount = followersCount - 1 > 0 ? followersCount - 1 : 0;
        }

    }

    public String getSoundcloud() {
        return soundcloud;
    }

    public void setSoundcloud(String mSoundcloud) {
        this.soundcloud = mSoundcloud;
    }

    public String getInstagram() {
        return instagram;
    }

    public void setInstagram(String mInstagram) {
        this.instagram = mInstagram;
    }

    public int getWin() {
        return win;
    }

    public int getLoss() {
        return loss;
    }

    public int getThreshold() {
        return threshold;
    }

    public boolean isReachThreshold(){
        // Needs a non-zero threshold and win + loss at least that high: win 3, loss 2, threshold 5
        // gives true; threshold 6 gives false.
        return (win + loss) >= threshold && threshold != 0;
    }

    public int getTotalBattles() {
        return win + loss;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public boolean isNewUserWith3Days(){
        return  !DateUtils.isOlderThanThreeDays(createdAt);
    }

    public boolean isBlocked(){
        // The literal is compared first, so a null type gives false instead of throwing.
        return "blocked".equals(type);
    }


    public boolean hasFollowing() {
        return followingsCount > 0;
    }

    public boolean isShowAllProfileVideos() {
        return showProfileChoice == 0;
    }

    /**
     * Static variant returning fixed English labels for codes 0 to 5 and an empty string for
     * anything else, with no context needed.
     */
    public static String getProfileChoiceString(int variable) {

        switch (variable) {
            case 0:
                return "All";
            case 1:
                return "Last 24 Hours";

            case 2:
                return "Last 3 Days";
            case 3:
                return "Last 7 Days";
            case 4:
                return "Last Month";
            case 5:
                return "Last 6 Months";
            default:
                return "";

        }
    }

    /**
     * Code 0 returns "All" directly, while codes 1 to 5 read string resources through the
     * application context, which must be available; other values give an empty string.
     */
    public CharSequence getProfileChoiceString() {

        switch (showProfileChoice) {
            case 0:
                return "All";
            case 1:
                return MyApplication.getAppContext().getString(R.string.profile_choice_24hr_pre);

            case 2:
                return MyApplication.getAppContext().getString(R.string.profile_choice_3day_pre);

            case 3:
                return MyApplication.getAppContext().getString(R.string.profile_choice_7day_pre);
            case 4:
                return MyApplication.getAppContext().getString(R.string.profile_choice_month_pre);
            case 5:
                return MyApplication.getAppContext().getString(R.string.profile_choice_6month_pre);
            default:
                return "";

        }
    }


}
