/*
 * Linear layout whose selected state also shows a close icon at the right of its child text view
 * with id name when selected, and clears it otherwise.
 */
package com.PrilaTro.BattleApp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

public class TokenLayout extends LinearLayout {

    public TokenLayout(Context context) {
        super(context);
    }
    public TokenLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);

        // Looked up on every call, so the child must already exist whenever the selected state
        // changes.
        TextView textView = findViewById(R.id.name);

        if(selected){
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.close_x, 0);

        }
        else{
            // Passing 0 for all four sides removes every compound drawable from the text view.
            textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }
}
