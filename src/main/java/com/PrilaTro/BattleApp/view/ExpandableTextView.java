package com.PrilaTro.BattleApp.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView collapsed to three lines with an ellipsis. A tap expands it to the full text (or
 * collapses it again) and tells the expand listener, before the click listener runs.
 */
public class ExpandableTextView extends TextView {

    private static final int COLLAPSED_LINES = 3;

    public interface ExpandListener {
        void onExpandChanged(ExpandableTextView view, boolean expanded);
    }

    private ExpandListener expandListener;
    private boolean expanded;

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(COLLAPSED_LINES);
        setEllipsize(TextUtils.TruncateAt.END);
    }

    public void setExpandListener(ExpandListener expandListener) {
        this.expandListener = expandListener;
    }

    @Override
    public boolean performClick() {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : COLLAPSED_LINES);
        if (expandListener != null) {
            expandListener.onExpandChanged(this, expanded);
        }
        return super.performClick();
    }
}
