/*
 * Tries out @mention handling in an EditText. On each text change, checkSearchMode decides whether
 * the cursor is in a mention, shows or hides the button and records the range to replace, while
 * updateMatches lists every mentioned name in textViewMatch. Pressing the button rebuilds the text
 * from currentText, with the recorded range replaced by replacementText and a space, and moves the
 * cursor to the end. The button depends on checkSearchMode having set searchStart, searchEnd and
 * currentText first.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test3Activity extends AppCompatActivity {
    private final String tag = Test3Activity.class.getSimpleName();
    /**
     * Index of the first character after the @ in currentText; set by checkSearchMode.
     */
    private int searchStart;
    /**
     * The button keeps currentText from searchEnd + 1 onward, so everything up to and including
     * searchEnd is replaced.
     */
    private int searchEnd;
    private CharSequence currentText;
    private CharSequence replacementText = "BATTLEAPP";
    @BindView(R.id.editText)
    EditText editText;
    @BindView(R.id.textViewMatch)
    TextView textViewMatch;
    @BindView(R.id.button)
    Button button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test3);
        ButterKnife.bind(this);
        TextView textViewTestMarquee = (TextView) findViewById(R.id.textViewTestMarquee);
        TextView textViewTestMarquee2 = (TextView) findViewById(R.id.textViewTestMarquee2);
        TextView textViewTestMarquee3 = (TextView) findViewById(R.id.textViewTestMarquee3);
        TextView textViewTest4 = (TextView) findViewById(R.id.textViewTest4);
        TextView textViewTest5 = (TextView) findViewById(R.id.textViewTest5);
        String message = "Like many people in America, I went to Trader Joe’s on a recent Sunday. " +
                "Unlike other shoppers, though, I parked around the back near the loading dock and " +
                "hauled away seven trash bags and cartons stuffed with food the store wasn’t going " +
                "to sell. Seven minutes later, I pulled up at the side entrance of a men’s homeless shelter, " +
                "rang the bell and watched as two staff members unloaded the food.";
        textViewTestMarquee3.setText(message);
        textViewTest4.setText(message);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.d(tag, "CharSequence: " + s);
                // The two calls are independent: the first tracks the mention under the cursor,
                // the second lists all mentions in the text.
                checkSearchMode(s);

                updateMatches(s);


            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: in "hi @" with the cursor after the @, searchStart is 4 and searchEnd
                // is 3, so strFirst is "hi @", strSecond is empty and the result is "hi @BATTLEAPP
                // ". In "hi @bo x" with the cursor after "bo", searchStart is 4 and searchEnd is
                // 5, so "hi @" and " x" are kept, giving "hi @BATTLEAPP  x".
                CharSequence strFirst = null;
                if (searchStart > 0) {
                    strFirst = currentText.subSequence(0, searchStart);
                    Log.d(tag, "strFirst:" + strFirst);
                }
                CharSequence strSecond = null;
                if (searchEnd < currentText.length()) {
                    strSecond = currentText.subSequence(searchEnd + 1, currentText.length());
                    Log.d(tag, "strSecond:" + strSecond);
                }
                StringBuilder stringBuilder = new StringBuilder();
                if (strFirst != null)
                    stringBuilder.append(strFirst);
                stringBuilder.append(replacementText);
                stringBuilder.append(" ");
                if (strSecond != null)
                    stringBuilder.append(strSecond);
                editText.setText(stringBuilder.toString());
                // Moves the cursor to the end of the rebuilt text.
                editText.setSelection(stringBuilder.toString().length());
            }
        });

    }

    private void updateMatches(CharSequence s) {
        Pattern pattern = Pattern.compile("(@[a-zA-Z0-9_]+)");
        Matcher matcher = pattern.matcher(s);
        StringBuilder builder = new StringBuilder();
        while (matcher.find()) {
            int usernameStart = matcher.start();
            int usernameEnd = matcher.end();
            builder.append(s.subSequence(usernameStart + 1, usernameEnd));
            builder.append(",");
        }

        textViewMatch.setText(builder.toString());
    }

    /**
     * Search mode starts in two cases: the character just before the cursor is @, or the cursor
     * lies after a mention's @ and no further than its end. Otherwise the button is hidden, and
     * searchStart, searchEnd and currentText keep their old values.
     */
    private void checkSearchMode(CharSequence s) {
        Pattern pattern = Pattern.compile("(@[a-zA-Z0-9_]+)");
        boolean insideAts = false;
        int start = 0;
        int end = 0;
        int position = editText.getSelectionStart();
        Log.d(tag, "position cursor: " + position);
        // search mode: the position's previous char is @
        if (position >= 1 && '@' == s.charAt(position - 1)) {
            Log.d(tag, ">>>>>>>>>>Enter Search Mode");
            button.setVisibility(View.VISIBLE);
            // start position sits right after the @ char, end just before it (empty range)
            searchStart = position;
            searchEnd = position - 1;
            currentText = s;
        } else {
            // inside search mode when the cursor lies within an @mention
            Matcher matcher = pattern.matcher(s);
            while (matcher.find()) {
                start = matcher.start();
                end = matcher.end();
                CharSequence spans = s.subSequence(start, end);
                // Example: in "hi @bo x" the match "@bo" has start 3 and end 6, so cursor
                // positions 5 and 6 are handled here; position 4 was already caught by the @ check
                // above, and position 3 is before the @.
                if (start + 1 <= position && position <= end) {
                    insideAts = true;
                    CharSequence searchQuery = s.subSequence(start + 1, position);
                    Log.d(tag, ">>>>>>>>>>Enter Search Mode, search Text: " + searchQuery + " replace from: " + (start + 1) + " to: " + (position - 1));
                    button.setVisibility(View.VISIBLE);
                    // start position right after the @ char
                    searchStart = start + 1;
                    // end position encloses the last char of the mention
                    searchEnd = end - 1;
                    // cache the current text, search mode
                    currentText = s;
                }

            }

            if (!insideAts) {
                Log.d(tag, "<<<<<<<<<<<<<<<<End of Search Mode<<<<<<<<<<<<<<");
                button.setVisibility(View.INVISIBLE);

            }
        }
    }

}
