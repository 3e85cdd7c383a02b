/*
 * Binds one BAComment into a row of a group battle comment list, either as a load-more placeholder
 * or as a full comment with avatar, linked text, age, author name and love toggle. The constructor
 * caches the view references, font, current user id and access token, and casts the Context to
 * LoadMoreCallback; menus and deep links later cast it to Activity. The adapter calls bind for
 * each item, and bind sets or clears listeners and visibilities on the reused views for the kind
 * of row it shows. Long press opens an action sheet whose Delete or Report choice depends on the
 * author and the two player ids. Taps post delete or add-name events on the event bus, and love
 * toggles go through BattleApiClient, changing the model and views only once the server responds.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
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

import im.ene.toro.ToroAdapter;

import java.lang.ref.WeakReference;

@Deprecated
public class ViewHolderCommentCellGroupBattle extends ToroAdapter.ViewHolder implements TextCallback {
    public ImageView avatarImage;
    public ImageView loveIcon;
    public TextView nameText;
    public TextView timeText;
    public TextView contentText;
    public TextView loveCountText;
    public LinearLayout cellLayout;
    public LinearLayout contentLayout;
    public LinearLayout loadMoreLayout;
    public LinearLayout loveLayout;
    public ProgressBar loadMoreProgress;
    private Context context;
    private LoadMoreCallback loadMoreCallback;
    private Typeface typeface;
    /**
     * The user id and token are read once in the constructor, so a holder keeps the values current
     * when it was created.
     */
    private String currentUserId;
    private String token;
    /**
     * Ids of the two battle players. showCommentMenu compares them with the current user and the
     * comment author to decide between Delete and Report.
     */
    private String player1Id;
    private String player2Id;


    public ViewHolderCommentCellGroupBattle(Context context, View itemView, String player1Id, String player2Id) {
        super(itemView);
        this.context = context;
        // This is an unchecked cast: the Context passed in must implement LoadMoreCallback, or
        // construction throws ClassCastException.
        loadMoreCallback = (LoadMoreCallback) context;
        typeface = FontUtils.getTypeface(context);
        currentUserId = CurrentUserUtils.getUserId(context);
        token = CurrentUserUtils.getAccessToken(context);

        avatarImage = (ImageView) itemView.findViewById(R.id.circleImageLeftComment);
        loveIcon = (ImageView) itemView.findViewById(R.id.imageViewLoveComment);
        nameText = (TextView) itemView.findViewById(R.id.textViewNameComment);
        timeText = (TextView) itemView.findViewById(R.id.textViewTimeAgoComment);
        contentText = (TextView) itemView.findViewById(R.id.textViewComment);
        loveCountText = (TextView) itemView.findViewById(R.id.textViewLoveCountComment);
        cellLayout = (LinearLayout) itemView.findViewById(R.id.layoutCellComment);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.layoutCommentText);
        loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.layoutLoadMore);
        loveLayout = (LinearLayout) itemView.findViewById(R.id.layoutLoveComment);
        loadMoreProgress = (ProgressBar) itemView.findViewById(R.id.progressBarLoadMore);
        this.player1Id = player1Id;
        this.player2Id = player2Id;
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, @Nullable Object itemView) {
        // Every item is treated as a BAComment. A non-comment item throws ClassCastException, and
        // a null item throws on the isLoadMore call.
        final BAComment comment = ((BAComment) itemView);
        // A load-more placeholder reuses the comment layout: the content and avatar are hidden,
        // and only the load-more area or its spinner is shown.
        if (comment.isLoadMore()) {
            contentLayout.setVisibility(View.GONE);
            avatarImage.setVisibility(View.GONE);
            loadMoreLayout.setVisibility(View.VISIBLE);

            // MULTIPLY tints the spinner's indeterminate drawable with colorPrimary.
            loadMoreProgress.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            // The spinner or the tappable area is chosen from the callback's loading state on
            // every bind, so rebinding during a load still shows the spinner.
            if (loadMoreCallback.isLoading()) {
                loadMoreLayout.setVisibility(View.GONE);
                loadMoreProgress.setVisibility(View.VISIBLE);
            } else {
                loadMoreLayout.setVisibility(View.VISIBLE);
                loadMoreProgress.setVisibility(View.GONE);
            }

            cellLayout.setBackgroundResource(R.drawable.selector_cell_white_grey);
            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (loadMoreCallback != null) {
                        // The row switches to the spinner right away. The next bind re-reads
                        // isLoading, so the spinner only stays if the callback reports loading by
                        // then.
                        loadMoreCallback.onLoadMore();
                        loadMoreLayout.setVisibility(View.GONE);
                        loadMoreProgress.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Clears a long-press menu that may remain from when this holder showed a real
            // comment.
            cellLayout.setOnLongClickListener(null);
        } else {
            // Resource id 0 removes the selector background that load-more rows set.
            cellLayout.setBackgroundResource(0);
            avatarImage.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.VISIBLE);
            loadMoreLayout.setVisibility(View.GONE);
            loadMoreProgress.setVisibility(View.INVISIBLE);

            final User user = comment.getUser();
            // A comment without a user becomes a blank row: every handler is removed, the love
            // area is hidden, and the early return skips the avatar, menus and love setup.
            if (user == null) {
                contentText.setText("");
                nameText.setText("");
                timeText.setText("");
                cellLayout.setOnClickListener(null);
                cellLayout.setOnLongClickListener(null);
                contentText.setOnClickListener(null);
                contentText.setOnLongClickListener(null);
                avatarImage.setOnClickListener(null);
                loveLayout.setOnClickListener(null);
                loveLayout.setVisibility(View.INVISIBLE);
                return;
            }
            // Loads the avatar as a bitmap, center-cropped, with DiskCacheStrategy.ALL caching
            // both source and result, and shows the placeholder until it arrives.
            Glide
                    .with(context)
                    .load(user.getProfilePictureUrl()).asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ico_avatar_34)
                    .into(new BitmapImageViewTarget(avatarImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            avatarImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            if (comment.getContent() != null) {
                // TagSpanBuilder receives this holder as its TextCallback. LinkMovementMethod is
                // what lets the spans it builds react to taps.
                TagSpanBuilder tagSpanBuilderBody = new TagSpanBuilder();
                contentText.setMovementMethod(LinkMovementMethod.getInstance());
                contentText.setText(tagSpanBuilderBody.createLinkedSpannable(comment.getContent(), this, typeface));
            } else {
                contentText.setText("");
            }
            // A comment the user just posted shows "0s", and a comment with no server id shows
            // nothing. Otherwise a non-empty createdAt is turned into relative time. When
            // createdAt is null or empty, no branch sets the text.
            if (comment.isCreatedBySelf()) {
                timeText.setText("0s");
            } else if (comment.getId() == null) {
                timeText.setText("");
            } else if (comment.getCreatedAt() != null && comment.getCreatedAt().length() > 0) {
                timeText.setText(DateUtils.getTimeSince(comment.getCreatedAt()));
            }

            nameText.setText(user.getUsername());

            // Long press on the cell or on the text opens the same menu. Returning true consumes
            // the gesture, so no click follows.
            cellLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showCommentMenu(comment);
                    return true;
                }
            });

            contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    showCommentMenu(comment);
                    return true;
                }
            });

            cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCommentClick(user, comment);
                }
            });
            // The text view gets the same tap and long-press handling as the cell, since with a
            // movement method it handles its own touches.
            contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleCommentClick(user, comment);
                }
            });
            avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HashTagHelper.openProfile(context, user.getUsername(), user);
                }
            });

            // The icon follows the comment's current love state. The count is formatted compactly
            // and hidden when it is zero or less.
            loveIcon.setBackground(ActivityCompat.getDrawable(context, comment.hasLove() ? R.mipmap.btn_love_comment : R.mipmap.btn_unlove_comment));
            loveCountText.setText(BattleFormatUtils.formatCountCompact(comment.getLovesCount()));
            loveCountText.setVisibility(comment.getLovesCount() > 0 ? View.VISIBLE : View.GONE);
            // The love area shows only for comments with a server id, and only while the adapter
            // reports isCommentsLoaded as false. INVISIBLE keeps its space in the layout. The
            // adapter must be an AdapterGroupBattle, or the cast throws.
            loveLayout.setVisibility(comment.getId() != null && !((AdapterGroupBattle) adapter).isCommentsLoaded() ? View.VISIBLE : View.INVISIBLE);
            // A one-element array lets the listener and subscribers share a mutable flag. It is
            // created anew on each bind, so every binding has its own guard against overlapping
            // requests.
            final boolean[] loveRequestPending = {false};

            loveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tracking runs before the pending check, so taps made while a request is in
                    // flight are still counted.
                    AnalyticsUtils.trackLoveComment(true);

                    // While a request is pending, further taps are ignored until onCompleted or
                    // onError clears the flag.
                    if (loveRequestPending[0]) {
                        return;
                    }
                    loveRequestPending[0] = true;

                    // The request direction is taken from the model at tap time: a loved comment
                    // gets unLoveComment, any other gets loveComment.
                    if (comment.hasLove()) {
                        BattleApiClient.getV1Instance().unLoveComment(new Subscriber() {
                            @Override
                            public void onCompleted() {
                                // Completion and error both clear the pending flag. On error, the
                                // model and views stay unchanged.
                                loveRequestPending[0] = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                loveRequestPending[0] = false;
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResponse((BAHttpResponse) o);
                            }

                            // Runs only from onNext, so the count and icon change only after a
                            // server reply. The reply itself is cast but not inspected.
                            private void handleResponse(BAHttpResponse response) {
                                loveIcon.setBackground(ActivityCompat.getDrawable(context, R.mipmap.btn_unlove_comment));
                                // The count and flag change on the shared BAComment, so a later
                                // bind of the same item shows the new state.
                                comment.decreaseLoveCountByOne();
                                comment.unLove();

                                loveCountText.setText(BattleFormatUtils.formatCountCompact(comment.getLovesCount()));
                                loveCountText.setVisibility(comment.getLovesCount() > 0 ? View.VISIBLE : View.GONE);
                                loveIcon.setBackground(ActivityCompat.getDrawable(context, R.mipmap.btn_unlove_comment));


                            }
                        }, currentUserId, comment.getId(), token);
                    } else {
                        BattleApiClient.getV1Instance().loveComment(new Subscriber() {
                            @Override
                            public void onCompleted() {
                                loveRequestPending[0] = false;
                            }

                            @Override
                            public void onError(Throwable e) {
                                loveRequestPending[0] = false;
                            }

                            @Override
                            public void onNext(Object o) {
                                handleResponse((BAHttpResponse) o);
                            }

                            private void handleResponse(BAHttpResponse response) {
                                loveIcon.setBackground(ActivityCompat.getDrawable(context, R.mipmap.btn_love_comment));
                                // Mirror of the unlove path: the count goes up by one and the
                                // comment is marked loved. For example, 4 loves become 5, and the
                                // count text stays visible.
                                comment.increaseLoveCountByOne();
                                comment.love();

                                loveCountText.setText(BattleFormatUtils.formatCountCompact(comment.getLovesCount()));
                                loveCountText.setVisibility(comment.getLovesCount() > 0 ? View.VISIBLE : View.GONE);
                                loveIcon.setBackground(ActivityCompat.getDrawable(context, R.mipmap.btn_love_comment));
                            }
                        }, currentUserId, comment.getId(), token);
                    }
                }
            });
        }
    }

    /**
     * No work is done on attach or detach. These overrides exist only to satisfy
     * ToroAdapter.ViewHolder.
     */
    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public void setHint(CharSequence text) {
        // setHint, setMessage and setLabel implement TextCallback for the spans built in bind,
        // where this holder is passed to TagSpanBuilder.
        HashTagHelper.openProfileNoop(context, text);
    }

    @Override
    public void setMessage(CharSequence text) {
        HashTagHelper.openProfile(context, text);
    }

    @Override
    public void setLabel(CharSequence text) {
        // The Context is cast to Activity and passed weakly. Appending "" turns the CharSequence
        // into a String.
        DeepLinkRouter.handleBattleAppUrl(new WeakReference<Activity>((Activity) context), text + "", "");
    }

    /**
     * The sheet always starts with Copy, which puts the comment text on the clipboard under the
     * description "simple text". Delete or Report is added after that.
     */
    private void showCommentMenu(final BAComment comment) {
        ActionSheetBuilder sheet = new ActionSheetBuilder((Activity) context)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setShowTitle(true)
                .setTitle(comment.getContent())
                .addButton("Copy", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int actionId) {
                        Toast.makeText(context, "copied", Toast.LENGTH_SHORT).show();
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("simple text",comment.getContent());
                        clipboard.setPrimaryClip(clip);
                    }
                });
        // getUser() is not null-checked here; bind only attaches this menu after confirming the
        // user is non-null.
        String commentUserId = comment.getUser().getId();
        // Because && binds tighter than ||, Delete applies to the author's own comments, or when
        // the viewer is one player and the author is not the other player. Example: the viewer is
        // player 1 and a spectator wrote the comment, so Delete is offered. If player 2 wrote it,
        // Report is offered instead.
        if (commentUserId.equals(currentUserId)
                || currentUserId.equals(player1Id) && !commentUserId.equals(player2Id)
                || currentUserId.equals(player2Id) && !commentUserId.equals(player1Id)) {
            // An unsaved comment (null or empty id) gets neither Delete nor Report here, leaving
            // only Copy.
            if (!TextUtils.isEmpty(comment.getId())) {
                sheet.addButton("Delete", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int actionId) {
                        // Deletion happens elsewhere: the event carries only the comment id to
                        // whatever subscriber handles BAEventDeleteComment.
                        EventBusPoster.post(new BAEventDeleteComment(comment.getId()));
                    }
                });
            }
        } else {
            sheet.addButton("Report", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                @Override
                public void onClick(int actionId) {
                    reportComment(comment);
                }
            });
        }
        sheet.show();
    }

    private void reportComment(BAComment comment) {

        // Comments without a server id are reported with a different type code
        if (comment.getId() == null) {
            new ReportHelper(context).reportContent(259, null, null, comment);
        } else {
            new ReportHelper(context).reportContent(258, null, null, comment);
        }
    }

    /**
     * When the author taps a saved comment of their own, they get a Delete-only sheet; an unsaved
     * own comment does nothing. Tapping someone else's comment posts their username as a
     * BAEventAddNameEvent.
     */
    private void handleCommentClick(User user, final BAComment comment) {
        if (user.getId().equals(currentUserId)) {
            if (comment.getId() != null) {
                // This sheet is built from the Context directly, whereas showCommentMenu casts it
                // to Activity first.
                new ActionSheetBuilder(context)
                        .setCancelable(true)
                        .setCanceledOnTouchOutside(true)
                        .setTitle(comment.getContent())
                        .setShowTitle(true)
                        .addButton("Delete", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                            @Override
                            public void onClick(int actionId) {
                                EventBusPoster.post(new BAEventDeleteComment(comment.getId()));
                            }
                        }).show();
            }
        } else {
            EventBusPoster.post(new BAEventAddNameEvent(user.getUsername()));
        }
    }

    /**
     * Implemented by the Context given to the constructor. onLoadMore runs when the load-more row
     * is tapped, and isLoading is read on each bind of that row to choose between the spinner and
     * the tappable area.
     */
    public interface LoadMoreCallback {
        void onLoadMore();

        boolean isLoading();
    }
}
