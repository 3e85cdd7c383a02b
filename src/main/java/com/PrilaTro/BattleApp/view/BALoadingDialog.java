/*
 * A DialogFragment that shows the view_loading_dialog layout, with an optional text line that is
 * hidden when the message is null.
 */
package com.PrilaTro.BattleApp.view;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

public class BALoadingDialog extends DialogFragment {

    private String message;
    private TextView messageView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // This two-argument inflate attaches to a non-null container and returns the container
        // itself. findViewById still finds the text view inside it.
        View view = inflater.inflate(R.layout.view_loading_dialog, container);
        messageView = view.findViewById(R.id.textViewLoadingDialog);
        messageView.setText(message);
        messageView.setVisibility(this.message == null ? View.GONE : View.VISIBLE); // Don't show text view if message is null
        return view;
    }
}
