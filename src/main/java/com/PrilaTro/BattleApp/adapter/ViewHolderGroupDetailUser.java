/*
 * Binds one cell of a group's member grid, which can be a member, an add-friend tile, a view-more
 * tile or a blank cell. bind picks the case from the wrapper in a fixed order: a present user
 * wins, then add-friend for groups that are not one-on-one, then view-more, and otherwise blank.
 * Every branch sets the visibility of each child view and sets or clears the cell's click
 * listener. Without that, a recycled cell would keep state from another case.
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
import com.PrilaTro.BattleApp.entity.BAGroupUserWrapper;
import com.PrilaTro.BattleApp.utils.CircleBorderTransform;
import com.PrilaTro.BattleApp.view.gridImageView.BAOverLayImageView;
import com.PrilaTro.BattleApp.view.gridImageView.GridImageAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class ViewHolderGroupDetailUser extends RecyclerView.ViewHolder{
    public ImageView avatarView;
    private TextView userNameText;
    public ImageView addView;
    public TextView viewAllText;
    public BAOverLayImageView gridImageView;
    public LinearLayout memberLayout;

    public ViewHolderGroupDetailUser(View v){
        super(v);
        avatarView = (ImageView) v.findViewById(R.id.imageViewGroupDetailCell);
        addView = (ImageView) v.findViewById(R.id.imageViewAddGroupDetailCell);
        userNameText = (TextView) v.findViewById(R.id.textViewUserNameGroupDetail);
        viewAllText = (TextView) v.findViewById(R.id.textViewViewAllGroupDetail);
        gridImageView = (BAOverLayImageView) v.findViewById(R.id.overlayImageView);
        memberLayout = (LinearLayout) v.findViewById(R.id.layoutUserMember);
    }

    /**
     * context must be an Activity, because the member click casts it to apply the transition.
     */
    public void bind(final Context context,BAGroupUserWrapper wrapper){

        // wrapper must not be null; its user is null for the non-member tiles.
        final BAGroupUser user = wrapper.getGroupUser();
        if(user != null){
            // Center-cropped, disk-cached avatar with a placeholder, clipped to a circle in
            // setResource.
            Glide
                    .with(context)
                    .load(user.getProfilePictureUrl())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ico_avatar_50)
                    .into(new BitmapImageViewTarget(avatarView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            avatarView.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            // Hides the add icon and drops any listener on it, so a member cell never reacts like
            // an add tile.
            addView.setVisibility(View.INVISIBLE);
            addView.setOnClickListener(null);

            userNameText.setVisibility(View.VISIBLE);
            userNameText.setText(user.getUsername());
            avatarView.setVisibility(View.VISIBLE);

            viewAllText.setVisibility(View.INVISIBLE);
            gridImageView.setVisibility(View.INVISIBLE);

            // A tap anywhere in the member layout opens this user's profile under
            // BA_INTENT_USERID, with the slide-in-from-left transition.
            memberLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent profileIntent = new Intent(context, BAProfileActivity.class);
                    profileIntent.putExtra("BA_INTENT_USERID", user.getId());
                    context.startActivity(profileIntent);
                    ((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
                }
            });

        } else if(wrapper.isAddFriend() && !wrapper.is1V1()){
            userNameText.setVisibility(View.INVISIBLE);
            addView.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.INVISIBLE);

            viewAllText.setVisibility(View.INVISIBLE);
            gridImageView.setVisibility(View.INVISIBLE);

            // Clears any member click left from a previous bind, so this tile does not open a
            // profile.
            memberLayout.setOnClickListener(null);

        } else if(wrapper.isViewMore()){
            userNameText.setVisibility(View.INVISIBLE);
            addView.setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.INVISIBLE);
            viewAllText.setVisibility(View.VISIBLE);
            gridImageView.setVisibility(View.VISIBLE);

            memberLayout.setOnClickListener(null);

            // A new grid adapter is set on every bind. Each image is center-cropped, shown with
            // the smallest avatar placeholder, and drawn through CircleBorderTransform with white
            // as its color.
            gridImageView.setAdapter(new GridImageAdapter<String>() {
                @Override
                protected void onDisplayImage(Context context, ImageView image, String imageUrl) {
                    Glide
                            .with(context)
                            .load(imageUrl)
                            .centerCrop()
                            .placeholder(R.mipmap.ico_avatar_20)
                            .transform(new CircleBorderTransform(context, 2, context.getResources().getColor(R.color.white)))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(image);
                }
            });

            // The image URLs come from the wrapper and are drawn through the adapter set just
            // above.
            gridImageView.setImagesData(wrapper.getImageList());

        } else {

            // Fallback for a wrapper with no user and no flag that matched: every child is hidden
            // and the cell is not clickable.
            userNameText.setVisibility(View.INVISIBLE);
            addView.setVisibility(View.INVISIBLE);
            avatarView.setVisibility(View.INVISIBLE);

            viewAllText.setVisibility(View.INVISIBLE);
            gridImageView.setVisibility(View.INVISIBLE);
            memberLayout.setOnClickListener(null);
        }
    }
}
