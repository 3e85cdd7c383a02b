package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

/**
 * View references for a filter thumbnail cell. The adapter sets the number, photo and white border
 * itself. A missing ID leaves its field null.
 */
public class ViewHolderVideoFilterCell extends RecyclerView.ViewHolder {

    public TextView numberText;
    public ImageView photo;
    public ImageView whiteBorder;
    public FrameLayout photoLayout;

    public ViewHolderVideoFilterCell(View itemView) {
        super(itemView);
        numberText = (TextView) itemView.findViewById(R.id.textViewNumber);
        photo = (ImageView) itemView.findViewById(R.id.imageViewPhoto);
        whiteBorder = (ImageView) itemView.findViewById(R.id.imageViewWhiteBorder);
        photoLayout = (FrameLayout) itemView.findViewById(R.id.frameLayoutPhoto);
    }

}
