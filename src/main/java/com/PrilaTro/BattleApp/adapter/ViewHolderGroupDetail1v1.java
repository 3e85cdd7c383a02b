/*
 * Binds the row of a one-on-one group that shows its two members: the other member on the left and
 * the current user on the right. bindUsers splits the member list by comparing each id with the
 * current user. It then loads circular avatars with Glide and wires taps on either side to open
 * that member's profile. The context passed to bindUsers is kept for startProfile, which casts it
 * to Activity, so it has to be an Activity.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.entity.BAGroupUser;
import com.PrilaTro.BattleApp.entity.BAGroupUserWrapper;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class ViewHolderGroupDetail1v1 extends RecyclerView.ViewHolder{
    /**
     * Set on each bindUsers call, not in the constructor, and read later by startProfile and the
     * avatar targets.
     */
    private Context context;
    private ImageView leftAvatar;
    private ImageView rightAvatar;
    private TextView leftNameText;
    private TextView rightNameText;

    public ViewHolderGroupDetail1v1(View itemView) {
        super(itemView);
        leftAvatar = (ImageView) itemView.findViewById(R.id.imageViewLeftUser1v1);
        rightAvatar = (ImageView) itemView.findViewById(R.id.imageViewRightUser1v1);
        leftNameText = (TextView) itemView.findViewById(R.id.textViewNameLeft1v1);
        rightNameText = (TextView) itemView.findViewById(R.id.textViewNameRight1v1);
    }

    /**
     * When several wrappers fall on the same side, the last one in the list wins that side.
     */
    public void bindUsers(Context context, ArrayList<BAGroupUserWrapper> groupUserWrappers){
        this.context = context;
        BAGroupUser otherUser = null;
        BAGroupUser currentUser = null;
        // the current user is shown on the right, the other member on the left
        for(BAGroupUserWrapper wrapper : groupUserWrappers){
            // getGroupUser() is dereferenced without a check, so every wrapper passed here must
            // carry a user.
            if(CurrentUserUtils.isCurrentUserId(context, wrapper.getGroupUser().getId())){
                currentUser = wrapper.getGroupUser();
            } else {
                otherUser = wrapper.getGroupUser();
            }
        }
        // Nothing is bound unless both sides were found. For example, a list holding only the
        // current user leaves the row cleared.
        if(otherUser == null || currentUser == null){
            // Cancels pending loads first, so a slow request from an earlier bind cannot paint
            // over the placeholder. The listeners are then removed so taps do nothing.
            Glide.clear(leftAvatar);
            Glide.clear(rightAvatar);
            leftAvatar.setImageResource(R.mipmap.ico_avatar_50);
            rightAvatar.setImageResource(R.mipmap.ico_avatar_50);
            leftNameText.setText(null);
            rightNameText.setText(null);
            leftAvatar.setOnClickListener(null);
            rightAvatar.setOnClickListener(null);
            leftNameText.setOnClickListener(null);
            rightNameText.setOnClickListener(null);
            return;
        }

        // Center-cropped, disk-cached bitmap with the larger avatar placeholder, clipped to a
        // circle in setResource before display.
        Glide
                .with(context)
                .load(otherUser.getProfilePictureUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_50)
                .into(new BitmapImageViewTarget(leftAvatar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        leftAvatar.setImageDrawable(circularBitmapDrawable);
                    }
                });
        leftNameText.setText(otherUser.getUsername());

        // Copied into finals because otherUser and currentUser are reassigned in the loop, so the
        // anonymous listeners cannot capture them.
        final BAGroupUser leftUser = otherUser;
        leftAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfile(leftUser.getId());
            }
        });

        leftNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfile(leftUser.getId());
            }
        });

        // Same circular load for the current user's avatar on the right.
        Glide
                .with(context)
                .load(currentUser.getProfilePictureUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_50)
                .into(new BitmapImageViewTarget(rightAvatar) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        rightAvatar.setImageDrawable(circularBitmapDrawable);
                    }
                });

        final BAGroupUser rightUser = currentUser;
        rightAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfile(rightUser.getId());
            }
        });
        rightNameText.setText(currentUser.getUsername());
        rightNameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startProfile(rightUser.getId());
            }
        });
    }

    /**
     * Starts the profile screen with userId under BA_INTENT_USERID, then applies the
     * slide-in-from-left transition while this screen holds.
     */
    private void startProfile(String userId){
        Intent profileIntent = new Intent(context, BAProfileActivity.class);
        profileIntent.putExtra("BA_INTENT_USERID", userId);
        context.startActivity(profileIntent);
        ((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
    }
}
