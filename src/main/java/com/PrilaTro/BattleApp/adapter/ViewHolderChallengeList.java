/*
 * Binds one challenge in a list: its cover picture via Ion, its title, and a tap that opens
 * BAChallengeActivity for that challenge, plus an optional load-more footer. The constructor's
 * context serves both for loading the image and for starting the activity.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAChallengeActivity;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.koushikdutta.ion.Ion;

public class ViewHolderChallengeList extends RecyclerView.ViewHolder {
    private Context context;

    private LinearLayout cellLayout;
    private ImageView coverImage;
    private TextView nameText;
    private LinearLayout loadMoreLayout;

    public ViewHolderChallengeList(Context context, View itemView) {
        super(itemView);

        this.context = context;

        coverImage = (ImageView)itemView.findViewById(R.id.imageViewCoverChallengeCell);
        nameText = (TextView)itemView.findViewById(R.id.textViewNameChallengeCell);
        cellLayout = (LinearLayout)itemView.findViewById(R.id.layoutChallengeCell);
        loadMoreLayout = (LinearLayout)itemView.findViewById(R.id.layoutLoadMoreChallengeList);

    }

    public void bind(final BAChallenge challenge, boolean isLoadMore) {
        // A null challenge leaves the row as it was; otherwise Ion's load result is cast to
        // Builders.Any.B so intoImageView can place the cover.
        if(null == challenge) return;

        ((com.koushikdutta.ion.builder.Builders.Any.B) Ion.with(context).load(challenge.getPictureUrl()))
                .intoImageView(coverImage);

        nameText.setText(challenge.getTitle());
        cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BAChallengeActivity.class);
                // The opened activity receives the challenge id under the BA_INTENT_CHALLENGE_ID
                // extra.
                intent.putExtra("BA_INTENT_CHALLENGE_ID", challenge.getId());
                // startActivity comes first so the overridePendingTransition call after it applies
                // to this transition; that call casts the context to Activity and throws
                // ClassCastException for any other context.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);

            }
        });
        // The footer is reset on each bind so only rows that ask for it show it.
        loadMoreLayout.setVisibility(isLoadMore ? View.VISIBLE : View.GONE);

    }
}
