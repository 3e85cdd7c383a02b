/*
 * Binds one row of a blocked-users list: the blockee's circular avatar and username, an optional
 * delete icon and a load-more footer with a progress spinner. blockLayout and progressBar are
 * public so the adapter can attach handlers and show progress.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BABlock;
import com.PrilaTro.BattleApp.entity.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class ViewHolderBlock extends RecyclerView.ViewHolder {
    private ImageView deleteImage;
    private ImageView avatarImage;
    private TextView nameText;
    private LinearLayout loadMoreLayout;

    public LinearLayout blockLayout;

    public ProgressBar progressBar;

    public ViewHolderBlock(View itemView) {
        super(itemView);
        deleteImage = (ImageView)itemView.findViewById(R.id.imageViewDeleteBlock);
        avatarImage = (ImageView)itemView.findViewById(R.id.circleImageViewBlock);
        nameText = (TextView)itemView.findViewById(R.id.textViewNameBlock);
        loadMoreLayout = (LinearLayout)itemView.findViewById(R.id.layoutLoadMoreBlock);
        blockLayout = (LinearLayout)itemView.findViewById(R.id.layoutBlock);
        progressBar = (ProgressBar)itemView.findViewById(R.id.progressBarBlock);
    }

    public void bind(final Context context, BABlock blockObject, boolean delete, boolean isLoadMore) {
        // Only the blockee's picture and username are shown; the block object itself supplies
        // nothing else here.
        User blockee = blockObject.getBlockee();

        // Loads the avatar as a center-cropped bitmap with full disk caching and a placeholder,
        // then shows it through a RoundedBitmapDrawable set circular.
        Glide.with(context).load(blockee.getProfilePictureUrl()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_50)
                .into(new BitmapImageViewTarget(avatarImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        avatarImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        nameText.setText(blockee.getUsername());
        // Both flags are applied on every bind, so a recycled row takes on the delete and footer
        // state of its new position.
        deleteImage.setVisibility(delete ? View.VISIBLE : View.GONE);
        loadMoreLayout.setVisibility(isLoadMore ? View.VISIBLE : View.GONE);
        // MULTIPLY blends the spinner's indeterminate drawable with the primary color, and the
        // filter is reapplied on each bind.
        progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

    }
}
