/*
 * Holds the views of a group-comment row, resolved once by id in the constructor and exposed as
 * public fields for the adapter to fill. It shares most ids with ViewHolderActivityCell but adds a
 * separate name text.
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

public class ViewHolderActivityCellGroupComment extends RecyclerView.ViewHolder {
    public ImageView leftImage;
    public GifImageView rightGif;
    public ImageView followImage;
    public TextView nameText;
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
     * nameText and contentText are the only lookups whose ids differ from the plain activity cell;
     * a missing id yields null, and each cast assumes the layout's widget type.
     */
    public ViewHolderActivityCellGroupComment(View itemView) {
        super(itemView);
        leftImage = (ImageView)itemView.findViewById(R.id.imageViewLeftActivity);
        rightGif = (GifImageView)itemView.findViewById(R.id.imageViewRightActivity);
        followImage = (ImageView)itemView.findViewById(R.id.imageViewFollow);
        nameText = (TextView)itemView.findViewById(R.id.textViewNameGroupComment);
        contentText = (TextView)itemView.findViewById(R.id.textViewContentGroupcomment);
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
