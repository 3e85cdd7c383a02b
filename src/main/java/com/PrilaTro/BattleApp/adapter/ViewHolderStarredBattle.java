/*
 * Binds one starred-battle tile from a Feed by loading the battle's video thumbnail through Ion
 * and setting the private, versus, star, rank and vote overlays from the battle's fields. bind
 * sets each overlay on every call, with or without a video, so a recycled tile keeps no overlay
 * from an earlier item. The star icon and the layout are public, so callers can change them or
 * listen to them outside bind.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAVideo;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.koushikdutta.ion.Ion;

import pl.droidsonroids.gif.GifImageView;

public class ViewHolderStarredBattle extends RecyclerView.ViewHolder {

    public FrameLayout layout;
    private GifImageView gifImage;
    private ImageView privateIcon;
    private ImageView vsIcon;
    public ImageView starIcon;
    private TextView rankText;
    private TextView voteText;

    public ViewHolderStarredBattle(View itemView) {
        super(itemView);
        layout = (FrameLayout) itemView.findViewById(R.id.layoutStarredBattle);
        gifImage = (GifImageView) itemView.findViewById(R.id.gifImageViewStarredBattle);
        privateIcon = (ImageView) itemView.findViewById(R.id.imageViewPrivateStarredBattle);
        vsIcon = (ImageView) itemView.findViewById(R.id.imageViewVSStarredBattle);
        starIcon = (ImageView) itemView.findViewById(R.id.imageViewStarStarredBattle);
        rankText = (TextView) itemView.findViewById(R.id.textViewRankStarredBattle);
        voteText = (TextView) itemView.findViewById(R.id.textViewVoteStarredBattle);
    }


    /**
     * Clears the tile and returns when the battle has no video.
     */
    public void bind(Feed feed) {
        Battle battle = feed.getBattle();
        BAVideo video = battle.getVideo();

        if (video == null) {
            gifImage.setImageDrawable(null);
            privateIcon.setVisibility(View.GONE);
            vsIcon.setVisibility(View.GONE);
            // The star still follows the starred flag when there is no thumbnail, and INVISIBLE
            // keeps its space.
            starIcon.setVisibility(feed.isStaredBattle() ? View.VISIBLE : View.INVISIBLE);
            rankText.setVisibility(View.GONE);
            voteText.setVisibility(View.GONE);
            return;
        }

        Ion.with(gifImage).load(video.getThumbnailUrl());
        // Non-public battles show the private icon.
        privateIcon.setVisibility(battle.isPublic() ? View.GONE : View.VISIBLE);
        // Exact, case-sensitive match on the type string "battleout".
        vsIcon.setVisibility("battleout".equals(battle.getType()) ? View.VISIBLE : View.GONE);
        starIcon.setVisibility(feed.isStaredBattle() ? View.VISIBLE : View.INVISIBLE);
        // Set before the vote check below, which reads this visibility.
        rankText.setVisibility(battle.isTypeChallenge() && !TextUtils.isEmpty(battle.getCaption2()) ? View.VISIBLE : View.GONE);
        rankText.setText(battle.getCaption2());

        // Votes are only shown when no rank caption is displayed
        if(battle.isTypeChallenge() && battle.getUser1VotesCount() > 0 && rankText.getVisibility() == View.GONE) {
            voteText.setVisibility(View.VISIBLE);
            voteText.setText(BattleFormatUtils.formatCountShort(battle.getUser1VotesCount()));
        }else {
            voteText.setVisibility(View.GONE);
        }


    }

}
