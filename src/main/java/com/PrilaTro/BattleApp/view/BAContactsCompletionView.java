/*
 * A token input whose tokens are User objects. Each token is drawn as a contact_token chip showing
 * the username. getViewForObject builds the chip, and defaultObject turns typed text into an
 * object through userForText.
 */
package com.PrilaTro.BattleApp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.User;

public class BAContactsCompletionView extends com.tokenautocomplete.TokenCompleteTextView {

    public BAContactsCompletionView(Context context) {
        super(context);
    }

    public BAContactsCompletionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BAContactsCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected View createTokenView(User user) {
        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only for layout params; false keeps the chip detached so the token
        // library can place it.
        @SuppressLint("InflateParams") LinearLayout view = (LinearLayout) l.inflate(R.layout.contact_token, (ViewGroup) BAContactsCompletionView.this.getParent(), false);
        TextView tv = view.findViewById(R.id.name);
        tv.setText(user.getUsername());
        return view;
    }

    @Override
    protected Object defaultObject(String completionText) {
        return userForText(completionText);
    }

    @Override
    protected View getViewForObject(Object object) {
        // Each token object is cast to User, so only User objects may be added as tokens.
        return createTokenView((User) object);
    }

    @Nullable
    protected User userForText(String text) {
        return null;
    }
}
