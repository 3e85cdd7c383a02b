/*
 * Shows one battle tile: Ion loads the battle's video thumbnail into a GIF view, and a versus
 * badge appears for battle-out battles. The constructor looks up the views once, and cellLayout,
 * vsImage and squareLayout stay public for the adapter.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAVideo;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.view.SquareLinearLayout;
import com.koushikdutta.ion.Ion;

import pl.droidsonroids.gif.GifImageView;

public class ViewHolderBattle extends RecyclerView.ViewHolder {

    public FrameLayout cellLayout;
    private GifImageView gifImage;
    public ImageView vsImage;
    public SquareLinearLayout squareLayout;


    public ViewHolderBattle(View itemView) {
        super(itemView);
        cellLayout = (FrameLayout) itemView.findViewById(R.id.layoutCellOpenBattle);
        gifImage = (GifImageView) itemView.findViewById(R.id.gifImageViewOpenBattle);
        vsImage = (ImageView) itemView.findViewById(R.id.imageViewDiscoverVS);
        squareLayout = (SquareLinearLayout)itemView.findViewById(R.id.squareLayoutBattle);
    }

    public void bind(Context context, Feed feed) {
        Battle battle = feed.getBattle();
        // A feed without a battle leaves the tile as it was.
        if(null == battle) return;

        vsImage.setVisibility(battle.isTypeBattleOut() ? View.VISIBLE : View.GONE);
        gifImage.setVisibility(View.VISIBLE);
        BAVideo video = battle.getVideo();
        // Ion fetches the thumbnail URL asynchronously and sets the result on the GIF view.
        Ion.with(gifImage).load(video.getThumbnailUrl());
    }
}
