/*
 * Holds the views of one group row in a RecyclerView list, each looked up by id once when the
 * holder is built so the binding code can reach them as fields instead of searching the layout
 * again. The class has no bind method, so every text, image and visibility change comes from the
 * code that binds the row.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.gridImageView.LQRNineGridImageView;

import pl.droidsonroids.gif.GifImageView;

public class ViewHolderGroupFragment extends RecyclerView.ViewHolder {
    public RelativeLayout layoutGroup;
    public TextView lastMsgText;
    public TextView nameText;
    public TextView timestampText;
    public TextView unreadNumText;
    public View unreadDot;
    public GifImageView gifImage;
    public ImageView addBattleImage;
    public ImageView oneVsOneImage;
    public ImageView lastMsgImage;
    public ImageView vsImage;
    public LQRNineGridImageView gridImage;

    /**
     * Each findViewById result is cast to the widget type of its field. An id missing from the
     * inflated layout leaves that field null, and a view of another type makes the cast throw
     * ClassCastException when the holder is built.
     */
    public ViewHolderGroupFragment(View view) {
        super(view);
        this.layoutGroup = (RelativeLayout) view.findViewById(R.id.layoutGroup);
        this.lastMsgText = (TextView) view.findViewById(R.id.textViewLastMsgGroup);
        this.nameText = (TextView) view.findViewById(R.id.textViewNameGroup);
        this.timestampText = (TextView) view.findViewById(R.id.textViewTimestampGroup);
        this.unreadNumText = (TextView) view.findViewById(R.id.textViewUnreadNum);
        this.unreadDot = view.findViewById(R.id.viewUnreadDot);
        this.gifImage = (GifImageView) view.findViewById(R.id.gifImageViewGroup);
        this.addBattleImage = (ImageView) view.findViewById(R.id.imageViewAddBattle);
        this.oneVsOneImage = (ImageView) view.findViewById(R.id.imageView1V1);
        this.lastMsgImage = (ImageView) view.findViewById(R.id.imageViewLastMsgGroup);
        this.vsImage = (ImageView) view.findViewById(R.id.imageViewVSGroupFragment);
        this.gridImage = (LQRNineGridImageView) view.findViewById(R.id.gridImageView);
    }
}
