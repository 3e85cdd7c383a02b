/*
 * Binds one profile grid cell from a Feed and chooses between two layouts. A compound entry shows
 * four thumbnails in a star-battle block. A single battle shows one thumbnail plus overlay icons
 * and a rank caption or vote count. The constructor looks up each child view once, and bindProfile
 * sets the visibility of the views on each call so a recycled cell carries nothing over from the
 * item it showed before. Thumbnails load asynchronously through Ion into GIF-capable image views.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAVideo;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.koushikdutta.ion.Ion;

import pl.droidsonroids.gif.GifImageView;

public class ViewHolderProfile extends RecyclerView.ViewHolder {

    public FrameLayout profileLayout;
    private GifImageView videoThumb;
    private ImageView typeIcon;
    private ImageView vsIcon;
    private ImageView starIcon;
    private TextView rankText;
    private TextView voteText;
    private LinearLayout starBattleLayout;
    private GifImageView video0;
    private GifImageView video1;
    private GifImageView video2;
    private GifImageView video3;
    private ImageView starCircle;


    public ViewHolderProfile(View itemView) {
        super(itemView);
        videoThumb = (GifImageView) itemView.findViewById(R.id.imageViewProfileVideo);
        typeIcon = (ImageView) itemView.findViewById(R.id.imageViewProfileType);
        vsIcon = (ImageView) itemView.findViewById(R.id.imageViewProfileVS);
        starIcon = (ImageView) itemView.findViewById(R.id.imageViewProfileStar);
        profileLayout = (FrameLayout) itemView.findViewById(R.id.layoutProfile);

        starBattleLayout = (LinearLayout) itemView.findViewById(R.id.layoutStarBattle);
        video0 = (GifImageView) itemView.findViewById(R.id.gifImageViewProfileVideo0);
        video1 = (GifImageView) itemView.findViewById(R.id.gifImageViewProfileVideo1);
        video2 = (GifImageView) itemView.findViewById(R.id.gifImageViewProfileVideo2);
        video3 = (GifImageView) itemView.findViewById(R.id.gifImageViewProfileVideo3);
        starCircle =  (ImageView) itemView.findViewById(R.id.imageViewStarCircle);
        voteText = (TextView) itemView.findViewById(R.id.textViewVoteProfile);
        rankText = (TextView) itemView.findViewById(R.id.textViewRankProfile);
    }


    /**
     * Each branch sets the visibility of the views it uses, because the holder may last have shown
     * the other kind of entry. position is used only for the star cutoff; context is not read.
     */
    public void bindProfile(Feed feed, int position, Context context){

        // Compound branch: the single-battle overlays are hidden so only the four-thumbnail block
        // and its star circle remain.
        if(feed.isCompound()){
            starBattleLayout.setVisibility(View.VISIBLE);
            starCircle.setVisibility(View.VISIBLE);
            typeIcon.setVisibility(View.GONE);
            vsIcon.setVisibility(View.GONE);
            starIcon.setVisibility(View.GONE);
            rankText.setVisibility(View.GONE);
            voteText.setVisibility(View.GONE);

            // Each slot gets its own thumbnail URL, and the four loads are started one after
            // another without waiting for each other.
            Ion.with(video0).load(feed.getThumbnailUrl0());
            Ion.with(video1).load(feed.getThumbnailUrl1());
            Ion.with(video2).load(feed.getThumbnailUrl2());
            Ion.with(video3).load(feed.getThumbnailUrl3());

        }else {
            starBattleLayout.setVisibility(View.GONE);
            starCircle.setVisibility(View.GONE);

            // Rank and vote start hidden so the early return for a missing video leaves neither
            // visible.
            rankText.setVisibility(View.GONE);
            voteText.setVisibility(View.GONE);

            Battle battle = feed.getBattle();
            BAVideo video = battle.getVideo();

            // With no video, the thumbnail is cleared and the icons are hidden.
            if(video == null){
                videoThumb.setImageDrawable(null);
                typeIcon.setVisibility(View.GONE);
                vsIcon.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the star's space in the layout.
                starIcon.setVisibility(View.INVISIBLE);
                return;
            }

            // The vote count shows only for challenge battles with at least one vote for user 1; a
            // count of 0 hides it.
            if(battle.isTypeChallenge() && battle.getUser1VotesCount() > 0) {
                voteText.setVisibility(View.VISIBLE);
                voteText.setText(BattleFormatUtils.formatCountShort(battle.getUser1VotesCount()));
            }else {
                voteText.setVisibility(View.GONE);
            }

            // The rank caption needs a challenge battle and a non-empty second caption, and its
            // text is set even when it is hidden.
            rankText.setVisibility(battle.isTypeChallenge() && !TextUtils.isEmpty(battle.getCaption2()) ? View.VISIBLE : View.GONE);
            rankText.setText(battle.getCaption2());
            Ion.with(videoThumb).load(video.getThumbnailUrl());

            // The type icon marks non-public battles.
            typeIcon.setVisibility(battle.isPublic() ? View.GONE : View.VISIBLE);
            vsIcon.setVisibility("battleout".equals(battle.getType()) ? View.VISIBLE : View.GONE);
            // The star shows only for a starred feed below position 10: position 9 shows it, and
            // position 10 makes it INVISIBLE.
            starIcon.setVisibility(!feed.isStaredBattle() || position >= 10 ? View.INVISIBLE : View.VISIBLE);
        }

    }

}
