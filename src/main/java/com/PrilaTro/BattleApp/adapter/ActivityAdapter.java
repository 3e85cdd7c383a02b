/*
 * Shows a list of activity entries with sticky NEW/OLDER headers. getView inflates or reuses a
 * cell, and bindCell fills it with a message built from the entry's type, clickable name and tag
 * spans, a round avatar, and either a follow toggle or a video thumbnail. buildSections runs each
 * time the read date is set. It counts the leading for-me entries and checks whether every other
 * entry is unread, and it leaves these counts and flags in fields that control margins, the
 * view-more row, header visibility and section titles. Taps open comments, profiles, feeds or more
 * activities. Long presses offer to hide an entry, which calls the server and then removes the
 * entry locally. Follow and unfollow change the button and local state before the request is sent
 * and undo those changes if the request fails.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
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
import com.PrilaTro.BattleApp.acitivity.BAActivitesForMeActivity;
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
import com.PrilaTro.BattleApp.fragment.ActivityFragment;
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
 * Serves three roles. As a BaseAdapter it supplies the rows, as a sticky-header adapter it
 * supplies NEW/OLDER headers, and as a SectionIndexer it exposes sectionTitles. It also acts as
 * the TextCallback that receives taps on the spans TagSpanBuilder builds with this adapter as
 * callback.
 */
public class ActivityAdapter extends BaseAdapter implements SectionIndexer, TextCallback, StickyListHeadersAdapter {

    private final String logTag = ActivityAdapter.class.getSimpleName();
    /**
     * Held by reference, so hideActivity's removals change the caller's list too. Every field
     * derived from it is stale until setLastReadDate runs again.
     */
    private List<BAActivity> activities;
    private Context context;
    /**
     * Replaced by setLastReadDate and emptied by clearSections. getHeaderView shows headers only
     * while it has more than one title.
     */
    private String[] sectionTitles;
    /**
     * Passed to every isUnRead call, so it decides the NEW/OLDER split in both the sections and
     * the headers.
     */
    private String lastReadDate;
    private String currentUserId;
    private String authToken;
    /**
     * These flags are written only by buildSections, except hasMore, which setHasMore sets.
     * bindCell and getHeaderView read them later, so they match the list only as of the last
     * rebuild.
     */
    private boolean hasMyActivity;
    private boolean hasRead;
    private boolean allUnread;
    private boolean hasMore;

    /**
     * true if there are exactly 3 activities.for.me
     */
    private boolean myActivitiesFull;
    /**
     * Unread badge count shown on the view-more row. It stays at zero after that row is tapped,
     * until setNewCount sets it again.
     */
    private int newCount;
    private Typeface typeface;
    /**
     * Must be an ActivityFragment, because the view-more click casts it to one. Glide also uses it
     * to tie avatar loads to the fragment's lifecycle.
     */
    private Fragment fragment;
    /**
     * The count of activities.for.me which is at the start of activities.
     */
    private int myActivityCount;

    /**
     * Takes the context from fragment.getActivity(), so the fragment must be attached when the
     * adapter is built. The user id and access token are read once here and reused for every
     * follow, unfollow and hide request.
     */
    public ActivityAdapter(Fragment fragment, List<BAActivity> activities, String lastReadDate) {
        this.fragment = fragment;
        this.context = fragment.getActivity();
        this.activities = activities;
        this.lastReadDate = lastReadDate;
        // Builds sectionTitles and all of the section flags from the initial list before any row
        // is bound.
        setLastReadDate(lastReadDate);
        currentUserId = CurrentUserUtils.getUserId(context);
        authToken = CurrentUserUtils.getAccessToken(context);
        typeface = FontUtils.getTypeface(context);
    }

    /**
     * Call this again whenever the list or the read date changes, because it recomputes
     * myActivityCount, the flags and the titles in one pass.
     */
    public void setLastReadDate(String lastReadDate) {
        this.lastReadDate = lastReadDate;
        sectionTitles = buildSections(activities);
    }

    /**
     * Leaves the flags untouched. With zero titles, getHeaderView hides every header.
     */
    public void clearSections() {
        sectionTitles = new String[0];
    }

    /**
     * Example: for-me, for-me, unread, unread, read gives myActivityCount 2 and hasMyActivity
     * true. The second loop sets allUnread and then clears it at the read entry, setting hasRead,
     * so the result is MY ACTIVITY and OLDER. If the last entry were also unread, the result would
     * be MY ACTIVITY, NEW, OLDER. An empty list gives zero titles.
     */
    private String[] buildSections(List<BAActivity> activities) {
        myActivityCount = 0;
        hasRead = false;
        allUnread = false;
        // Counts only the leading run of for-me entries. A for-me entry found after the first
        // other entry is not counted.
        for (int i = 0; i < activities.size(); i++) {
            //is activities.for.me ?
            if (activities.get(i).isForMe()) {
                myActivityCount++;
            } else {
                //exit the loop because all of activities.for.me should be at the start of the list
                break;
            }
        }
        hasMyActivity = myActivityCount > 0;
        // True only for exactly three. Both two and four leading entries give false, and then no
        // view-more row is shown.
        myActivitiesFull = myActivityCount == 3;
        // Skips for-me entries wherever they sit and stops at the first read entry. allUnread
        // stays true only if no other entry is read, and it stays false when no other entries
        // exist.
        for (BAActivity activity : activities) {
            if (activity.isForMe()) {
                continue;
            }
            if (activity.isUnRead(lastReadDate)) {
                allUnread = true;
            } else {
                allUnread = false;
                hasRead = true;
                break;
            }
        }
        if (allUnread) {
            return hasMyActivity ? new String[] {"MY ACTIVITY", "NEW", "OLDER"} :
                    new String[] {"NEW", "OLDER"};
        } else {
            return hasMyActivity ? new String[] {"MY ACTIVITY", "OLDER"} : new String[0];
        }
    }

    /**
     * Cells are recycled, so every visibility, text and listener is set again on each bind. This
     * keeps a view from carrying over a previous row's state.
     */
    protected void bindCell(final ViewHolderActivityCell holder, int position) {

        // Adds a gap after the last for-me row only when some other entry has been read. For
        // example, with myActivityCount 2 the gap shows at position 1.
        holder.marginForMeView.setVisibility(
                !allUnread && hasRead && (position + 1 == myActivityCount) ? View.VISIBLE :
                        View.GONE);

        // The view-more row is attached to the third row, at index 2, and appears only when
        // exactly three leading for-me entries exist.
        holder.viewMoreLayout.setVisibility(myActivitiesFull && position == 2 ? View.VISIBLE :
                View.GONE);
        holder.unreadText.setVisibility(newCount == 0 ? View.GONE : View.VISIBLE);
        // For example, 12 shows "10+ NEW" and 3 shows "3 NEW". When the count is 0 the badge is
        // hidden by the line above.
        holder.unreadText.setText(newCount >= 10 ? "10+ NEW" : newCount + " NEW");
        // Tells the fragment the tab was opened, zeroes the count so later binds keep the badge
        // hidden, and then opens the for-me list with a slide transition.
        holder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ActivityFragment) fragment).onOpenTabSelected();

                newCount = 0;
                holder.unreadText.setVisibility(View.GONE);
                Intent intent = new Intent(context, BAActivitesForMeActivity.class);
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
            }
        });

        // Shows the load-more spinner only on the last row, and only while setHasMore has left
        // hasMore true.
        holder.loadMoreLayout.setVisibility(activities.size() > 0 &&
                position == activities.size() - 1 && hasMore ? View.VISIBLE : View.GONE);

        holder.progressBar.getIndeterminateDrawable().setColorFilter(
                context.getResources().getColor(R.color.colorPrimary),
                android.graphics.PorterDuff.Mode.MULTIPLY
        );

        String imageUrl = "";
        final BAActivity activity = activities.get(position);
        // Lowercasing makes the comparisons with the lowercase type literals below
        // case-insensitive.
        final String type = activity.getType().toLowerCase();
        final User fromUser = activity.getFromUser();
        final BAComment comment = activity.getComment();
        final Battle battle = activity.getBattle();
        final BAMetaData metadata = activity.getMetadata();

        // fromUser is dereferenced without a check, so every entry bound here is expected to carry
        // a sender.
        final String username = fromUser.getUsername();
        // The same time text ends every message and is also passed to the span builders so they
        // can style it.
        final String time = DateUtils.getTimeSince(activity.getCreatedAt());

        // Stays empty for any type not handled below. Such a row then shows empty text through the
        // plain setText branch.
        String messageContent = "";

        // Post messages depend on the battle's kind. For tenth entries the text starts with two
        // spaces and mentions a few more battles, and those variants are later given to the icon
        // or badge span builders.
        if ("post".equals(type)) {
            // Challenge posts name the challenge hashtag. The matching span branch below makes
            // that hashtag a topic link.
            if (battle.isTypeChallenge()) {
                final BAChallenge challenge = battle.getVideo().getChallenge();
                if (activity.isTenth()) {//a few more challenges
                    messageContent = (battle.hasCaption1()) ?
                            String.format("  %s posted " + "a few more battles, " +
                                            "and a new one in #%s: " + "%s %s", username,
                                    challenge.getHashtag(), battle.getCaption1(), time) :
                            String.format("  %s posted a few more battles, " +
                                    "and a new one in #%s. %s", username,
                                    challenge.getHashtag(), time);
                } else {//single challenge
                    messageContent = battle.hasCaption1() ?
                            String.format("%s posted a new battle in #%s: %s %s",
                                    username, challenge.getHashtag(), battle.getCaption1(), time) :
                            String.format("%s posted a new battle in #%s. %s",
                                    username, challenge.getHashtag(), time);
                }

            } else if (battle.isTypeStartBattle()) {
                if (activity.isTenth()) {//a few more battles
                    messageContent = battle.hasCaption1() ?
                            String.format("  %s posted a few more battles, and a new " +
                                    "one: %s %s", username, battle.getCaption1(), time) :
                            String.format("  %s posted a few more battles, and a new" +
                                    " one. %s", username, time);
                } else {//a single battle
                    messageContent = battle.hasCaption1() ?
                            String.format("%s posted a new battle: %s %s", username,
                                    battle.getCaption1(), time) :
                            String.format("%s posted a new battle. %s", username, time);
                }
            } else if (battle.isTypeContinueBattle()) {
                if (activity.isTenth()) {//a few more continual posts
                    messageContent = battle.hasCaption1() ?
                            String.format("  %s posted a few more battles, and a new " +
                                    "one: %s %s", username, battle.getCaption1(), time) :
                            String.format("  %s posted a few more battles, and a new one. %s", username, time);
                } else {//a single continual post
                    messageContent = battle.hasCaption1() ?
                            String.format("%s posted a new battle: %s %s",
                                    username, battle.getCaption1(), time) :
                            String.format("%s posted a new battle. %s", username, time);
                }
            } else if (battle.isTypeRequestBattle()) {
                if (activity.isTenth()) {//a few more battle requests
                    messageContent = battle.hasCaption1() ?
                            String.format("  %s posted a few more battles, and a new " +
                                    "one: %s %s", username, battle.getCaption1(), time) :
                            String.format("  %s posted a few more battles, and a new" +
                                    " one. %s", username, time);
                } else {//a single battle request
                    messageContent = battle.hasCaption1() ?
                            String.format("%s posted a new battle: %s %s", username,
                                    battle.getCaption1(), time) :
                            String.format("%s posted a new battle. %s", username, time);
                }
            } else if (battle.isTypeBattleOut()) {//battled out post
                // Battle-out posts name user1 as the opponent and use caption2, the second
                // participant's caption.
                String user1Name = battle.getUser1().getUsername();
                if (activity.isTenth()) {//a few more battle out posts
                    messageContent = battle.hasCaption2() ?
                            String.format("  %s posted a few more battles, and " +
                                    "battled out %s: %s %s", username, user1Name,
                                    battle.getCaption2(), time) :
                            String.format("  %s posted a few more battles, and " +
                                    "battled out %s. %s", username, user1Name, time);
                } else {//a single battled out post
                    messageContent = battle.hasCaption2() ?
                            String.format("%s battled out %s: %s %s", username,
                                    user1Name, battle.getCaption2(), time) :
                            String.format("%s battled out %s. %s", username, user1Name, time);
                }
            }
        } else if ("start".equals(type)) {
            // The phrase is passed as a separate argument so it matches the suffix that
            // createSpannableWithSuffix looks for when the entry is unread.
            messageContent = battle.hasCaption1() ?
                    String.format("%s %s: %s %s", username, "started a battle with you",
                            battle.getCaption1(), time) :
                    String.format("%s %s. %s", username, "started a battle with you", time);
        } else if ("fight".equals(type)) {
            messageContent = battle.hasCaption2() ?
                    String.format("%s %s: %s %s", username, "battled you out",
                            battle.getCaption2(), time) :
                    String.format("%s %s. %s", username, "battled you out", time);
        } else if ("continue".equals(type)) {
            messageContent = battle.hasCaption1() ?
                    String.format("%s continued the battle with you: %s %s", username,
                            battle.getCaption1(), time) :
                    String.format("%s continued the battle with you. %s", username, time);
        } else if ("mentioninbattle".equals(type)) {
            // Uses caption2 when the battle is a battle-out and caption1 otherwise, so the caption
            // shown is the one written by the poster.
            messageContent = battle.isTypeBattleOut() ?
                    String.format("%s mentioned you in the battle: %s %s", username,
                            battle.getCaption2(), time) :
                    String.format("%s mentioned you in the battle: %s %s", username,
                            battle.getCaption1(), time);
        } else if ("mentionincomment".equals(type)) {
            // A missing comment gives empty content rather than the text "null".
            messageContent = String.format("%s mentioned you in the " + "comment: %s %s",
                    username, comment == null ? "" : comment.getContent(), time);
        } else if ("love".equals(type)) {
            messageContent = String.format("%s \u2764\ufe0f\ufe0f loved your battle. %s", username, time);
        } else if ("vote".equals(type)) {
            messageContent = String.format("%s \ud83d\udc4d voted you for the battle. %s", username, time);
        } else if ("follow".equals(type)) {
            messageContent = String.format("%s started following you. %s", username, time);
        } else if ("comment".equals(type)) {
            messageContent = String.format("%s commented on your battle: %s %s", username,
                    comment == null ? "" : comment.getContent(), time);
        } else if ("request".equals(type)) {
            messageContent = battle.hasCaption1() ?
                    String.format("%s %s: %s %s", username,
                            "requested a battle from you", battle.getCaption1(), time) :
                    String.format("%s %s. %s", username, "requested a battle from you", time);
        } else if ("system".equals(type)) {
            // System messages use a fixed sender line followed by a line break and carry no
            // username. For this reason they later fall to the plain-text branch and get no click
            // handlers.
            messageContent = String.format("%s\n%s %s", "Battle App",
                    metadata.getMessage() == null ? "" : metadata.getMessage(), time);
        } else if ("lovecomment".equals(type)) {
            messageContent = String.format("%s \u2764\ufe0f\ufe0f loved your comment: %s %s", username,
                    comment == null ? "" : comment.getContent(), time);
        }

        TagSpanBuilder builder = new TagSpanBuilder();
        // LinkMovementMethod lets the clickable spans set below receive taps.
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());

        // Unread start, request and fight entries get suffix styling. Once read, they skip these
        // branches and reach the generic createSpannable branch, which needs the username in the
        // text.
        if ("start".equals(type) && activity.isUnRead(lastReadDate)) {
            holder.contentText.setText(builder.createSpannableWithSuffix(messageContent, "started a battle with you",
                    this, username, time, typeface));
        } else if ("request".equals(type) && activity.isUnRead(lastReadDate)) {
            holder.contentText.setText(builder.createSpannableWithSuffix(messageContent, "requested a battle from you",
                    this, username, time, typeface));
        } else if ("fight".equals(type) && activity.isUnRead(lastReadDate)) {
            holder.contentText.setText(builder.createSpannableWithSuffix(messageContent, "battled you out",
                    this, username, time, typeface));
        } else if ("post".equals(type)) {
            if (battle.isTypeBattleOut()) {
                final String user1Name = battle.getUser1().getUsername();
                if (messageContent.length() > 0) {
                    // The spans are built only when both the poster's and the opponent's names
                    // appear in the text.
                    if (messageContent.contains(username) && messageContent.contains(user1Name)) {
                        if (activity.isTenth()) {
                            holder.contentText.setText(
                                    builder.createSpannableWithIcon(messageContent, "a few more battles", this, username, user1Name, time, typeface));
                        } else {
                            holder.contentText.setText(builder.createSpannableWithTail(messageContent, this, username, user1Name, time, typeface));
                        }
                    }
                }
            } else if (battle.isTypeStartBattle() || battle.isTypeContinueBattle() || battle.isTypeRequestBattle()) {
                if (messageContent.length() > 0) {
                    if (messageContent.contains(username)) {
                        if (activity.isTenth()) {
                            holder.contentText.setText(builder.createSpannableWithIcon(messageContent, "a few more battles",
                                    this, username, null, time, typeface));
                        } else {
                            holder.contentText.setText(builder.createSpannable(messageContent, this, username, time, typeface));
                        }
                    }
                }
            } else if (battle.isTypeChallenge()) {
                // Tenth challenge entries get a badge and single ones get a topic span. Taps on
                // the hashtag come back through setLabel.
                final BAChallenge challenge = battle.getVideo().getChallenge();
                if (activity.isTenth()) {
                    holder.contentText.setText(
                            builder.createSpannableWithBadge(messageContent,
                                    "a few more battles", this, username,
                                    challenge.getHashtag(), time, typeface));
                } else {
                    holder.contentText.setText(
                            builder.createSpannableWithTopic(messageContent, this,
                                    username, challenge.getHashtag(), time, typeface));
                }
            }
        } else if (messageContent.length() > 0 && messageContent.contains(username)) {
            holder.contentText.setText(
                    builder.createSpannable(messageContent, this, username, time,
                            typeface));
        } else {
            holder.contentText.setText(messageContent);
        }

        // Uses the line count the TextView reports at bind time. The extra margin appears only for
        // messages longer than two lines.
        holder.marginView.setVisibility(holder.contentText.getLineCount() > 2 ?
                View.VISIBLE : View.GONE);

        // System entries get no click handlers. The else branch clears all of them so a recycled
        // view does not keep handlers from an earlier row.
        if (!"system".equals(type)) {
            holder.contentText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sends a tap on the message text to the cell's handler, so both places
                    // trigger the same action.
                    holder.cellLayout.callOnClick();
                }
            });
            holder.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Comment-related entries open a sheet with the comment text as title and one
                    // reply action. The other types go straight to a profile, more activities or
                    // feeds.
                    if ("comment".equals(type) || "mentionincomment".equals(type)) {
                        new ActionSheetBuilder(context).init().setCancelable(true).setCanceledOnTouchOutside(true)
                                .setTitle(comment == null ? "" : comment.getContent())
                                .addSheetItem("Reply to @" + username, ActionSheetBuilder.ButtonColor.Blue,
                                        new ActionSheetBuilder.ActionClickListener() {
                                    @Override
                                    public void onClick(int which) {
                                        // A deleted battle only shows an information dialog, and
                                        // the comment screen is not opened.
                                        if (battle.getDeleted()) {
                                            new AlertDialogBuilder(context).init().setTitle(context.getString(R.string.title_deleted_battle))
                                                    .setMessage(context.getString(R.string.msg_empty_battle))
                                                    .hideCancelButton()
                                                    .setPositiveButton("Got it", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                        }
                                                    }).show();
                                            return;
                                        }
                                        Intent intent = new Intent(context, BACommentActivity.class);
                                        // The battle's captions are passed as comment entries. The
                                        // second one is passed only when a second participant
                                        // exists, because createUser2Comment reads user2 fields.
                                        intent.putExtra("BA_INTENT_COMMENT1", createUser1Comment(battle));
                                        if (battle.getUser2() != null) {
                                            intent.putExtra("BA_INTENT_COMMENT2", createUser2Comment(battle));
                                        }
                                        intent.putExtra("BA_INTENT_USERNAME", username);
                                        intent.putExtra("BA_INTENT_USER1_ID", battle.getUser1Id());
                                        intent.putExtra("BA_INTENT_USER2_ID", battle.getUser2Id());
                                        intent.putExtra("BA_INTENT_BATTLEID", battle.getId());
                                        context.startActivity(intent);
                                    }
                                }).show();
                    } else if ("follow".equals(type)) {
                        HashTagHelper.openProfile(context, username, fromUser);
                    } else {
                        // Tenth entries stand for a group of posts, so they open the
                        // more-activities list rather than a single battle feed.
                        if (activity.isTenth()) {//activity of tenth child
                            openMoreActivities(activity);
                        } else {
                            openFeeds(activity);
                        }
                    }
                }
            });

            holder.leftImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashTagHelper.openProfile(context, username, fromUser);
                }
            });

            // The text, cell, avatar and thumbnail share the same hide prompt. Returning true
            // consumes the long press, so the normal click does not fire after it.
            holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmHideActivity(activity, holder.cellLayout);
                    return true;
                }
            });

            holder.cellLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmHideActivity(activity, holder.cellLayout);
                    return true;
                }
            });

            holder.leftImage.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmHideActivity(activity, holder.cellLayout);
                    return true;
                }
            });
            holder.rightGif.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    confirmHideActivity(activity, holder.cellLayout);
                    return true;
                }
            });

        } else {
            holder.contentText.setOnClickListener(null);
            holder.cellLayout.setOnClickListener(null);
            holder.leftImage.setOnClickListener(null);
            holder.contentText.setOnLongClickListener(null);
            holder.cellLayout.setOnLongClickListener(null);
            holder.leftImage.setOnLongClickListener(null);
            holder.rightGif.setOnLongClickListener(null);
        }

        // Loads the sender's avatar as a bitmap through Glide, with a placeholder shown until it
        // arrives.
        Glide.with(fragment).load(fromUser.getProfilePictureUrl()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_50).into(new BitmapImageViewTarget(holder.leftImage) {
            @Override
            protected void setResource(Bitmap bmp) {
                // Replaces Glide's default bitmap handling so the avatar is drawn as a circle.
                RoundedBitmapDrawable
                        circularBitmapDrawable =
                        RoundedBitmapDrawableFactory.create(context.getResources(), bmp);
                circularBitmapDrawable.setCircular(true);
                holder.leftImage.setImageDrawable(circularBitmapDrawable);
            }
        });

        // Follow entries show a follow toggle in place of the thumbnail. Other entries show the
        // thumbnail and hide the toggle.
        if ("follow".equals(type)) {
            //display follow button
            holder.followButton.setVisibility(View.VISIBLE);
            holder.followImage.setVisibility(View.VISIBLE);
            holder.rightGif.setVisibility(View.GONE);

            List<BAFollowed> followList = fromUser.getFollowed();
            // Defaults to the follow state and the follow-back handler. The block further down
            // replaces both when the current user already follows this sender.
            holder.followImage.setBackgroundResource(R.mipmap.btn_follow);
            holder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //follow back
                    holder.followImage.setBackgroundResource(R.mipmap.btn_unfollow);
                    CurrentUserUtils.markFollowedByCurrentUser(context, fromUser);
                    notifyDataSetChanged();
                    // The follow request goes through the v2 client. On success a broadcast tells
                    // other screens that the follow state changed.
                    BattleApiClient.getV2Instance().follow(new Subscriber() {
                        @Override
                        public void onNext(Object response) {
                            handleResponse((BAHttpResponse) response);
                        }

                        public void handleResponse(BAHttpResponse response) {
                            //send broadcast to notify the status of following has been updated
                            BroadcastSender.sendFollow(context, fromUser.getId());
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.d("AdapterActivity", e.toString());
                            holder.followImage.setBackgroundResource(R.mipmap.btn_follow);
                            CurrentUserUtils.resetFollowed(fromUser);
                            notifyDataSetChanged();
                        }

                        @Override
                        public void onCompleted() {
                        }
                    }, currentUserId, fromUser.getId(), authToken);
                }
            });
            // Only the first followed record is checked to decide the button state. A null or
            // empty list leaves the follow state set above.
            if (followList != null && followList.size() > 0) {
                BAFollowed followed = followList.get(0);
                //try to display according to the follow status
                if (currentUserId.equals(followed.getFollowerId())) {
                    holder.followImage.setBackgroundResource(R.mipmap.btn_unfollow);
                    holder.followButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //go to unfollow
                            ReportHelper.createDialog(context, false,
                                    context.getString(R.string.title_unfollow),
                                    String.format("Are you sure to unfollow @%s",
                                            fromUser.getUsername()), "Cancel", "Unfollow", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Like follow, unfollow changes the icon and local
                                            // state first. onError puts the unfollow icon back and
                                            // marks the sender as followed again.
                                            holder.followImage.setBackgroundResource(R.mipmap.btn_follow);
                                            CurrentUserUtils.resetFollowed(fromUser);
                                            notifyDataSetChanged();

                                            // Unfollow uses the v1 client, while follow uses v2.
                                            BattleApiClient.getV1Instance().unfollow(new Subscriber() {
                                                @Override
                                                public void onNext(Object response) {
                                                    handleResponse((BAHttpResponse) response);
                                                }

                                                public void handleResponse(BAHttpResponse response) {
                                                    //send broadcast to notify the status of following has been updated
                                                    BroadcastSender.sendUnfollow(context, fromUser.getId());
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    Log.d("AdapterActivity", e.toString());
                                                    holder.followImage.setBackgroundResource(R.mipmap.btn_unfollow);
                                                    CurrentUserUtils.markFollowedByCurrentUser(context, fromUser);
                                                    notifyDataSetChanged();
                                                }

                                                @Override
                                                public void onCompleted() {
                                                }
                                            }, currentUserId, fromUser.getId(), authToken);
                                        }
                                    }
                            );
                        }
                    });
                }
            }
        } else {
            //display rightGif gif
            holder.followButton.setVisibility(View.GONE);
            holder.followImage.setVisibility(View.GONE);
            holder.rightGif.setVisibility(View.VISIBLE);

            // Without a battle the thumbnail and its click handler are cleared and bindCell
            // returns, since nothing is left to bind.
            if (battle == null) {
                holder.rightGif.setImageDrawable(null);
                holder.rightGif.setOnClickListener(null);
                return;
            }

            BAVideo video = battle.getVideo();
            if (video != null) {
                imageUrl = video.getThumbnailUrl();
                // Ion loads the thumbnail URL into the right-hand view.
                com.koushikdutta.ion.Ion.with(holder.rightGif).load(imageUrl);
            } else {
                // Clears the image so a recycled view does not keep the previous row's thumbnail.
                holder.rightGif.setImageDrawable(null);
            }
            holder.rightGif.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity.isTenth()) {//activity of tenth child
                        openMoreActivities(activity);
                    } else {
                        openFeeds(activity);
                    }
                }
            });
        }
    }

    /**
     * The id must parse as a long, or Long.valueOf throws. The extra passes id + 1 as a string, so
     * id 4520 becomes "4521".
     */
    private void openMoreActivities(BAActivity activity) {
        long id = Long.valueOf(activity.getId());
        User user = activity.getFromUser();
        String userName = user != null ? user.getUsername() : "";
        Intent intent = new Intent(context, BAMoreActivitiesActivity.class);
        intent.putExtra("BA_BUNDLE_MAXID", "" + (id + 1));
        intent.putExtra("BA_INTENT_USERNAME", userName);
        intent.putExtra("BA_BUNDLE_USER_ID", activity.getFromUserId());
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    /**
     * Turns user1's caption and profile into a comment entry, which the comment screen receives as
     * its first item.
     */
    private BACommentSimple createUser1Comment(Battle battle) {
        BACommentSimple comment = new BACommentSimple();
        comment.setContent(battle.getCaption1());
        comment.setUserId(battle.getUser1Id());
        comment.setBattleId(battle.getId());
        comment.setName(battle.getUser1().getFullName());
        comment.setUsername(battle.getUser1().getUsername());
        comment.setProfilePictureUrl(battle.getUser1().getProfilePictureUrl());
        return comment;
    }

    /**
     * Reads user2 without a null check; the caller adds this entry only when getUser2() is not
     * null.
     */
    private BACommentSimple createUser2Comment(Battle battle) {
        BACommentSimple comment = new BACommentSimple();
        comment.setContent(battle.getCaption2());
        comment.setUserId(battle.getUser2().getId());
        comment.setName(battle.getUser2().getFullName());
        comment.setUsername(battle.getUser2().getUsername());
        comment.setProfilePictureUrl(battle.getUser2().getProfilePictureUrl());
        return comment;
    }

    /**
     * A deleted battle only shows a dialog. Otherwise the feed list is built from the entry and
     * stored in a static field, which must be set before startActivity. The intent carries only a
     * title and position 0.
     */
    private void openFeeds(BAActivity activity) {
        if (activity.getBattle().getDeleted()) {
            new AlertDialogBuilder(context).init().setTitle(context.getString(R.string.title_deleted_battle))
                    .setMessage(context.getString(R.string.msg_empty_battle))
                    .hideCancelButton()
                    .setPositiveButton("Got it", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    }).show();
            return;
        }
        MyApplication.feeds = activity.generateFeedList();
        Intent intent = new Intent(context, BAFeedsActivity.class);
        intent.putExtra("BA_INTENT_TITLE_ACTIVITY", "BATTLE");
        intent.putExtra("BA_INTENT_FEEDS_POSITION", 0);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.in_from_left,
                R.anim.out_to_left);
    }

    /**
     * Callback for tag spans: the tapped text is logged and passed to openProfileNoop.
     */
    @Override
    public void setHint(CharSequence textToLookup) {
        Log.d(logTag, ">>>>>>>>>>>>>show me the tag:" + textToLookup);
        HashTagHelper.openProfileNoop(context, textToLookup);
    }

    /**
     * Callback for username spans: opens that user's profile.
     */
    @Override
    public void setMessage(CharSequence username) {
        HashTagHelper.openProfile(context, username);
    }

    /**
     * Callback for topic spans: the hashtag text is handed to the deep-link router. This assumes
     * the context is an Activity.
     */
    @Override
    public void setLabel(CharSequence topic) {
        DeepLinkRouter.handleBattleAppUrl(new WeakReference<Activity>((Activity) context), "" + topic, "");
    }

    @Override
    public int getCount() {
        // A null list counts as empty, but getItem and the header methods still expect a list to
        // be set.
        return activities == null ? 0 : activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are row positions, so they change whenever an entry is removed.
        return position;
    }

    /**
     * Uses the view-holder pattern: a new cell stores its holder in its tag, and a recycled cell
     * reads the holder back before bindCell rebinds everything.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderActivityCell holder;

        if (convertView == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.cell_list_view_activity, parent, false);
            holder = new ViewHolderActivityCell(convertView);

            // save the view holder on the cell view to get at it later
            convertView.setTag(holder);
        } else {
            // re-use the existing view, just completely rebind the state
            holder = (ViewHolderActivityCell) convertView.getTag();
        }

        bindCell(holder, position);
        return convertView;
    }

    /**
     * Both lookups return fixed values, so only getSections reflects the computed titles.
     */
    @Override
    public int getPositionForSection(int i) {
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return -1;
    }

    @Override
    public Object[] getSections() {
        return sectionTitles;
    }

    /**
     * Headers show NEW or OLDER for other entries. They are visible only while allUnread is true,
     * there is more than one title and the row is not a for-me entry. For example, NEW and OLDER
     * titles with allUnread true show headers, while allUnread false hides them all.
     */
    @Override
    public View getHeaderView(int position, View convertView, ViewGroup viewGroup) {
        HeaderHolder holder;
        View headerView;
        if (convertView == null) {
            holder = new HeaderHolder();
            LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
            headerView = inflater.inflate(R.layout.header_activity, viewGroup, false);
            holder.headerText = (TextView) headerView.findViewById(R.id.textViewHeaderActivity);
            holder.headerLayout = (LinearLayout) headerView.findViewById(R.id.layoutHeaderActivity);
            headerView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
            headerView = convertView;
        }
        BAActivity activity = activities.get(position);
        holder.headerText.setText(activity.isUnRead(lastReadDate) ? "NEW" : "OLDER");
        holder.headerLayout.setVisibility(!allUnread || sectionTitles.length <= 1 ||
                activity.isForMe() ? View.GONE : View.VISIBLE);
        return headerView;
    }

    /**
     * Rows that return the same id share one header: 0 for for-me rows, 1 for unread rows and 2
     * for read rows.
     */
    @Override
    public long getHeaderId(int position) {
        BAActivity activity = activities.get(position);
        //header for activities.for.me
        if (activity.isForMe()) return 0;
        else if (activity.isUnRead(lastReadDate)) return 1;//new header
        else return 2;//older header
    }

    /**
     * Refreshes the list so the load-more spinner on the last row shows or hides at once.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /**
     * Does not refresh the list, so the new badge count shows on the next bind.
     */
    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    /**
     * Caches a header's views in the header's tag so recycled headers skip findViewById.
     */
    static class HeaderHolder {
        TextView headerText;
        LinearLayout headerLayout;
    }

    /**
     * The cell stays selected while the dialog is open, and both buttons clear the selection. Only
     * the first listener, on the Hide button, goes on to hide the entry.
     */
    private void confirmHideActivity(final BAActivity activity, final LinearLayout layout) {

        layout.setSelected(true);
        ReportHelper.createDialog(context, false, "Hide Activity?", "Are you sure to hide this activity?", "Hide", "Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setSelected(false);
                hideActivity(activity);
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout.setSelected(false);
            }
        });
    }

    /**
     * Sends the hide request. The row is removed only after the server responds, so a failed
     * request leaves the list unchanged and only dismisses the spinner.
     */
    private void hideActivity(final BAActivity activity) {

        BattleApiClient.getV1Instance().hideUserActivity(new Subscriber() {

            // The spinner is created when the callback is built, shown in onStart and dismissed in
            // onCompleted or onError.
            private KProgressHUD progressHud;

            {
                // Created in the subscriber's initializer so onStart can show it and onCompleted
                // or onError can dismiss it.
                progressHud = ProgressHudUtils.createSpinnerHud(context);
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d(logTag, "start hiding activity");
                progressHud.show();
            }

            @Override
            public void onNext(Object response) {
                handleResponse((BAHttpResponse) response);
            }

            @Override
            public void onCompleted() {
                progressHud.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Log.d("error", "e:" + e);
                progressHud.dismiss();
            }

            public void handleResponse(BAHttpResponse rt) {

                // Removes the entry from the shared list. A for-me entry posts a refresh event and
                // leaves the rebuild to whoever handles it. Any other entry rebuilds the sections
                // here and refreshes the list.
                activities.remove(activity);
                if (activity.isForMe()) {
                    EventBusPoster.post(new BAEventRefreshActivity());
                } else {
                    setLastReadDate(lastReadDate);
                    notifyDataSetChanged();
                }
            }
        }, activity.getId(), currentUserId, authToken);

    }
}
