/*
 * Binds one recommended-user row and handles following or unfollowing that user. bind fills the
 * avatar, names and bio, optionally shows a hint and a loading-more block, and sets the follow
 * button image from the model's followed flag. A tap on the button or on the whole row calls
 * toggleFollow. toggleFollow first updates the model and the button, then sends the request
 * through BattleApiClient with the current user's id and access token from CurrentUserUtils.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BARecommended;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import rx.Subscriber;

public class ViewholderRecommend extends RecyclerView.ViewHolder{

    /**
     * Log tag for request results and errors.
     */
    private final String tag = ViewholderRecommend.class.getSimpleName();
    private TextView hintText;
    private TextView nameText;
    private TextView fullNameText;
    private TextView bioText;
    private Button followButton;
    private LinearLayout layout;
    private LinearLayout loadingLayout;
    private ImageView avatarImage;

    public ViewholderRecommend(View view) {
        super(view);
        hintText = (TextView) view.findViewById(R.id.textViewHintRecommend);
        nameText = (TextView) view.findViewById(R.id.textViewNameRecommend);
        fullNameText = (TextView) view.findViewById(R.id.textViewFullNameRecommend);
        bioText = (TextView) view.findViewById(R.id.textViewBioRecommend);
        followButton = (Button) view.findViewById(R.id.buttonFollowRecommend);
        layout = (LinearLayout) view.findViewById(R.id.layoutRecommend);
        loadingLayout = (LinearLayout) view.findViewById(R.id.layoutLoadingMoreRecommend);
        avatarImage = (ImageView) view.findViewById(R.id.imageViewRecommend);
    }


    /**
     * The caller decides which rows carry the hint or the loading block, and both are set again on
     * each bind.
     */
    public void bind(final Context context, final BARecommended recommended,
                     boolean isShowHint, boolean isShowLoading) {
        hintText.setVisibility(isShowHint ? View.VISIBLE : View.GONE);
        loadingLayout.setVisibility(isShowLoading ? View.VISIBLE : View.GONE);

        // The avatar loads asynchronously behind a placeholder and is then drawn as a circle.
        Glide.with(context)
                .load(recommended.getUser().getProfilePictureUrl())
                .asBitmap().centerCrop()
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

        fullNameText.setText(recommended.getUser().getFullName());
        nameText.setText(recommended.getUser().getUsername());
        bioText.setText(recommended.getUser().getBio());

        // btn_unfollow shows when the user is already followed, so the image offers the opposite
        // action.
        followButton.setBackgroundResource(recommended.isFollowed() ?
                R.mipmap.btn_unfollow : R.mipmap.btn_follow);

        // Both listeners are replaced on each bind, so they capture the item currently bound to
        // this row.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               toggleFollow(context, recommended);
            }
        });
        // A tap anywhere on the row toggles the follow state the same way as the button.
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(context, recommended);
            }
        });
    }

    /**
     * Flips the button image and the model flag before the request is sent. onError logs and
     * restores the flag and image if the request fails.
     */
    private void toggleFollow(final Context context, final BARecommended recommended) {
        // Branches on the flag as it stands before the tap: followed means unfollow.
        if(recommended.isFollowed()){
            followButton.setBackgroundResource(R.mipmap.btn_follow);
            recommended.setFollowed(false);
            // Unfollow goes through the v1 client and follow through the v2 client. Both take a
            // subscriber, the current user id, the target user id and the access token.
            BattleApiClient.getV1Instance().unfollow(new Subscriber<BAHttpResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Log.d(tag, "" + e);
                    // Restores the followed state that was cleared before the request.
                    recommended.setFollowed(true);
                    followButton.setBackgroundResource(R.mipmap.btn_unfollow);
                }

                @Override
                public void onNext(BAHttpResponse response) {
                    // Success only logs the server message, because the model was already updated
                    // before the request.
                    Log.d(tag, response.getMessage());
                }
            }, CurrentUserUtils.getUserId(context), recommended.getUserId(), CurrentUserUtils.getAccessToken(context));

        }else {
            // Model and button change before the request, so a second tap while it is pending
            // takes the other branch.
            followButton.setBackgroundResource(R.mipmap.btn_unfollow);
            recommended.setFollowed(true);
            BattleApiClient.getV2Instance().follow(new Subscriber<BAHttpResponse>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {
                    Log.d(tag, "" + e);
                    // Undoes the follow that was set before the request.
                    recommended.setFollowed(false);
                    followButton.setBackgroundResource(R.mipmap.btn_follow);
                }

                @Override
                public void onNext(BAHttpResponse response) {
                    Log.d(tag, response.getMessage());
                }
            }, CurrentUserUtils.getUserId(context), recommended.getUserId(), CurrentUserUtils.getAccessToken(context));
        }
    }
}
