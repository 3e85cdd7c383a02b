package com.PrilaTro.BattleApp.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

/**
 * Single-line search field whose search icon (the left compound drawable, the platform's search
 * icon when the layout sets none) and hint sit centred while it is empty and unfocused, and move to
 * the left edge once it has focus or text. The keyboard shows a search action.
 */
public class IconCenterEditText extends EditText {

    public IconCenterEditText(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.editTextStyle);
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        if (getCompoundDrawables()[0] == null) {
            setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_menu_search, 0, 0, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable icon = getCompoundDrawables()[0];
        if (!isFocused() && TextUtils.isEmpty(getText()) && icon != null) {
            CharSequence hint = getHint();
            float bodyWidth = icon.getIntrinsicWidth() + getCompoundDrawablePadding()
                    + (hint == null ? 0 : getPaint().measureText(hint.toString()));
            float free = getWidth() - getPaddingLeft() - getPaddingRight() - bodyWidth;
            canvas.save();
            canvas.translate(Math.max(0, free / 2), 0);
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }
}
