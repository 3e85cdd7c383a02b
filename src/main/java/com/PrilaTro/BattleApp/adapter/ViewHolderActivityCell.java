/*
 * Holds the views of one activity-list row. The constructor looks them up once by id, and an
 * adapter then sets them through the public fields without searching again. The row carries
 * images, text, a follow button, view-more and load-more sections and two spacer views. Which of
 * them show is decided by whoever binds the holder.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

import pl.droidsonroids.gif.GifImageView;

public class ViewHolderActivityCell extends RecyclerView.ViewHolder {
    public ImageView leftImage;
    public GifImageView rightGif;
    public ImageView followImage;
    public TextView contentText;
    public TextView viewMoreText;
    public TextView unreadText;
    public Button followButton;
    public LinearLayout cellLayout;
    public LinearLayout loadMoreLayout;
    public LinearLayout viewMoreLayout;
    public ProgressBar progressBar;
    public View marginForMeView;
    public View marginView;


    /**
     * Each findViewById returns null for an id absent from the inflated layout, and each cast
     * assumes the layout's widget type; the two margin views are kept as plain View with no cast.
     */
    public ViewHolderActivityCell(View itemView) {
        super(itemView);
        leftImage = (ImageView)itemView.findViewById(R.id.imageViewLeftActivity);
        rightGif = (GifImageView)itemView.findViewById(R.id.imageViewRightActivity);
        followImage = (ImageView)itemView.findViewById(R.id.imageViewFollow);
        contentText = (TextView)itemView.findViewById(R.id.textViewContent);
        viewMoreText = (TextView)itemView.findViewById(R.id.textViewViewMoreForMe);
        unreadText = (TextView)itemView.findViewById(R.id.textViewNumUnreadActivity);
        followButton = (Button)itemView.findViewById(R.id.buttonFollow);
        cellLayout = (LinearLayout)itemView.findViewById(R.id.layoutCellActivity);
        loadMoreLayout = (LinearLayout)itemView.findViewById(R.id.layoutLoadMoreActivity);
        viewMoreLayout = (LinearLayout)itemView.findViewById(R.id.layoutViewMoreActivity);
        progressBar = (ProgressBar)itemView.findViewById(R.id.progressBarActivity);
        marginForMeView =  itemView.findViewById(R.id.viewMarginForMe);
        marginView = itemView.findViewById(R.id.viewMarginActivity);
    }
}
