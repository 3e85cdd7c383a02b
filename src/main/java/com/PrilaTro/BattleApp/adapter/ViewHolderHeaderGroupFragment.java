/*
 * A group-list header that shows either a plain request prompt or the latest request's name,
 * message and unread indicator. Which one appears depends on whether the pending request has a
 * title.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BARequestPending;

public class ViewHolderHeaderGroupFragment extends RecyclerView.ViewHolder {

    public RelativeLayout headerLayout;
    public TextView unreadNumView;
    public TextView nameView;
    public TextView messageView;
    public TextView requestView;
    public ImageView headerImage;
    public View unreadDot;

    public ViewHolderHeaderGroupFragment(View view) {
        super(view);
        headerLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutGroupHeader);
        unreadNumView = (TextView) view.findViewById(R.id.textViewUnreadNumHeader);
        nameView = (TextView) view.findViewById(R.id.textViewNameHeaderGroupFragment);
        messageView = (TextView) view.findViewById(R.id.textViewMsgHeaderGroupFragment);
        requestView = (TextView) view.findViewById(R.id.textViewRequestGroupFragment);
        headerImage = (ImageView) view.findViewById(R.id.imageViewHeaderGroupFragment);
        unreadDot = view.findViewById(R.id.viewUnreadDot);
    }

    /**
     * A null request leaves all views as they were.
     */
    public void bind(BARequestPending requestPending) {
        if (requestPending == null) {
            return;
        }

        // An empty title means only the request prompt shows; the unread dot is not touched on
        // this path.
        if (TextUtils.isEmpty(requestPending.getTitle())) {
            this.requestView.setVisibility(View.VISIBLE);
            this.unreadNumView.setVisibility(View.INVISIBLE);
            this.nameView.setVisibility(View.INVISIBLE);
            this.messageView.setVisibility(View.INVISIBLE);

        } else {
            this.requestView.setVisibility(View.INVISIBLE);
            this.nameView.setVisibility(View.VISIBLE);
            this.messageView.setVisibility(View.VISIBLE);

            // The count appears as a number only above 1, exactly 1 shows the dot instead, and 0
            // shows neither. For example, 3 shows "3" with the dot hidden.
            this.unreadNumView.setText(requestPending.getUnReadNum() + "");
            this.unreadNumView.setVisibility(requestPending.getUnReadNum() > 1 ? View.VISIBLE: View.INVISIBLE);
            this.unreadDot.setVisibility(requestPending.getUnReadNum() == 1 ? View.VISIBLE: View.INVISIBLE);
            this.nameView.setText(requestPending.getTitle());
            this.messageView.setText(requestPending.getMessage());
        }
    }
}
