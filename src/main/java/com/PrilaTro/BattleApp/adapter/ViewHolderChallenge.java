/*
 * Shows one challenge tile: Ion loads a video thumbnail into a GIF view, with either a rank
 * caption or the first user's vote count over it. bind chooses between the two labels from the
 * battle's second caption.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.koushikdutta.ion.Ion;

import pl.droidsonroids.gif.GifImageView;

public class ViewHolderChallenge extends RecyclerView.ViewHolder {
    private final String TAG = ViewHolderChallenge.class.getSimpleName();

    private GifImageView thumbnailGif;
    private View voteBackground;
    private TextView voteText;
    private TextView rankText;
    public FrameLayout cellLayout;

    public ViewHolderChallenge(View view) {
        super(view);
        thumbnailGif = (GifImageView)view.findViewById(R.id.gifImageViewChallengeCell);
        voteText = (TextView)view.findViewById(R.id.textViewVoteChallenge);
        rankText = (TextView)view.findViewById(R.id.textViewRank);
        cellLayout = (FrameLayout)view.findViewById(R.id.layoutChallengeCell);
        voteBackground = view.findViewById(R.id.viewBGVoteChallenge);

    }

    public void bind(Battle battle) {
        // Without a video the tile is left as it was, thumbnail and labels included.
        if(null == battle.getVideo()) return;

        Ion.with(thumbnailGif).load(battle.getVideo().getThumbnailUrl());

        // A non-empty second caption is shown as the rank and hides both the vote label and its
        // background.
        if(!TextUtils.isEmpty(battle.getCaption2())) {
            rankText.setText(battle.getCaption2());
            rankText.setVisibility(View.VISIBLE);
            voteText.setVisibility(View.GONE);
            voteBackground.setVisibility(View.GONE);
        } else {

            rankText.setVisibility(View.GONE);

            // Without a caption, the vote count and its background appear only when user 1 has at
            // least one vote: 0 votes hides both, and any other count is shortened by
            // formatCountShort.
            voteBackground.setVisibility(View.VISIBLE);
            voteBackground.setVisibility(0 == battle.getUser1VotesCount() ? View.GONE : View.VISIBLE);
            voteText.setVisibility(0 == battle.getUser1VotesCount() ? View.GONE : View.VISIBLE);
            voteText.setText(BattleFormatUtils.formatCountShort(battle.getUser1VotesCount()));
        }

    }
}
