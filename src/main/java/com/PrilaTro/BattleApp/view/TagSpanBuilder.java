/*
 * Builds styled, clickable text for a TextView from a raw string. Every public builder scans the
 * string for #tags and @mentions and attaches ClickableSpans that report the tapped word through a
 * TextCallback. Depending on the method, it then styles extra ranges at fixed offsets from the
 * lengths of setMessage, setLabel and the colored string, grays a trailing range, links web URLs,
 * or puts an icon over the first character. createSpannable, createSpannableWithSuffix and
 * createSpannableWithTail only fill in arguments for createSpannableFull. The builders share the
 * listener field and the color fields, which the span callbacks read back at tap or draw time.
 */
package com.PrilaTro.BattleApp.view;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.View;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.interfaces.TextCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An instance holds no per-string state besides the listener, so one builder can be reused for
 * many strings, as long as they can share the listener most recently passed in.
 */
public class TagSpanBuilder {

    /**
     * Every builder method overwrites this field on entry. The click callbacks read it through
     * TagSpanBuilder.this when the user taps, not when the span is built, so spans built earlier
     * by the same instance report to whichever listener was passed last.
     */
    TextCallback listener;
    /**
     * Read inside every updateDrawState on each redraw rather than parsed once, so changing it
     * re-tints existing tag, mention and message spans the next time the view draws. It must be a
     * string Color.parseColor accepts, or drawing throws IllegalArgumentException.
     */
    String textColor = "#2B2B2B";
    String whiteColor = "#FFFFFF";
    /**
     * Drawn only by the URL spans of createLinkedSpannable and createSpannableWithMention, again
     * parsed on every draw.
     */
    String linkColor = "#007aff";
    /**
     * Parsed once, when createSpannableFull builds the ForegroundColorSpan for colorSting, so
     * later changes don't affect text that has already been built.
     */
    String highlightColor = "#F12E24";
    /**
     * Parsed at build time for the trailing gray range of the tail argument and for the label in
     * createSpannableWithMention.
     */
    String grayColor = "#AAAAAA";
    private String logTag = "TagSelectingTextview";

    /**
     * Passes setLabel into the tail slot and null for both the colored string and the label. The
     * label is therefore grayed as the last setLabel.length() characters of rawString, and the
     * fixed-offset label block of createSpannableFull is skipped.
     */
    public SpannableStringBuilder createSpannable(String rawString, TextCallback listener, String setMessage, String setLabel, Typeface myTypeface)
    {

        return createSpannableFull(rawString, null, listener, setMessage, null, setLabel,myTypeface);

    }

    /**
     * Like createSpannable, except colorSting is highlighted right after the message. setLabel
     * again becomes the gray tail at the end of rawString.
     */
    public SpannableStringBuilder createSpannableWithSuffix(String rawString,String colorSting, TextCallback listener, String setMessage, String setLabel, Typeface myTypeface)
    {

        return createSpannableFull(rawString, colorSting, listener, setMessage, null, setLabel,myTypeface);

    }

    /**
     * This is the only wrapper that passes setLabel as the label. The label gets the fixed-offset
     * span at 13 plus the message length, and setTail is grayed at the end of rawString.
     */
    public SpannableStringBuilder createSpannableWithTail(String rawString, TextCallback listener, String setMessage, String setLabel, String setTail, Typeface myTypeface)
    {

        return createSpannableFull(rawString, null, listener, setMessage, setLabel, setTail,myTypeface);

    }

    public SpannableStringBuilder createSpannableFull(String rawString,String colorSting, TextCallback listener, String setMessage, String setLabel, String tail, Typeface myTypeface) {
        // Stored before any span is made, because the anonymous ClickableSpans below reach the
        // listener through the field rather than through the parameter.
        this.listener = listener;

        // Pattern for hashtags
        Pattern tagsPatten = Pattern.compile("(#[a-zA-Z0-9_-]+)");


        // Calculate the starts and ends of the hashtags and colorize them
        SpannableStringBuilder spannableString = new SpannableStringBuilder(rawString);
        // The matcher runs over rawString while the spans go onto the builder. The builder was
        // created from the same string and hasn't been edited, so the match offsets index both
        // identically.
        Matcher matcher = tagsPatten.matcher(rawString);
        while (matcher.find()) {

            int location = matcher.start();
            int endOffset = matcher.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);
            // One new span per match, capturing that match's own fragment, so each tag reports its
            // own text when tapped.
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    if (fragment.length() == 1) return;
                    // Drops the leading '#' before handing the tag to setHint. For example,
                    // "#battle_1" calls setHint("battle_1").
                    TagSpanBuilder.this.listener.setHint(fragment.subSequence(1, fragment.length()));
                }

                // Replaces the default link look, which is colored and underlined, so tags draw in
                // textColor with no underline or highlight background and blend with the body
                // text.
                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Starts at location+1 so the '#' itself is left out. For example, "#win" found at
            // index 5 gets the StyleSpan over [6, 9).
            if ((location+1) < endOffset)
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), location+1, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tagsPatten = Pattern.compile("(@[a-zA-Z0-9_-]+)");
        matcher = tagsPatten.matcher(rawString);
        while (matcher.find()) {

            int location = matcher.start();
            int endOffset = matcher.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    if (fragment.length() == 1) return;
                    // Drops the '@', so tapping "@alex" calls setMessage("alex"). Hashtags go to
                    // setHint instead.
                    TagSpanBuilder.this.listener.setMessage(fragment.subSequence(1, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Unlike the hashtag pass, which starts after the '#', the typeface span here covers
            // the whole match including the '@'.
            if (location <  endOffset)
                spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        {
            // The message block always runs, so setMessage must be non-null even when the caller
            // only wants tag handling.
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };
            // Covers the first setMessage.length() characters. A message "Bob" spans [0, 3). A
            // message longer than rawString makes setSpan throw.
            spannableString.setSpan(clickspan, 0, setMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), 0, setMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        {
            // With a null label, nothing is styled at the label offset. The wrappers other than
            // createSpannableWithTail always pass null here.
            if (setLabel != null)
            {
                // The label is placed at a fixed 13 characters past the message length, so for a
                // message "Bob" it starts at 16. rawString must already be laid out so the label
                // sits exactly there.
                int location = 13 + setMessage.length();
                final ClickableSpan clickspan = new ClickableSpan() {

                    public void updateDrawState(TextPaint ds) {// override updateDrawState
                        ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                        ds.bgColor = Color.TRANSPARENT;
                        ds.setUnderlineText(false);    // set to false to remove underline
                    }
                    // An empty onClick: this span only sets the label's color and decoration. Taps
                    // on it report nothing.
                    public void onClick(View textView) {
                    }


                };
                spannableString.setSpan(clickspan, location, location+setLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, location+setLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Only createSpannableWithSuffix passes a non-null colorSting here.
        if (colorSting != null)
        {
            // The colored string starts one character after the message. With message "Bob" and
            // colorSting "won", both spans cover [4, 7). The text at that range is not checked
            // against colorSting.
            int location = 1 + setMessage.length();
            spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, location + colorSting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(highlightColor)), location, location + colorSting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // Grays the last tail.length() characters of rawString. A 20-character rawString with tail
        // "2h" grays [18, 20). A tail longer than rawString gives a negative start and setSpan
        // throws.
        if (tail != null)
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(grayColor)), rawString.length() - tail.length(), rawString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


        // ClickableSpans only respond to taps when the TextView showing this text has a movement
        // method such as LinkMovementMethod.
        return spannableString;
    }

    /**
     * Handles only the free-text parts: tags, mentions and web URLs. It takes no message, label or
     * tail, so no offsets are required of rawString.
     */
    public SpannableStringBuilder createLinkedSpannable(String rawString, TextCallback listener, Typeface myTypeface) {
        this.listener = listener;

        // Pattern for hashtags
        Pattern tagsPatten = Pattern.compile("(#[a-zA-Z0-9_-]+)");


        // Calculate the starts and ends of the hashtags and colorize them
        SpannableStringBuilder spannableString = new SpannableStringBuilder(rawString);
        Matcher matcher = tagsPatten.matcher(rawString);
        while (matcher.find()) {

            int location = matcher.start();
            int endOffset = matcher.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    if (fragment.length() == 1) return;
                    TagSpanBuilder.this.listener.setHint(fragment.subSequence(1, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if ((location+1) < endOffset)
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), location+1, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tagsPatten = Pattern.compile("(@[a-zA-Z0-9_-]+)");
        matcher = tagsPatten.matcher(rawString);
        while (matcher.find()) {

            int location = matcher.start();
            int endOffset = matcher.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    if (fragment.length() == 1) return;
                    TagSpanBuilder.this.listener.setMessage(fragment.subSequence(1, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (location <  endOffset)
                spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Android's built-in WEB_URL pattern finds web addresses, which become a third kind of
        // clickable range.
        Pattern p = Patterns.WEB_URL;
        // The URL spans are added after the tag and mention spans. A '#' or '@' run inside a URL
        // therefore ends up covered by overlapping ClickableSpans.
        final Matcher m = p.matcher(rawString);
        while(m.find()) {
            int location = m.start();
            int endOffset = m.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);

            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    // subSequence(0, length) is the whole match, so the full URL text, for example
                    // "example.com/page", goes to setLabel.
                    TagSpanBuilder.this.listener.setLabel(fragment.subSequence(0, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    // URLs draw in linkColor, unlike tags and mentions, so links stand out from
                    // the surrounding text.
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.linkColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        return spannableString;
    }


    /**
     * Covers the same ranges as createSpannableFull, except everything that depends on the message
     * is shifted. The message starts at index 2, the label at 46 plus the message length, and the
     * colored string at 10 plus the message length. It finishes by drawing an icon over the first
     * character.
     */
    public SpannableStringBuilder createSpannableWithIcon(String rawString,String colorSting, TextCallback listener, String setMessage, String setLabel, String tail, Typeface myTypeface)
    {
        // As in the other builders, the listener is saved before any span is made, since the click
        // callbacks read the field.
        this.listener = listener;

        // Pattern for hashtags
        Pattern tagsPatten = Pattern.compile("(#[a-zA-Z0-9_-]+)");


        // Calculate the starts and ends of the hashtags and colorize them
        SpannableStringBuilder spannableString = new SpannableStringBuilder(rawString);
        Matcher matcher = tagsPatten.matcher(rawString);
        while (matcher.find()) {

            int location = matcher.start();
            int endOffset = matcher.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    if (fragment.length() == 1) return;
                    TagSpanBuilder.this.listener.setHint(fragment.subSequence(1, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if ((location+1) < endOffset)
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), location+1, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tagsPatten = Pattern.compile("(@[a-zA-Z0-9_-]+)");
        matcher = tagsPatten.matcher(rawString);
        while (matcher.find()) {

            int location = matcher.start();
            int endOffset = matcher.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    if (fragment.length() == 1) return;
                    TagSpanBuilder.this.listener.setMessage(fragment.subSequence(1, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (location <  endOffset)
                spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        {
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };
            // The message span starts at index 2 and keeps its length, so "Bob" covers [2, 5). The
            // first characters are left to the icon placed at index 0.
            spannableString.setSpan(clickspan, 2, setMessage.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), 2, setMessage.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        {
            if (setLabel != null)
            {
                // The label starts 46 characters past the message length, so "Bob" puts it at 49.
                // rawString must reach at least 49 plus the label length.
                int location = 46 + setMessage.length();
                final ClickableSpan clickspan = new ClickableSpan() {

                    public void updateDrawState(TextPaint ds) {// override updateDrawState
                        ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                        ds.bgColor = Color.TRANSPARENT;
                        ds.setUnderlineText(false);    // set to false to remove underline
                    }
                    public void onClick(View textView) {
                    }


                };
                spannableString.setSpan(clickspan, location, location+setLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, location+setLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (colorSting != null)
        {
            // The colored string starts 10 past the message length, so "Bob" puts it at 13. It is
            // painted with textColor here, not highlightColor.
            int location = 10 + setMessage.length();
            spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, location + colorSting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)), location, location + colorSting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // The tail is handled as in createSpannableFull. It is grayed from rawString.length() -
        // tail.length() to the end.
        if (tail != null)
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(grayColor)), rawString.length() - tail.length(), rawString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The drawable is loaded through the application context on every call. Its bounds
            // must be set before the ImageSpan uses it, or it measures as empty.
            Drawable icon = MyApplication.getAppContext().getResources().getDrawable(R.mipmap.ico_list);
            // Setting the bounds to the intrinsic size draws the icon at its natural resource size
            // instead of scaling it to the text size.
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

            // The ImageSpan replaces the character at [0, 1) with the icon, aligned to the text
            // baseline. rawString must therefore be at least one character long, and that first
            // character is never shown as text.
            spannableString.setSpan(new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);



        return spannableString;
    }

    /**
     * Identical to createSpannableWithIcon, down to the same ico_list drawable at index 0, except
     * that the label starts at 48 past the message length instead of 46.
     */
    public SpannableStringBuilder createSpannableWithBadge(String rawString,String colorSting, TextCallback listener, String setMessage, String setLabel, String tail, Typeface myTypeface)
    {
        // As in the other builders, the listener is set here so the tag and mention callbacks
        // below can reach it.
        this.listener = listener;

        // Pattern for hashtags
        Pattern tagsPatten = Pattern.compile("(#[a-zA-Z0-9_-]+)");


        // Calculate the starts and ends of the hashtags and colorize them
        SpannableStringBuilder spannableString = new SpannableStringBuilder(rawString);
        Matcher matcher = tagsPatten.matcher(rawString);
        while (matcher.find()) {

            int location = matcher.start();
            int endOffset = matcher.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    if (fragment.length() == 1) return;
                    TagSpanBuilder.this.listener.setHint(fragment.subSequence(1, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if ((location+1) < endOffset)
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), location+1, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tagsPatten = Pattern.compile("(@[a-zA-Z0-9_-]+)");
        matcher = tagsPatten.matcher(rawString);
        while (matcher.find()) {

            int location = matcher.start();
            int endOffset = matcher.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    if (fragment.length() == 1) return;
                    TagSpanBuilder.this.listener.setMessage(fragment.subSequence(1, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (location <  endOffset)
                spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        {
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };
            // The message again starts at index 2. Later offsets in this method are still measured
            // from the message length alone, not from the end of this span.
            spannableString.setSpan(clickspan, 2, setMessage.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), 2, setMessage.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        {
            if (setLabel != null)
            {
                // The label starts at the message length plus 48, so "Bob" puts it at 51.
                int location = 48 + setMessage.length();
                final ClickableSpan clickspan = new ClickableSpan() {

                    public void updateDrawState(TextPaint ds) {// override updateDrawState
                        ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                        ds.bgColor = Color.TRANSPARENT;
                        ds.setUnderlineText(false);    // set to false to remove underline
                    }
                    public void onClick(View textView) {
                    }


                };
                spannableString.setSpan(clickspan, location, location+setLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, location+setLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (colorSting != null)
        {
            // The colored string starts at 10 past the message length and is drawn in textColor,
            // as in createSpannableWithIcon.
            int location = 10 + setMessage.length();
            spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, location + colorSting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(textColor)), location, location + colorSting.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (tail != null)
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(grayColor)), rawString.length() - tail.length(), rawString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The drawable is loaded and sized the same way as in createSpannableWithIcon. It too ends
        // up over the first character.
        Drawable icon = MyApplication.getAppContext().getResources().getDrawable(R.mipmap.ico_list);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());

        spannableString.setSpan(new ImageSpan(icon, DynamicDrawableSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Styles the message from index 0 and a label 25 characters past the message length. Unlike
     * the other builders, its label reacts to a tap. It takes no colored string.
     */
    public SpannableStringBuilder createSpannableWithTopic(String rawString,TextCallback listener, String setMessage, String setLabel, String tail, Typeface myTypeface)
    {

       // The listener is saved here because every callback in this method, including the label's,
       // reads it through the field.
       this.listener = listener;

        // Pattern for hashtags
        Pattern tagsPatten = Pattern.compile("(#[a-zA-Z0-9_-]+)");


        // Calculate the starts and ends of the hashtags and colorize them
        SpannableStringBuilder spannableString = new SpannableStringBuilder(rawString);
        Matcher matcher = tagsPatten.matcher(rawString);
        while (matcher.find()) {

            int location = matcher.start();
            int endOffset = matcher.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    if (fragment.length() == 1) return;
                    TagSpanBuilder.this.listener.setHint(fragment.subSequence(1, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if ((location+1) < endOffset)
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), location+1, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tagsPatten = Pattern.compile("(@[a-zA-Z0-9_-]+)");
        matcher = tagsPatten.matcher(rawString);
        while (matcher.find()) {

            int location = matcher.start();
            int endOffset = matcher.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    if (fragment.length() == 1) return;
                    TagSpanBuilder.this.listener.setMessage(fragment.subSequence(1, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (location <  endOffset)
                spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        {
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };
            // The message covers [0, setMessage.length()) with the same look and the same empty
            // click handling as in createSpannableFull.
            spannableString.setSpan(clickspan, 0, setMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), 0, setMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        {
            if (setLabel != null)
            {
                // The label starts at the message length plus 25, so a message "Bob" puts the
                // label at 28.
                int location = setMessage.length()+25;
                final ClickableSpan clickspan = new ClickableSpan() {
                    public void onClick(View textView) {
                        // The label parameter is captured directly, so a tap sends the whole label
                        // string to setMessage, the same callback an @mention uses, but with no
                        // '@' to drop.
                        TagSpanBuilder.this.listener.setMessage(setLabel);
                    }

                    public void updateDrawState(TextPaint ds) {// override updateDrawState
                        ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                        ds.bgColor = Color.TRANSPARENT;
                        ds.setUnderlineText(false);    // set to false to remove underline
                    }

                };
                spannableString.setSpan(clickspan, location, location+setLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, location+setLabel.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // Grays the last tail.length() characters, with the same bounds rule as in
        // createSpannableFull.
        if (tail != null)
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(grayColor)), rawString.length() - tail.length(), rawString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Needs no message offsets. It styles tags and mentions, grays setLabel as the end of
     * rawString, and adds URL links.
     */
    public SpannableStringBuilder createSpannableWithMention(String rawString,TextCallback listener, String setLabel, Typeface myTypeface)
    {

        // As in the other builders, the listener is stored first so the tag, mention and URL
        // callbacks can reach it.
        this.listener = listener;

        // Pattern for hashtags
        Pattern tagsPatten = Pattern.compile("(#[a-zA-Z0-9_-]+)");


        // Calculate the starts and ends of the hashtags and colorize them
        SpannableStringBuilder spannableString = new SpannableStringBuilder(rawString);
        Matcher matcher = tagsPatten.matcher(rawString);
        while (matcher.find()) {

            int location = matcher.start();
            int endOffset = matcher.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    if (fragment.length() == 1) return;
                    TagSpanBuilder.this.listener.setHint(fragment.subSequence(1, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if ((location+1) < endOffset)
                spannableString.setSpan(new StyleSpan(Typeface.NORMAL), location+1, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tagsPatten = Pattern.compile("(@[a-zA-Z0-9_-]+)");
        matcher = tagsPatten.matcher(rawString);
        while (matcher.find()) {

            int location = matcher.start();
            int endOffset = matcher.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);
            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    if (fragment.length() == 1) return;
                    TagSpanBuilder.this.listener.setMessage(fragment.subSequence(1, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.textColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (location <  endOffset)
                spannableString.setSpan(new CustomTypefaceSpan("", myTypeface), location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        {

            // With a null label, nothing is grayed. The label is assumed to be the last characters
            // of rawString, but the text is not compared.
            if (setLabel != null)
            {
                // If rawString is 30 characters long and setLabel is "3 replies" (9 characters),
                // the gray range is [21, 30). A label longer than rawString makes setSpan throw.
                spannableString.setSpan(new ForegroundColorSpan(Color.parseColor(grayColor)), rawString.length() - setLabel.length(), rawString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            }
        }


        // URL links are added last, as in createLinkedSpannable, so a URL inside the grayed label
        // gets both the gray color span and a linkColor clickable span.
        Pattern p = Patterns.WEB_URL;
        final Matcher m = p.matcher(rawString);
        while(m.find()) {
            int location = m.start();
            int endOffset = m.end();
            final CharSequence fragment = rawString.subSequence(location, endOffset);

            final ClickableSpan clickspan = new ClickableSpan() {
                public void onClick(View textView) {
                    // The full matched URL goes to setLabel, the same callback
                    // createLinkedSpannable uses.
                    TagSpanBuilder.this.listener.setLabel(fragment.subSequence(0, fragment.length()));
                }

                public void updateDrawState(TextPaint ds) {// override updateDrawState
                    ds.setColor(Color.parseColor(TagSpanBuilder.this.linkColor));
                    ds.bgColor = Color.TRANSPARENT;
                    ds.setUnderlineText(false);    // set to false to remove underline
                }

            };

            spannableString.setSpan(clickspan, location, endOffset, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannableString;
    }

}
