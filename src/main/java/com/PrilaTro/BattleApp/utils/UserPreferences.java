/*
 * Stores and reads the signed-in user's token, identity fields and various app flags in the app's
 * default SharedPreferences. Every getter reads from the preferences on each call, and every
 * setter opens an editor and calls apply(), which updates the in-memory values at once and writes
 * to disk in the background. Instance methods mostly use the context given to the constructor,
 * while the static emoji and group-hint methods and the fragment-index methods use
 * MyApplication.getAppContext(). Both contexts resolve to the same default file, so clear() also
 * wipes keys set by the static methods.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.entity.BAFacebookLogin;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.UserLogin;

public class UserPreferences {

    /**
     * These key strings name entries in the shared file. Renaming one leaves any value already
     * stored under the old name unread.
     */
    private final String tokenKey = "BATOKEN";
    private final String userIdKey = "BAUSERID";
    private final String facebookIdKey = "BAFACEBOOKID";
    private final String profileUrlKey = "BAPROFILEURL";
    private final String nameKey = "BANAME";
    private final String emailKey = "BAEMAIL";
    private final String usernameKey = "BAUSERNAME";
    private final String leaderboardTimestampKey = "BATIMESTAMPLEADERBOARDNEW";
    private final String notificationSoundKey = "BANOTIFICATIONSOUND";
    private final String testTrackDisableKey = "BATESTTRACKDISABLE";
    private final String notifyHintPopupKey = "BATNOTIFYHINTPOPUP";
    private final String versionCodeIgnoreKey = "BAVERSIONCODEIGNORE";
    private final String versionCodeCurrentKey = "BAVERSIONCODECURRENT";
    private final String cameraInfoCollectionKey = "BACAMERAINFOCOLLECTION";
    private final String newUserKey = "BANEWUSER";
    private final String challenge30sKey = "BACHALLENGE30S";
    private final String notificationManagementKey = "BANOTIFICATIONMANAGEMENT";
    private final String profilePictureTimestampKey = "BAPROFILEPICTURETIMESTAMP";
    private final String defaultFragmentIndexKey = "BA_DEFAULT_FRAGMENT_INDEX";

    private Context appContext;

    /**
     * A null context falls back to the application context, so an instance can be built where no
     * context is at hand.
     */
    public UserPreferences(Context context) {
        if(context == null) {
            this.appContext = MyApplication.getAppContext();
        } else {
            this.appContext = context;
        }
     }

    public void setToken(String token) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(tokenKey, token);
        editor.apply();
    }

    public String getToken() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Returns null until setToken or saveFacebookLogin has stored a token.
        return preferences.getString(tokenKey, null);
    }

    public void clear() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        // Removes every key in the default file, not only those named above, so flags such as the
        // emoji and hint entries are also lost.
        editor.clear();
        editor.apply();
    }

    public String getProfileUrl() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString(profileUrlKey, null);
    }

    public void setProfileUrl(String profileUrl) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putString(profileUrlKey, profileUrl);
        editor.apply();
    }

    public void saveUserLogin(UserLogin user) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        // All six identity fields are written in one edit. Passing null to putString removes that
        // key, so its getter then returns null.
        editor.putString(userIdKey, user.getId());
        editor.putString(facebookIdKey, user.getFacebookId());
        editor.putString(profileUrlKey, user.getProfilePictureUrl());
        editor.putString(nameKey, user.getName());
        editor.putString(emailKey, user.getEmail());
        editor.putString(usernameKey, user.getUsername());
        editor.apply();
    }

    public UserLogin getUserLogin() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Builds a new UserLogin on each call. Unset keys leave the matching fields null.
        UserLogin user = new UserLogin();
        user.setId(preferences.getString(userIdKey, null));
        user.setFacebookId(preferences.getString(facebookIdKey, null));
        user.setProfilePictureUrl(preferences.getString(profileUrlKey, null));
        user.setName(preferences.getString(nameKey, null));
        user.setEmail(preferences.getString(emailKey, null));
        user.setUsername(preferences.getString(usernameKey, null));
        return user;
    }

    public String getEmail() {
        UserLogin userLogin = getUserLogin();
        // Returns the stored email, or null when none is saved.
        return userLogin != null ? userLogin.getEmail() : null;
    }

    public String getUserId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString(userIdKey, null);
    }

    public String getUsername() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString(usernameKey, null);
    }

    public String getFacebookId() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString(facebookIdKey, null);
    }

    /**
     * The token is applied before the user fields, as two separate edits.
     */
    public void saveFacebookLogin(BAFacebookLogin facebookLogin) {
        setToken(facebookLogin.getToken());
        saveUserLogin(facebookLogin.getUser());
    }

    public void saveFacebookCredentials(String facebookId, String profileUrl) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(facebookIdKey, facebookId);
        // The stored profile URL is checked before the edit, so an existing picture URL is kept
        // and profileUrl is only stored when none exists. The Facebook id is always overwritten.
        if(preferences.getString(profileUrlKey, null) == null) {
            editor.putString(profileUrlKey, profileUrl);
        }
        editor.apply();
    }

    public String getName() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString(nameKey, null);
    }

    public int getLeaderboardTimestamp() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Returns 0 when no timestamp has been saved.
        return preferences.getInt(leaderboardTimestampKey, 0);
    }

    public void setLeaderboardTimestamp(int leaderboardTimestamp) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putInt(leaderboardTimestampKey, leaderboardTimestamp);
        editor.apply();
    }

    public void setNotificationSound(boolean sound) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(notificationSoundKey, sound);
        editor.apply();
    }

    public boolean isNotificationSound() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Defaults to false, so sound stays off until it is set to true.
        return preferences.getBoolean(notificationSoundKey, false);
    }

    public void saveUser(User user) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        // Unlike saveUserLogin, this leaves the user id and Facebook id untouched and writes the
        // full name under the name key.
        editor.putString(profileUrlKey, user.getProfilePictureUrl());
        editor.putString(nameKey, user.getFullName());
        editor.putString(emailKey, user.getEmail());
        editor.putString(usernameKey, user.getUsername());
        editor.apply();
    }

    public void setVersionCodeIgnore(int versionCode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        // The version code is stored as a string and parsed back by getVersionCodeIgnore.
        editor.putString(versionCodeIgnoreKey, versionCode + "");
        editor.apply();
    }

    public int getVersionCodeIgnore() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        String vc = preferences.getString(versionCodeIgnoreKey, null);
        // A missing or empty entry reads as 0. Saving 42 stores "42", which reads back as 42.
        return TextUtils.isEmpty(vc) ? 0 : Integer.valueOf(vc);
    }

    public boolean isDifferentFromIgnoredVersion(int versionCode) {
        // With nothing ignored the stored value reads as 0, so any nonzero version code counts as
        // different.
        return versionCode != getVersionCodeIgnore();
    }

    public void setNewUser(boolean newUser) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(newUserKey, newUser);
        editor.apply();
    }

    public void setChallenge30s(boolean challenge30s) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        editor.putBoolean(challenge30sKey, challenge30s);
        editor.apply();
    }

    public boolean isChallenge30s() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Returns false until the flag is set.
        return preferences.getBoolean(challenge30sKey, false);
    }

    public String getProfilePictureTimestamp() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        return preferences.getString(profilePictureTimestampKey, null);
    }

    public void updateProfilePictureTimestamp() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(appContext).edit();
        // Stores the string returned by DateUtils.getNowIsoUtc(), replacing any earlier value.
        editor.putString(profilePictureTimestampKey, DateUtils.getNowIsoUtc());
        editor.apply();
    }

    public static void saveRecentEmojiId(String recentEmojiId) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
        // The static methods use literal key strings, because the key fields above are instance
        // fields and a static method cannot reach them.
        editor.putString("BAEMOJIIDRECENT", recentEmojiId);
        editor.apply();
    }

    public static void saveRecentEmojiStr(String recentEmojiStr) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
        editor.putString("BAEMOJISTRRECENT", recentEmojiStr);
        editor.apply();
    }

    public static String getRecentEmojiId() {
        // Returns an empty string, not null, when nothing was saved.
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getString("BAEMOJIIDRECENT", "");
    }

    public static String getRecentEmojiStr() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).getString("BAEMOJISTRRECENT", "");
    }

    public int getDefaultFragmentIndex() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext());
        // Returns index 2 when no choice has been stored. It reads through the application context
        // rather than appContext.
        return preferences.getInt(defaultFragmentIndexKey, 2);
    }

    public void setDefaultFragmentIndex(int index) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
        editor.putInt(defaultFragmentIndexKey, index);
        editor.apply();
    }

    public static void setGroupHintShown() {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(MyApplication.getAppContext()).edit();
        // This flag is only ever written as true; clear() removes it.
        editor.putBoolean("BAGROUPHINT", true);
        editor.apply();
    }
}
