/*
 * Binds one row of a battle's comment list, which is either a load-more row or a comment row, and
 * wires up that row's taps. The constructor caches the signed-in user's id and token, plus the
 * battle's creator and partner ids. bind then fills the views from a BAComment and attaches
 * listeners that lead into the rest of the class. Taps go to handleCellClick, long presses go to
 * showCommentMenu with its Copy, Delete or Report items, and the love area calls BattleApiClient.
 * Deletion and name mentions are posted as event-bus events rather than carried out here.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAComment;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventAddNameEvent;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventDeleteComment;
import com.PrilaTro.BattleApp.interfaces.TextCallback;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.DateUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.view.TagSpanBuilder;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import rx.Subscriber;

import java.lang.ref.WeakReference;

/**
 * Implements TextCallback so the holder itself can be handed to
 * TagSpanBuilder.createLinkedSpannable as the callback for the spans it builds from comment text.
 */
public class ViewHolderCommentCellGroupBattle2 extends RecyclerView.ViewHolder implements TextCallback {

    public ImageView avatarView;
    public ImageView loveIcon;
    public TextView nameView;
    public TextView timeView;
    public TextView contentView;
    public TextView loveCountView;
    public LinearLayout cellLayout;
    public LinearLayout contentLayout;
    public LinearLayout loadMoreLayout;
    public LinearLayout loveLayout;
    public ProgressBar loadMoreProgress;
    /**
     * Battle creator and partner ids from the constructor. They are used only in showCommentMenu,
     * which compares them with the viewer and the comment author to choose between Delete and
     * Report.
     */
    private String creatorId;
    private String partnerId;
    /**
     * Signed-in user's id and access token, read once at construction. They are used for the love
     * and unlove calls and for the ownership checks in the menus.
     */
    private String userId;
    private String accessToken;

    private Context context;
    /**
     * Same object as context, cast at construction, so the context passed in must implement
     * LoadMoreCallback or the constructor throws ClassCastException.
     */
    private LoadMoreCallback listener;
    private Typeface typeface;

    /**
     * Looks up every child view once so bind can reuse them each time the holder is recycled. A
     * null creator or partner id never equals a user id, so it only changes which menu items
     * appear.
     */
    public ViewHolderCommentCellGroupBattle2(Context c, View v, String creator, String partner) {
        super(v);
        context = c;
        listener = (LoadMoreCallback) c;
        typeface = FontUtils.getTypeface(context);
        userId = CurrentUserUtils.getUserId(context);
        accessToken = CurrentUserUtils.getAccessToken(context);

        avatarView = (ImageView)v.findViewById(R.id.circleImageLeftComment);
        loveIcon = (ImageView)v.findViewById(R.id.imageViewLoveComment);
        nameView = (TextView)v.findViewById(R.id.textViewNameComment);
        timeView = (TextView)v.findViewById(R.id.textViewTimeAgoComment);
        contentView = (TextView)v.findViewById(R.id.textViewComment);
        loveCountView = (TextView)v.findViewById(R.id.textViewLoveCountComment);
        cellLayout = (LinearLayout)v.findViewById(R.id.layoutCellComment);
        contentLayout = (LinearLayout)v.findViewById(R.id.layoutCommentText);
        loadMoreLayout = (LinearLayout)v.findViewById(R.id.layoutLoadMore);
        loveLayout = (LinearLayout)v.findViewById(R.id.layoutLoveComment);
        loadMoreProgress = (ProgressBar)v.findViewById(R.id.progressBarLoadMore);
        creatorId = creator;
        partnerId = partner;
    }

    /**
     * Resets visibility, background and listeners on every call, because a recycled holder keeps
     * whatever an earlier row set. A null comment leaves the views untouched. The reference must
     * hold an AdapterGroupBattle2, whose isCommentsLoaded decides whether the love area shows.
     */
    public void bind(final BAComment comment, final WeakReference reference) {
        if (comment == null) {
            return;
        }
        // Load-more rows hide the avatar and text, then show either the tap prompt or the spinner,
        // depending on whether the callback reports a load already in progress.
        if(comment.isLoadMore()){
            contentLayout.setVisibility(View.GONE);
            avatarView.setVisibility(View.GONE);

            loadMoreLayout.setVisibility(View.VISIBLE);
            // Tints the spinner with the primary colour in MULTIPLY mode, which scales the
            // drawable's own colours by that colour.
            loadMoreProgress.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            // Overrides the visibility set just above, so a row rebound while a load is running
            // keeps showing the spinner instead of the prompt.
            if (listener.isLoading()) {
                loadMoreLayout.setVisibility(View.GONE);
                loadMoreProgress.setVisibility(View.VISIBLE);
            } else {
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.GONE);
            }
            cellLayout.setBackgroundResource(R.drawable.selector_cell_white_grey);

            // A tap asks the callback for the next page and switches to the spinner at once. A
            // later rebind reads isLoading again to keep that state.
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.loadMore();
                        loadMoreLayout.setVisibility(View.GONE);
                        loadMoreProgress.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Removes any long-press menu left over from a comment row this holder showed before.
            cellLayout.setOnLongClickListener(null);
        } else {
            // Undoes what the load-more branch set: no selector background, avatar and text shown,
            // prompt hidden and spinner invisible.
            cellLayout.setBackgroundResource(0);
            avatarView.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            loadMoreLayout.setVisibility(View.GONE);
            loadMoreProgress.setVisibility(View.INVISIBLE);

            final User user = comment.getUser();
            // A comment without a user has no avatar, name or author id to bind, so binding stops
            // after the visibility reset.
            if (user == null) {
                return;
            }

            // Loads the avatar as a bitmap, caches it on disk and shows the placeholder until it
            // arrives. setResource is overridden so the loaded bitmap is drawn as a circle instead
            // of being set directly.
            Glide.with(context)
                    .load(user.getProfilePictureUrl())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ico_avatar_34)
                    .into(new BitmapImageViewTarget(avatarView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            avatarView.setImageDrawable(circularBitmapDrawable);
                        }
                    });

            // The content becomes a spannable built with this holder as its TextCallback.
            // LinkMovementMethod is what lets clickable spans inside a TextView respond to
            // touches.
            if (comment.getContent() != null) {
                TagSpanBuilder spanBuilder = new TagSpanBuilder();
                contentView.setMovementMethod(LinkMovementMethod.getInstance());
                contentView.setText(spanBuilder.createLinkedSpannable(comment.getContent(), this, typeface));
            } else {
                contentView.setText("");
            }

            // A comment the user just posted shows 0s, and one with no id shows nothing. Otherwise
            // the age comes from DateUtils.getTimeSince on the createdAt string, which is skipped
            // when that string is null or empty.
            if (comment.isCreatedBySelf()) {
                timeView.setText("0s");
            } else {
                if (comment.getId() == null) {
                    timeView.setText("");
                } else {
                    if (comment.getCreatedAt() != null && comment.getCreatedAt().length() > 0) {
                        timeView.setText(DateUtils.getTimeSince(comment.getCreatedAt()));
                    }
                }
            }

            nameView.setText(user.getUsername());

            // A long press on either the row or the text opens the same menu. Returning true
            // consumes the press so no click follows it.
            cellLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showCommentMenu(comment);
                    return true;
                }
            });

            contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showCommentMenu(comment);
                    return true;
                }
            });

            // Short taps on the row or the text both go to handleCellClick, while a tap on the
            // avatar opens the author's profile through HashTagHelper.
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCellClick(user, comment);
                }
            });

            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCellClick(user, comment);
                }
            });

            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashTagHelper.openProfile(context,user.getUsername(),user);
                }
            });

            // Icon and count show the comment's state as loaded. A count of zero hides the number,
            // so a comment with 0 loves shows only the icon.
            loveIcon.setBackground(ActivityCompat.getDrawable(context, comment.hasLove() ? R.mipmap.btn_love_comment : R.mipmap.btn_unlove_comment));
            loveCountView.setText(BattleFormatUtils.formatCountCompact(comment.getLovesCount()));
            if (comment.getLovesCount() > 0) {
                loveCountView.setVisibility(View.VISIBLE);
            } else {
                loveCountView.setVisibility(View.GONE);
            }
            // The love area is hidden for comments without an id and while the adapter reports
            // isCommentsLoaded. INVISIBLE keeps its space in the layout, so the name and text do
            // not move.
            if (comment.getId() == null || ((AdapterGroupBattle2) reference.get()).isCommentsLoaded())
                loveLayout.setVisibility(View.INVISIBLE);
            else
                loveLayout.setVisibility(View.VISIBLE);
            // A one-element array lets the anonymous listener and subscribers change the flag. A
            // new array is created on each bind, so a rebound row starts with no pending request.
            final boolean[] loveRequestPending = {false};
            loveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runs before the pending check and always passes true, so every tap is
                    // tracked the same way, including repeats and unloves.
                    AnalyticsUtils.trackLoveComment(true);
                    // Ignores taps while a love or unlove request is in flight. onCompleted and
                    // onError both clear the flag so the next tap goes through.
                    if (loveRequestPending[0]) {
                        return;
                    }
                    loveRequestPending[0] = true;
                    // The comment's current hasLove picks the direction: a loved comment is
                    // unloved, otherwise it is loved. The comment and views change only in onNext,
                    // so an error leaves both as they were.
                    if (comment.hasLove()) {
                        BattleApiClient.getV1Instance().unLoveComment(new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                onResponse((BAHttpResponse) o);
                            }

                            @Override
                            public void onCompleted() {
                                loveRequestPending[0] = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                loveRequestPending[0] = false;
                            }

                            // Sets the unloved icon, lowers the count by one and clears the love
                            // flag, then recomputes the count text and visibility. For example, 1
                            // love becomes 0 and the count is hidden.
                            public void onResponse(BAHttpResponse baHttpResponse) {
                                loveIcon.setBackground(ActivityCompat.getDrawable(context, R.mipmap.btn_unlove_comment));
                                comment.decreaseLoveCountByOne();
                                comment.unLove();
                                loveCountView.setText(BattleFormatUtils.formatCountCompact(comment.getLovesCount()));
                                if (comment.getLovesCount() > 0) {
                                    loveCountView.setVisibility(View.VISIBLE);
                                } else {
                                    loveCountView.setVisibility(View.GONE);
                                }
                                loveIcon.setBackground(ActivityCompat.getDrawable(context, R.mipmap.btn_unlove_comment));
                            }
                        }, userId, comment.getId(), accessToken);
                    } else {
                        BattleApiClient.getV1Instance().loveComment(new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                onResponse((BAHttpResponse) o);
                            }

                            @Override
                            public void onCompleted() {
                                loveRequestPending[0] = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                loveRequestPending[0] = false;
                            }

                            // Mirrors the unlove path: loved icon, count raised by one and love
                            // flag set. For example, 0 becomes 1 and the count appears.
                            public void onResponse(BAHttpResponse baHttpResponse) {
                                loveIcon.setBackground(ActivityCompat.getDrawable(context, R.mipmap.btn_love_comment));
                                comment.increaseLoveCountByOne();
                                comment.love();
                                loveCountView.setText(BattleFormatUtils.formatCountCompact(comment.getLovesCount()));
                                if (comment.getLovesCount() > 0) {
                                    loveCountView.setVisibility(View.VISIBLE);
                                } else {
                                    loveCountView.setVisibility(View.GONE);
                                }
                                loveIcon.setBackground(ActivityCompat.getDrawable(context, R.mipmap.btn_love_comment));
                            }
                        }, userId, comment.getId(),accessToken);
                    }
                }
            });
        }
    }

    /**
     * Hands the span text to DeepLinkRouter with a weak reference to the context, so the context
     * must be an Activity for this cast to succeed.
     */
    @Override
    public void setLabel(CharSequence text) {
        DeepLinkRouter.handleBattleAppUrl(new WeakReference<>((Activity) context), text + "","");
    }

    /**
     * Opens a profile for the given span text through HashTagHelper.openProfile.
     */
    @Override
    public void setMessage(CharSequence text) {
        HashTagHelper.openProfile(context, text);
    }

    /**
     * Passes the span text to HashTagHelper.openProfileNoop rather than openProfile.
     */
    @Override
    public void setHint(CharSequence text) {
        HashTagHelper.openProfileNoop(context, text);
    }

    /**
     * Implemented by the context given to the constructor. loadMore is called when the load-more
     * row is tapped, and isLoading tells bind whether to show the spinner.
     */
    public interface LoadMoreCallback {
        public void loadMore();

        public boolean isLoading();
    }

    /**
     * Builds an action sheet titled with the comment text. Copy is always present, and then either
     * Delete or Report is added. The comment must have a user, and the context must be an
     * Activity.
     */
    private void showCommentMenu(final BAComment comment) {
        ActionSheetBuilder actionSheetBuilder = new ActionSheetBuilder((Activity) context)
                .builder()
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setTitle(comment.getContent())
                .addSheetItem("Copy", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int i) {
                        // Puts the raw comment content on the system clipboard as plain text and
                        // confirms with a short toast.
                        Toast.makeText(context, "copied", Toast.LENGTH_SHORT).show();
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("simple text", comment.getContent());
                        clipboard.setPrimaryClip(clip);
                    }
                });
        // Example: when the viewer is the creator, a third user's comment can be deleted, but the
        // partner's comment can only be reported. The partner sees the mirror case, and any viewer
        // can delete their own comments.
        String commentUserId = comment.getUser().getId();
        // Own comments, and a battle participant's view of comments not written by the other participant, may be deleted; the rest may be reported
        if (commentUserId.equals(userId) ||
                (userId.equals(creatorId) && !commentUserId.equals(partnerId)) ||
                (userId.equals(partnerId) && !commentUserId.equals(creatorId))) {
            // A comment with a null or empty id gets no Delete item here. Because it took the
            // delete branch, it gets no Report item either, so only Copy is offered.
            if (!TextUtils.isEmpty(comment.getId())) {
                actionSheetBuilder.addSheetItem("Delete", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int i) {
                        // Nothing is deleted here. The event carries the comment id to whatever
                        // subscriber handles it.
                        EventBusPoster.post(new BAEventDeleteComment(comment.getId()));
                    }
                });
            }
        } else {
            actionSheetBuilder.addSheetItem("Report", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                @Override
                public void onClick(int i) {
                    reportComment(comment);
                }
            });
        }
        actionSheetBuilder.show();
    }

    /**
     * The report code given to ReportHelper depends only on whether the comment has an id. The
     * comment object itself is passed in both cases.
     */
    private void reportComment(final BAComment comment) {
        if (comment.getId() == null) {
            ReportHelper reportHelper = new ReportHelper(context);
            reportHelper.reportContent(259, null, null, comment);
        } else {
            ReportHelper reportHelper = new ReportHelper(context);
            reportHelper.reportContent(258, null, null, comment);
        }
    }

    /**
     * For the user's own comment with an id, shows a sheet whose only item is Delete. For the
     * user's own comment without an id, does nothing. For someone else's comment, posts that
     * author's username as a BAEventAddNameEvent.
     */
    private void handleCellClick(final User user, final BAComment comment) {
        if (user.getId().equals(userId)) {
            // Only null is checked here, while showCommentMenu uses TextUtils.isEmpty, so a
            // comment with an empty id is still offered Delete on a tap.
            if (comment.getId() != null) {
                ActionSheetBuilder builder = new ActionSheetBuilder(context).builder().setCancelable(true).setTitle(comment.getContent()).setCanceledOnTouchOutside(true);
                builder.addSheetItem("Delete", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int i) {
                        EventBusPoster.post(new BAEventDeleteComment(comment.getId()));
                    }
                }).show();
            }
        } else {
            EventBusPoster.post(new BAEventAddNameEvent(user.getUsername()));
        }
    }
}
