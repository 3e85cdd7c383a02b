/*
 * Keeps the views of the add-friend list header, found by id once when the holder is built: four
 * layouts for the contacts, share, add-group and QR-selection areas, the QR and profile images,
 * and the user name text.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

public class ViewHolderHeaderAddFriend extends RecyclerView.ViewHolder {
    public LinearLayout addContactsLayout;
    public LinearLayout shareLayout;
    public LinearLayout addGroupLayout;
    public LinearLayout selectQrLayout;
    public ImageView qrImage;
    public ImageView profileImage;
    public TextView userNameText;

    /**
     * The holder sets no content and no listeners. Whatever creates it fills userNameText and the
     * images, and attaches any click handling through the public fields.
     */
    public ViewHolderHeaderAddFriend(View view) {
        super(view);
        this.addContactsLayout = (LinearLayout) view.findViewById(R.id.layoutAddContactsFriend);
        this.shareLayout = (LinearLayout) view.findViewById(R.id.layoutShareBattleApp);
        this.addGroupLayout = (LinearLayout) view.findViewById(R.id.layoutAddGroup);
        this.selectQrLayout = (LinearLayout) view.findViewById(R.id.layoutSelectQRImage);
        this.qrImage = (ImageView) view.findViewById(R.id.imageViewQR);
        this.profileImage = (ImageView) view.findViewById(R.id.imageViewProfile);
        this.userNameText = (TextView) view.findViewById(R.id.textViewUserName);
    }
}
