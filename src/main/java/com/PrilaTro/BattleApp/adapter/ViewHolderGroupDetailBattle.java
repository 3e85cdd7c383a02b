/*
 * Shows one battle tile in a group's detail list. The VS badge appears only for battle-out
 * battles, and Ion loads the battle video's thumbnail into a GIF-capable view. bind returns early
 * when the feed carries no battle, leaving the tile as it was.
 */
package com.PrilaTro.BattleApp.adapter;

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

public class ViewHolderGroupDetailBattle extends RecyclerView.ViewHolder{
    public FrameLayout container;
    private GifImageView gifView;
    public ImageView vsImage;
    public SquareLinearLayout battleLayout;

    public ViewHolderGroupDetailBattle(View v){
        super(v);
        container = (FrameLayout) v.findViewById(R.id.layoutCellOpenBattle);
        gifView = (GifImageView) v.findViewById(R.id.gifImageViewOpenBattle);
        vsImage = (ImageView) v.findViewById(R.id.imageViewDiscoverVS);
        battleLayout = (SquareLinearLayout) v.findViewById(R.id.squareLayoutBattle);
    }

    /**
     * feed must not be null, and the battle must have a video, since both are dereferenced without
     * a check.
     */
    public void bind(Feed feed){
        Battle battle = feed.getBattle();
        if(battle == null){
            return;
        }
        vsImage.setVisibility(battle.isTypeBattleOut() ? View.VISIBLE : View.GONE);
        gifView.setVisibility(View.VISIBLE);
        BAVideo video = battle.getVideo();
        Ion.with(gifView).load(video.getThumbnailUrl());
    }

}
