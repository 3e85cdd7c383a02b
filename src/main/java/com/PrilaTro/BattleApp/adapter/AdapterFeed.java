/*
 * Binds a list of Feed entries, each wrapping a Battle, into feed cells, and lays each cell out by
 * battle type: a two-user battle-out with left and right vote buttons, a single-user challenge
 * with an upvote button, or a single-user post with battle-out and invite buttons. Taps on vote,
 * love and follow update the Battle model and the cell at once, start the animations, and then
 * send a request through BattleApiClient, whose results mostly do nothing. Navigation actions go
 * to a host-supplied FeedActionListener. The adapter is also the TextCallback for tappable caption
 * spans and the ItemActionListener that reports viewed battles. The user id and token are read
 * once at construction and are shared by every bind and request.
 */
package com.PrilaTro.BattleApp.adapter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAChallengeActivity;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BACommentSimple;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.BAVideo;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.Love;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.Vote;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventShowJoinGroup;
import com.PrilaTro.BattleApp.interfaces.ItemActionListener;
import com.PrilaTro.BattleApp.interfaces.TextCallback;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.utils.DeviceUtils2;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.utils.ProgressBarAnimation;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.utils.ViewAnimations;
import com.PrilaTro.BattleApp.view.TagSpanBuilder;
import com.PrilaTro.BattleApp.view.likebutton.LikeButton;
import com.PrilaTro.BattleApp.view.likebutton.LikeListener;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.koushikdutta.ion.Ion;
import com.robinhood.ticker.TickerUtils;

import im.ene.toro.ToroAdapter;
import im.ene.toro.extended.ExtToroAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import rx.Subscriber;

public class AdapterFeed extends ExtToroAdapter implements ItemActionListener, TextCallback {
    /**
     * Milliseconds used both for the vote progress animation and as the delay before the
     * total-votes ticker changes, so when animateVotes is called with a delay the count rolls only
     * after the bar finishes.
     */
    private static final int ANIMATION_DURATION = 600;
    private final String tag = AdapterFeed.class.getSimpleName();
    /**
     * The same list instance the caller passed in; it is never copied, so the caller must notify
     * the adapter after changing it.
     */
    private final List<Feed> feeds;
    /**
     * When true, only the last row shows loadMoreLayout; setHasMore changes it and rebinds every
     * row.
     */
    private boolean hasMore;
    /**
     * May be null; every click that forwards to it checks it first and does nothing otherwise.
     */
    private FeedActionListener listener;
    private Context context;
    /**
     * Read once in the constructor; bind calls equals on it directly, so it has to be non-null
     * before any row is bound.
     */
    private String currentUserId;
    private boolean pendingAnimation;
    /**
     * Starts at Integer.MAX_VALUE so it matches no real row until setPendingPosition sets a real
     * one.
     */
    private int pendingPosition = Integer.MAX_VALUE;
    /**
     * Font passed to TagSpanBuilder for captions; loaded once here rather than on each bind.
     */
    private Typeface typeface;
    /**
     * Auth value sent with every follow, vote, love and view request from this adapter.
     */
    private String token;
    private boolean finished;
    /**
     * Only hides the challenge banner; the change shows on the next bind, because nothing here
     * calls a notify method.
     */
    private boolean challengeHidden;

    /**
     * Token and user id are copied from UserPreferences here and never refreshed, so a change of
     * login needs a new adapter.
     */
    public AdapterFeed(Context context, List<Feed> feeds) {
        this.feeds = feeds;
        this.context = context;

        UserPreferences userPreferences = new UserPreferences(context);
        this.token = userPreferences.getToken();
        this.currentUserId = userPreferences.getUserId();
        typeface = FontUtils.getTypeface(context);
    }

    public void setFeedActionListener(FeedActionListener listener) {
        this.listener = listener;
    }

    /**
     * The cell is inflated with attachToRoot false because RecyclerView attaches it itself. The
     * holder gets the adapter's context, which later code casts to Activity, rather than the
     * parent's context.
     */
    public ToroAdapter.ViewHolder newFeedHolder(ViewGroup parent, int viewType) {
        View adView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_view_feed, parent, false);
        return new ViewHolderFeedCell(adView, context);
    }

    /**
     * Holders are recycled, so most views get an explicit visibility and listener on each bind.
     * Each listener captures this bind's final locals, such as battle, feed and users, so a reused
     * holder's clicks act on the battle bound most recently.
     */
    @Override
    public void onBindViewHolder(final ToroAdapter.ViewHolder holder0, final int position) {
        // The base class binds first, and it does so even for holders that the type check below
        // then skips.
        super.onBindViewHolder(holder0, position);

        if (!(holder0 instanceof ViewHolderFeedCell)) {
            return;
        }
        final ViewHolderFeedCell holder = (ViewHolderFeedCell) holder0;
        final Feed feed = feeds.get(position);
        final Battle battle = feed.getBattle();

        // A feed without a battle returns early, so the recycled holder keeps whatever the
        // previous row left in it.
        if (battle == null) return;

        // The pending start is used up once: the flag is cleared before playing, so a later rebind
        // of the same row does not start it again. For example, setPendingPosition(3) lets only
        // the next bind of row 3 call playWithDelay.
        if (pendingPosition == position && pendingAnimation) {
            pendingAnimation = false;
            holder.playWithDelay();
        }

        holder.challengeLayout.setVisibility(battle.isTypeChallenge() && !challengeHidden ? View.VISIBLE : View.GONE);

        if (battle.isTypeChallenge()) {
            // For challenge battles the video is assumed present, since getChallenge is called on
            // it without a null check.
            final BAVideo challengeVideo = battle.getVideo();
            final BAChallenge challenge = challengeVideo.getChallenge();
            if (challenge != null) {
                holder.hashtagChallenge.setText(challenge.getHashtag());
            } else holder.hashtagChallenge.setText("CHALLENGE");
            holder.challengeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BAChallengeActivity.class);
                    // Passes the challenge id under this extra key; the challenge screen is then
                    // opened with a slide-in transition.
                    intent.putExtra("BA_INTENT_CHALLENGE_ID", challengeVideo.getChallengeId());
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
                }
            });
        } else {
            // Cleared so a recycled cell that once held a challenge no longer opens the old
            // challenge.
            holder.challengeLayout.setOnClickListener(null);
        }

        // Group feeds hide both markers; otherwise exactly one shows: the video icon for public
        // battles, the type label for private ones.
        if (feed.isGroup()) {
            holder.feedType.setVisibility(View.GONE);
            holder.videoIcon.setVisibility(View.GONE);
        } else {
            holder.feedType.setVisibility(battle.isPublic() ? View.GONE : View.VISIBLE);
            holder.videoIcon.setVisibility(battle.isPublic() ? View.VISIBLE : View.GONE);
        }

        final User user1 = battle.getUser1();
        final User user2 = battle.getUser2();
        final BAVideo video = battle.getVideo();
        final BAMusic music;

        // Only when a video exists is the thumbnail loaded with a placeholder and the cover made
        // visible; with no video the cover keeps its previous visibility.
        if (video != null) {
            music = video.getMusic();
            ((com.koushikdutta.ion.builder.Builders.IV.F) Ion.with(holder.cover).placeholder(R.drawable.shape_placeholder_rect_concrete))
                    .load(video.getThumbnailUrl());
            holder.cover.setVisibility(View.VISIBLE);
        } else {
            music = null;
        }

        // Only the first vote is examined. A non-empty list marks the voted side only for a
        // battle-out voted by the current user, and leaves the views as they were in every other
        // case. A null or empty list resets both sides to the unvoted icons with enabled buttons.
        List<Vote> votes = battle.getVote();
        if (votes != null && votes.size() != 0) {
            if (battle.isTypeBattleOut() && currentUserId.equals(votes.get(0).getVoterId())) {
                holder.voteLeft.setVisibility(View.GONE);
                holder.voteRight.setVisibility(View.GONE);

                // If user1 is null or the vote went to someone else, the right side is shown as
                // the voted one.
                if (user1 != null && user1.getId().equals(votes.get(0).getVotedId())) {
                    holder.voteLeftVoted.setVisibility(View.VISIBLE);
                    holder.voteRightVoted.setVisibility(View.GONE);
                } else {
                    holder.voteLeftVoted.setVisibility(View.GONE);
                    holder.voteRightVoted.setVisibility(View.VISIBLE);
                }
                holder.voteLeftButton.setEnabled(false);
                holder.voteRightButton.setEnabled(false);
            }
        } else {
            holder.voteLeft.setVisibility(View.VISIBLE);
            holder.voteRight.setVisibility(View.VISIBLE);

            holder.voteLeftVoted.setVisibility(View.GONE);
            holder.voteRightVoted.setVisibility(View.GONE);
            holder.voteLeftButton.setEnabled(true);
            holder.voteRightButton.setEnabled(true);
        }

        // Defaults that the type branches below may switch back on; without them a recycled cell
        // would keep badges and buttons from its last row.
        holder.vipLeft.setVisibility(View.GONE);
        holder.vipRight.setVisibility(View.GONE);
        holder.inviteButton.setVisibility(View.GONE);
        holder.upvoteButton.setVisibility(View.GONE);
        holder.marginFeedBottom.setVisibility(View.GONE);
        holder.followLeftLayout.setVisibility(View.GONE);
        holder.followRightLayout.setVisibility(View.GONE);
        // Resets the follow images, which a previous tap may have switched to the following image.
        holder.quickFollowLeft.setBackgroundResource(R.mipmap.btn_quick_follow);
        holder.quickFollowRight.setBackgroundResource(R.mipmap.btn_quick_follow);

        // INVISIBLE rather than GONE keeps the space reserved so the rest of the row does not
        // shift.
        holder.viewBeatLayout.setVisibility(feed.isGroup() || feed.getBattle().isTypeChallenge() ? View.INVISIBLE : View.VISIBLE);

        // Alias used inside the Glide target so the loaded bitmap goes into this bind's holder
        // views.
        final ViewHolderFeedCell viewHolderFeedCell = holder;
        if (user1 != null) {
            final String username = user1.getUsername();
            holder.nameLeft.setText(username);
            // Glide decodes the avatar as a bitmap, crops it to the center and caches it on disk;
            // setResource is overridden so the image is shown as a circular RoundedBitmapDrawable
            // instead of the raw bitmap.
            Glide.with(context)
                    .load(user1.getProfilePictureUrl())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ico_avatar_34)
                    .into(new BitmapImageViewTarget(holder.imageLeft) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            viewHolderFeedCell.imageLeft.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            // The follow button is offered only while the current user is not yet a follower of
            // user1.
            holder.followLeftLayout.setVisibility(user1.isFollowerWithId(currentUserId) ? View.GONE : View.VISIBLE);

            // Follow is optimistic. The button switches to following and stops taking clicks
            // before the request, so repeated taps send only one request. An error puts the
            // follow image back.
            holder.followLeftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    holder.quickFollowLeft.setBackgroundResource(R.mipmap.btn_quick_following);
                    holder.followLeftLayout.setOnClickListener(null);
                    holder.followLeftLayout.setClickable(false);
                    BattleApiClient.getV2Instance().follow(new Subscriber<BAHttpResponse>() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                holder.quickFollowLeft.setBackgroundResource(R.mipmap.btn_quick_follow);
                            }

                            @Override
                            public void onNext(BAHttpResponse baHttpResponse) {
                                handleResponse(baHttpResponse);
                            }

                            public void handleResponse(BAHttpResponse result) {
                                // On success a broadcast carries user1's id to the rest of the
                                // app; a failure only restores the image, so the button stays
                                // unclickable until the cell is rebound.
                                BroadcastSender.sendFollowWithoutRefresh(context, user1.getId());
                            }
                        }, currentUserId, user1.getId(), token
                    );
                }
            });

            // The name and the avatar open the same profile.
            holder.nameLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashTagHelper.openProfile(context, username, user1);
                }
            });
            holder.imageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashTagHelper.openProfile(context, username, user1);
                }
            });

            // Comparing from the literal means a null user type simply hides the badge.
            holder.vipLeft.setVisibility("vip".equals(user1.getType()) ? View.VISIBLE : View.GONE);
            // Any first vote for user1 replays the wobble on every bind of this row, and
            // animateVoteButtons disables both vote buttons as part of it.
            if (votes != null && votes.size() > 0) {
                Vote vote = votes.get(0);
                if (user1.getId().equals(vote.getVotedId())) {
                    animateVoteButtons(holder, true);
                }
            }

            // The step order matters: the old percentage and total are taken before the count is
            // raised, so animateVotes moves the bar from the old share to the new one. For
            // example, 3 to 1 gives an old total of 4; after the tap user1 has 4 and the total is
            // 5.
            holder.voteLeftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int oldP = BattleFormatUtils.votePercentage(battle.getUser1VotesCount(), battle.getUser2VotesCount());
                    int oldC = battle.getUser1VotesCount() + battle.getUser2VotesCount();
                    // Replacing the battle's vote list makes a later bind of this battle see the
                    // vote and show the voted state.
                    addVote(user1.getId(), battle);
                    animateVoteButtons(holder, true);
                    holder.voteLeftButton.setEnabled(false);
                    holder.voteRightButton.setEnabled(false);
                    battle.setUser1VotesCount(battle.getUser1VotesCount() + 1);
                    animateVotes(holder, battle, oldP, oldC, true);
                    AnalyticsUtils.trackVoteBattle(false);
                    // The local counts and vote list stay as already updated whatever the server
                    // replies, including on error.
                    BattleApiClient.getV1Instance().voteWithDeviceId(new Subscriber<BAHttpResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(BAHttpResponse response) {
                                    handleResponse(response);
                                }

                                public void handleResponse(BAHttpResponse result) {
                                }
                            }, currentUserId, battle.getId(), user1.getId(),
                            DeviceUtils2.getCurrentUserId(), token);
                }
            });

            // Without LinkMovementMethod the clickable spans in the caption would not receive
            // taps.
            holder.user1.setMovementMethod(LinkMovementMethod.getInstance());
            String caption1name = user1.getUsername();
            if (!TextUtils.isEmpty(battle.getCaption1())) {
                TagSpanBuilder tagSpanBuilder = new TagSpanBuilder();
                // The caption is shown after the username. This adapter is passed as the
                // TextCallback, so span taps come back to setHint, setMessage or setLabel.
                holder.user1.setText(tagSpanBuilder.createSpannable(caption1name + " " + battle.getCaption1(), this, caption1name, null, typeface));
                holder.caption1Layout.setVisibility(View.VISIBLE);
            } else {
                // With an empty caption1 only the layout is hidden; the text view keeps its old
                // contents.
                holder.caption1Layout.setVisibility(View.GONE);
            }
        }


        // Battle-out: the right-hand user, the VS image and the vote layout are shown. If user2 is
        // null, every right-side view keeps its previous state.
        if (battle.isTypeBattleOut()) {
            holder.battleOutButton.setVisibility(View.GONE);
            holder.marginFeed.setVisibility(View.VISIBLE);

            if (user2 != null) {
                final String username = user2.getUsername();
                holder.nameRight.setText(username);
                Glide.with(context)
                        .load(user2.getProfilePictureUrl())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.ico_avatar_34)
                        .into(new BitmapImageViewTarget(holder.imageRight) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                viewHolderFeedCell.imageRight.setImageDrawable(circularBitmapDrawable);
                            }
                        });

                // Same follow flow as the left side, but for user2.
                holder.followRightLayout.setVisibility(user2.isFollowerWithId(currentUserId) ? View.GONE : View.VISIBLE);

                holder.followRightLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.quickFollowRight.setBackgroundResource(R.mipmap.btn_quick_following);
                        holder.followRightLayout.setOnClickListener(null);
                        holder.followRightLayout.setClickable(false);
                        BattleApiClient.getV2Instance().follow(new Subscriber<BAHttpResponse>() {
                                    @Override
                                    public void onCompleted() {

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        holder.quickFollowRight.setBackgroundResource(R.mipmap.btn_quick_follow);
                                    }

                                    @Override
                                    public void onNext(BAHttpResponse baHttpResponse) {
                                        handleResponse(baHttpResponse);
                                    }

                                    public void handleResponse(BAHttpResponse result) {
                                        BroadcastSender.sendFollowWithoutRefresh(context, user2.getId());
                                    }
                                }, currentUserId, user2.getId(), token
                        );
                    }
                });

                holder.nameRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashTagHelper.openProfile(context, username, user2);
                    }
                });
                holder.imageRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HashTagHelper.openProfile(context, username, user2);
                    }
                });
                holder.nameRight.setVisibility(View.VISIBLE);
                holder.vs.setVisibility(View.VISIBLE);
                // Group feeds hide voting and loves, and give the captions 10 dp of vertical
                // padding instead of none.
                holder.voteLayout.setVisibility(feed.isGroup() ? View.GONE : View.VISIBLE);
                holder.caption2Layout.setVisibility(View.VISIBLE);
                holder.imageRight.setVisibility(View.VISIBLE);
                holder.loveFeedLayout.setVisibility(feed.isGroup() ? View.GONE : View.VISIBLE);
                holder.captionsLayout.setPadding(
                        DisplayUtils.toPixels(20),
                        feed.isGroup() ? DisplayUtils.toPixels(10) : 0,
                        DisplayUtils.toPixels(20),
                        feed.isGroup() ? DisplayUtils.toPixels(10) : 0);
                // The layout params persist across recycling, so the LEFT_OF rule is set again on
                // each bind; here it anchors the name to the VS image, while the single-user
                // branch anchors it to the battle-out button.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameLeft.getLayoutParams();
                params.addRule(RelativeLayout.LEFT_OF, R.id.imageViewVS);

                // Tapping the VS image opens the full battle through the listener.
                holder.vs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener == null) return;
                        listener.onOpenBattle(battle);
                    }
                });

                holder.vipRight.setVisibility("vip".equals(user2.getType()) ? View.VISIBLE : View.GONE);
                // If the first vote went to user2 the right side wobbles; a vote for anyone else
                // just disables both buttons. The vote's voted id is expected to be non-null.
                if (votes != null && votes.size() > 0) {
                    Vote vote = votes.get(0);
                    if (vote.getVotedId().equals(user2.getId())) {
                        animateVoteButtons(holder, false);
                    } else {
                        holder.voteLeftButton.setEnabled(false);
                        holder.voteRightButton.setEnabled(false);
                    }
                }
                // Mirrors the left vote handler, except that analytics is tracked before the
                // counts are read.
                holder.voteRightButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AnalyticsUtils.trackVoteBattle(false);
                        int oldP = BattleFormatUtils.votePercentage(battle.getUser1VotesCount(), battle.getUser2VotesCount());
                        int oldC = battle.getUser1VotesCount() + battle.getUser2VotesCount();

                        addVote(user2.getId(), battle);
                        animateVoteButtons(holder, false);
                        holder.voteLeftButton.setEnabled(false);
                        holder.voteRightButton.setEnabled(false);
                        battle.setUser2VotesCount(battle.getUser2VotesCount() + 1);
                        animateVotes(holder, battle, oldP, oldC, true);
                        BattleApiClient.getV1Instance().voteWithDeviceId(new Subscriber<BAHttpResponse>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(BAHttpResponse response) {
                                        handleResponse(response);
                                    }

                                    public void handleResponse(BAHttpResponse result) {
                                    }
                                }, currentUserId, battle.getId(), user2.getId(),
                                DeviceUtils2.getCurrentUserId(), token);
                    }
                });

                holder.user2.setMovementMethod(LinkMovementMethod.getInstance());
                String caption2name = user2.getUsername();
                if (!TextUtils.isEmpty(battle.getCaption2())) {
                    TagSpanBuilder tagSpanBuilder = new TagSpanBuilder();
                    holder.user2.setText(tagSpanBuilder.createSpannable(caption2name + " " + battle.getCaption2(), this, caption2name, null, typeface));

                    holder.caption2Layout.setVisibility(View.VISIBLE);
                } else {
                    holder.caption2Layout.setVisibility(View.GONE);
                }

                // The extra bottom margin is shown only when both captions are empty, to stand in
                // for the missing caption rows.
                holder.marginFeedBottom.setVisibility(
                        TextUtils.isEmpty(battle.getCaption2())
                                && TextUtils.isEmpty(battle.getCaption1())
                                ? View.VISIBLE : View.GONE);
            }
        } else if (battle.isTypeChallenge()) {
            holder.nameRight.setVisibility(View.GONE);
            holder.vs.setVisibility(View.GONE);
            holder.vs.setOnClickListener(null);
            holder.voteLayout.setVisibility(View.GONE);
            holder.imageRight.setVisibility(View.GONE);

            holder.battleOutButton.setVisibility(View.GONE);
            holder.inviteButton.setVisibility(View.GONE);
            holder.upvoteButton.setVisibility(View.VISIBLE);
            holder.caption2Layout.setVisibility(View.GONE);

            holder.rankFeed.setVisibility(!TextUtils.isEmpty(battle.getCaption2()) ? View.VISIBLE : View.GONE);
            holder.rankFeed.setText(battle.getCaption2());
            // Depends on caption1Layout's visibility as set in the user1 block above, so this has
            // to run after that block.
            holder.marginFeed.setVisibility(holder.caption1Layout.getVisibility() == View.VISIBLE ?
                    View.VISIBLE : View.GONE);

            // A voted battle with at least one vote shows the vote label and takes no taps.
            // Otherwise the button reads "VOTE" at zero, or the compact count, and stays tappable.
            if (battle.isVoted() && battle.getUser1VotesCount() > 0) {
                holder.upvoteButton.setVoted(BattleFormatUtils.formatVotesLabel(battle.getUser1VotesCount()));
                holder.upvoteButton.setOnClickListener(null);
            } else {
                if (battle.getUser1VotesCount() == 0)
                    holder.upvoteButton.setUnVotedText("VOTE");
                else
                    holder.upvoteButton.setUnVotedText(BattleFormatUtils.formatCountCompact(battle.getUser1VotesCount()));

                holder.upvoteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is removed first, so a second tap before any rebind sends
                        // no further request.
                        holder.upvoteButton.setOnClickListener(null);
                        // The model is updated before the request, so the label and counts change
                        // at once.
                        battle.addVoteByOne();
                        battle.setVotedBySelf(currentUserId);
                        holder.upvoteButton.setVoted(BattleFormatUtils.formatVotesLabel(battle.getUser1VotesCount()));
                        BattleApiClient.getV1Instance().voteWithDeviceId(new Subscriber<BAHttpResponse>() {
                                    @Override
                                    public void onCompleted() {
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                    }

                                    @Override
                                    public void onNext(BAHttpResponse response) {
                                        handleResponse(response);
                                    }

                                    public void handleResponse(BAHttpResponse result) {
                                        BroadcastSender.sendUpvoteChallenge(context, battle.getId());
                                    }
                                }, currentUserId, battle.getId(), user1.getId(),
                                DeviceUtils2.getCurrentUserId(), token);
                    }
                });

            }
        } else {
            // Single-user post: right-side views are hidden, and caption1 plus its spacing appear
            // only when there is a caption.
            holder.nameRight.setVisibility(View.GONE);
            holder.vs.setVisibility(View.GONE);
            holder.voteLayout.setVisibility(View.GONE);
            holder.caption1Layout.setVisibility(TextUtils.isEmpty(battle.getCaption1()) ? View.GONE : View.VISIBLE);
            holder.marginFeed.setVisibility(TextUtils.isEmpty(battle.getCaption1()) ? View.GONE : View.VISIBLE);

            holder.caption2Layout.setVisibility(View.GONE);
            holder.imageRight.setVisibility(View.GONE);
            holder.vs.setOnClickListener(null);
            holder.loveFeedLayout.setVisibility(feed.isGroup() ? View.GONE : View.VISIBLE);
            holder.captionsLayout.setPadding(
                    DisplayUtils.toPixels(20),
                    feed.isGroup() ? DisplayUtils.toPixels(10) : 0,
                    DisplayUtils.toPixels(20),
                    feed.isGroup() ? DisplayUtils.toPixels(10) : 0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.nameLeft.getLayoutParams();
            params.addRule(RelativeLayout.LEFT_OF, R.id.buttonBattleOut);

            // Only other users' posts offer battle-out; the owner sees the invite button instead.
            // getUser1Id must be non-null for this comparison.
            holder.battleOutButton.setVisibility(battle.getUser1Id().equals(currentUserId) ? View.GONE : View.VISIBLE);

            if (feed.isGroup()) {
                // INVISIBLE keeps the invite button's space in group feeds so the row layout stays
                // the same.
                holder.inviteButton.setVisibility(View.INVISIBLE);
            } else {
                holder.inviteButton.setVisibility(battle.getUser1Id().equals(currentUserId) ? View.VISIBLE : View.GONE);
            }
        }

        // In a group the user has not joined yet, the tap posts a join-group event instead of
        // starting playback. Otherwise video and user1 must be non-null when the tap happens.
        View.OnClickListener battleOutListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (feed.isGroupPending()) {
                    EventBusPoster.post(new BAEventShowJoinGroup());
                    return;
                }
                if (listener == null) return;
                listener.onPlayVideo(music,
                        video.getId(),
                        video.getVideoUrl(),
                        video.getDuration1(),
                        user1.getId(),
                        user1.getUsername(),
                        battle.getCaption1(),
                        battle.getShareId(),
                        video.isRectangle());
            }
        };

        holder.battleOutButton.setOnClickListener(battleOutListener);
        // getAdapterPosition is read at click time, so the position stays correct after rows are
        // inserted or removed; RecyclerView returns NO_POSITION (-1) while the holder has no
        // position.
        holder.inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onOpenBattleAt(battle, holder.getAdapterPosition());
            }
        });

        // Here the old and new values are the same, so the bar settles on the current share and
        // the ticker updates with no delay.
        int percent = BattleFormatUtils.votePercentage(battle.getUser1VotesCount(), battle.getUser2VotesCount());
        int count = battle.getUser1VotesCount() + battle.getUser2VotesCount();
        animateVotes(holder, battle, percent, count, false);

        holder.views.setText(BattleFormatUtils.formatWithCommas(battle.getViewsCount()));
        // Zero loves or comments show empty text rather than "0".
        holder.love.setText(battle.getLovesCount() == 0 ? "" : BattleFormatUtils.formatCountCompact(battle.getLovesCount()));
        holder.comment.setText(battle.getCommentsCount() == 0 ? "" : BattleFormatUtils.formatCountCompact(battle.getCommentsCount()));
        holder.stared.setVisibility(feed.isStaredBattle() ? View.VISIBLE : View.GONE);

        holder.stared.setVisibility(feed.isStaredBattle() ? View.VISIBLE : View.GONE);
        // A missing listener or user1 ignores the tap. user2 is passed only when the type string
        // is exactly "battleout", and the users argument is always an empty string.
        holder.infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                if (user1 == null) return;
                if ("battleout".equals(battle.getType())) {
                    listener.onInfoClick(user1, user2, "", feed, holder, holder.getAdapterPosition());
                } else listener.onInfoClick(user1, null, "", feed, holder, holder.getAdapterPosition());
            }
        });

        // Only the first love is checked; the heart is filled and tinted only if that love belongs
        // to the current user.
        List<Love> loves = battle.getLove();
        if (loves != null && loves.size() > 0) {
            Love love = loves.get(0);
            if (love != null && love.getUserId().equals(currentUserId)) {
                holder.loveButton.setLiked(true);
                holder.love.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimary));
            } else {
                holder.loveButton.setLiked(false);
                holder.love.setTextColor(ActivityCompat.getColor(context, R.color.colorWhite));
            }
        } else {
            holder.loveButton.setLiked(false);
            holder.love.setTextColor(ActivityCompat.getColor(context, R.color.colorWhite));
        }

        // Taps on the surrounding layout are forwarded to the heart so they go through the same
        // like and unlike callbacks.
        holder.loveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.loveButton.performClick();
            }
        });
        holder.loveButton.setOnLikeListener(new LikeListener() {
            @Override
            public void onLike(LikeButton likeButton) {
                // The raised count is shown in plain digits, unlike bind's compact format, until
                // the row is rebound.
                int count = battle.getLovesCount() + 1;
                battle.setLovesCount(count);
                holder.love.setText("" + count);
                holder.love.setTextColor(ActivityCompat.getColor(context, R.color.colorPrimary));
                // Storing the user's own love makes a later bind show the heart as liked.
                addOwnLove(battle);
                AnalyticsUtils.trackLoveBattle(false);

                BattleApiClient.getV1Instance().love(new Subscriber<BAHttpResponse>() {
                                @Override
                                public void onCompleted() {
                                }

                                @Override
                                public void onError(Throwable e) {
                                }

                                @Override
                                public void onNext(BAHttpResponse response) {
                                    handleResponse(response);
                                }

                                public void handleResponse(BAHttpResponse result) {

                                }
                            }, currentUserId, battle.getId(), token
                );
            }

            @Override
            public void onUnlike(LikeButton likeButton) {

                // The count is clamped so it never goes below zero; from 0 an unlike would give
                // -1, which becomes 0 and shows as empty text.
                int count = battle.getLovesCount() - 1;
                if (count < 0) count = 0;
                battle.setLovesCount(count);
                holder.love.setText(count == 0 ? "" : "" + count);
                holder.love.setTextColor(ActivityCompat.getColor(context, R.color.colorWhite));
                // Replacing the love list makes a later bind show the heart as not liked.
                clearLove(battle);
                BattleApiClient.getV1Instance().unlove(new Subscriber<BAHttpResponse>() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onNext(BAHttpResponse response) {
                                handleResponse(response);
                            }

                            public void handleResponse(BAHttpResponse result) {

                            }
                        }, currentUserId, battle.getId(), token
                );
            }
        });

        // One comment is built from each caption; the second is null when there is no user2. user1
        // must be non-null for buildComment.
        holder.commentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    BACommentSimple comment1 = buildComment(battle.getCaption1(), battle.getId(), user1);
                    BACommentSimple comment2 = user2 != null ? buildComment(battle.getCaption2(), battle.getId(), user2) : null;
                    listener.onComment(comment1, comment2,
                            currentUserId, battle);
                }
            }
        });

        // Share needs a video; in single-user posts the second username is passed as null.
        holder.shareLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null && video != null) {
                    String user1Name = user1.getUsername();
                    String user2Name = user2 == null ? null : user2.getUsername();
                    listener.onShareBattle(battle, video.getVideoUrl(), video.getThumbnailUrl(), user1Name, user2Name);
                }
            }
        });

        // Private battle-outs started by the current user hide sharing. user1's id is read only
        // when the first two conditions hold.
        if (!battle.isPublic() && "battleout".equals(battle.getType()) && currentUserId.equals(user1.getId()))
            holder.shareLayout.setVisibility(View.GONE);
        else holder.shareLayout.setVisibility(View.VISIBLE);

        // Load-more appears only on the last row and only while hasMore is set. With 10 feeds,
        // only row 9 can show it.
        holder.loadMoreLayout.setVisibility(position == feeds.size() - 1 && hasMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Copies the caption and the author's id, names and avatar URL into a comment object; the
     * caption may be empty or null.
     */
    private BACommentSimple buildComment(String caption, String id, User user) {
        BACommentSimple comment = new BACommentSimple();
        comment.setContent(caption);
        comment.setUserId(user.getId());
        comment.setBattleId(id);
        comment.setName(user.getFullName());
        comment.setUsername(user.getUsername());
        comment.setProfilePictureUrl(user.getProfilePictureUrl());
        return comment;
    }

    /**
     * Replaces the whole love list with a single entry; bind only ever reads entry 0.
     */
    private void clearLove(Battle battle) {
        Love love = new Love();
        love.setUserId("");
        ArrayList<Love> loves = new ArrayList<>();
        loves.add(love);
        battle.setLove(loves);
    }

    /**
     * Stores a single love for the current user, so bind's first-love check matches and shows the
     * heart as filled.
     */
    private void addOwnLove(Battle battle) {
        Love love = new Love();
        love.setBattleId(battle.getId());
        love.setUserId(currentUserId);
        ArrayList<Love> loves = new ArrayList<>();
        loves.add(love);
        battle.setLove(loves);
    }

    /**
     * The two percent labels are each side's share against the other, which is why the arguments
     * are swapped for the right side. The bar animates from oldP to the current share over
     * ANIMATION_DURATION. The total is set on the ticker after ANIMATION_DURATION when withDelay
     * is true, otherwise straight away.
     */
    private void animateVotes(final ViewHolderFeedCell holder, final Battle battle, int oldP, int oldC, boolean withDelay) {
        holder.percentLeft.setText(
                BattleFormatUtils.formatVotePercent(
                        battle.getUser1VotesCount(),
                        battle.getUser2VotesCount()));
        holder.percentRight.setText(BattleFormatUtils.formatVotePercent(
                battle.getUser2VotesCount(),
                battle.getUser1VotesCount()));

        // Color and font are set on each call because the ticker view is reused across rows.
        holder.votesTotal.setTextColor(context.getResources().getColor(R.color.colorBlackText));
        holder.votesTotal.setTypeface(FontUtils.getTypeface(context));
        int percent = BattleFormatUtils.votePercentage(battle.getUser1VotesCount(), battle.getUser2VotesCount());
        ProgressBarAnimation anim = new ProgressBarAnimation(holder.voteProgress, oldP, percent);
        anim.setDuration(ANIMATION_DURATION);
        holder.voteProgress.startAnimation(anim);
        holder.votesTotal.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The ticker needs a character list to roll digits; the overshoot interpolator
                // makes it pass the target slightly before settling.
                holder.votesTotal.setCharacterList(TickerUtils.getDefaultNumberList());
                holder.votesTotal.setAnimationInterpolator(new OvershootInterpolator());
                holder.votesTotal.setText(BattleFormatUtils.formatVoteCount(battle.getUser2VotesCount(), battle.getUser1VotesCount()));
            }
        }, !withDelay ? 0 : ANIMATION_DURATION);
    }

    /**
     * Replaces the vote list with a single vote by the current user. Bind compares that entry's
     * voter id with currentUserId to show a battle-out as already voted.
     */
    private void addVote(String voteId, Battle battle) {
        Vote vote = new Vote();
        vote.setVotedId(voteId);
        vote.setVoterId(currentUserId);
        ArrayList<Vote> votes = new ArrayList<>();
        votes.add(vote);
        battle.setVote(votes);
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    /**
     * The chosen side wobbles and the other shrinks at the same time. When the wobble ends, only
     * the chosen side's voted icon stays visible. The buttons are disabled immediately rather than
     * when the animation ends, and a cancelled wobble never swaps in the voted icon.
     */
    private void animateVoteButtons(final ViewHolderFeedCell holder, final boolean left) {
        ObjectAnimator animator = ViewAnimations.createWobble(left ? holder.voteLeft : holder.voteRight);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (left) {
                    holder.voteLeftVoted.setVisibility(View.VISIBLE);
                    holder.voteLeft.setVisibility(View.INVISIBLE);
                    holder.voteRight.setVisibility(View.INVISIBLE);
                    holder.voteRightVoted.setVisibility(View.INVISIBLE);
                } else {
                    holder.voteRightVoted.setVisibility(View.VISIBLE);
                    holder.voteLeftVoted.setVisibility(View.INVISIBLE);
                    holder.voteLeft.setVisibility(View.INVISIBLE);
                    holder.voteRight.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // A repeat count of 0 plays each animator once.
        animator.setRepeatCount(0);
        animator.start();

        animator = ViewAnimations.createShrink(left ? holder.voteRight : holder.voteLeft);
        animator.setRepeatCount(0);
        animator.start();

        holder.voteLeftButton.setEnabled(false);
        holder.voteRightButton.setEnabled(false);
    }

    /**
     * Only the last row's load-more view depends on this flag, but notifyDataSetChanged rebinds
     * every row.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /**
     * TextCallback entry point for caption span taps; it forwards the tapped text to
     * HashTagHelper.openProfileNoop.
     */
    @Override
    public void setHint(CharSequence text) {
        HashTagHelper.openProfileNoop(context, text);
    }

    /**
     * Opens the profile named by the tapped span text.
     */
    @Override
    public void setMessage(CharSequence text) {
        HashTagHelper.openProfile(context, text);
    }

    /**
     * Hands the tapped text to the deep-link router as a string. The context must be an Activity
     * for this cast; it is held through a WeakReference.
     */
    @Override
    public void setLabel(CharSequence text) {
        DeepLinkRouter.handleBattleAppUrl(new WeakReference<Activity>((Activity) context), "" + text, "");
    }

    /**
     * Gives the base ToroAdapter the Feed at a position; it throws for an index outside the list.
     */
    @Nullable
    @Override
    protected Object getItem(int position) {
        return feeds.get(position);
    }

    /**
     * All holders come from newFeedHolder, so every holder is a ToroAdapter.ViewHolder, which the
     * cast in the next method relies on.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newFeedHolder(parent, viewType);
    }

    /**
     * Routes every bind through onBindViewHolder(ToroAdapter.ViewHolder, int), which first runs the
     * base class binding.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ToroAdapter.ViewHolder) holder, position);
    }

    /**
     * Tracks the view in analytics and then reports it to the server; the reply and any error are
     * ignored.
     */
    @Override
    public void onItemAction(String battleId, int type, boolean isChallenge) {
        AnalyticsUtils.trackViewBattle(context, isChallenge, false);
        BattleApiClient.getV1Instance().setBattleViewed(new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(String s) {
                handleResponse(s);
            }

            public void handleResponse(String result) {

            }
        }, currentUserId, battleId, type, token);
    }

    /**
     * Takes effect only when this position is next bound; a row already on screen starts only
     * after it is rebound.
     */
    public void setPendingPosition(int position) {
        pendingAnimation = true;
        pendingPosition = position;
    }

    /**
     * The rows after a removed one move up, so a pending delayed start no longer points at its row.
     */
    public void onFeedRemoved() {
        pendingAnimation = false;
    }

    public void setFinished() {
        finished = true;
    }

    /**
     * No rebind happens here; callers must notify the adapter for visible rows to change.
     */
    public void setChallengeHidden(boolean hide) {
        this.challengeHidden = hide;
    }

    /**
     * Implemented by the host screen for actions that leave the cell: comments, playback, opening
     * a battle, sharing and info.
     */
    public interface FeedActionListener {
        void onComment(BACommentSimple userComment1, BACommentSimple userComment2,
                       String currentUserId, Battle battle);

        /**
         * Receives the video's first-part duration as a float, plus the caption, share id and
         * shape needed to start a battle-out.
         */
        void onPlayVideo(BAMusic music,
                         String videoId,
                         String videoUrl,
                         float duration,
                         String userId,
                         String username,
                         String caption,
                         String shareId,
                         boolean isRectangle);

        void onOpenBattle(Battle battle);

        /**
         * The position comes from getAdapterPosition at click time, not from the position at bind.
         */
        void onOpenBattleAt(Battle battle, int position);

        void onShareBattle(Battle battle, String videoUrl, String thumbnailUrl, String username1, String username2);

        /**
         * user2 is null for anything but a battle-out; the holder is passed so the host can act on
         * the tapped cell.
         */
        void onInfoClick(User user1, User user2, String users, Feed feed, ViewHolderFeedCell holder, int position);
    }
}
