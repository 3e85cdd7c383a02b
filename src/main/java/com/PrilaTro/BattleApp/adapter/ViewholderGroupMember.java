/*
 * Binds one group-member cell. It loads the user's avatar with Glide, shows it as a circle, sets
 * the username, and makes the cell open that user's profile when tapped. The avatar, name and
 * click listener are replaced on each bind, so a recycled cell shows only the current user.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.entity.BAGroupUser;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class ViewholderGroupMember extends RecyclerView.ViewHolder {

    private TextView nameText;
    private ImageView avatar;
    private LinearLayout memberLayout;

    public ViewholderGroupMember(View itemView) {
        super(itemView);
        nameText = (TextView) itemView.findViewById(R.id.textViewUserNameGroupDetail);
        avatar = (ImageView) itemView.findViewById(R.id.imageViewGroupDetailCell);
        memberLayout = (LinearLayout) itemView.findViewById(R.id.layoutUserMember);
    }

    /**
     * context must be an Activity, because the click handler casts it to set the transition; a
     * plain Context makes the tap throw ClassCastException.
     */
    public void bindMember(final Context context, final BAGroupUser user) {
        // Every stage of the image is disk-cached, and the light grey circle placeholder shows
        // until the bitmap arrives.
        Glide.with(context)
                .load(user.getProfilePictureUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.drawable.shape_placeholder_circle_light_grey)
                .into(new BitmapImageViewTarget(avatar) {
                    // Replaces the default bitmap setter so the image is shown through a circular
                    // drawable.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        avatar.setImageDrawable(circularBitmapDrawable);
                    }
                });
        nameText.setText(user.getUsername());

        memberLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The profile screen gets the member id under "BA_INTENT_USERID", and the new
                // screen slides in from the left while the current one holds.
                Intent intent = new Intent(context, BAProfileActivity.class);
                intent.putExtra("BA_INTENT_USERID", user.getId());
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
            }
        });
    }
}
