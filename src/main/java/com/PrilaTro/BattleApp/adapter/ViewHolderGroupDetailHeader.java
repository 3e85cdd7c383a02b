/*
 * Holds the header views of the group detail screen and switches the header between a full and a
 * collapsed form. Most views are public so the owning adapter can bind them. setHeaderCollapsed is
 * the only behaviour here.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.kyleduo.switchbutton.SwitchButton;

public class ViewHolderGroupDetailHeader extends RecyclerView.ViewHolder{
    public TextView nameText;
    public LinearLayout nameLayout;
    public LinearLayout qrLayout;
    public LinearLayout buttonsLayout;
    public LinearLayout leaveLayout;
    private View dividerView;
    public SwitchButton notificationSwitch;

    public ViewHolderGroupDetailHeader(View v){
        super(v);
        nameText = (TextView) v.findViewById(R.id.textViewNameGroupDetail);
        nameLayout = (LinearLayout) v.findViewById(R.id.layoutNameGroupDetail);
        qrLayout = (LinearLayout) v.findViewById(R.id.layoutQRGroupDetail);
        buttonsLayout = (LinearLayout) v.findViewById(R.id.layoutButtonsGroupDetail);
        leaveLayout = (LinearLayout) v.findViewById(R.id.layoutLeaveGroupDetail);
        notificationSwitch = (SwitchButton) v.findViewById(R.id.switchButtonNotificationGroup);
        dividerView = v.findViewById(R.id.viewDividerGroupName);
    }

    /**
     * Collapsing hides the divider, the QR row and the name row with GONE, so they give up their
     * space. The buttons row, the leave row and the notification switch are left as they are in
     * both states.
     */
    public void setHeaderCollapsed(boolean collapsed){
        if(collapsed){
            dividerView.setVisibility(View.GONE);
            qrLayout.setVisibility(View.GONE);
            nameLayout.setVisibility(View.GONE);
        } else {
            dividerView.setVisibility(View.VISIBLE);
            qrLayout.setVisibility(View.VISIBLE);
            nameLayout.setVisibility(View.VISIBLE);
        }
    }
}
