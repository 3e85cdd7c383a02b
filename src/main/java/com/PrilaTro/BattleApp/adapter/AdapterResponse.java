/*
 * Binds a list of battles into response rows. Each row shows a video thumbnail, the first user's
 * circular avatar and VIP badge, the first caption, the username, and a line that joins how long
 * ago the battle was created with its formatted view count. Images load through Glide with disk
 * caching. Rows whose video or user is missing are reset to placeholders. setBattles swaps in a
 * whole new list and redraws every row.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAVideo;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.DateUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

public class AdapterResponse extends RecyclerView.Adapter<ViewHolderResponse> {

    private Context context;
    private ArrayList<Battle> battles;

    public AdapterResponse(Context context, ArrayList<Battle> battles) {
        this.context = context;
        this.battles = battles;
    }

    @Override
    public ViewHolderResponse onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_view_response, parent, false);
        return new ViewHolderResponse(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderResponse holder, int position) {
        Battle battle = battles.get(position);
        BAVideo video = battle.getVideo();
        User user = battle.getUser1();

        if (video != null) {
            Glide.with(context)
                    .load(video.getThumbnailUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.drawable.shape_placeholder_circle_light_grey)
                    .into(holder.videoImage);
        } else {
            // Clearing cancels any load still pending for this recycled view, so an earlier row's
            // thumbnail cannot land here after the placeholder is set.
            Glide.clear(holder.videoImage);
            holder.videoImage.setImageResource(R.drawable.shape_placeholder_circle_light_grey);
        }

        if (user != null) {
            // The badge shows only when the type is exactly "vip"; calling equals on the literal
            // also gives false for a null type.
            holder.vipImage.setVisibility("vip".equals(user.getType()) ? View.VISIBLE : View.GONE);
            // Same circular avatar loading as the people list: centre-crop, then a circular
            // drawable once the bitmap arrives.
            Glide.with(context)
                    .load(user.getProfilePictureUrl())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ico_avatar_34)
                    .into(new BitmapImageViewTarget(holder.circleImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.circleImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
        } else {
            // Both the badge and the avatar are reset, because a recycled holder may still show
            // the last row's.
            holder.vipImage.setVisibility(View.GONE);
            Glide.clear(holder.circleImage);
            holder.circleImage.setImageResource(R.mipmap.ico_avatar_34);
        }

        holder.captionText.setText(battle.getCaption1());
        // A missing user leaves the name view empty.
        holder.nameText.setText(user != null ? user.getUsername() : null);
        // Puts the time-ago text and the view count on one line, separated by a bullet with a
        // space on each side.
        String hour_views = DateUtils.getTimeAgoText(battle.getCreatedAt()) + " \u2022 " + BattleFormatUtils.formatViewCount(battle.getViewsCount());
        holder.hourViewsText.setText(hour_views);
    }

    @Override
    public int getItemCount() {
        return battles.size();
    }

    public void setBattles(ArrayList<Battle> battles) {
        this.battles = battles;
        notifyDataSetChanged();
    }
}
