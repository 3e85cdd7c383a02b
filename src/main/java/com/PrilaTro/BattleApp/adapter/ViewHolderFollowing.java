/*
 * Binds one row of a following list: the followed user's avatar, name and counts, a row tap that
 * opens their profile, and a button to follow or unfollow them. bind takes the User from a
 * BAFollowing and sets the button image from the first entry of that user's followed list. The
 * click listener rewrites that list before each request, so later binds and clicks agree with the
 * button. Follow requests go through the v2 client, and confirmed unfollows go through the v1
 * client. A success broadcasts the change, and a failure restores the earlier list and image
 * without showing any message.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAFollowed;
import com.PrilaTro.BattleApp.entity.BAFollowing;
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

import java.util.ArrayList;
import java.util.List;

/**
 * View references are looked up once in the constructor, and bind reuses them for each item the
 * holder is recycled onto.
 */
public class ViewHolderFollowing extends RecyclerView.ViewHolder {
    private final String tag = ViewHolderFollowing.class.getSimpleName();

    private RelativeLayout cellLayout;

    private ImageView avatarImage;
    private ImageView vipImage;
    private TextView nameText;
    private TextView infoText;
    /**
     * Public. bind resets its visibility, background and listener on each call, and the null-user
     * branch hides it and drops its listener.
     */
    public ImageButton followButton;


    public ViewHolderFollowing(View itemView) {
        super(itemView);

        this.avatarImage = (ImageView) itemView.findViewById(R.id.circleImageFollow);
        this.vipImage = (ImageView) itemView.findViewById(R.id.imageViewVipFollow);
        this.nameText = (TextView) itemView.findViewById(R.id.textViewNameFollow);
        this.infoText = (TextView) itemView.findViewById(R.id.textViewInfoFollow);
        this.followButton = (ImageButton) itemView.findViewById(R.id.imageButtonFollow);

        this.cellLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutCellFollow);
    }


    /**
     * Requires a non-null following; only its getFollowing user is read. Both listeners made here
     * capture user and context, and each call replaces them, so a recycled row does not act on an
     * earlier item.
     */
    public void bind(final Context _context, BAFollowing following) {

        final User user = following.getFollowing();

        // When there is no followed user the row is cleared, so a recycled holder keeps nothing
        // of its previous item.
        if (user == null) {
            Glide.clear(this.avatarImage);
            this.avatarImage.setImageResource(R.mipmap.ico_avatar_60);
            this.nameText.setText("");
            this.infoText.setText("");
            this.cellLayout.setOnClickListener(null);
            this.followButton.setOnClickListener(null);
            this.followButton.setVisibility(View.GONE);
            return;
        }

        // current user
        if (CurrentUserUtils.isCurrentUser(_context, user)) {
            // Hidden on the signed-in user's own row. The VISIBLE branch undoes a GONE left over
            // from an earlier row this holder showed.
            this.followButton.setVisibility(View.GONE);
        } else {
            this.followButton.setVisibility(View.VISIBLE);
        }

        // image
        final Context context = _context;
        // asBitmap is needed for the BitmapImageViewTarget below, whose setResource shows the
        // loaded image as a circle over the centre-cropped bitmap.
        Glide.with(context)
                .load(user.getProfilePictureUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_60)
                .into(new BitmapImageViewTarget(this.avatarImage) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        avatarImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // name
        this.nameText.setText(user.getUsername());

        // info
        this.infoText.setText(user.getFormatVideoFollows());

        // cell click listener
        this.cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashTagHelper.openProfile(context, user.getUsername(), user);
            }
        });

        // followButton
        int followStatus = R.mipmap.btn_follow;
        // The button state depends only on followed.get(0). It shows unfollow when that entry's
        // follower id matches the signed-in user, and follow otherwise, including for a null or
        // empty list. A two-entry list where only the second entry is the signed-in user's still
        // shows follow.
        List<BAFollowed> followed = user.getFollowed();

        if (followed != null && followed.size() > 0) {
            BAFollowed model = followed.get(0);
            followStatus = CurrentUserUtils.isCurrentUserId(context, model.getFollowerId()) ? R.mipmap.btn_unfollow : followStatus;

            this.followButton.setBackgroundResource(followStatus);
        } else {
            this.followButton.setBackgroundResource(R.mipmap.btn_follow);
        }

        // State is read again from user.getFollowed() on each click, because the branches below
        // replace that list and the followStatus computed at bind time would be out of date.
        this.followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final String meId = CurrentUserUtils.getUserId(context);
                final String token = CurrentUserUtils.getAccessToken(context);

                // The list before this click, kept so either error path can put it back.
                final List<BAFollowed> _followed = user.getFollowed();
                if (_followed != null && _followed.size() > 0
                        && CurrentUserUtils.isCurrentUserId(context, _followed.get(0).getFollowerId())) {
                    BAFollowed model1 = _followed.get(0);


                    // If the first entry belongs to someone else, the click follows below.
                    if (CurrentUserUtils.isCurrentUserId(context, model1.getFollowerId())) {
                        Log.d(tag, "todo: are you sure to unfollow");

                        // The unfollow starts only when the red Unfollow item is picked.
                        // Cancelling or touching outside closes the sheet with no change.
                        new ActionSheetBuilder(context)
                                .builder()
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem("Unfollow", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Local state and the button change before the request is
                                        // sent. The error path restores both.
                                        user.setFollowedBySelf(null);
                                        followButton.setBackgroundResource(R.mipmap.btn_follow);

                                        // Called with the signed-in user's id, the followed user's
                                        // id and the token.
                                        BattleApiClient.getV1Instance().unfollow(new Subscriber() {
                                            @Override
                                            public void onNext(Object o) {
                                                handleResponse((BAHttpResponse) o);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Log.d(tag, "unfollow error:" + e.toString());
                                                // Restores the list from before the click and the
                                                // unfollow image. Unlike the follower row, no error
                                                // dialog is shown.
                                                user.setFollowedBySelf(_followed);
                                                followButton.setBackgroundResource(R.mipmap.btn_unfollow);
                                            }

                                            @Override
                                            public void onCompleted() {
                                            }

                                            public void handleResponse(BAHttpResponse response) {
                                                Log.d(tag, "unfollow finished:" + response.getMessage());

                                                // Sent from onNext only, with the unfollowed user's
                                                // id.
                                                BroadcastSender.sendUnfollow(context, user.getId());
                                            }
                                        }, meId, user.getId(), token);
                                    }
                                }).show();


                    }

                } else {
                    // Reached when the list is null, empty or led by another user's entry. The
                    // button switches to unfollow at once, before the server answers.
                    followButton.setBackgroundResource(R.mipmap.btn_unfollow);

                    // The new one-entry list names the signed-in user as follower and this user as
                    // followee. It replaces the whole list, so the first-entry check in bind and
                    // on the next click sees it.
                    BAFollowed model2 = new BAFollowed();
                    model2.setFollowerIdBySelf(meId);
                    model2.setFollowingIdBySelf(user.getId());

                    List<BAFollowed> __followed = new ArrayList<BAFollowed>();
                    __followed.add(model2);

                    user.setFollowedBySelf(__followed);


                    // Follow goes through the v2 client, with the same argument order as unfollow.
                    BattleApiClient.getV2Instance().follow(new Subscriber() {

                        @Override
                        public void onNext(Object o) {
                            handleResponse((BAHttpResponse) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // The optimistic follow state and button are restored.
                            Log.d(tag, "follow error:" + e.toString());
                            user.setFollowedBySelf(_followed);
                            followButton.setBackgroundResource(R.mipmap.btn_follow);
                        }

                        @Override
                        public void onCompleted() {

                        }

                        public void handleResponse(BAHttpResponse response) {
                            Log.d(tag, "follow finished:" + response.getMessage());

                            // Broadcasts the follow with this user's id when a response is
                            // emitted.
                            BroadcastSender.sendFollow(context, user.getId());
                        }

                    }, meId, user.getId(), token);

                }

            }
        });
    }
}
