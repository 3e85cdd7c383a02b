/*
 * An EditText that tells a MentionDelegate, on every text change, whether the cursor sits inside
 * an @mention and what has been typed of it. If no mention holds the cursor, it calls
 * onQueryCleared.
 */
package com.PrilaTro.BattleApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BAEditTextView extends EditText {
    private final String TAG = BAEditTextView.class.getSimpleName();
    private MentionDelegate delegate;

    public BAEditTextView(Context context) {
        super(context);
    }

    public BAEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BAEditTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDelegate(MentionDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // onTextChanged can run before setDelegate, for example while the view is still being
        // built, so nothing is reported until a delegate is set.
        if(delegate == null) return;
        boolean isQueryCleared = true;
        Pattern p = Pattern.compile("(@[a-zA-Z0-9_]+)");
        int newCursorPosition = this.getSelectionStart();
        // A just-typed '@' starts an empty query with from and end both at the cursor.
        if(newCursorPosition >= 1 && '@' == text.charAt(newCursorPosition - 1)) {
            delegate.onQueryChanged("", newCursorPosition, newCursorPosition);
            isQueryCleared = false;
        } else {
            Matcher m = p.matcher(text);
            while (m.find()) {
                int startMention = m.start();
                int endMention = m.end();
                int startLiteral = startMention + 1;
                // The range runs from after the '@' to the match end. For "hi @jo" with the cursor
                // at 6, the match spans 3 to 6, giving query "jo", from 4 and end 5.
                if (startLiteral <= newCursorPosition && newCursorPosition <= endMention) {
                    delegate.onQueryChanged(text.subSequence(startLiteral, newCursorPosition).toString(), startLiteral, endMention - 1);
                    isQueryCleared = false;
                }
            }
        }
        if(isQueryCleared) {
            delegate.onQueryCleared();
        }
    }

    public interface MentionDelegate {
        void onQueryChanged(String query, int from, int end);
        void onQueryCleared();
    }
}
