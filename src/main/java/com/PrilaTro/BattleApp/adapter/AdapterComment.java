/*
 * Shows a battle's comments in a RecyclerView and handles what users do on each row. The list can
 * also hold a "load more" row. Comment rows show the avatar, the linked text, the time and a love
 * toggle, and open action sheets for copy, delete or report. The adapter is also the TextCallback
 * passed to TagSpanBuilder, so taps on spans in the text come back here. The caller supplies a
 * CommentListener that does the loading, deleting, editing and user navigation. The adapter itself
 * sends only the love and unlove requests to BattleApiClient.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAComment;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.interfaces.TextCallback;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.DateUtils;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.TagSpanBuilder;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import rx.Subscriber;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Implements TextCallback so that each row's TagSpanBuilder can send span taps back through
 * setHint, setMessage and setLabel.
 */
public class AdapterComment extends RecyclerView.Adapter implements TextCallback {
    private final String tag = AdapterComment.class.getSimpleName();
    private Activity activity;
    /**
     * The caller's list is kept by reference, and getItemCount and binding read it directly. The
     * caller must call a notify method after changing it.
     */
    private final List<BAComment> comments;
    private CommentListener listener;
    private Context context;
    private Typeface typeface;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every row uses ViewHolderCommentCell; the load-more row is told apart inside
        // bindCommentCell, not by view type.
        bindCommentCell((ViewHolderCommentCell)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCommentCell(parent, viewType);
    }

    @Override
    public void setHint(CharSequence selected){
        HashTagHelper.openProfileNoop(context, selected);
    }

    @Override
    public void setMessage(CharSequence selected) {
        HashTagHelper.openProfile(context, selected);
    }

    @Override
    public void setLabel(CharSequence selected) {
        Log.d(tag, "web click:" + selected);
        // The cast to Activity holds because the constructor only accepts an Activity. The span
        // text is turned into a String before routing.
        DeepLinkRouter.handleBattleAppUrl(new WeakReference<Activity>((Activity) context), "" + selected, "");
    }

    /**
     * Callbacks the host implements. isLoading is read during every load-more bind, so a listener
     * must be set before the first bind.
     */
    public interface CommentListener {
        void onLoadMore();
        boolean isLoading();
        void onUserSelected(String username);
        void onCommentDeleted(String commentId);
        void onCommentEdited(BAComment comment);
    }
    /**
     * userId and accessToken are read once from UserPreferences when the adapter is built and sent
     * with love requests. ownerId and adminId, together with userId, decide whether
     * showCommentMenu offers Delete or Report.
     */
    private String userId, accessToken, ownerId, adminId;

    /**
     * Puts the server's content into the first comment that has no id yet and was written by the
     * current user, then redraws all rows. For example, if rows 4 and 7 both have no id and belong
     * to this user, only row 4 is updated.
     */
    public void replaceLocalComment(BAComment realComment) {
        for (BAComment comment : comments) {
            if (comment.getId() == null && userId.equals(comment.getUser().getId())) {
                comment.setContent(realComment.getContent());
                break;
            }
        }
        notifyDataSetChanged();
    }

    public void setCommentListener(CommentListener listener) {
        this.listener = listener;
    }

    public AdapterComment(Activity context, List<BAComment> comments, String ownerId, String adminId) {
        this.activity = context;
        this.comments = comments;
        this.context = context;
        // The typeface is loaded once here and reused each time comment text is linked in
        // bindCommentCell.
        typeface = FontUtils.getTypeface(this.context);
        UserPreferences userPref = new UserPreferences(this.context);
        userId = userPref.getUserId();
        accessToken = userPref.getToken();
        this.ownerId = ownerId;
        this.adminId = adminId;
    }

    public ViewHolderCommentCell createCommentCell(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_list_view_comment, parent, false);
        return new ViewHolderCommentCell(view);
    }

    public void bindCommentCell(final ViewHolderCommentCell holder, int position) {
        // The load-more row is an ordinary BAComment marked by isLoadMore, so it counts in
        // getItemCount like any comment.
        final BAComment comment = comments.get(position);
        boolean isLoadMoreButton = comment.isLoadMore();

        if (isLoadMoreButton) {
            holder.contentLayout.setVisibility(View.GONE);
            holder.avatarImage.setVisibility(View.GONE);
            holder.loadMoreLayout.setVisibility(View.VISIBLE);
            // The progress spinner is tinted with the primary color by multiplying its drawable.
            holder.loadMoreProgress.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
            // Shows the spinner while the listener reports a load in progress and the tappable row
            // otherwise, so a row rebound during loading keeps its spinner.
            if (listener.isLoading()) {
                holder.loadMoreLayout.setVisibility(View.GONE);
                holder.loadMoreProgress.setVisibility(View.VISIBLE);
            } else {
                holder.loadMoreLayout.setVisibility(View.VISIBLE);
                holder.loadMoreProgress.setVisibility(View.GONE);
            }
            holder.cellLayout.setBackgroundResource(R.drawable.selector_cell_white_grey);
            holder.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLoadMore();
                        // The spinner appears right after onLoadMore is called, without waiting
                        // for the listener to rebind.
                        holder.loadMoreLayout.setVisibility(View.GONE);
                        holder.loadMoreProgress.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Holders are recycled. A holder that last showed a comment would otherwise keep that
            // comment's long-press menu.
            holder.cellLayout.setOnLongClickListener(null);
        } else {
            // Clears the selector background a recycled load-more holder may have left on the
            // cell.
            holder.cellLayout.setBackgroundResource(0);
            holder.avatarImage.setVisibility(View.VISIBLE);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.loadMoreLayout.setVisibility(View.GONE);
            holder.loadMoreProgress.setVisibility(View.INVISIBLE);
            final User user = comment.getUser();
            if (user == null) {
                // With no user the row keeps its reset visibility, but its avatar, text, name and
                // listeners are not bound.
                return;
            }
            // Loads the avatar as a bitmap with the placeholder shown until it arrives, and uses
            // every disk cache level.
            Glide.with(activity)
                    .load(user.getProfilePictureUrl())
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.ico_avatar_34)
                    .into(new BitmapImageViewTarget(holder.avatarImage) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            holder.avatarImage.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            if (comment.getContent() != null) {
                TagSpanBuilder tagSpanBuilder = new TagSpanBuilder();
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
                // The span builder gets this adapter as its callback, and LinkMovementMethod lets
                // the spans receive taps.
                holder.contentText.setText(tagSpanBuilder.createLinkedSpannable(comment.getContent(), this, typeface));
            }
            // Comments the user just wrote show "0s", and other comments with no id yet show no
            // time. Comments with an id show the time since their creation string.
            if (comment.isCreatedBySelf()) {
                holder.timeText.setText("0s");
            } else if (comment.getId() == null) {
                holder.timeText.setText("");
            } else {
                if (comment.getCreatedAt() != null && comment.getCreatedAt().length() > 0)
                    holder.timeText.setText(DateUtils.getTimeSince(comment.getCreatedAt()));
            }
            holder.timeText.setVisibility(View.VISIBLE);

            holder.nameText.setText(user.getUsername());

            // A long press on either the cell or the text opens the same copy/delete/report sheet.
            holder.cellLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showCommentMenu(comment);
                    return true;
                }
            });
            holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showCommentMenu(comment);
                    return true;
                }
            });

            // A tap on the cell or the text goes to handleCommentClick, whose action depends on
            // who wrote the comment.
            holder.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCommentClick(user, comment);
                }
            });
            holder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleCommentClick(user, comment);
                }
            });
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar opens the profile directly, with no listener involved.
                    HashTagHelper.openProfile(context, user.getUsername(), user);
                }
            });

            // The love icon is chosen from the comment's current love state each time the row is
            // bound.
            holder.loveIcon.setBackground(ActivityCompat.getDrawable(context,
                    comment.hasLove() ? R.mipmap.btn_love_comment : R.mipmap.btn_unlove_comment));

            holder.loveCountText.setText(BattleFormatUtils.formatCountCompact(comment.getLovesCount()));
            // The count is hidden at zero. For example, 0 loves shows no number and 1 love shows
            // the compact form of 1.
            holder.loveCountText.setVisibility(comment.getLovesCount() > 0 ? View.VISIBLE : View.GONE);
            // Comments without an id hide the love control, because both love requests need the
            // comment id.
            holder.loveLayout.setVisibility(comment.getId() == null ? View.GONE : View.VISIBLE);
            // A one-element array lets the anonymous listeners change this flag. Each bind creates
            // a new flag, so it guards only this binding's taps.
            final boolean[] loveRequestPending = {false};
            holder.loveLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsUtils.trackLoveComment(false);
                    // Picks the request from the state at tap time. A second tap before the
                    // response is ignored.
                    if (loveRequestPending[0]) {
                        return;
                    }
                    loveRequestPending[0] = true;
                    // Picks the request from the comment's love state at the time of the tap.
                    if (comment.hasLove()) {
                        BattleApiClient.getV1Instance().unLoveComment(new Subscriber() {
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
                                handleUnlove((BAHttpResponse) o);
                            }

                            public void handleUnlove(BAHttpResponse response) {
                                // The icon, count and love state change only after the server
                                // answers. On an error the row stays as it was and only the
                                // pending flag is cleared.
                                holder.loveIcon.setBackground(ActivityCompat.getDrawable(context, R.mipmap.btn_unlove_comment));
                                comment.decreaseLoveCountByOne();
                                comment.unLove();
                                holder.loveCountText.setText(BattleFormatUtils.formatCountCompact(comment.getLovesCount()));
                                holder.loveCountText.setVisibility(comment.getLovesCount() > 0 ? View.VISIBLE : View.GONE);
                                // Redraws every row so other holders bound to this comment show
                                // the new count.
                                notifyDataSetChanged();
                            }
                        }, userId, comment.getId(), accessToken);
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
                                handleLove((BAHttpResponse) o);
                            }

                            public void handleLove(BAHttpResponse response) {
                                holder.loveIcon.setBackground(ActivityCompat.getDrawable(context, R.mipmap.btn_love_comment));
                                // Mirrors handleUnlove. A love answer adds one to the count, so 4
                                // becomes 5, and marks the comment as loved.
                                comment.increaseLoveCountByOne();
                                comment.love();
                                holder.loveCountText.setText(BattleFormatUtils.formatCountCompact(comment.getLovesCount()));
                                holder.loveCountText.setVisibility(comment.getLovesCount() > 0 ? View.VISIBLE : View.GONE);
                                notifyDataSetChanged();
                            }
                        }, userId, comment.getId(), accessToken);
                    }
                }
            });
        }
    }

    /**
     * For the user's own comment with an id, a tap opens a Delete sheet. For the user's own
     * comment without an id, the tap goes to onCommentEdited. For anyone else's comment, the tap
     * reports the author's username.
     */
    private void handleCommentClick(User user, BAComment comment) {
        if (user.getId().equals(userId)) {
            final String commentId = comment.getId();
            if (commentId != null) {
                new ActionSheetBuilder(context)
                    .builder()
                    .setCancelable(true)
                    .setTitle(comment.getContent())
                    .setCanceledOnTouchOutside(true)
                    .addSheetItem("Delete", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                        @Override
                        public void onClick(int index) {
                            // The sheet only calls the listener; removing the comment from the
                            // list is left to the listener.
                            if (listener != null)
                                listener.onCommentDeleted(commentId);
                        }
                    }).show();
            } else if (listener != null) {
                listener.onCommentEdited(comment);
            }
        } else {
            if (listener != null) {
                listener.onUserSelected(user.getUsername());
            }
        }
    }

    private void showCommentMenu(final BAComment comment) {
        // Copy is always offered. Delete or Report is then added depending on who wrote the
        // comment and who the viewer is.
        ActionSheetBuilder actionSheetBuilder = new ActionSheetBuilder(activity).builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle(comment.getContent());
                actionSheetBuilder.addSheetItem("Copy", ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                    @Override
                    public void onClick(int index) {
                        Toast.makeText(context, "copied", Toast.LENGTH_SHORT).show();
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("simple text", comment.getContent());
                        clipboard.setPrimaryClip(clip);
                    }
                });

        String commentOwnerId = comment.getUser().getId();
        // Delete is allowed if the viewer wrote the comment, or if the viewer is the owner and the
        // author is not the admin, or if the viewer is the admin and the author is not the owner.
        // For example, the owner viewing the admin's comment gets Report, not Delete. All three
        // comparisons need userId and the author's id to be non-null.
        if (commentOwnerId.equals(userId) || (userId.equals(ownerId) && !commentOwnerId.equals(adminId)) || (userId.equals(adminId) && !commentOwnerId.equals(ownerId))) {
        // Even when deleting is allowed, Delete is offered only for comments with a non-empty id.
        // A comment without one shows only Copy.
        if (!TextUtils.isEmpty(comment.getId())) {
            actionSheetBuilder.addSheetItem("Delete", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
                @Override
                public void onClick(int index) {
                    if (listener != null)
                        listener.onCommentDeleted(comment.getId());
                }
            });
        }
        } else {
            actionSheetBuilder.addSheetItem("Report", ActionSheetBuilder.ButtonColor.Red, new ActionSheetBuilder.ActionClickListener() {
            @Override
            public void onClick(int index) {
                reportComment(comment);
            }
        });
        }
        actionSheetBuilder.show();
    }

    private void reportComment(BAComment comment) {
        // comments without an id are reported with a separate report code
        if (comment.getId() == null) {
            new ReportHelper(context).reportContent(259, null, null, comment);
        } else {
            new ReportHelper(context).reportContent(258, null, null, comment);
        }
    }

    @Override
    public int getItemCount() {
        // Includes the load-more row, since it is one of the list's BAComment entries.
        return comments.size();
    }
}
