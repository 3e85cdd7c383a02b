/*
 * Feeds a sticky-header list of activity notifications and turns each BAActivity into one row.
 * Rows are grouped under "NEW" and "OLDER" headers by comparing each activity with lastReadMark.
 * getView binds a row by building a message for the activity type and turning it into clickable
 * spans through TagSpanBuilder. The adapter passes itself to TagSpanBuilder as the TextCallback,
 * so taps on names, tags and links come back to setHint, setMessage and setLabel. Row taps open
 * comments, profiles, more activities or a battle feed. Follow and unfollow update the row before
 * the request completes, and a long press can hide an activity, which removes it from the shared
 * list and recomputes the sections.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BACommentActivity;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.acitivity.BAMoreActivitiesActivity;
import com.PrilaTro.BattleApp.entity.BAActivity;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAComment;
import com.PrilaTro.BattleApp.entity.BACommentSimple;
import com.PrilaTro.BattleApp.entity.BAFollowed;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAMetaData;
import com.PrilaTro.BattleApp.entity.BAVideo;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventRefreshActivity;
import com.PrilaTro.BattleApp.interfaces.TextCallback;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DateUtils;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.view.TagSpanBuilder;
import com.PrilaTro.BattleApp.view.dialog.ActionSheetBuilder;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.kaopiz.kprogresshud.KProgressHUD;

import rx.Subscriber;

import java.lang.ref.WeakReference;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Serves three roles from one list: plain rows for BaseAdapter, a group header per row for
 * StickyListHeadersAdapter, and tap targets for the TextCallback spans built in bindActivityCell.
 */
public class ActivityAdapter2 extends BaseAdapter implements SectionIndexer,TextCallback, StickyListHeadersAdapter {
    private   final String tag = ActivityAdapter2.class.getSimpleName();

    /**
     * Caches the title and container of an inflated header view; it is stored as the view's tag so
     * a recycled header skips the findViewById lookups.
     */
    static class HeaderViewHolder {
        TextView titleView;
        LinearLayout container;
    }
    /**
     * Used to start activities and is cast to Activity in openMoreActivities, openBattleFeed and
     * setLabel, so it must be an Activity for those paths.
     */
    private Context context;
    /**
     * Holds the caller's list by reference, so hideActivity's removal also changes the caller's
     * list.
     */
    private List<BAActivity> activities;
    private String lastReadMark;
    /**
     * Either empty or {"NEW", "OLDER"}; it is recomputed only by setLastReadMark.
     */
    private String[] sections;
    /**
     * Read once in the constructor and sent with every follow, unfollow and hide request, together
     * with accessToken.
     */
    private String currentUserId;
    private String accessToken;
    /**
     * When true, the last row shows the load-more layout.
     */
    private boolean showMore;
    /**
     * Passed to every TagSpanBuilder call so the spans use the app font.
     */
    private Typeface typeface;

    /**
     * activities must be assigned before setLastReadMark runs, because computeSections iterates
     * it. The user id, token and typeface are looked up once here, not per row.
     */
    public ActivityAdapter2(Context context, List<BAActivity> dataSource, String lastReadMark) {
        this.context = context;
        this.activities = dataSource;
        this.lastReadMark = lastReadMark;
        setLastReadMark(lastReadMark);
        currentUserId = CurrentUserUtils.getUserId(context);
        accessToken = CurrentUserUtils.getAccessToken(context);
        typeface = FontUtils.getTypeface(context);

    }

    /**
     * Recomputes sections against the current list but does not redraw; callers that change what
     * is shown, such as hideActivity, call notifyDataSetChanged afterwards.
     */
    public void setLastReadMark(String lastReadMark) {
        this.lastReadMark = lastReadMark;
        sections = computeSections(activities);
    }

    // Two sections ("NEW" and "OLDER") exist only while at least one activity is unread.
    private String[] computeSections(List<BAActivity> activities) {
        // Stops at the first unread activity; an empty list or a list with no unread row yields
        // zero sections.
        for (BAActivity activity : activities) {
            if (activity.isUnRead(lastReadMark)) {
                return new String[]{"NEW", "OLDER"};
            }
        }
        return new String[0];
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with equal ids share a header: unread rows get 0 and read rows get 1. For example
        // [unread, unread, read] gives ids 0, 0, 1 and two headers.
        return activities.get(position).isUnRead(lastReadMark) ? 0 : 1;
    }

    @Override
    public Object[] getSections() {
        // Returns the array computed at the last setLastReadMark call, so it can be stale after
        // the list changes until that method runs again.
        return sections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return -1;
    }

    /**
     * Redraws so the load-more layout on the last row appears or disappears at once.
     */
    public void setShowMore(boolean show) {
        this.showMore = show;
        notifyDataSetChanged();
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;
        if (convertView == null) {
            holder = new HeaderViewHolder();
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without attaching, with parent supplied so the layout params of
            // header_activity are honored.
            convertView = inflater.inflate(R.layout.header_activity, parent, false);
            holder.titleView = (TextView) convertView.findViewById(R.id.textViewHeaderActivity);
            holder.container = (LinearLayout) convertView.findViewById(R.id.layoutHeaderActivity);
            convertView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        BAActivity activity = activities.get(position);
        // Uses the same unread test as getHeaderId, so the title always matches the group the row
        // falls in.
        holder.titleView.setText(activity.isUnRead(lastReadMark) ? "NEW" : "OLDER");
        // sections holds either 0 or 2 entries, so the header body is hidden exactly when no
        // activity is unread and the split would be meaningless.
        holder.container.setVisibility(sections.length <= 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public int getCount() {
        // A null list shows zero rows here, but the other list accessors read the list without
        // that check.
        return activities ==null ? 0: activities.size();
    }

    @Override
    public Object getItem(int i) {
        return activities.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids follow position, so after a hide the rows below the removed one take new ids.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderActivityCell cell;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_view_activity, parent, false);
            cell = new ViewHolderActivityCell(convertView);
            convertView.setTag(cell);
        } else {
            cell = (ViewHolderActivityCell) convertView.getTag();
        }
        bindActivityCell(cell, position);
        return convertView;
    }

    /**
     * Fills one recycled row. First it resets the fixed views. Then it builds a plain message by
     * activity type and turns it into spans. After that it wires tap and long-press handlers,
     * loads the avatar, and finally sets up either the follow button or the battle thumbnail.
     */
    protected void bindActivityCell(final ViewHolderActivityCell cell, int position) {
        cell.marginForMeView.setVisibility(View.GONE);
        cell.viewMoreLayout.setVisibility(View.GONE);
        // Only the last row gets the footer, and only while showMore is set; for 20 rows that is
        // position 19.
        if (activities.size() > 0 && position == activities.size() - 1 && showMore) {
            cell.loadMoreLayout.setVisibility(View.VISIBLE);
        } else {
            cell.loadMoreLayout.setVisibility(View.GONE);
        }
        // The tint is applied on every bind because the progress bar may belong to a recycled row.
        cell.progressBar.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        final BAActivity activity = activities.get(position);
        // Lower-cased so the server type matches the lower-case literals below in any letter case.
        final String type = activity.getType().toLowerCase();
        final User user = activity.getFromUser();
        final BAComment comment = activity.getComment();
        final Battle battle = activity.getBattle();
        final BAMetaData metadata = activity.getMetadata();

        // Stays empty for a type not handled below; such a row then falls through to plain setText
        // with an empty string.
        String msg = "";
        final String userName = user.getUsername();
        // Each message ends with this relative time, and the same string is passed to the span
        // builder so it can style that tail.
        String time = DateUtils.getTimeSince(activity.getCreatedAt());

        // Build the plain message text first; links and styling are applied below.
        if ("post".equals(type)) {
            if (battle.isTypeChallenge()) {
                // For challenge posts the hashtag comes from the video's challenge and is later
                // passed to the span builder as the topic.
                BAChallenge challenge = battle.getVideo().getChallenge();
                msg = activity.isTenth() ?
                        (battle.hasCaption1() ?
                                String.format("  %s posted a few more battles, and a new one in #%s: %s %s", userName, challenge.getHashtag(),battle.getCaption1(), time):
                                String.format("  %s posted a few more battles, and a new one in #%s. %s", userName,challenge.getHashtag(), time)) :
                        (battle.hasCaption1() ?
                                String.format("%s posted a new battle in #%s: %s %s", userName, challenge.getHashtag(), battle.getCaption1(),time):
                                String.format("%s posted a new battle in #%s. %s", userName,challenge.getHashtag(), time))  ;

            } else if (battle.isTypeStartBattle() ||  battle.isTypeContinueBattle() || battle.isTypeRequestBattle()) {
                msg = activity.isTenth() ?
                        (battle.hasCaption1() ?
                                String.format("  %s posted a few more battles, and a new one: %s %s", userName, battle.getCaption1(), time)   :
                                String.format("  %s posted a few more battles, and a new one. %s",userName, time)):
                        (battle.hasCaption1() ?
                                String.format("%s posted a new battle: %s %s", userName, battle.getCaption1(), time)   :
                                String.format("%s posted a new battle. %s",userName, time));
            } else if (battle.isTypeBattleOut()) {
                // In a battle-out post the poster answers user1, so user1 is the opponent named in
                // the text and caption2 is the poster's own caption.
                User oppositeUser = battle.getUser1();
                msg = activity.isTenth()?
                        (battle.hasCaption2()?
                                String.format("  %s posted a few more battles, and battled out %s: %s %s", userName, oppositeUser.getUsername(), battle.getCaption2(), time) :
                                String.format("  %s posted a few more battles, and battled out %s. %s", userName, oppositeUser.getUsername(),time))  :
                        (battle.hasCaption2()?
                                String.format("%s battled out %s: %s %s", userName, oppositeUser.getUsername(), battle.getCaption2(), time) :
                                String.format("%s battled out %s. %s", userName, oppositeUser.getUsername(),time));
            }
        } else if ("start".equals(type)) {
            // The phrase is passed as its own argument so the exact literal reused at the unread
            // "start" branch below can be found in msg as the suffix to style.
            msg = battle.hasCaption1() ?
                    String.format("%s %s: %s %s", userName, "started a battle with you", battle.getCaption1(), time) :
                    String.format("%s %s. %s", userName, "started a battle with you", time);
        } else if ("fight".equals(type)) {
            msg = battle.hasCaption2() ?
                    String.format("%s %s: %s %s", userName, "battled you out", battle.getCaption2(), time):
                    String.format("%s %s. %s", userName, "battled you out", time);
        } else if ("continue".equals(type)) {
            msg = battle.hasCaption1() ?
                    String.format("%s continued the battle with you: %s %s", userName, battle.getCaption1(), time):
                    String.format("%s continued the battle with you. %s", userName, time);
        } else if ("mentioninbattle".equals(type)) {
            // A battle-out mention quotes caption2, the replying side's caption; any other battle
            // quotes caption1.
            if (battle.isTypeBattleOut()) {
                msg = String.format("%s mentioned you in the battle: %s %s", userName, battle.getCaption2(),time);
            } else {
                msg = String.format("%s mentioned you in the battle: %s %s", userName, battle.getCaption1(),time);
            }
        } else if ("mentionincomment".equals(type)) {
            // A missing comment leaves an empty quote, so the message still ends with the time.
            msg = String.format("%s mentioned you in the comment: %s %s", userName, (comment == null? "":comment.getContent()),time);
        } else if ("love".equals(type)) {
            msg = String.format("%s \u2764\ufe0f\ufe0f loved your battle. %s", userName, time);
        } else if ("vote".equals(type)) {
            msg = String.format("%s \ud83d\udc4d voted you for the battle. %s", userName, time);
        } else if ("follow".equals(type)) {
            msg = String.format("%s started following you. %s", userName, time);
        } else if ("comment".equals(type)) {
            msg = String.format("%s commented on your battle: %s %s", userName, (comment ==null? "": comment.getContent()), time);
        } else if ("request".equals(type)) {
            msg = battle.hasCaption1() ?
                    String.format("%s %s: %s %s", userName, "requested a battle from you", battle.getCaption1(), time) :
                    String.format("%s %s. %s", userName, "requested a battle from you", time);
        } else if ("system".equals(type)) {
            // System rows use a fixed sender line instead of a user name, with the metadata
            // message or an empty string below it.
            msg = String.format("%s\n%s %s", "Battle App", (metadata.getMessage() ==null ? "": metadata.getMessage()), time);
        } else if ("lovecomment" .equals(type)) {
            msg = String.format("%s \u2764\ufe0f\ufe0f loved your comment: %s %s", userName, (comment==null ? "" : comment.getContent()), time);
        }
        TagSpanBuilder spanBuilder = new TagSpanBuilder();
        // Needed so clickable spans in contentText receive taps; without it the spans render but
        // tapping them does nothing.
        cell.contentText.setMovementMethod(LinkMovementMethod.getInstance());
         // Unread start, request and fight rows get the action phrase styled as a suffix; once
         // read they fall to the generic name-only branch at the bottom.
         if ("start".equals(type) && activity.isUnRead(lastReadMark)) {
            cell.contentText.setText(spanBuilder.createSpannableWithSuffix(msg, "started a battle with you", this, userName,time,typeface));
        } else if ("request" .equals(type) && activity.isUnRead(lastReadMark)) {
            cell.contentText.setText(spanBuilder.createSpannableWithSuffix(msg, "requested a battle from you", this, userName, time, typeface));
        } else if ("fight".equals(type) && activity.isUnRead(lastReadMark)) {
            cell.contentText.setText(spanBuilder.createSpannableWithSuffix(msg, "battled you out", this, userName,time,typeface));
        } else if ("post".equals(type)) {
            // For battle-out posts the spans are built only when msg contains both names, since
            // the span builder locates them inside the text.
            if (battle.isTypeBattleOut()) {
                String oppositeName = battle.getUser1().getUsername();
                if (msg.length() > 0 && msg.contains(userName) && msg.contains(oppositeName)) {
                    if (activity.isTenth()) {
                        cell.contentText.setText(spanBuilder.createSpannableWithIcon(msg,"a few more battles",this, userName,oppositeName, time,typeface));
                    } else {
                        cell.contentText.setText(spanBuilder.createSpannableWithTail(msg, this, userName, oppositeName,time, typeface));
                    }
                }
            } else if (battle.isTypeStartBattle() ||  battle.isTypeContinueBattle() || battle.isTypeRequestBattle()) {
                // Start, continue and request posts have no opponent name, so null is passed in
                // its place for the tenth variant.
                if (msg.length() > 0 && msg.contains(userName)){
                    if(activity.isTenth()) {
                        cell.contentText.setText(spanBuilder.createSpannableWithIcon(msg,"a few more battles",this,userName,null,time,typeface));
                    } else {
                        cell.contentText.setText(spanBuilder.createSpannable(msg, this, userName, time, typeface));
                    }
                }
            } else if (battle.isTypeChallenge()) {
                // Challenge posts style the hashtag as a topic, or as a badge in the tenth
                // variant.
                BAChallenge challenge = battle.getVideo().getChallenge();
                if(activity.isTenth()) {
                    cell.contentText.setText(spanBuilder.createSpannableWithBadge(msg, "a few more battles", this, userName, challenge.getHashtag(), time, typeface));
                } else {
                    cell.contentText.setText(spanBuilder.createSpannableWithTopic(msg, this,userName, challenge.getHashtag(), time, typeface));
                }
            }
        } else if (msg.length() > 0 && msg.contains(userName)) {
            cell.contentText.setText(spanBuilder.createSpannable(msg, this, userName,time,typeface));
        } else {
            cell.contentText.setText(msg);
        }

        // The extra margin view is shown only when the message wraps past two lines.
        cell.marginView.setVisibility(cell.contentText.getLineCount() > 2 ? View.VISIBLE:View.GONE);

        // System rows get no click or long-press handlers; any left from a recycled row are cleared.
        if (!"system".equals(type)) {
            // Forwards text taps to the row so text and row share one click behavior; the
            // clickable spans still handle taps on their own ranges.
            cell.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cell.cellLayout.callOnClick();
                }
            });
            cell.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Comment and mention-in-comment rows open a reply sheet, follow rows open the
                    // sender's profile, tenth rows open the sender's other activities, and all
                    // others open the battle feed.
                    if ("comment".equals(type) || "mentionincomment".equals(type)) {
                        // The sheet title is the comment text, or empty when the activity carries
                        // no comment.
                        ActionSheetBuilder ab = new ActionSheetBuilder(context).builder().setCancelable(true).setCanceledOnTouchOutside(true).setTitle(comment == null ? "" : comment.getContent());
                        ab.addSheetItem("Reply to @" + userName, ActionSheetBuilder.ButtonColor.Blue, new ActionSheetBuilder.ActionClickListener() {
                            @Override
                            public void onClick(int position) {
                                // A deleted battle shows an information dialog and stops before
                                // any comment screen is opened.
                                if (battle.getDeleted()) {
                                    new AlertDialogBuilder(context).builder()
                                            .setTitle(context.getString(R.string.title_deleted_battle))
                                            .setMessage((CharSequence) context.getString(R.string.msg_empty_battle)).singleButton().setPositiveButton("Got it", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {

                                        }
                                    }).show();
                                    return;
                                }
                                Intent intent = new Intent(context, BACommentActivity.class);
                                intent.putExtra("BA_INTENT_COMMENT1", toCommentSimple(battle));
                                // The second comment extra is added only when the battle has a
                                // second user, since toOpponentComment reads user2's fields.
                                if (battle.getUser2() != null) {
                                    intent.putExtra("BA_INTENT_COMMENT2", toOpponentComment(battle));
                                }
                                // The replied-to name, both user ids and the battle id go along so
                                // the comment screen can address the reply.
                                intent.putExtra("BA_INTENT_USERNAME", userName);
                                intent.putExtra("BA_INTENT_USER1_ID", battle.getUser1Id());
                                intent.putExtra("BA_INTENT_USER2_ID", battle.getUser2Id());
                                intent.putExtra("BA_INTENT_BATTLEID", battle.getId());
                                context.startActivity(intent);
                            }
                        }).show();
                    } else if ("follow".equals(type)) {
                        HashTagHelper.openProfile(context, userName, user);
                    } else if (activity.isTenth()) {
                        openMoreActivities(activity);

                    } else {
                        openBattleFeed(activity);
                    }
                }
            });

            // Tapping the avatar always opens the sender's profile, whatever the row type.
            cell.leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashTagHelper.openProfile(context, userName, user);
                }
            });

            // All four long-press handlers pass cellLayout, so the whole row is highlighted no
            // matter which child was pressed.
            cell.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view)  {
                    confirmHideActivity(activity, cell.cellLayout);
                    return true;
                }
            });

            cell.cellLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view)  {
                    confirmHideActivity(activity, cell.cellLayout);
                    return true;
                }
            });

            cell.leftImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view)  {
                    confirmHideActivity(activity, cell.cellLayout);
                    return true;
                }
            });

            cell.rightGif.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view)  {
                    confirmHideActivity(activity, cell.cellLayout);
                    return true;
                }
            });

        } else {
            cell.contentText.setOnClickListener(null);
            cell.cellLayout.setOnClickListener(null);
            cell.leftImage.setOnClickListener(null);
            cell.contentText.setOnLongClickListener(null);
            cell.cellLayout.setOnLongClickListener(null);
            cell.leftImage.setOnLongClickListener(null);
            cell.rightGif.setOnLongClickListener(null);
        }
        // Loads the avatar as a bitmap so setResource can wrap it in a circular drawable; the
        // placeholder shows until the load finishes, and fetched images are cached on disk.
        Glide.with(context)
                .load(user.getProfilePictureUrl())
                .asBitmap()
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_50)
                .into(new BitmapImageViewTarget(cell.leftImage) {
                    @Override
                    protected void setResource(Bitmap bitmap) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                        circularBitmapDrawable.setCircular(true);
                        cell.leftImage.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // Follow rows replace the battle thumbnail with the follow button and its image.
        if ("follow".equals(type)) {
            cell.followButton.setVisibility(View.VISIBLE) ;
            cell.followImage.setVisibility(View.VISIBLE);
            cell.rightGif.setVisibility(View.GONE);
            final List<BAFollowed> followed = user.getFollowed();
            // The follow state is the default. Both image and listener are replaced below when the
            // current user already follows this user, so this order must be kept.
            cell.followImage.setBackgroundResource(R.mipmap.btn_follow);
            cell.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The button image and the cached follow state change before the request is
                    // sent. The error callback rolls the cached state back.
                    cell.followImage.setBackgroundResource(R.mipmap.btn_unfollow);
                    // The cached follow state is marked and the list redrawn before the request;
                    // onError resets it and redraws again so the row shows "follow".
                    CurrentUserUtils.markFollowedByCurrentUser(context,user);
                    notifyDataSetChanged();
                    BattleApiClient.getV2Instance().follow(new Subscriber() {
                        @Override
                        public void onCompleted() {}

                        @Override
                        public void onError(Throwable e) {
                            Log.d("AdapterActivity", e.toString());
                            CurrentUserUtils.resetFollowed(user);
                            notifyDataSetChanged();
                        }

                        public void onResponse(BAHttpResponse response) {
                            // Other screens are told about the new follow only after the server
                            // returns a response.
                            BroadcastSender.sendFollow(context, user.getId());
                        }

                        @Override
                        public void onNext(Object o) {
                            // Each emitted item is cast to BAHttpResponse and handled like a
                            // response.
                            onResponse((BAHttpResponse) o);
                        }
                    }, currentUserId, user.getId(), accessToken);

                }
            });

            // The current user already follows this user: the button turns into "unfollow".
            if (followed != null && followed.size() > 0) {
                BAFollowed f = followed.get(0);
                if (currentUserId.equals(f.getFollowerId())) {
                    cell.followImage.setBackgroundResource(R.mipmap.btn_unfollow);
                    cell.followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Unfollowing needs confirmation first; the cancel listener does
                            // nothing, so the dialog just closes.
                            final String title = context.getString(R.string.title_unfollow);
                            String msg = String.format("Are you sure to unfollow @%s", user.getUsername());
                            String cancel = "Cancel";
                            String ok = "Unfollow";

                            final View.OnClickListener doNothing = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                }
                            };

                            final View.OnClickListener unfollow = new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Mirrors the follow path: the image and cached state change
                                    // first, and onError marks the user followed again and
                                    // redraws.
                                    cell.followImage.setBackgroundResource(R.mipmap.btn_follow);
                                    CurrentUserUtils.resetFollowed(user);
                                    notifyDataSetChanged();
                                    // Unfollow goes through the V1 client while follow uses the V2
                                    // client.
                                    BattleApiClient.getV1Instance()
                                            .unfollow(new Subscriber() {
                                                @Override
                                                public void onCompleted() {

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    CurrentUserUtils.markFollowedByCurrentUser(context, user);
                                                    notifyDataSetChanged();
                                                }

                                                public void onResponse(BAHttpResponse response) {
                                                    BroadcastSender.sendUnfollow(context, user.getId());
                                                }

                                                @Override
                                                public void onNext(Object o) {
                                                    onResponse((BAHttpResponse) o);
                                                }
                                            }, currentUserId, user.getId(), accessToken);
                                }
                            };
                            // The unfollow listener is attached to the "Unfollow" button; "Cancel"
                            // gets doNothing.
                            ReportHelper.createDialog(context, false, title, msg, cancel, ok, doNothing, unfollow);
                        }
                    });
                }
            }
        } else {
            // Every non-follow row shows the battle thumbnail in place of the follow controls.
            cell.followButton.setVisibility(View.GONE) ;
            cell.followImage.setVisibility(View.GONE);
            cell.rightGif.setVisibility(View.VISIBLE);
            // Rows without a battle stop here, after the thumbnail and thumbnail click handler
            // left from a recycled row are cleared.
            if (battle == null) {
                // Clearing the image and listener keeps a recycled row from showing or opening the
                // previous row's battle.
                cell.rightGif.setImageDrawable(null);
                cell.rightGif.setOnClickListener(null);
                return;
            }

            BAVideo video = battle.getVideo();
            if (video != null) {
                // Ion loads the thumbnail URL straight into the image view.
                com.koushikdutta.ion.Ion.with(cell.rightGif).load(video.getThumbnailUrl());
            } else {
                // Without a video the image is cleared so a recycled row shows no stale thumbnail.
                cell.rightGif.setImageDrawable(null);
            }

            // Thumbnail taps follow the row rule for non-comment rows: the tenth activity opens
            // more activities, any other opens the battle feed.
            cell.rightGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (activity.isTenth()) {
                        openMoreActivities(activity);
                    } else {
                        openBattleFeed(activity);
                    }
                }
            });
        }
    }

    /**
     * Parses the activity id as a number, so a non-numeric id throws NumberFormatException. The
     * max id sent is one above it, for example "1200" becomes "1201".
     */
    private void openMoreActivities(BAActivity act) {
        long actid = Long.valueOf(act.getId());
        User user = act.getFromUser();
        // A missing sender is passed on as an empty user name.
        String userName = (user != null ? user.getUsername() : "");
        Intent intent  = new Intent(context, BAMoreActivitiesActivity.class);
        intent.putExtra("BA_BUNDLE_MAXID", (actid + 1) + "");
        intent.putExtra("BA_INTENT_USERNAME", userName);
        intent.putExtra("BA_BUNDLE_USER_ID", act.getFromUserId());
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);

    }

    /**
     * Describes user1's side of the battle as a comment: user1's caption, id, names and picture,
     * plus the battle id.
     */
    private BACommentSimple toCommentSimple(Battle battle) {
        BACommentSimple o = new BACommentSimple();
        o.setContent(battle.getCaption1());
        o.setUserId(battle.getUser1Id());
        o.setBattleId(battle.getId());
        o.setName(battle.getUser1().getFullName());
        o.setUsername(battle.getUser1().getUsername());
        o.setProfilePictureUrl(battle.getUser1().getProfilePictureUrl());
        return o;
    }

    /**
     * Describes user2's side from caption2 and user2's details; unlike toCommentSimple it sets no
     * battle id. Callers must check that user2 exists.
     */
    private BACommentSimple toOpponentComment(Battle battle) {
        BACommentSimple o = new BACommentSimple();
        o.setContent(battle.getCaption2());
        o.setUserId(battle.getUser2().getId());
        o.setName(battle.getUser2().getFullName());
        o.setUsername(battle.getUser2().getUsername());
        o.setProfilePictureUrl(battle.getUser2().getProfilePictureUrl());
        return o;
    }

    /**
     * A deleted battle gets the same information dialog as the reply path and nothing is opened.
     */
    private void openBattleFeed(BAActivity act) {
        if (act.getBattle().getDeleted()) {
            new AlertDialogBuilder(context).builder().setTitle(context.getString(R.string.title_deleted_battle)).setMessage((CharSequence) context.getString(R.string.msg_empty_battle)).singleButton().setPositiveButton("Got it", new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            }).show();
            return;
        }
        // The feed list goes into a static field before the activity starts, so BAFeedsActivity
        // can read it; position 0 selects its first entry.
        MyApplication.feeds = act.generateFeedList();
        Intent intent = new Intent(context, BAFeedsActivity.class);
        intent.putExtra("BA_INTENT_TITLE_ACTIVITY", "BATTLE");
        intent.putExtra("BA_INTENT_FEEDS_POSITION", 0);
        context.startActivity(intent);
        ((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    /**
     * TextCallback entry for tapped spans; the tapped text goes to HashTagHelper.openProfileNoop
     * after it is logged.
     */
    @Override
    public void setHint(CharSequence charSequence) {
        Log.d(tag, ">>>>>>>>>>>>>show me the tag:" + charSequence);
        HashTagHelper.openProfileNoop(context, charSequence);
    }

    /**
     * TextCallback entry for tapped spans that opens the profile for the tapped text.
     */
    @Override
    public void setMessage(CharSequence charSequence) {
        HashTagHelper.openProfile(context, charSequence);
    }

    /**
     * Routes a tapped link through DeepLinkRouter. The Activity is held in a WeakReference, and
     * the third argument is an empty string.
     */
    @Override
    public void setLabel(CharSequence charSequence) {
        DeepLinkRouter.handleBattleAppUrl(new WeakReference<Activity>((Activity)context), charSequence+"", "");
    }

    /**
     * Highlights the pressed row while the dialog is open; both dialog buttons clear the
     * highlight, and only the first one hides the activity.
     */
    private void confirmHideActivity(final BAActivity activity, final LinearLayout layout) {
        layout.setSelected(true);
        ReportHelper.createDialog(context, false, "Hide Activity?", "Are you sure to hide this activity?", "Hide","Cancel",
            new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideActivity(activity);
                layout.setSelected(false);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout.setSelected(false);
            }
        });
    }

    /**
     * Asks the server to hide the activity, showing a spinner for the length of the request. The
     * row is removed only when a response arrives, so a failed request leaves the list unchanged.
     */
    private void hideActivity(final BAActivity activity) {
        BattleApiClient.getV1Instance()
                .hideUserActivity(new Subscriber() {
                    // The spinner is created when the subscriber is built, then shown in onStart
                    // and dismissed in onCompleted or onError.
                    KProgressHUD hud = ProgressHudUtils.createSpinnerHud(context);

                    @Override
                    public void onStart(){
                        super.onStart();
                        Log.d(tag,"start hiding activity");
                        hud.show();
                    }

                    @Override
                    public void onCompleted() {
                        hud.dismiss();
                    }

                    @Override
                    public void onError(Throwable e) {
                        hud.dismiss();
                        Log.d("error","e:" + e);
                    }

                    public void onResponse(BAHttpResponse response){

                        // Removing the item can remove the last unread row, so sections are
                        // recomputed before the redraw and the NEW/OLDER headers disappear when
                        // none remain.
                        activities.remove(activity);
                        setLastReadMark(lastReadMark);
                        notifyDataSetChanged();
                        // Posts a refresh event so other subscribers can reload their activity
                        // data after the hide.
                        EventBusPoster.post(new BAEventRefreshActivity());
                    }

                    @Override
                    public void onNext(Object response) {
                        onResponse((BAHttpResponse)response);
                    }
                }, activity.getId(), currentUserId, accessToken);
    }
}
