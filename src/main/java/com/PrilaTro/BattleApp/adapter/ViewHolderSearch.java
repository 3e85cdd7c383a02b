/*
 * Caches the views of a featured-user search row: name, full name, info text, avatar, VIP badge,
 * follow button, a load-more block and the whole cell layout. The fields are public and there is
 * no bind method, so the adapter that creates the holder fills them and attaches any click
 * handling.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

public class ViewHolderSearch extends RecyclerView.ViewHolder {

    public TextView nameText;
    public TextView fullNameText;
    public TextView infoText;
    public ImageView circleImage;
    public ImageView vipImage;
    public ImageButton followButton;
    public LinearLayout loadMoreLayout;
    public RelativeLayout cellLayout;

    /**
     * The lookups run once per holder, not once per bind, so reusing the holder skips the view
     * search; an id missing from the layout leaves its field null.
     */
    public ViewHolderSearch(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.textViewNameFeatured);
        fullNameText = (TextView) itemView.findViewById(R.id.textViewFullNameFeatured);
        infoText =  (TextView) itemView.findViewById(R.id.textViewInfoFeatured);
        circleImage = (ImageView) itemView.findViewById(R.id.circleImageFeatured);
        vipImage = (ImageView) itemView.findViewById(R.id.imageViewVipFeatured);
        followButton = (ImageButton) itemView.findViewById(R.id.imageButtonFollowFeatured);
        loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.layoutLoadMore);
        cellLayout = (RelativeLayout) itemView.findViewById(R.id.layoutCellFeaturedUser);
    }
}
