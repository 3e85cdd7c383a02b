/*
 * Holds the footer row of a group list, which shows either a loading spinner or a share panel. The
 * constructor tints the spinner and the arrow once through applyColors, and setShareVisible
 * switches between the two panels.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.PrilaTro.BattleApp.R;

public class ViewHolderFooterGroupFragment extends RecyclerView.ViewHolder {
    private Context context;
    private LinearLayout progressLayout;
    private ProgressBar progressBar;
    public LinearLayout shareLayout;
    private ImageView arrowImage;

    public ViewHolderFooterGroupFragment(Context context, View itemView) {
        super(itemView);
        this.context = context;

        this.progressLayout = (LinearLayout) itemView.findViewById(R.id.layoutProgressGroupFragment);
        this.progressBar = (ProgressBar) itemView.findViewById(R.id.progressBarLoadMoreFeed);

        this.shareLayout = (LinearLayout) itemView.findViewById(R.id.layoutShareBattleAppGroup);
        this.arrowImage = (ImageView) itemView.findViewById(R.id.imageViewArrowGroupFragmentShare);

        this.applyColors();
    }


    public void applyColors() {
        // The alpha byte of 0x00FFF3F4 is zero, so the progress background is fully transparent.
        this.progressLayout.setBackgroundColor(0x00FFF3F4);
        // MULTIPLY tints the spinner's indeterminate drawable with the primary colour.
        this.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        // SRC_IN recolours the arrow background green and keeps its shape from the drawable's
        // alpha.
        this.arrowImage.getBackground().setColorFilter(context.getResources().getColor(R.color.colorGreen), PorterDuff.Mode.SRC_IN);
    }

    /**
     * true shows the share panel and hides the progress panel, and false does the reverse, so
     * exactly one of them is visible after each call.
     */
    public void setShareVisible(boolean shareVisible) {
        if (shareVisible) {
            this.shareLayout.setVisibility(View.VISIBLE);
            this.progressLayout.setVisibility(View.GONE);
        } else {
            this.shareLayout.setVisibility(View.GONE);
            this.progressLayout.setVisibility(View.VISIBLE);
        }
    }
}
