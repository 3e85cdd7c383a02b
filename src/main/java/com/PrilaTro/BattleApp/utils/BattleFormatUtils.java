/*
 * Turns vote, view and other counts into display strings, builds share and title messages, checks
 * text against simple regular expressions, and wraps text in Android spans for bold, color,
 * typeface and inline images. Every method is static and keeps no state, and each call builds a
 * new string or span object. Several span helpers read resources through
 * MyApplication.getAppContext(), so the application context must be available before they run.
 * Count labels at or above 1000 go through formatThousandsSeparated or formatOneDecimal, so those
 * two decide the grouping and rounding of most larger numbers.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BABoard;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAProfile;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.view.CustomTypefaceSpan;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

/**
 * @brief Class provides static string formats
 */
public class BattleFormatUtils {

    //-----------------------------
    //region DECIMAL AND COUNT METHODS
    //-----------------------------

    public static String formatVotePercent(int playerVotesCount, int opponentVotesCount) {
        // Zero-vote cases are handled first, so the division below never divides by zero. No votes
        // at all gives an even 50%, and a side with no votes gets 0% or 100%.
        if (playerVotesCount == 0 && opponentVotesCount == 0) {
            return "50%";
        } else if (playerVotesCount == 0 && opponentVotesCount > 0) {
            return "0%";
        } else if (playerVotesCount > 0 && opponentVotesCount == 0) {
            return "100%";
        }

        // formula for percentage: totalVotesForEntry * 100 / totalVotesForAllEntries
        int votesPerhundred = playerVotesCount * 100;
        // For example, 2 player votes and 1 opponent vote give 200 / 3 = 66.666.... The value is
        // kept as a double so it can be rounded below instead of truncated.
        Double fractionalValue = (double) votesPerhundred / (playerVotesCount + opponentVotesCount);

        String fractionalValueString = "" + fractionalValue;

        // BigDecimal is built from the double's decimal text and rounded half up to a whole
        // number, so 66.666... gives "67%" and 50.0 gives "50%".
        BigDecimal bd = new BigDecimal(fractionalValueString).setScale(0, BigDecimal.ROUND_HALF_UP);
        return bd + "%";
    }

    public static String formatVoteCount(int playerVotesCount, int opponentVotesCount) {
        // The singular "VOTE" is used for totals of 0 and 1. Totals of 1000 or more get comma
        // grouping, so 1234 gives "1,234 VOTES".
        int totalVotesCount = playerVotesCount + opponentVotesCount;
        if (totalVotesCount < 2) {
            return totalVotesCount + " VOTE";
        } else if (totalVotesCount < 1000) {
            return totalVotesCount + " VOTES";
        } else {
            return formatThousandsSeparated(totalVotesCount) + " VOTES";
        }
    }

    public static int votePercentage(int playerVotesCount, int opponentVotesCount) {
        if (playerVotesCount == 0 && opponentVotesCount == 0) {
            return 50;
        } else if (playerVotesCount == 0 && opponentVotesCount > 0) {
            return 0;
        } else if (playerVotesCount > 0 && opponentVotesCount == 0) {
            return 100;
        }

        // Unlike formatVotePercent, this truncates: 2 votes against 1 gives 0.666..., times 100 is
        // 66.67, and the cast makes it 66. The modulo leaves any value below 100 unchanged.
        var fractionalValue = (double) playerVotesCount / (playerVotesCount + opponentVotesCount);
        return (int) (fractionalValue * 100) % 100;
    }

    /**
     * Views of 1000 or more are shown in thousands with one decimal, so 1500 gives "1.5K VIEWS".
     */
    public static String formatViewCount(int viewCount) {
        if (viewCount < 2) {
            return String.format("%d VIEW", viewCount);
        } else if (viewCount < 1000) {
            return String.format("%d VIEWS", viewCount);
        } else {
            return formatOneDecimal((double)viewCount / 1000) + "K VIEWS";
        }
    }

    public static String formatCountShort(int count) {
        if (count < 2) {
            return String.format("%d", count);
        } else if (count < 1000) {
            return String.format("%d", count);
        } else if(count % 1000 < 100) {
            return "" + (int)(count / 1000) + "K";
        } else {
            return formatOneDecimal((double)count / 1000) + "K";
        }
    }

    /**
     * Each tier divides by its own power of ten and keeps one decimal, so 2,500,000 gives "2.5M".
     * The comparisons against 1e6 and 1e9 promote the int to double.
     */
    public static String formatCountCompact(int count) {
        if (count < 1000) {
            return String.format("%d", count);
        } else if (count < 1e6) {
            return formatOneDecimal((double)count / 1e3) + "K";
        } else if (count < 1e9) {
            return formatOneDecimal((double)count / 1e6) + "M";
        } else {
            return formatOneDecimal((double)count / 1e9) + "B";
        }
    }

    /**
     * DecimalFormat rounds half-even by default and follows the default locale. So 1.25 gives
     * "1.2", and some locales print a comma as the decimal mark.
     */
    public static String formatOneDecimal(double number) {
        return new DecimalFormat("0.0").format(number);
    }
    //endregion


    public static String buildFacebookPictureUrl(String advertisingId) {
        // The id fills the path segment, and the query asks for a large 320 by 320 picture.
        return String.format("https://graph.facebook.com/%s/picture?type=large&return_ssl_resources=1&width=320&height=320", advertisingId);
    }

    public static boolean isValidEmail(String email) {
        // The ^ and $ anchors make find match the whole string. The pattern is case-insensitive,
        // so lowercase letters pass, and the last domain part must be 2 to 6 letters.
        Pattern pattern = Pattern.compile("^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,6}$", Pattern.CASE_INSENSITIVE);
        var matcher = pattern.matcher(email);
        return matcher.find();
    }

    public static String stripQuery(String urlWithQuery) {
        // split keeps the text before the first "?", and a URL without one comes back whole.
        return urlWithQuery.split("\\?")[0];
    }

    public static SpannableStringBuilder applyTypefaceAndColor(Context context, String fullString, Typeface typeface, int color, int spanStart, int spanEnd) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(fullString);
        // Both spans cover the same range. INCLUSIVE_INCLUSIVE makes them grow when text is later
        // inserted at either edge.
        spannableString.setSpan(new CustomTypefaceSpan("", typeface), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(color), spanStart, spanEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static String formatThousandsSeparated(int number) {
        // Less than one thousand
        if(number < 1000) {
            // Values under 1000 are left-padded to three digits, so 5 gives "005". The recursive
            // calls below rely on this branch for the trailing group, and the callers in this file
            // only pass 1000 or more at the top level.
            if(number < 10) {
                return "00" + number;
            } else if(number < 100) {
                return "0" + number;
            } else {
                return "" + number;
            }

        // Less than one million
        } else if (number < 1e6) {
            // 12,345 gives "12," followed by "345", and 1005 gives "1," followed by the padded
            // "005".
            return number / 1000 + "," + formatThousandsSeparated(number % 1000);

        // Less then one billion
        } else if (number < 1e9) {
            int temp = number / 1000000 ;
            int tempModulo = number % 1000000;
            // For 1,234,567: temp is 1, tempModulo is 234,567 and temp2 is 234, and the recursive
            // call supplies 567, giving "1,234,567". The branches below pad temp2 to three digits
            // the same way the recursion pads small values.
            int temp2 = tempModulo / 1000;
            if(temp2 < 10) {
                return temp + ",00" + temp2 + "," + formatThousandsSeparated(tempModulo % 1000);
            } else if (temp2 < 100) {
                return temp + ",0" + temp2 + "," + formatThousandsSeparated(tempModulo % 1000);
            } else {
                return temp + "," + temp2 + "," + formatThousandsSeparated(tempModulo % 1000);
            }

        // One billion or more
        } else {
            // From one billion up, the exact digits give way to one decimal, so 1,500,000,000
            // gives "1.5B".
            return formatOneDecimal((double)number / 1e9) + "B";
        }
    }

    public static String formatVotesLabel(int votes) {
        // Zero votes give an empty label rather than "0 VOTES".
        if(votes == 0) {
            return "";
        } else if(votes == 1) {
            return "1 VOTE";
        } else if(votes < 1000) {
            return votes + " VOTES";
        } else {
            return formatThousandsSeparated(votes) + " VOTES";
        }
    }

    public static String formatViewsLabel(int views) {
        if(views < 2) {
            return views + " VIEW";
        } else if(views < 1000) {
            return views + " VIEWS";
        } else {
            return formatThousandsSeparated(views) + " VIEWS";
        }
    }

    public static String buildShareMessage(Context context, String username, String opponentsName, String message, boolean addToExisting) {
        // Prefixes the usernames with "@"; optionally puts the given message on a line before
        String competitionString = "";
        // With addToExisting, the given message goes on its own line before the generated text;
        // otherwise message is ignored.
        String existingMessage = addToExisting ? message + "\n" : "";

        if(!TextUtils.isEmpty(opponentsName)) {
            // For "ann" against "bob", the check-out string is followed by ": @ann vs. @bob on
            // Battle App!". Without an opponent the form is the check-out string, then " by @ann
            // on Battle App!".
            competitionString = String.format("%s: %s", context.getString(R.string.message_check_out), "@"+ username +" vs. @"+ opponentsName +" on Battle App!");
        } else {
            competitionString = String.format("%s by %s", context.getString(R.string.message_check_out), "@"+ username +" on Battle App!");
        }
        String finalMessage = String.format("%s%s", existingMessage, competitionString);
        return finalMessage;
    }

    public static String buildPlainShareMessage(Context context, String username, String opponentsName, String message, boolean addToExisting) {
        // Same as buildShareMessage, without the "@" prefixes
        String competitionString = "";
        String existingMessage = addToExisting ? message + "\n" : "";

        if(!TextUtils.isEmpty(opponentsName)) {
            competitionString = String.format("%s: %s", context.getString(R.string.message_check_out), username +" vs. "+ opponentsName +" on Battle App!");
        } else {
            competitionString = String.format("%s by %s", context.getString(R.string.message_check_out), username +" on Battle App!");
        }
        String finalMessage = String.format("%s%s", existingMessage, competitionString);
        return finalMessage;
    }

    public static String buildShareTitle(String userName, String secondUserName) {
        // Only null selects the single-user title; an empty second name still takes the "vs."
        // form, while buildViewTitle checks for empty instead. Both names are uppercased, so
        // userName must not be null.
        return secondUserName != null
                ? String.format("SHARE: @%s vs. @%s", userName.toUpperCase(), secondUserName.toUpperCase())
                : String.format("SHARE BATTLE BY @%s", userName.toUpperCase());
    }

    public static String buildViewTitle(String userName, String secondUserName) {
        return TextUtils.isEmpty(secondUserName) ? String.format("View @%s on Battle App", userName)
                : String.format("View @%s vs. @%s on Battle App", userName, secondUserName);
    }

    public static String filterImageName(int filterId) {
        // Filter 3 gives "ba_filter_3.jpg".
        return String.format("ba_filter_%d.jpg", filterId);
    }

    public static boolean containsWhitespace(String stringWithWhiteSpace) {
        // \s matches a space, tab, newline or other whitespace character anywhere in the string.
        var pattern = Pattern.compile("\\s");
        var matcher = pattern.matcher(stringWithWhiteSpace);
        return matcher.find();
    }

    public static boolean isAlphanumericUnderscoreDot(String filteredString) {
        // [^abc] - expression matches any single character not included in the braces
        var pattern = Pattern.compile("[^a-zA-Z0-9_.]");
        var matcher = pattern.matcher(filteredString);
        return !matcher.find();
    }

    public static boolean isUsernameValid(String filteredString) {
        // [^abc] - expression matches any single character not included in the braces
        var pattern = Pattern.compile("[^a-zA-Z0-9_-]");
        var matcher = pattern.matcher(filteredString);
        return !matcher.find();
    }

    public static SpannableStringBuilder boldTaylorgangMentions(String fullText) {
        // Both words must be present: a -1 index makes setSpan throw. The standalone "taylorgang" is
        // searched for past "/taylorgang" when that one comes first.
        var firstIndex = fullText.indexOf("taylorgang");
        var secondIndex = fullText.indexOf("/taylorgang");
        // Take text that starts with the slashed word, then a space and the bare word. firstIndex
        // 1 equals secondIndex 0 plus 1, so the search restarts at 11, just past the 11-character
        // slashed word, and finds the bare word at 12.
        if (secondIndex >= 0 && firstIndex == secondIndex + 1 && fullText.indexOf("taylorgang", secondIndex + 11) >= 0) {
            firstIndex = fullText.indexOf("taylorgang", secondIndex + 11);
        }

        var spannableString = new SpannableStringBuilder(fullText);
        var boldSpan1 = new StyleSpan(Typeface.BOLD);
        var boldSpan2 = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(boldSpan1, firstIndex, firstIndex + 10, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The span starts one past the slash, so only the 10 letters of the word are bold, not the
        // slash.
        spannableString.setSpan(boldSpan2, secondIndex + 1, secondIndex + 11, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder boldSuffix(String text, String suffixString) {
        var spannableString = new SpannableStringBuilder(text);
        var boldSpan1 = new StyleSpan(Typeface.BOLD);
        // This bolds the last suffixString.length() characters without checking that text actually
        // ends with suffixString. suffixString must be no longer than text.
        spannableString.setSpan(boldSpan1, text.length() - suffixString.length(), text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder boldSubstring(String text, String boldString) {
        var spannableString = new SpannableStringBuilder(text);
        var boldSpan1 = new StyleSpan(Typeface.BOLD);
        // Only the first occurrence is bolded. boldString must occur in text, since a -1 index
        // makes setSpan throw.
        spannableString.setSpan(boldSpan1, text.indexOf(boldString), text.indexOf(boldString) + boldString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static SpannableStringBuilder boldAndColorSubstring(String text, String boldString) {
        var spannableString = new SpannableStringBuilder(text);
        var boldSpan1 = new StyleSpan(Typeface.BOLD);
        spannableString.setSpan(boldSpan1, text.indexOf(boldString), text.indexOf(boldString) + boldString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // The color is looked up through the application context on each call.
        spannableString.setSpan(new ForegroundColorSpan(ActivityCompat.getColor(MyApplication.getAppContext(), R.color.colorBlackText)), text.indexOf(boldString), text.indexOf(boldString) + boldString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    public static CharSequence prependDrawableText(int textResId, int drawableResId) {
        SpannableString ss = new SpannableString(MyApplication.getAppContext().getString(textResId));
        Drawable image = ActivityCompat.getDrawable(MyApplication.getAppContext(), drawableResId);
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        // The image covers the first character of the string resource, which serves as its
        // placeholder, so the text must not be empty.
        ss.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BOTTOM), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static CharSequence appendDrawableText(int textResId, int drawableResId) {
        SpannableString ss = new SpannableString(MyApplication.getAppContext().getString(textResId));
        Drawable image = ActivityCompat.getDrawable(MyApplication.getAppContext(), drawableResId);
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        // Works like prependDrawableText, but the image covers the last character.
        ss.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BOTTOM), ss.length() - 1, ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    public static CharSequence buildMusicTitlesHtml(BABoard board) {
        // The titles of board positions 1, 2 and 3 are joined with bullet separators, and each
        // title and bullet sits in its own font color. Html.fromHtml turns the markup into styled
        // text.
        return Html.fromHtml("<font color='#AAAAAA'>" + board.getMusicForPosition(1).getTitle() +
                "</font><font color='#2B2B2B'>" + " \u2022 " + "</font><font color='#AAAAAA'>" +
                board.getMusicForPosition(2).getTitle() +
                "</font><font color='#2B2B2B'>" + " \u2022 " + "</font><font color='#AAAAAA'>" +
                board.getMusicForPosition(3).getTitle() + "</font>");
    }

    public static String buildChallengeMessage(boolean isJoinHashtagView, Battle battle, boolean isBV) {
        BAChallenge challenge = battle.getVideo().getChallenge();
        // With no challenge on the battle's video there is nothing to describe, so an empty string
        // comes back.
        if (challenge == null) {
            return "";
        }
        // The join text takes precedence over isBV. isBV only chooses whether the username gets
        // the "@" prefix.
        if (isJoinHashtagView) {
            return String.format("Join me in #%s on Battle App!", challenge.getHashtag());
        }
        return isBV
                ? String.format("View %s in #%s on Battle App!", battle.getUser1().getUsername(), challenge.getHashtag())
                : String.format("View @%s in #%s on Battle App!", battle.getUser1().getUsername(), challenge.getHashtag());
    }

    public static String buildChallengeShareMessage(Context context, String hashtag, String username, String message, boolean addToExisting) {
        //checkOutMyBattle(hashtag) by @USER on Battle App!
        String msgString = "";
        String existingMessage = addToExisting ? message + "\n" : "";
        // The hashtag follows the check-out string directly, with no space, in parentheses.
        msgString = String.format("%s(#%s) by @%s on Battle App!", context.getString(R.string.message_check_out), hashtag, username);
        String finalMessage = String.format("%s%s", existingMessage, msgString);
        return finalMessage;
    }

    public static Spannable buildHashtagSpannable(final String hashtagName) {
        // The leading "*" is a placeholder that the image span covers, and the space keeps the
        // name apart from the icon.
        Spannable spanTxt = new SpannableString("* " + hashtagName);

        var image = MyApplication.getAppContext().getResources().getDrawable(R.mipmap.ico_hashtag_square);
        // A 30 by 30 box moved 16 pixels down, so the icon sits lower against the baseline.
        image.setBounds(0, 16, 30, 46);

        spanTxt.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanTxt;
    }

    public static Spannable buildHashtagSpannableSmall(final String hashtagName) {
        Spannable spanTxt = new SpannableString("* " + hashtagName);

        var image = MyApplication.getAppContext().getResources().getDrawable(R.mipmap.ico_hashtag_square);
        // Unlike buildHashtagSpannable, this uses a 36 by 36 box at the origin with no offset.
        image.setBounds(0, 0, 36, 36);

        spanTxt.setSpan(new ImageSpan(image, ImageSpan.ALIGN_BASELINE), 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        return spanTxt;
    }

    public static CharSequence buildProfileStats(BAProfile profile) {
        // The ",###" pattern groups digits in threes with the locale's grouping mark, so 1234567
        // gives "1,234,567" in an English locale. Unlike formatThousandsSeparated, it never
        // abbreviates billions.
        DecimalFormat formatter = new DecimalFormat(",###");
        return String.format("%s VIEWS\n\n%s VOTES", formatter.format(profile.getUser().getViewsCount()), formatter.format(profile.getUser().getVotesCount()));
    }

    public static String formatWithCommas(int number) {
        DecimalFormat formatter = new DecimalFormat(",###");
        return formatter.format(number);
    }

}
