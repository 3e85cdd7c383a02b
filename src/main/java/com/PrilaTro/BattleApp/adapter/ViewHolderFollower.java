/*
 * Binds one row of a follower list: the follower's avatar, name and counts, a row tap that opens
 * their profile, and a button to follow or unfollow them. bind reads the User inside a BAFollower
 * and sets the button image from the first entry of that user's followed list. The button's
 * listener rewrites that same list before calling the server, so the next bind and the next click
 * agree with what the button shows. Following goes through the v2 API client. Unfollowing, after a
 * confirming action sheet, goes through the v1 client. A success broadcasts the change, and a
 * failure restores the earlier list and image and shows an error dialog.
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
import com.PrilaTro.BattleApp.entity.BAFollower;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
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
 * Holds the row's views, looked up once in the constructor, so bind can be called again each time
 * the holder is recycled without further findViewById calls.
 */
public class ViewHolderFollower extends RecyclerView.ViewHolder {
    private final String tag = ViewHolderFollower.class.getSimpleName();

    private RelativeLayout cellLayout;

    private ImageView avatarImage;
    private ImageView vipImage;
    private TextView nameText;
    private TextView infoText;
    /**
     * Public, unlike the other views. bind sets its visibility, background and click listener on
     * every call, and the null-user branch hides it and drops its listener.
     */
    public ImageButton followButton;


    public ViewHolderFollower(View itemView) {
        super(itemView);

        this.avatarImage = (ImageView) itemView.findViewById(R.id.circleImageFollow);
        this.vipImage = (ImageView) itemView.findViewById(R.id.imageViewVipFollow);
        this.nameText = (TextView) itemView.findViewById(R.id.textViewNameFollow);
        this.infoText = (TextView) itemView.findViewById(R.id.textViewInfoFollow);
        this.followButton = (ImageButton) itemView.findViewById(R.id.imageButtonFollow);

        this.cellLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutCellFollow);
    }

    /**
     * Requires a non-null follower; only its getFollower user is read. Both click listeners made
     * here capture user and context, and each call replaces them, so clicks act on the user bound
     * most recently.
     */
    public void bind(final Context _context, BAFollower follower) {
        final User user = follower.getFollower();

        // When there is no follower user the row is cleared, so a recycled holder does not keep the
        // views and click listeners of its previous item.
        if (user == null) {
            Glide.clear(avatarImage);
            avatarImage.setImageResource(R.mipmap.ico_avatar_60);
            nameText.setText("");
            infoText.setText("");
            cellLayout.setOnClickListener(null);
            followButton.setOnClickListener(null);
            followButton.setVisibility(View.GONE);
            return;
        }

        // current user
        if (CurrentUserUtils.isCurrentUser(_context, user)) {
            // The signed-in user's own row gets no button. The else branch is needed because a
            // recycled holder may still be hidden from an earlier row.
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }


        // image
        final Context context = _context;
        // Loads the avatar as a Bitmap so setResource can wrap it in a circular
        // RoundedBitmapDrawable instead of showing it square. The placeholder shows while loading,
        // and into replaces any earlier Glide request on the same ImageView.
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

        // Only the first entry of the list is checked. The button shows unfollow when that entry's
        // follower id is the signed-in user's, and follow otherwise, including for a null or empty
        // list. For example, a list whose first entry has another user's follower id shows
        // btn_follow even if a later entry is the signed-in user's.
        List<BAFollowed> followed = user.getFollowed();

        if (followed != null && followed.size() > 0) {
            BAFollowed model = followed.get(0);
            followStatus = CurrentUserUtils.isCurrentUserId(context, model.getFollowerId()) ? R.mipmap.btn_unfollow : followStatus;

            followButton.setBackgroundResource(followStatus);
        } else {
            followButton.setBackgroundResource(R.mipmap.btn_follow);
        }


        // At click time the choice is made again from user.getFollowed() rather than from
        // followStatus, because earlier clicks replace that list after bind has run.
        followButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read on each click, so the request uses whoever is signed in when the button is
                // pressed.
                final String meId = CurrentUserUtils.getUserId(context);
                final String token = CurrentUserUtils.getAccessToken(context);

                // The list as it was before this click. Both error paths put it back with
                // setFollowedBySelf.
                final List<BAFollowed> _followed = user.getFollowed();
                if (_followed != null && _followed.size() > 0
                        && CurrentUserUtils.isCurrentUserId(context, _followed.get(0).getFollowerId())) {
                    BAFollowed model1 = _followed.get(0);


                    // If the first entry belongs to someone other than the signed-in user, the
                    // click follows below.
                    if (CurrentUserUtils.isCurrentUserId(context, model1.getFollowerId())) {
                        // Nothing changes until Unfollow is picked. Cancelling the sheet or
                        // touching outside it leaves the state and the button as they were.
                        new ActionSheetBuilder(context)
                                .builder()
                                .setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem("Unfollow", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // Local state and the button change only after Unfollow is
                                        // picked in the sheet, and before the request runs. The
                                        // error path shows a dialog and restores them.
                                        user.setFollowedBySelf(null);
                                        followButton.setBackgroundResource(R.mipmap.btn_follow);

                                        // Arguments are the signed-in user's id, the followed
                                        // user's id and the access token, in that order. Follow
                                        // below uses the same order.
                                        BattleApiClient.getV1Instance().unfollow(new Subscriber() {
                                            @Override
                                            public void onNext(Object o) {
                                                // The emitted item is cast to BAHttpResponse, and
                                                // any other type throws ClassCastException here.
                                                handleResponse((BAHttpResponse) o);
                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                Log.d(tag, "unfollow error:" + e.toString());
                                                user.setFollowedBySelf(_followed);
                                                followButton.setBackgroundResource(R.mipmap.btn_unfollow);

                                                ProgressHudUtils.createErrorDialog(context, "Unfollow failed!").show();
                                            }

                                            @Override
                                            public void onCompleted() {
                                            }

                                            public void handleResponse(BAHttpResponse response) {
                                                Log.d(tag, "unfollow finished:" + response.getMessage());

                                                // Carries the unfollowed user's id and is sent from
                                                // onNext, once for each emitted response.
                                                // onCompleted adds nothing.
                                                BroadcastSender.sendUnfollow(context, user.getId());
                                            }
                                        }, meId, user.getId(), token);
                                    }
                                }).show();


                    }

                } else {
                    // Follow path, taken when the list is null, empty or led by another user's
                    // entry. The button and the list are updated before the request, so a second
                    // click before the answer is treated as an unfollow.
                    followButton.setBackgroundResource(R.mipmap.btn_unfollow);

                    // A new one-entry list names the signed-in user as follower and this user as
                    // followee. It replaces the old list rather than being added to it, so the
                    // first-entry check in bind and on the next click sees it.
                    BAFollowed model2 = new BAFollowed();
                    model2.setFollowerIdBySelf(meId);
                    model2.setFollowingIdBySelf(user.getId());

                    List<BAFollowed> __followed = new ArrayList<BAFollowed>();
                    __followed.add(model2);

                    user.setFollowedBySelf(__followed);


                    // Follow uses the v2 client while unfollow uses v1.
                    BattleApiClient.getV2Instance().follow(new Subscriber() {

                        @Override
                        public void onNext(Object o) {
                            handleResponse((BAHttpResponse) o);
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d(tag, "follow error:" + e.toString());
                            // Puts back the list captured before the click and the follow image,
                            // then shows an error dialog, as the unfollow error path does.
                            user.setFollowedBySelf(_followed);
                            followButton.setBackgroundResource(R.mipmap.btn_follow);
                            ProgressHudUtils.createErrorDialog(context, "Follow failed!").show();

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
