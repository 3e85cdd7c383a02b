/*
 * Holds a profile-list footer view; it binds no data and keeps no view references.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ViewHolderProfileFooter extends RecyclerView.ViewHolder {

    protected ViewHolderProfileFooter(View itemView) {
        super(itemView);
    }
}
