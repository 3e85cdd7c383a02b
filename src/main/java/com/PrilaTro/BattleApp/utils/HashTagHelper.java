/*
 * Finds @mentions and #hashtags in text in two ways. The constructor scans the text character by
 * character and stores comma-joined names and tags, which getNames and getHashTags read back. The
 * static extract methods get the same kind of lists with regexes limited to ASCII letters, digits
 * and underscore. The openProfile overloads build an Intent for BAProfileActivity, start it and
 * set a slide transition.
 */
package com.PrilaTro.BattleApp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.entity.User;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashTagHelper {
    private final String LOG_TAG = "BAHashTagHelper";

    /**
     * Scan state for parseText: startIndex marks the open tag's '@' or '#', inTag says a tag is
     * open, and isMention says which kind it is, which addTag reads to pick the list.
     */
    private int endIndex;
    private int startIndex;
    private String text;
    /**
     * Comma-joined results, null until the first tag of that kind is added.
     */
    private String names;
    private String hashTags;
    private boolean isMention;
    private boolean inTag = false;

    public HashTagHelper(String text) {
        this.text = text;
        // text must be non-null, since parseText calls text.length() on it.
        parseText();
    }

    private void parseText() {
        for(int i = 0; i < text.length(); i++) {
            char charAter = text.charAt(i);
            // Any character that is not a letter, digit or underscore ends an open tag.
            // Character.isLetter also accepts non-ASCII letters, unlike the regexes in the static
            // methods.
            if(!Character.isLetter(charAter) && !Character.isDigit(charAter) && charAter != '_') {
                if(inTag) {
                    endIndex = i;
                    // The closed tag is added before isMention is reset for the next marker, so it
                    // goes to the list of its own kind. A marker right after a tag, as in "@a#b",
                    // closes one tag and opens the next.
                    addTag(startIndex, endIndex);
                    inTag = false;
                    if(charAter == '@') {
                        startIndex = i;
                        inTag = true;
                        isMention = true;
                    } else if(charAter == '#') {
                        startIndex = i;
                        inTag = true;
                        isMention = false;
                    }
                } else if (charAter == '@') {
                    startIndex = i;
                    inTag = true;
                    isMention = true;
                } else if(charAter == '#') {
                    startIndex = i;
                    inTag = true;
                    isMention = false;
                }
            } else if (i == text.length() - 1 && inTag) {
                addTag(startIndex, text.length());
            }
        }
    }

    private void addTag(int start, int end) {
        String tag = text.substring(start, end);
        // Length 1 is the marker alone, as in "@ " or "@@", and is skipped. Otherwise the marker
        // is cut off and the rest is appended after a comma.
        if(tag.length() > 1) {
           String sub = tag.substring(1,tag.length());
            if(isMention) {
                names = names != null && names.length() > 0 ? names + "," + sub : sub;
            } else {
                hashTags = hashTags != null && hashTags.length() > 0 ? hashTags + "," + sub : sub;
            }
            Log.d(LOG_TAG, isMention ? "Name:" + sub : "hashTag:" + sub);
        }
    }

    public String getHashTags() {
        return hashTags;
    }

    public String getNames() {
        return names;
    }

    public static String extractMentions(String text) {
        if (TextUtils.isEmpty(text)) return null;

        String regex = "(@[a-zA-Z0-9_]+)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);

        StringBuilder findMentions = new StringBuilder();
        while (m.find()) {
            findMentions.append(text.subSequence(m.start()+1, m.end())).append(",");
        }

        // trim finds nothing to strip, as only matched names and commas are appended; the empty
        // check is what yields null when nothing matched.
        String result = findMentions.toString().trim();
        if (TextUtils.isEmpty(result)) return null;

        // Remove the last comma
        result = result.substring(0, result.length()-1);

        return result;
    }

    /**
     * Works like extractMentions with '#' as the marker, e.g. "#a #b" gives "a,b".
     */
    public static String extractHashTags(String text) {
        if (TextUtils.isEmpty(text)) return null;

        String regex = "(#[a-zA-Z0-9_]+)";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);

        StringBuilder findHashTags = new StringBuilder();
        while (m.find()) {
            findHashTags.append(text.subSequence(m.start()+1, m.end())).append(",");
        }

        String result = findHashTags.toString().trim();
        if (TextUtils.isEmpty(result)) return null;

        // Remove the last comma
        result = result.substring(0, result.length()-1);

        return result;
    }

    public static void openProfile(Context context, CharSequence username) {
        openProfile(context, username, null);
    }

    public static void openProfile(Context context, CharSequence username, @Nullable User user) {
        openProfile(context, username, user, false);
    }

    /**
     * Puts the username, the quick-follow flag and, when a user is given, its getFormatGsonString
     * text into extras. The context must be an Activity, because it is cast to one to set the
     * transition after starting.
     */
    public static void openProfile(Context context, CharSequence username, @Nullable User user, boolean isFirstQuickFollow) {
        Intent intent = new Intent(context, BAProfileActivity.class);
        intent.putExtra("BA_INTENT_USERNAME", username);
        intent.putExtra("BA_INTENT_IS_FIST_QUICK_FOLLOW", isFirstQuickFollow);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (user != null) intent.putExtra("BA_INTENT_USER", user.getFormatGsonString());
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    public static void openProfileNoop(Context context, CharSequence username) {

    }
}
