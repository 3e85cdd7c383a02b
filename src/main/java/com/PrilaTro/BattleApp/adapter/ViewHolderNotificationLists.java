/*
 * Shows one row of a notification-settings list. The row is either a hint when the entry has no
 * description, or a followed user's circular avatar, username, notification status icon and an
 * optional load-more footer. bind chooses which of these is visible, loads the avatar with Glide
 * and attaches a click handler that opens that user's profile screen. Visibility is set again on
 * each bind because holders are reused across rows.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.entity.BANotificationEntity;
import com.PrilaTro.BattleApp.entity.User;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

public class ViewHolderNotificationLists extends RecyclerView.ViewHolder {

  private final String TAG = ViewHolderNotificationLists.class.getSimpleName();
  private TextView nameText;
  public TextView hintText;
  public LinearLayout statusLayout;
  private ImageView statusImage;
  private ImageView avatarImage;
  private LinearLayout loadMoreLayout;
  private ProgressBar progressBar;
  private LinearLayout notificationLayout;

  public ViewHolderNotificationLists(View itemView) {
    super(itemView);

    avatarImage = (ImageView) itemView.findViewById(R.id.circleImageViewNotification);
    nameText = (TextView) itemView.findViewById(R.id.textViewNameNotification);
    hintText = (TextView) itemView.findViewById(R.id.textViewHintNotificationHint);
    statusLayout = (LinearLayout) itemView.findViewById(R.id.layoutNotificationStatus);
    statusImage = (ImageView) itemView.findViewById(R.id.imageViewNotificationStatus);
    loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.layoutLoadMoreNotifications);
    notificationLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutNotification);
    progressBar = (ProgressBar) itemView.findViewById(R.id.progressNotifications);
  }

  /**
   * isBottom decides whether the load-more footer is shown under this row.
   */
  public void bind(final BANotificationEntity entity, final Context context, boolean isBottom) {

    // An empty entry turns the holder into a hint row: the content row and the footer are hidden
    // and nothing else is bound.
    if (entity.isEmtpyDesciption()) {
      hintText.setVisibility(View.VISIBLE);
      notificationLayout.setVisibility(View.GONE);
      loadMoreLayout.setVisibility(View.GONE);
      Log.d(TAG, "BANotificationEntity is empty");
      return;
    } else {
      hintText.setVisibility(View.GONE);
      notificationLayout.setVisibility(View.VISIBLE);
    }

    final User following = entity.getFollowing();
    // With no followed user, the row is hidden so nothing from an earlier bind is shown.
    if (following == null) {
      notificationLayout.setVisibility(View.GONE);
      return;
    }

    // Overriding setResource wraps the decoded bitmap in a circular RoundedBitmapDrawable, so the
    // avatar is drawn round without a Glide transform. The centre-crop runs first, so the circle
    // covers a full square.
    Glide
        .with(context)
        .load(following.getProfilePictureUrl())
        .asBitmap()
        .centerCrop()
        .diskCacheStrategy(DiskCacheStrategy.ALL)
        .placeholder(R.mipmap.ico_avatar_50)
        .into(new BitmapImageViewTarget(avatarImage) {

          @Override protected void setResource(Bitmap resource) {

            RoundedBitmapDrawable drawable =
                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
            drawable.setCircular(true);
            avatarImage.setImageDrawable(drawable);
          }
        });

    nameText.setText(following.getUsername());
    loadMoreLayout.setVisibility(isBottom? View.VISIBLE: View.GONE);

    // Tints the footer's spinner with the primary colour; MULTIPLY keeps the drawable's own
    // shading.
    progressBar.getIndeterminateDrawable().setColorFilter(
        context.getResources().getColor(R.color.colorPrimary),
        PorterDuff.Mode.MULTIPLY);

    // Set as a background, not as the image, with one icon for each notified state.
    statusImage.setBackgroundResource((entity.isNotified()) ?
        R.mipmap.ico_notify_enable_green :
        R.mipmap.ico_notify_disable_green);

    notificationLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {

        // The profile screen is opened by username, not by id. The context is cast to Activity to
        // set the slide transition, so bind needs an Activity context.
        Intent profileIntent =
            new Intent(
                context,
                BAProfileActivity.class);
        profileIntent.putExtra("BA_INTENT_USERNAME", following.getUsername());
        context.startActivity(profileIntent);
        ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
      }
    });

  }
}
