/*
 * Binds one leaderboard row: a circular avatar loaded with Glide, a one-based rank number, the
 * username and count text, and a click that opens the leader's profile. The first three rows also
 * show a numbered circle badge, and the first row also shows a hint and a repeating bounce
 * animation on that badge. The running animator is kept in a field so the next bind can cancel it
 * before the view is reused for another row.
 */
package com.PrilaTro.BattleApp.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.entity.BALeader;
import com.PrilaTro.BattleApp.utils.ViewAnimations;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.github.pavlospt.CircleView;

public class ViewHolderTopBattlers extends RecyclerView.ViewHolder{

    private TextView numberText;
    private TextView nameText;
    private TextView viewsText;
    private TextView bioText;
    private TextView hintText;
    private LinearLayout cellLayout;
    private CircleView circleView;
    private ImageView avatarImage;
    private ImageView crownImage;
    /**
     * Non-null only while this holder is bound at position 0, and cleared on the next bind.
     */
    private ObjectAnimator bounceAnimator;

    /**
     * Used for Glide, resources and starting activities; the click handler casts it to Activity.
     */
    private Context context;

    public ViewHolderTopBattlers(View itemView, Context context) {
        super(itemView);

        this.context = context;
        numberText = (TextView) itemView.findViewById(R.id.textViewNumberTopBattlers);
        nameText = (TextView) itemView.findViewById(R.id.textViewNameTopBattler);
        viewsText = (TextView) itemView.findViewById(R.id.textViewViewsTopBattler);
        bioText = (TextView) itemView.findViewById(R.id.textViewBioTopBattler);
        hintText = (TextView) itemView.findViewById(R.id.textViewHintTopBattlers);
        cellLayout = (LinearLayout) itemView.findViewById(R.id.layoutCellTopBattler);
        circleView = (CircleView) itemView.findViewById(R.id.circleViewNumber);
        avatarImage = (ImageView) itemView.findViewById(R.id.imageViewTopBattlers);
        crownImage = (ImageView) itemView.findViewById(R.id.imageViewCrown);
    }

    /**
     * count is not read here. position is zero-based, so position 0 shows "1".
     */
    public void bind(final BALeader leader, final int position, int count){

        Glide.with(context)
                .load(leader.getProfilePictureUrl())
                .asBitmap().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_50)
                .into(new BitmapImageViewTarget(avatarImage){
                    // Wraps the decoded bitmap in a circular drawable instead of setting it
                    // directly, which gives a round avatar.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        avatarImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // Concatenating with "" turns the int into text, so position 4 shows "5".
        numberText.setText("" + (position + 1));
        nameText.setText(leader.getUsername());
        bioText.setText(leader.getCountString());

        cellLayout.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                // The leader id goes in the "BA_INTENT_USERID" extra. The cast below needs context
                // to be an Activity, or it throws ClassCastException.
                Intent intent = new Intent(context, BAProfileActivity.class);
                intent.putExtra("BA_INTENT_USERID", leader.getId());
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
            }
        });

        // Positions 0, 1 and 2 get titles "1", "2" and "3". Other positions keep the old title,
        // but the badge is hidden at the end of bind.
        if(position < 3){
            circleView.setTitleText("" + (position + 1));
        }

        hintText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);

        // A recycled holder may still run the animation from position 0, so it is cancelled and
        // the badge's vertical offset reset before the new state is applied.
        if(bounceAnimator != null){
            bounceAnimator.cancel();
            bounceAnimator = null;
            circleView.setTranslationY(0f);
        }

        if(position == 0){
            ObjectAnimator objectAnimator = ViewAnimations.createBounce(circleView);
            bounceAnimator = objectAnimator;


            // The animation repeats until the next bind cancels it.
            objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            objectAnimator.start();
        }

        circleView.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
    }
}
