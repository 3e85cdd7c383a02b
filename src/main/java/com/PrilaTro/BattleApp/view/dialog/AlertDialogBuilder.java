/*
 * Setters store options in fields, and show() turns them into views built in code. The layout is a
 * rounded white panel with a body (title, message, detail text, input fields) above a 1px line and
 * a row of equal-width buttons. The window is 85% of the screen width. The EditTexts made by
 * show() are kept in fields, so the positive button's handler and showKeyboard() can read them
 * while the dialog is up; every show() resets them. Many public methods are aliases that only
 * forward to builder(), showInput(), useAlternateStyle(), singleButton() or a setter.
 */
package com.PrilaTro.BattleApp.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Centred alert with a title, a message, an optional detail text, an optional text input (or an
 * old/new password pair) and one or two buttons. A button tap dismisses the dialog, then calls its
 * listener; the input listeners get what was typed. Setters only record values; show() builds the
 * dialog from them.
 */
public class AlertDialogBuilder {

    /**
     * Gets the text field's content, or "" when no text field was shown.
     */
    public interface InputListener {
        void onConfirm(String text);
    }

    /**
     * ConfirmListener and TextInputCallback add nothing to InputListener; either can be passed
     * wherever an InputListener is taken.
     */
    public interface ConfirmListener extends InputListener {
    }

    public interface TextInputCallback extends InputListener {
    }

    /**
     * Gets both password fields' contents. It is only called when the password fields exist.
     */
    public interface InputCallback {
        void onConfirm(String oldText, String newText);
    }

    private static final int BLUE = 0xFF037BFF;
    /**
     * Values for inputMode. Whichever of showInput() or withPasswordFields() is called last
     * decides the mode.
     */
    private static final int INPUT_NONE = 0;
    private static final int INPUT_TEXT = 1;
    private static final int INPUT_PASSWORDS = 2;

    private final Context context;
    private Dialog dialog;
    private String title;
    private CharSequence message;
    private String detailText;
    private int inputMode = INPUT_NONE;
    private String hint;
    private String inputText;
    private String positiveText;
    /**
     * The positive button can carry three callbacks at once: this one, inputListener and
     * inputCallback. Each is set by a different setPositiveButton overload, and none clears the
     * others. A tap calls every one that is set, in that order.
     */
    private View.OnClickListener positiveListener;
    private InputListener inputListener;
    private InputCallback inputCallback;
    private String negativeText;
    private View.OnClickListener negativeListener;
    private boolean singleButton;
    private boolean boldPositive;
    private boolean cancelable = true;
    /**
     * These are set by show() and stay null for inputs the current mode does not use.
     */
    private EditText inputView;
    private EditText oldPasswordView;
    private EditText newPasswordView;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Creates the dialog's window. show() does it too when it was skipped.
     */
    public AlertDialogBuilder builder() {
        // Each call replaces the Dialog. The button handlers read the field when tapped.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return this;
    }

    public AlertDialogBuilder create() {
        return builder();
    }

    public AlertDialogBuilder init() {
        return builder();
    }

    public AlertDialogBuilder prepare() {
        return builder();
    }

    public AlertDialogBuilder setup() {
        return builder();
    }

    public AlertDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public AlertDialogBuilder setMsg(CharSequence message) {
        return setMessage(message);
    }

    public AlertDialogBuilder setDetailText(String detailText) {
        this.detailText = detailText;
        return this;
    }

    /**
     * Adds a single-line text field between the message and the buttons.
     */
    public AlertDialogBuilder showInput() {
        inputMode = INPUT_TEXT;
        return this;
    }

    public AlertDialogBuilder withInput() {
        return showInput();
    }

    public AlertDialogBuilder withInputField() {
        return showInput();
    }

    public AlertDialogBuilder configureInput() {
        return showInput();
    }

    /**
     * Adds an old-password and a new-password field instead of the text field.
     */
    public AlertDialogBuilder withPasswordFields() {
        // Replaces any earlier text-field request, so the two kinds of input never appear
        // together.
        inputMode = INPUT_PASSWORDS;
        return this;
    }

    /**
     * Only the text field uses this hint; the password fields have fixed hints.
     */
    public AlertDialogBuilder setHint(String hint) {
        this.hint = hint;
        return this;
    }

    public AlertDialogBuilder setInputHint(String hint) {
        return setHint(hint);
    }

    public AlertDialogBuilder setInputText(String inputText) {
        // Initial content of the text field; show() puts the cursor after it.
        this.inputText = inputText;
        return this;
    }

    /**
     * Shows the positive button's text in bold.
     */
    public AlertDialogBuilder useAlternateStyle() {
        boldPositive = true;
        return this;
    }

    public AlertDialogBuilder applyStyle() {
        return useAlternateStyle();
    }

    public AlertDialogBuilder preparePositiveButton() {
        return useAlternateStyle();
    }

    /**
     * Only the positive button is shown, even when a negative one was set.
     */
    public AlertDialogBuilder singleButton() {
        singleButton = true;
        return this;
    }

    public AlertDialogBuilder hideCancelButton() {
        return singleButton();
    }

    public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public AlertDialogBuilder setActionButton(String text, View.OnClickListener listener) {
        return setPositiveButton(text, listener);
    }

    /**
     * The listener gets the text field's content.
     */
    public AlertDialogBuilder setPositiveButton(String text, InputListener listener) {
        // Does not clear a View.OnClickListener set earlier for the positive button; both run on a
        // tap.
        positiveText = text;
        inputListener = listener;
        return this;
    }

    public AlertDialogBuilder setConfirmButton(String text, InputListener listener) {
        return setPositiveButton(text, listener);
    }

    /**
     * The listener gets the old and the new password; the password fields are shown.
     */
    public AlertDialogBuilder setPositiveButton(String text, InputCallback callback) {
        positiveText = text;
        inputCallback = callback;
        // Switches inputMode to passwords. A later showInput() would switch it back, and then this
        // callback is skipped because no password fields exist.
        return withPasswordFields();
    }

    public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AlertDialogBuilder setDismissButton(String text, View.OnClickListener listener) {
        return setNegativeButton(text, listener);
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public void show() {
        // Creates the Dialog on demand, so callers may skip builder().
        if (dialog == null) {
            builder();
        }
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(dp(10));
        root.setBackground(background);

        LinearLayout body = new LinearLayout(context);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(16), dp(16), dp(16), dp(12));
        root.addView(body);
        // Each body part is added only when non-empty, so a null and an empty string both leave it
        // out.
        if (!TextUtils.isEmpty(title)) {
            TextView titleView = text(title, 18, Gravity.CENTER);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            body.addView(titleView);
        }
        if (!TextUtils.isEmpty(message)) {
            body.addView(text(message, 14, Gravity.CENTER));
        }
        if (!TextUtils.isEmpty(detailText)) {
            body.addView(text(detailText, 14, Gravity.START));
        }
        // Drops the fields from an earlier show(), so a mode changed since then leaves no old
        // views behind.
        inputView = null;
        oldPasswordView = null;
        newPasswordView = null;
        if (inputMode == INPUT_TEXT) {
            inputView = input(body, hint, InputType.TYPE_CLASS_TEXT);
            // A null inputText leaves the field empty.
            inputView.setText(inputText);
            // Puts the cursor after any prefilled text; with an empty field this is position 0.
            inputView.setSelection(inputView.length());
        } else if (inputMode == INPUT_PASSWORDS) {
            oldPasswordView = input(body, "Old password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            newPasswordView = input(body, "New password", InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        View line = new View(context);
        line.setBackgroundColor(0xFFDDDDDD);
        root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        LinearLayout buttons = new LinearLayout(context);
        root.addView(buttons);
        // The negative button is added first, so it sits left of the positive one. singleButton()
        // suppresses it even when its text was set.
        if (negativeText != null && !singleButton) {
            addButton(buttons, negativeText, false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (negativeListener != null) {
                        negativeListener.onClick(v);
                    }
                }
            });
        }
        // A button is always shown: when no positive text is set and no negative button was added,
        // an "OK" button appears. For example, with a negative text and singleButton() set, the
        // row would be empty, so OK is added.
        if (positiveText != null || buttons.getChildCount() == 0) {
            addButton(buttons, positiveText == null ? "OK" : positiveText, boldPositive, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed first, and the listeners then read the input views,
                    // which still hold what was typed.
                    dialog.dismiss();
                    if (positiveListener != null) {
                        positiveListener.onClick(v);
                    }
                    if (inputListener != null) {
                        inputListener.onConfirm(inputView == null ? "" : inputView.getText().toString());
                    }
                    // newPasswordView is created together with oldPasswordView, so checking one
                    // covers both.
                    if (inputCallback != null && oldPasswordView != null) {
                        inputCallback.onConfirm(oldPasswordView.getText().toString(), newPasswordView.getText().toString());
                    }
                }
            });
        }

        dialog.setContentView(root);
        // Read only here, so setCancelable after show() takes effect at the next show().
        dialog.setCancelable(cancelable);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 85% of the screen width in pixels, truncated, e.g. 1080 × 0.85 = 918.
        window.setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.85), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
    }

    /**
     * Call after show(): focuses the first input field and opens the keyboard for it.
     */
    public void showKeyboard() {
        // Uses the text field first, otherwise the old-password field. With neither, or before
        // show() created them, the method does nothing.
        EditText field = inputView != null ? inputView : oldPasswordView;
        if (dialog == null || field == null) {
            return;
        }
        // Sets the window to keep the keyboard visible, then also asks the input method directly
        // to show it for this field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        field.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(field, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Builds black text padded 4dp above and below; it is used for the body parts and the buttons
     * alike.
     */
    private TextView text(CharSequence value, int textSizeSp, int gravity) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextColor(Color.BLACK);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        view.setGravity(gravity);
        view.setPadding(0, dp(4), 0, dp(4));
        return view;
    }

    /**
     * Adds the field to parent in full width and returns it, so show() can keep a reference.
     */
    private EditText input(LinearLayout parent, String hint, int inputType) {
        EditText view = new EditText(context);
        view.setSingleLine(true);
        view.setInputType(inputType);
        // Resets the typeface because a password input type can change it, which keeps both
        // password fields in the default font.
        view.setTypeface(Typeface.DEFAULT);
        view.setHint(hint);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        parent.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    private void addButton(LinearLayout parent, String label, boolean bold, View.OnClickListener listener) {
        // A vertical 1px divider goes only between buttons, never before the first.
        if (parent.getChildCount() > 0) {
            View line = new View(context);
            line.setBackgroundColor(0xFFDDDDDD);
            parent.addView(line, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        TextView button = text(label, 16, Gravity.CENTER);
        button.setTextColor(BLUE);
        button.setMinHeight(dp(45));
        if (bold) {
            button.setTypeface(Typeface.DEFAULT_BOLD);
        }
        button.setOnClickListener(listener);
        // Width 0 with weight 1 shares the row equally: two buttons each get half of what the 1px
        // divider leaves.
        parent.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
    }

    /**
     * Converts dp to pixels and truncates the result, e.g. 16dp at density 1.5 gives 24.
     */
    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }
}
