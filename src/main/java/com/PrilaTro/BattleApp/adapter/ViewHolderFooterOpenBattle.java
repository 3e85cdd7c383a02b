/*
 * Holds the load-more footer row of a list, made of a background layout and a progress spinner.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.PrilaTro.BattleApp.R;

public class ViewHolderFooterOpenBattle extends RecyclerView.ViewHolder {
    private Context context;

    private LinearLayout loadMoreLayout;
    private ProgressBar progressBar;

    public ViewHolderFooterOpenBattle(Context context, View itemView) {
        super(itemView);

        this.context = context;

        this.loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.loadMoreBG);
        this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarFooter);
    }


    /**
     * The constructor does not call this, unlike the group footer, so the layout's own colours
     * stay until a caller invokes it. The background alpha is zero, which makes it transparent,
     * and the spinner is tinted with the primary colour.
     */
    public void applyColors() {
        this.loadMoreLayout.setBackgroundColor(0x00FFF3F4);
        this.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }

}
