/*
 * Holds the views of one selectable person row: username, full name, avatar, checkbox and the cell
 * layout around them. It binds no data itself; the owning adapter fills these public fields.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

public class ViewHolderGroupCreation extends RecyclerView.ViewHolder{
    public TextView userNameText;
    public TextView fullNameText;
    public ImageView avatar;
    public CheckBox checkBox;
    public RelativeLayout cellLayout;


    /**
     * Each view is looked up once per holder, so recycling avoids repeated findViewById calls.
     */
    public ViewHolderGroupCreation(View itemView) {
        super(itemView);
        userNameText = (TextView) itemView.findViewById(R.id.textViewUserNamePeople);
        fullNameText = (TextView) itemView.findViewById(R.id.textViewFullNamePeople);
        avatar = (ImageView) itemView.findViewById(R.id.circleImageViewPeople);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkboxPeople);
        cellLayout = (RelativeLayout) itemView.findViewById(R.id.layoutCellPeople);

    }
}
