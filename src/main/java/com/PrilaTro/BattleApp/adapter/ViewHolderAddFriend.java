/*
 * Binds one user row in a people list: name, full name, a formatted info line, a circular avatar,
 * a VIP badge, a follow toggle and an optional load-more footer. bind stores the user in boundUser
 * and wires the follow button to BattleApiClient. Unfollowing first asks for confirmation in an
 * action sheet, while following is sent at once. Results arrive asynchronously through rx
 * Subscribers, which update follow state in CurrentUserUtils and broadcast the change. They touch
 * the button only if the holder still shows the same user. Tapping the row opens that user's
 * profile.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import rx.Subscriber;

public class ViewHolderAddFriend extends RecyclerView.ViewHolder {
    private final String TAG = ViewHolderAddFriend.class.getSimpleName();

    /**
     * Used for image loading, resources, follow-state checks, dialogs and broadcasts, and kept for
     * the holder's lifetime.
     */
    private Context context;

    public TextView nameText;
    private TextView fullNameText;
    private TextView infoText;
    private ImageView avatarImage;
    private ImageView vipImage;
    private ImageButton followButton;
    private LinearLayout loadMoreLayout;
    private RelativeLayout cellLayout;

    /**
     * Both credentials are read from CurrentUserUtils once in the constructor and sent with every
     * follow and unfollow request from this holder, so an existing holder keeps the values it
     * started with.
     */
    private String token;
    private String userKey;
    /**
     * The user last passed to bind; the request callbacks compare it by reference so a late
     * response does not repaint a row that has since been rebound to another user.
     */
    private User boundUser;

    public ViewHolderAddFriend(View itemView, Context context) {
        super(itemView);
        this.context = context;

        token = CurrentUserUtils.getUserId(context);
        userKey = CurrentUserUtils.getAccessToken(context);

        nameText = (TextView)itemView.findViewById(R.id.textViewNameFeatured);
        fullNameText = (TextView)itemView.findViewById(R.id.textViewFullNameFeatured);
        infoText = (TextView)itemView.findViewById(R.id.textViewInfoFeatured);
        avatarImage = (ImageView)itemView.findViewById(R.id.circleImageFeatured);
        vipImage = (ImageView)itemView.findViewById(R.id.imageViewVipFeatured);
        followButton = (ImageButton)itemView.findViewById(R.id.imageButtonFollowFeatured);
        loadMoreLayout = (LinearLayout)itemView.findViewById(R.id.layoutLoadMore);
        cellLayout = (RelativeLayout)itemView.findViewById(R.id.layoutCellFeaturedUser);


    }

    public void bind(final User user, boolean isLoadMore) {
        // A null user leaves the row showing whatever it was bound to before, including its old
        // click listeners.
        if (null == user) return;
        boundUser = user;

        nameText.setText(user.getUsername());
        fullNameText.setText(user.getFullName());
        infoText.setText(user.getFormatVideoFollows());

        // Glide loads the picture as a bitmap, center-cropped, caching both source and result on
        // disk and showing the placeholder until it arrives; the overridden setResource wraps the
        // bitmap in a circular RoundedBitmapDrawable.
        Glide.with(context)
                .load(user.getProfilePictureUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_60)
                .into(new BitmapImageViewTarget(avatarImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        avatarImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // The badge appears only when the type is exactly "vip"; a null type hides it.
        vipImage.setVisibility("vip".equals(user.getType()) ? View.VISIBLE : View.GONE);
        // The button is hidden on the current user's own row, and its image shows the follow state
        // as it stood at bind time.
        followButton.setVisibility(CurrentUserUtils.isCurrentUser(context, user)?
                View.GONE : View.VISIBLE);
        followButton.setBackgroundResource(CurrentUserUtils.isFollowedByCurrentUser(context, user) ?
                R.mipmap.btn_unfollow :  R.mipmap.btn_follow);
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Follow state is checked again at tap time, not taken from bind, so the chosen
                // action matches the latest local state.
                if (CurrentUserUtils.isFollowedByCurrentUser(context, user)) {
                    // Unfollow goes through a cancellable action sheet with one red item; no
                    // request is sent unless that item is tapped.
                    new ActionSheetBuilder(context)
                            .create()
                            .setCancelable(true)
                            .setCanceledOnTouchOutside(true)
                            .addItem("Unfollow", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                                @Override
                                public void onClick(int which) {
                                    // Errors are only logged. The button and local follow state change
                                    // only after a response arrives.
                                    BattleApiClient.getV1Instance().unfollow(new Subscriber() {
                                        @Override
                                        public void onCompleted() {

                                        }

                                        @Override
                                        public void onError(Throwable e) {
                                            Log.d(TAG, e.toString());
                                        }

                                        @Override
                                        public void onNext(Object obj) {
                                            onResponse((BAHttpResponse) obj);
                                        }

                                        public void onResponse(BAHttpResponse response) {
                                            Log.d(TAG, response.getMessage());
                                            // Clears local follow state, then swaps the button if this
                                            // row still shows the user, then broadcasts the unfollowed id.
                                            CurrentUserUtils.resetFollowed(user);
                                            if (boundUser == user) {
                                                followButton.setBackgroundResource(R.mipmap.btn_follow);
                                            }
                                            BroadcastSender.sendUnfollow(context, user.getId());
                                        }
                                    }, token, user.getId(), userKey);

                                }
                            }).show();
                } else {
                    // Following sends the request at once through the v2 client, while unfollowing
                    // uses the v1 client; a failure is only logged and leaves the button
                    // unchanged.
                    BattleApiClient.getV2Instance().follow(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(TAG, e.toString());
                        }

                        @Override
                        public void onNext(Object obj) {
                            onResponse((BAHttpResponse) obj);
                        }

                        public void onResponse(BAHttpResponse response) {
                            Log.d(TAG, response.getMessage());
                            // Mirrors the unfollow path: the button flips if this row still shows
                            // the user, local state is marked followed, then the followed id is broadcast.
                            if (boundUser == user) {
                                followButton.setBackgroundResource(R.mipmap.btn_unfollow);
                            }
                            CurrentUserUtils.markFollowedByCurrentUser(context, user);
                            BroadcastSender.sendFollow(context, user.getId());
                        }
                    }, token, user.getId(), userKey);
                }

            }
        });
        // A row tap opens the profile of the user captured at this bind.
        cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashTagHelper.openProfile(context, user.getUsername(), user);
            }
        });
        // The footer is set on every bind so a recycled row does not keep it from an earlier
        // position.
        loadMoreLayout.setVisibility(isLoadMore ? View.VISIBLE : View.GONE);
    }
}
