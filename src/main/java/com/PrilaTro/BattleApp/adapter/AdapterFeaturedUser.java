/*
 * Drives a list of recommended users with a header card for the signed-in user and a footer. The
 * header shows the user's name, avatar and QR image, and hands every tap to the hosting context
 * through OnFeaturedUserActionListener. Each item row shows one recommended user, with a button
 * that follows or unfollows that user through BattleApiClient. On success the row's icon and the
 * locally stored follow state change together, and a broadcast goes out. The current user's id and
 * access token are read once in the constructor and reused for every API call.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BARecommended;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CircleBorderTransform;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.signature.StringSignature;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import rx.Subscriber;

import java.io.File;

/**
 * The header and footer data types are String and the item type is BARecommended; the base class
 * handles position mapping and calls the three create/bind pairs below.
 */
public class AdapterFeaturedUser extends
        HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, String, BARecommended, String> {

    private final String TAG = AdapterFeaturedUser.class.getSimpleName();
    private Context context;

    /**
     * These two are never reassigned after construction, so a later change of the signed-in user
     * is not seen by this adapter.
     */
    private String currentUserId;

    private String accessToken;

    private OnFeaturedUserActionListener listener;

    public AdapterFeaturedUser(Context context) {
        this.context = context;
        currentUserId = CurrentUserUtils.getUserId(context);
        accessToken = CurrentUserUtils.getAccessToken(context);
        // The context must implement OnFeaturedUserActionListener, otherwise this cast throws
        // ClassCastException and the adapter cannot be built.
        listener = (OnFeaturedUserActionListener) context;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cell_listview_search, viewGroup, false);
        return new ViewHolderSearch(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        // Any holder that is not a search cell is left untouched.
        if (!(viewHolder instanceof ViewHolderSearch)) {
            return;
        }

        final ViewHolderSearch holder = (ViewHolderSearch) viewHolder;
        // The more-results area of the shared layout is hidden on every bind, so rows here never
        // show it.
        holder.loadMoreLayout.setVisibility(View.GONE);

        final BARecommended recommended = getItem(i);
        final User user = recommended.getUser();
        // With a null user the row is cleared, so a recycled holder does not keep the previous
        // row's text, avatar and listeners.
        if (user != null) {
            holder.nameText.setText(user.getUsername());
            holder.fullNameText.setText(user.getFullName());
            holder.infoText.setText(user.getFormatVideoFollows());
            // Avatars load as bitmaps so the target below can round them before display.
            Glide
                    .with(context)
                    .load(user.getProfilePictureUrl())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ico_avatar_50)
                    .into(new BitmapImageViewTarget(holder.circleImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The loaded bitmap is wrapped in a circular drawable instead of being
                            // set directly, which gives a round avatar without a transformation.
                            RoundedBitmapDrawable drawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            drawable.setCircular(true);
                            holder.circleImage.setImageDrawable(drawable);
                        }
                    });

            // Calling equals on the literal keeps a null type from throwing; any value other than
            // "vip" hides the badge.
            holder.vipImage.setVisibility("vip".equals(user.getType()) ? View.VISIBLE : View.GONE);

            // The signed-in user's own row gets no follow button.
            holder.followButton.setVisibility(CurrentUserUtils.isCurrentUser(context, user) ? View.GONE : View.VISIBLE);

            // This icon reflects the follow state at bind time; the click handler checks the state
            // again when tapped.
            holder.followButton.setBackgroundResource(
                    CurrentUserUtils.isFollowedByCurrentUser(context, user)
                            ? R.mipmap.btn_unfollow
                            : R.mipmap.btn_follow);

            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The follow state is read at tap time, not taken from the bind. After a
                    // successful follow, the next tap on the same row therefore takes the unfollow
                    // path.
                    boolean isUnfollowOperation = CurrentUserUtils.isFollowedByCurrentUser(context, user);

                    if (isUnfollowOperation) {
                        // Unfollowing asks for confirmation in an action sheet that can be
                        // dismissed by cancel or an outside tap; nothing is sent unless the sheet
                        // item is chosen.
                        new ActionSheetBuilder(context)
                                .builder().setCancelable(true)
                                .setCanceledOnTouchOutside(true)
                                .addSheetItem("Unfollow", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // The unfollow call goes through the V1 client with the
                                        // signed-in id, the target id and the token captured in
                                        // the constructor.
                                        BattleApiClient.getV1Instance().unfollow(new Subscriber() {
                                            @Override
                                            public void onCompleted() {

                                            }

                                            @Override
                                            public void onError(Throwable e) {
                                                // A failure is only logged; the icon and the local
                                                // follow state stay as they were.
                                                Log.d(TAG, e.toString());
                                            }

                                            @Override
                                            public void onNext(Object o) {
                                                // The cast assumes the client always emits a
                                                // BAHttpResponse; any other type throws
                                                // ClassCastException here.
                                                BAHttpResponse response = (BAHttpResponse) o;
                                                Log.d(TAG, response.getMessage());
                                                // The local state is cleared in the same step as the
                                                // icon swap, so the next tap is treated as a follow.
                                                CurrentUserUtils.resetFollowed(user);
                                                holder.followButton.setBackgroundResource(R.mipmap.btn_follow);

                                                // Broadcast notification about unfollow
                                                BroadcastSender.sendUnfollow(context, user.getId());
                                            }
                                        }, currentUserId, user.getId(), accessToken);

                                    }
                                })
                                .show();
                    } else {

                        // Following needs no confirmation and goes through the V2 client with the
                        // same three arguments.
                        BattleApiClient.getV2Instance().follow(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(TAG, e.toString());
                            }

                            @Override
                            public void onNext(Object o) {
                                BAHttpResponse response = (BAHttpResponse) o;
                                Log.d(TAG, response.getMessage());
                                holder.followButton.setBackgroundResource(R.mipmap.btn_unfollow);
                                // Marking the user as followed is what sends the next tap on this
                                // row down the unfollow branch.
                                CurrentUserUtils.markFollowedByCurrentUser(context, user);

                                // Broadcast notification about follow
                                BroadcastSender.sendFollow(context, user.getId());
                            }
                        }, currentUserId, user.getId(), accessToken);
                    }
                }
            });

            holder.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is fetched from the item again at tap time, not captured from the
                    // bind.
                    User recommendedUser = recommended.getUser();
                    HashTagHelper.openProfile(context, recommendedUser.getUsername(), recommendedUser);
                }
            });
        } else {
            holder.nameText.setText("");
            holder.fullNameText.setText("");
            holder.infoText.setText("");
            // Clearing cancels any avatar request still tied to this view, so an earlier load
            // cannot replace the placeholder set next.
            Glide.clear(holder.circleImage);
            holder.circleImage.setImageResource(R.mipmap.ico_avatar_50);
            holder.vipImage.setVisibility(View.GONE);
            holder.followButton.setVisibility(View.GONE);
            // The listeners are removed so a tap on an empty row does nothing.
            holder.followButton.setOnClickListener(null);
            holder.cellLayout.setOnClickListener(null);
        }
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_add_friend, parent, false);
        return new ViewHolderHeaderAddFriend(view);
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        if (!(viewHolder instanceof ViewHolderHeaderAddFriend)) {
            return;
        }

        ViewHolderHeaderAddFriend holder = (ViewHolderHeaderAddFriend) viewHolder;

        // Each header area only forwards to the listener; the host decides what happens.
        holder.addContactsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onFindFriendsClick();
                }
            }
        });

        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInviteFriendsClick();
                }
            }
        });

        holder.addGroupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onShareClick();
                }
            }
        });

        holder.selectQrLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onScanClick();
                }
            }
        });

        // A QR image already saved at the user's path is preferred; otherwise the image comes from
        // the URL that ImageUtils produces for the current user id.
        File image =  new File(FilePaths.getUserQrImagePath(context));
        if (image.exists()) {
            Glide
                    .with(context)
                    .load(image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.qrImage);
        } else {
            String url = ImageUtils.generateUserQrCode(currentUserId, context);
            Glide
                    .with(context)
                    .load(url)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.qrImage);

        }

        // The stored picture timestamp becomes the Glide signature. It is part of the cache key,
        // so a new timestamp forces a fresh load despite the disk cache, and a missing timestamp
        // falls back to an empty signature.
        String time = new UserPreferences(context).getProfilePictureTimestamp();

        Glide
                .with(context)
                .load(CurrentUserUtils.getProfilePictureUrl(context))
                .signature(new StringSignature(TextUtils.isEmpty(time) ? "" : time))
                .centerCrop()
                .placeholder(R.mipmap.ico_avatar_50)
                .transform(new BitmapTransformation[]{new CircleBorderTransform(context, 0, context.getResources().getColor(R.color.white))})
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.profileImage);
        holder.userNameText.setText(CurrentUserUtils.getUsername(context));

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenProfileClick();
                }
            }
        });

        // Tapping the QR image opens the profile, the same as tapping the avatar.
        holder.qrImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOpenProfileClick();
                }
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int viewType) {
        View view = getInflater(viewGroup).inflate(R.layout.footer_profile, viewGroup, false);
        // The footer holder keeps the adapter context; its colours are reapplied on each bind.
        return new ViewHolderFooterOpenBattle(context, view);
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof ViewHolderFooterOpenBattle) {
            ((ViewHolderFooterOpenBattle) viewHolder).applyColors();
        }
    }


    private LayoutInflater getInflater(ViewGroup viewGroup) {
        return LayoutInflater.from(viewGroup.getContext());
    }


    /**
     * Implemented by the hosting context; each method matches one header tap target.
     */
    public interface OnFeaturedUserActionListener {
        void onFindFriendsClick();

        void onInviteFriendsClick();

        void onShareClick();

        void onScanClick();

        void onOpenProfileClick();
    }
}
