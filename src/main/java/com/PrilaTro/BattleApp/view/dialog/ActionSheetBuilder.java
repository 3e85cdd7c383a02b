/*
 * Records items in three parallel lists and stores the other options in fields; nothing reaches
 * the Dialog until show(). show() then builds every view in code: a rounded white panel with the
 * optional title and the items, separated by 1px dividers, and a separate Cancel panel below it.
 * The window is bottom-anchored and full width. Each show() rebuilds the whole content from the
 * current fields and lists.
 */
package com.PrilaTro.BattleApp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * iOS-style action sheet: an optional title above the items in the order they were added, and a
 * separate Cancel button, shown at the bottom of the screen. Tapping an item dismisses the sheet
 * and calls its listener with the item's position (0 for the first item added).
 */
public class ActionSheetBuilder {

    /**
     * Item text colours as ARGB ints; a null colour passed to addSheetItem becomes Blue.
     */
    public enum ButtonColor {
        Blue(0xFF037BFF), Red(0xFFFD4A2E);

        final int color;

        ButtonColor(int color) {
            this.color = color;
        }
    }

    /**
     * which is the tapped item's index in the order the items were added.
     */
    public interface ActionClickListener {
        void onClick(int which);
    }

    private final Context context;
    private Dialog dialog;
    private String title;
    /**
     * Only setTitle turns this on. setShowTitle(true) without a title still shows none, since
     * show() also needs a non-empty title.
     */
    private boolean showTitle;
    /**
     * Both flags are read only in show(), so changing them after show() takes effect at the next
     * show().
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    /**
     * addSheetItem always appends to all three lists together, so index i names the same item in
     * each.
     */
    private final List<CharSequence> itemNames = new ArrayList<>();
    private final List<ButtonColor> itemColors = new ArrayList<>();
    private final List<ActionClickListener> itemListeners = new ArrayList<>();

    public ActionSheetBuilder(Context context) {
        this.context = context;
    }

    /**
     * Creates the sheet's window. show() does it too when it was skipped.
     */
    public ActionSheetBuilder builder() {
        // Each call replaces the Dialog in the field. The click handlers read the field when
        // tapped, so they act on whichever Dialog it holds at that moment.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return this;
    }

    public ActionSheetBuilder create() {
        return builder();
    }

    public ActionSheetBuilder init() {
        return builder();
    }

    public ActionSheetBuilder setup() {
        return builder();
    }

    public ActionSheetBuilder setTitle(String title) {
        this.title = title;
        showTitle = true;
        return this;
    }

    public ActionSheetBuilder setShowTitle(boolean showTitle) {
        this.showTitle = showTitle;
        return this;
    }

    public ActionSheetBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ActionSheetBuilder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public ActionSheetBuilder addSheetItem(CharSequence name, ButtonColor color, ActionClickListener listener) {
        itemNames.add(name);
        itemColors.add(color == null ? ButtonColor.Blue : color);
        itemListeners.add(listener);
        return this;
    }

    public ActionSheetBuilder addItem(CharSequence name, ButtonColor color, ActionClickListener listener) {
        return addSheetItem(name, color, listener);
    }

    public ActionSheetBuilder addButton(CharSequence name, ButtonColor color, ActionClickListener listener) {
        return addSheetItem(name, color, listener);
    }

    public ActionSheetBuilder addAction(CharSequence name, ButtonColor color, ActionClickListener listener) {
        return addSheetItem(name, color, listener);
    }

    public void show() {
        // Creates the Dialog on demand, so callers may skip builder().
        if (dialog == null) {
            builder();
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // 8dp is used both around the panels and as the gap between the item panel and Cancel.
        int margin = dp(8);
        root.setPadding(margin, margin, margin, margin);

        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackground(roundedWhite());
        root.addView(sheet, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        if (showTitle && !TextUtils.isEmpty(title)) {
            TextView titleView = row(title, Color.GRAY, 13);
            titleView.setMinHeight(dp(45));
            sheet.addView(titleView);
        }
        for (int i = 0; i < itemNames.size(); i++) {
            // Dividers go only between rows, never above the first one. For example, a title with
            // two items gives title, divider, item, divider, item.
            if (sheet.getChildCount() > 0) {
                sheet.addView(divider());
            }
            // A final copy of i, since the anonymous listener can only capture an effectively
            // final value.
            final int which = i;
            TextView item = row(itemNames.get(i), itemColors.get(i).color, 18);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the item's listener runs. A null listener just
                    // closes the sheet.
                    dialog.dismiss();
                    if (itemListeners.get(which) != null) {
                        itemListeners.get(which).onClick(which);
                    }
                }
            });
            sheet.addView(item);
        }
        // With no title and no items, the empty panel is hidden so that only Cancel remains.
        if (sheet.getChildCount() == 0) {
            sheet.setVisibility(View.GONE);
        }

        TextView cancel = row("Cancel", ButtonColor.Blue.color, 18);
        cancel.setTypeface(Typeface.DEFAULT_BOLD);
        cancel.setBackground(roundedWhite());
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() rather than dismiss(), so a Cancel tap goes through the dialog's cancel
                // path, like a back press.
                dialog.cancel();
            }
        });
        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        cancelParams.topMargin = margin;
        root.addView(cancel, cancelParams);

        dialog.setContentView(root);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        Window window = dialog.getWindow();
        // A transparent window background lets the rounded panels and their margins show instead
        // of the default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Uses the platform's input-method window animation for showing and hiding.
        window.setWindowAnimations(android.R.style.Animation_InputMethod);
        dialog.show();
    }

    /**
     * Builds a centred text row at least 50dp high. The size is in sp, so it follows the user's
     * font scale.
     */
    private TextView row(CharSequence text, int color, int textSizeSp) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(dp(50));
        view.setPadding(dp(12), dp(8), dp(12), dp(8));
        return view;
    }

    private View divider() {
        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        // The height is 1 raw pixel, not 1dp, so the line stays one pixel thick on every density.
        line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return line;
    }

    /**
     * Returns a new drawable on each call, so the item panel and the Cancel button each get their
     * own.
     */
    private GradientDrawable roundedWhite() {
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(10));
        return background;
    }

    /**
     * Converts dp to pixels and truncates the result, e.g. 10dp at density 1.5 gives 15, and 8dp
     * at density 2.75 gives 22.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
