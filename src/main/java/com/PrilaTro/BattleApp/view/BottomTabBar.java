package com.PrilaTro.BattleApp.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.utils.DisplayUtils;

/**
 * Row of equally wide tabs, each an icon over a title with a red unread badge at its top right.
 * Tapping a tab selects it (icon and title take the selected state, the title the theme's primary
 * colour) and reports it to the listener.
 */
public class BottomTabBar extends LinearLayout {

    /**
     * Implemented by the screen hosting the bar: onTabSelected comes from the bar, onUnreadChanged
     * from the tab's content when its unread count changes.
     */
    public interface TabSelectionListener {
        void onTabSelected(int position);

        void onUnreadChanged(int count);
    }

    private final int selectedColor;
    private TabSelectionListener listener;

    public BottomTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedValue primary = new TypedValue();
        selectedColor = context.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true)
                && primary.type >= TypedValue.TYPE_FIRST_COLOR_INT && primary.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? primary.data : Color.BLACK;
    }

    public void setTabSelectionListener(TabSelectionListener listener) {
        this.listener = listener;
    }

    public void addTab(int iconResId, CharSequence title) {
        LinearLayout tab = new LinearLayout(getContext());
        tab.setOrientation(VERTICAL);
        tab.setGravity(Gravity.CENTER);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(iconResId);
        tab.addView(icon, new LinearLayout.LayoutParams(DisplayUtils.dpToPx(getContext(), 24), DisplayUtils.dpToPx(getContext(), 24)));
        TextView text = new TextView(getContext());
        text.setText(title);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        text.setTextColor(new ColorStateList(new int[][]{{android.R.attr.state_selected}, {}}, new int[]{selectedColor, Color.GRAY}));
        tab.addView(text);

        TextView badge = new TextView(getContext());
        badge.setTextColor(Color.WHITE);
        badge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
        badge.setGravity(Gravity.CENTER);
        badge.setMinWidth(DisplayUtils.dpToPx(getContext(), 16));
        badge.setPadding(DisplayUtils.dpToPx(getContext(), 4), 0, DisplayUtils.dpToPx(getContext(), 4), 0);
        GradientDrawable red = new GradientDrawable();
        red.setColor(Color.RED);
        red.setCornerRadius(DisplayUtils.dpToPx(getContext(), 8));
        badge.setBackground(red);
        badge.setVisibility(GONE);

        FrameLayout cell = new FrameLayout(getContext());
        cell.addView(tab, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        FrameLayout.LayoutParams badgeParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(getContext(), 16), Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        badgeParams.leftMargin = DisplayUtils.dpToPx(getContext(), 18);
        badgeParams.topMargin = DisplayUtils.dpToPx(getContext(), 2);
        cell.addView(badge, badgeParams);
        final int position = getChildCount();
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(position);
            }
        });
        addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    /**
     * Marks the tab as selected and reports it, also when it already was selected.
     */
    public void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setSelected(i == position);
        }
        if (listener != null) {
            listener.onTabSelected(position);
        }
    }

    /**
     * Shows count on the tab's badge; 0 hides it, counts above 99 show as "99+".
     */
    public void setUnread(int position, int count) {
        TextView badge = (TextView) ((FrameLayout) getChildAt(position)).getChildAt(1);
        badge.setText(count > 99 ? "99+" : String.valueOf(count));
        badge.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
