/*
 * Shows a dialog near the top of the screen that lists activity categories, highlights the current
 * one and forwards each pick to a listener. show inflates the layout, then sizes and places the
 * window and colors every label. It wires one click handler per entry; each handler calls the
 * matching listener method and then dismisses. The dialog's dismiss listener reports onDismiss2.
 * show only builds and configures the dialog and returns this for chaining; it never calls the
 * dialog's own show.
 */
package com.PrilaTro.BattleApp.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.ActivityCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.interfaces.BaseDialog;
import com.PrilaTro.BattleApp.utils.DisplayUtils;

public class CategoryPopup extends BaseDialog {

    /**
     * One method per entry; onDismiss2 is called from the dialog's dismiss listener, not from a
     * click handler.
     */
    public interface CategoryListener {
        void onAll();
        void onRequests();
        void onFriends();
        void onLoves();
        void onVotes();
        void onComments();
        void onMentions();
        void onDismiss2();
    }

    public CategoryPopup(Context context) {
        super(context);
    }

    /**
     * The click handlers use the captured parameter, not this field, so reassigning the field
     * later does not change what they call.
     */
    private CategoryListener listener;
    public CategoryPopup show(final CategoryListener categoryListener, int whichCategory) {
        this.listener = categoryListener;

        View rootView = LayoutInflater.from(context).inflate(R.layout.view_popup_activity, null);
        // The minimum width is set to the display width, but the window width set below is fixed
        // at 240 dp.
        rootView.setMinimumWidth(display.getWidth());

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(rootView);

        Window window = dialog.getWindow();
        window.setGravity(Gravity.TOP | Gravity.CENTER);

        // With top gravity, x 0 and y 44 dp, the popup sits 44 dp below the top and is centred
        // horizontally, 240 dp wide.
        WindowManager.LayoutParams attrs = window.getAttributes();
        attrs.x = 0;
        attrs.y = DisplayUtils.dpToPx(context, 44);
        attrs.width = DisplayUtils.dpToPx(context, 240);

        window.setAttributes(attrs);

        TextView all = dialog.findViewById(R.id.textViewAll);
        TextView requests = dialog.findViewById(R.id.textViewRequests);
        TextView friends = dialog.findViewById(R.id.textViewFriends);
        TextView loves = dialog.findViewById(R.id.textViewLoves);
        TextView votes = dialog.findViewById(R.id.textViewVotes);
        TextView comments = dialog.findViewById(R.id.textViewComments);
        TextView mentions = dialog.findViewById(R.id.textViewMentions);

        // whichCategory picks the highlighted label: 0 All, 1 Requests, 3 Friends, 4 Loves, 5
        // Votes, 6 Comments, 7 Mentions. Any other value leaves every label in colorBlackText, so
        // passing 4 colors only Loves in colorPrimary.
        all.setTextColor(ActivityCompat.getColor(context, 0 == whichCategory ? R.color.colorPrimary : R.color.colorBlackText));
        requests.setTextColor(ActivityCompat.getColor(context, 1 == whichCategory ? R.color.colorPrimary : R.color.colorBlackText));
        friends.setTextColor(ActivityCompat.getColor(context, 3 == whichCategory ? R.color.colorPrimary : R.color.colorBlackText));
        loves.setTextColor(ActivityCompat.getColor(context, 4 == whichCategory ? R.color.colorPrimary : R.color.colorBlackText));
        votes.setTextColor(ActivityCompat.getColor(context,5 == whichCategory ? R.color.colorPrimary : R.color.colorBlackText));
        comments.setTextColor(ActivityCompat.getColor(context, 6 == whichCategory ? R.color.colorPrimary : R.color.colorBlackText));
        mentions.setTextColor(ActivityCompat.getColor(context, 7 == whichCategory ? R.color.colorPrimary : R.color.colorBlackText));

        // All takes clicks on its text view, while the other entries take them on the views with
        // cell ids, which are separate from the text views colored above.
        dialog.findViewById(R.id.textViewAll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener a click does nothing at all, not even dismiss.
                if (categoryListener == null) return;
                categoryListener.onAll();
                dismiss();

            }
        });

        dialog.findViewById(R.id.cellRequests).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryListener == null) return;
                categoryListener.onRequests();
                dismiss();
            }
        });

        dialog.findViewById(R.id.cellFriends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryListener == null) return;
                categoryListener.onFriends();
                dismiss();
            }
        });

        dialog.findViewById(R.id.cellLoves).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryListener == null) return;
                categoryListener.onLoves();
                dismiss();
            }
        });

        dialog.findViewById(R.id.cellVotes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryListener == null) return;
                categoryListener.onVotes();
                dismiss();
            }
        });

        dialog.findViewById(R.id.cellComments).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryListener == null) return;
                categoryListener.onComments();
                dismiss();
            }
        });

        dialog.findViewById(R.id.cellMentions).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (categoryListener == null) return;
                categoryListener.onMentions();
                dismiss();
            }
        });

        // Runs on every dismissal, including the one that follows a pick, so one selection can
        // reach the listener twice.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (categoryListener == null) return;
                categoryListener.onDismiss2();
            }
        });

        return this;
    }

}
