/*
 * Holds the widgets of one pending group row: the accept/reject area with its ignore and join
 * buttons, an invite line with an image and text, the name and last-message texts, and a nine-grid
 * image. It extends the plain RecyclerView.ViewHolder, unlike the Toro holders, and has no
 * behaviour of its own. Content and click handling are left to the code that creates it, through
 * the public fields.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.gridImageView.LQRNineGridImageView;

public class ViewHolderGroupPending extends RecyclerView.ViewHolder {
    public LinearLayout acceptRejectLayout;
    public LinearLayout userInviteLayout;
    public RelativeLayout groupPendingLayout;
    public ImageView oneVsOnePendingImage;
    public ImageView userInviteImage;
    public ImageButton ignoreButton;
    public ImageButton joinButton;
    public TextView nameText;
    public TextView lastMsgText;
    public TextView userInviteText;
    public LQRNineGridImageView gridImage;

    public ViewHolderGroupPending(View view) {
        super(view);
        this.acceptRejectLayout = (LinearLayout) view.findViewById(R.id.layoutAcceptReject);
        this.userInviteLayout = (LinearLayout) view.findViewById(R.id.layoutUserInvite);
        this.groupPendingLayout = (RelativeLayout) view.findViewById(R.id.layoutGroupPending);
        this.oneVsOnePendingImage = (ImageView) view.findViewById(R.id.imageView1V1Pending);
        this.userInviteImage = (ImageView) view.findViewById(R.id.imageViewUserInvite);
        // Both buttons are cast to ImageButton, so the layout must declare an ImageButton or a
        // subclass under these ids, or the cast throws when the holder is built.
        this.ignoreButton = (ImageButton) view.findViewById(R.id.btnIgnore);
        this.joinButton = (ImageButton) view.findViewById(R.id.btnJoin);
        this.nameText = (TextView) view.findViewById(R.id.textViewNameGroupPending);
        this.lastMsgText = (TextView) view.findViewById(R.id.textViewLastMsgGroupPending);
        this.userInviteText = (TextView) view.findViewById(R.id.textViewUserInvite);
        this.gridImage = (LQRNineGridImageView) view.findViewById(R.id.gridImageViewPending);
    }
}
