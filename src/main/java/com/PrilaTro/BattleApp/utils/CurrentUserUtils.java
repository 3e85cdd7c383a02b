package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.text.TextUtils;

import com.PrilaTro.BattleApp.entity.BAFollowed;
import com.PrilaTro.BattleApp.entity.User;

import java.util.ArrayList;
import java.util.List;

/**
 * The logged-in user as UserPreferences stores it, plus the follow state kept on User objects.
 * A user is followed by someone when the first entry of its followed list names them as follower.
 */
public class CurrentUserUtils {

    /**
     * getToken and getUserToken are other names for this value.
     */
    public static String getAccessToken(Context context) {
        return new UserPreferences(context).getToken();
    }

    public static String getToken(Context context) {
        return getAccessToken(context);
    }

    public static String getUserToken(Context context) {
        return getAccessToken(context);
    }

    public static String getUserId(Context context) {
        return new UserPreferences(context).getUserId();
    }

    public static String getUsername(Context context) {
        return new UserPreferences(context).getUsername();
    }

    public static String getProfilePictureUrl(Context context) {
        return new UserPreferences(context).getProfileUrl();
    }

    public static void saveProfilePictureUrl(Context context, String profilePictureUrl) {
        new UserPreferences(context).setProfileUrl(profilePictureUrl);
    }

    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getAccessToken(context));
    }

    /**
     * Clears every stored preference, the login included.
     */
    public static void logout(Context context) {
        new UserPreferences(context).clear();
    }

    /**
     * A User holding the stored id, name, username and picture, e.g. as author of a new comment.
     */
    public static User buildCurrentUser(Context context) {
        UserPreferences preferences = new UserPreferences(context);
        User user = new User(preferences.getUserId(), preferences.getName(), preferences.getUsername());
        user.setProfilePictureUrlBySelf(preferences.getProfileUrl());
        return user;
    }

    public static boolean isCurrentUserId(Context context, String userId) {
        return userId != null && userId.equals(getUserId(context));
    }

    public static boolean isCurrentUser(Context context, User user) {
        return user != null && isCurrentUserId(context, user.getId());
    }

    public static boolean isCurrentUsername(Context context, String username) {
        return username != null && username.equals(getUsername(context));
    }

    public static boolean isFollowedBy(String followerId, User user) {
        if (user == null || user.getFollowed() == null || user.getFollowed().size() == 0) {
            return false;
        }
        return user.getFollowed().get(0).isFollwerWithId(followerId);
    }

    public static boolean isFollowedByCurrentUser(Context context, User user) {
        return isFollowedBy(getUserId(context), user);
    }

    /**
     * Replaces the user's followed list with one entry for followerId, with notifications off.
     */
    public static void setFollowerForUser(String followerId, User user) {
        BAFollowed followed = new BAFollowed();
        followed.setFollowerIdBySelf(followerId);
        followed.setFollowingIdBySelf(user.getId());
        List<BAFollowed> followedList = new ArrayList<>();
        followedList.add(followed);
        user.setFollowedBySelf(followedList);
    }

    public static void markFollowedByCurrentUser(Context context, User user) {
        setFollowerForUser(getUserId(context), user);
    }

    public static void resetFollowed(User user) {
        user.setFollowedBySelf(null);
    }

    /**
     * Splits users into two groups by their numeric id: odd ids play variant B. isIdNotInList is
     * true for the others.
     */
    public static boolean needPlayB(int userId) {
        return userId % 2 != 0;
    }

    public static boolean isIdNotInList(int userId) {
        return !needPlayB(userId);
    }
}
