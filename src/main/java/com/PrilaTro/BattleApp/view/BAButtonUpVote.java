/*
 * A compound upvote control that inflates view_button_upvote into itself. It switches between an
 * unvoted state, where the button with its label shows, and a voted state, where only the count
 * shows.
 */
package com.PrilaTro.BattleApp.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

public class BAButtonUpVote extends LinearLayout {
    private TextView upvoteText;
    private ImageView upvoteIcon;
    private TextView upvoteCount;
    private LinearLayout upvoteButton;

    /**
     * Calls super directly, so no layout is inflated and the child view fields stay null. The
     * setters depend on the two-argument constructor, which XML inflation uses.
     */
    public BAButtonUpVote(Context context) {
        super(context, null);
    }

    public BAButtonUpVote(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflate the button layout
        LayoutInflater.from(context).inflate(R.layout.view_button_upvote, this, true);
        upvoteText = findViewById(R.id.textViewBtnUpvote);
        upvoteIcon = findViewById(R.id.imageViewIconUpvoteButton);
        upvoteCount = findViewById(R.id.textViewUpvoteCount);
        upvoteButton = findViewById(R.id.linearLayoutUpvoteButton);

        // Lets the whole compound view take clicks and focus rather than only its children.
        setClickable(true);
        setFocusable(true);
    }

    public void setUnVotedText(String text) {
        upvoteButton.setVisibility(VISIBLE);
        upvoteCount.setVisibility(GONE);
        upvoteText.setText(text);
    }

    public void setVoted(String count) {
        upvoteButton.setVisibility(GONE);
        upvoteCount.setVisibility(VISIBLE);
        upvoteCount.setText(count);
    }
}
