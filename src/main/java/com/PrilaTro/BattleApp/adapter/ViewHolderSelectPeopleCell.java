/*
 * Caches the views of a person-selection row, holding the username, full name, avatar, a check box
 * and the cell layout in public fields for an adapter to fill.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

public class ViewHolderSelectPeopleCell extends RecyclerView.ViewHolder {

    public TextView userNameText;
    public TextView fullNameText;
    public ImageView circleImage;
    public CheckBox checkBox;
    public RelativeLayout cellLayout;

    /**
     * The check box state is not set here, so code that binds a recycled row must set it each time
     * or the row keeps the last item's state.
     */
    public ViewHolderSelectPeopleCell(View itemView) {
        super(itemView);
        userNameText = (TextView) itemView.findViewById(R.id.textViewUserNamePeople);
        fullNameText = (TextView) itemView.findViewById(R.id.textViewFullNamePeople);
        circleImage = (ImageView) itemView.findViewById(R.id.circleImageViewPeople);
        checkBox = (CheckBox) itemView.findViewById(R.id.checkboxPeople);
        cellLayout = (RelativeLayout) itemView.findViewById(R.id.layoutCellPeople);
    }
}
