/*
 * Backs a sticky-header list of group activity rows; each row shows the sender's circular avatar,
 * the comment text with its elapsed time, and a video thumbnail. Rows fall under a "NEW" or
 * "OLDER" header depending on isUnRead(username). setUsername rebuilds the sections array whenever
 * the username or the list changes, and getHeaderView hides all headers when nothing is unread.
 * The adapter is also the TextCallback handed to TagSpanBuilder, so taps on spans in the comment
 * come back through setHint, setMessage and setLabel. A long press offers to hide an activity, and
 * a server response removes it from the list.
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
import com.PrilaTro.BattleApp.acitivity.BAGroupBattleActivity;
import com.PrilaTro.BattleApp.acitivity.BAMoreActivitiesActivity;
import com.PrilaTro.BattleApp.entity.BAActivity;
import com.PrilaTro.BattleApp.entity.BAComment;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAVideo;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.interfaces.TextCallback;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.PrilaTro.BattleApp.utils.DateUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.PrilaTro.BattleApp.view.TagSpanBuilder;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.koushikdutta.ion.Ion;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;
import java.util.List;

import rx.Subscriber;
import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

public class ActivityAdapter3 extends BaseAdapter implements SectionIndexer, TextCallback, StickyListHeadersAdapter {
    private final String TAG = ActivityAdapter3.class.getSimpleName();

    /**
     * Must be an Activity: setLabel, openMoreActivities and openBattle cast it to Activity.
     */
    private Context Context;
    /**
     * Held as given rather than copied, so the removal in hideActivity also changes the caller's
     * list.
     */
    private List<BAActivity> activities;

    private String username;

    private Typeface typeface;
    /**
     * Either the two labels or an empty array; getHeaderView only checks its length.
     */
    private String sections[];

    private String userId;
    private String userToken;

    /**
     * When true, the last row shows its load-more progress layout; see setShowProgress.
     */
    private boolean showProgress;

    /**
     * act must be non-null here, because setUsername calls buildSections, which iterates it.
     * getCount alone tolerates a null list.
     */
    public ActivityAdapter3(Context Context, List<BAActivity> act, String username) {
        this.Context = Context;
        activities = act;
        this.username = username;

        setUsername(this.username);

        typeface = FontUtils.getTypeface(Context);
        // The id and token are read once and later sent with every hide request.
        this.userId = CurrentUserUtils.getUserId(this.Context);
        this.userToken = CurrentUserUtils.getAccessToken(this.Context);
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.header_activity, parent, false);
            holder.headerText = (TextView) convertView.findViewById(R.id.textViewHeaderActivity);
            holder.headerLayout = (LinearLayout) convertView.findViewById(R.id.layoutHeaderActivity);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder) convertView.getTag();
        }

        BAActivity a = activities.get(position);
        holder.headerText.setText(a.isUnRead(username) ? "NEW" : "OLDER");
        // sections has two entries only if some activity is unread. When every row is read it is
        // empty, so each header is GONE and the list looks unsectioned.
        holder.headerLayout.setVisibility(sections.length > 1 ? View.VISIBLE : View.GONE);

        return convertView;
    }


    /**
     * The TextCallback methods receive taps from the spans built in populateVewHolder. This one
     * forwards to openProfileNoop, and setMessage forwards to openProfile.
     */
    @Override
    public void setHint(CharSequence hint) {
        HashTagHelper.openProfileNoop(Context, hint);
    }

    @Override
    public void setMessage(CharSequence message) {
        HashTagHelper.openProfile(Context, message);
    }

    @Override
    public void setLabel(CharSequence label) {
        // Concatenating with "" turns the CharSequence into the String the router takes. The
        // router gets a weak reference to the Activity.
        DeepLinkRouter.handleBattleAppUrl(new WeakReference<Activity>((Activity) Context), "" + label, "");
    }

    @Override
    public long getHeaderId(int position) {
        BAActivity a = activities.get(position);
        return a.isUnRead(username) ? 1 : 0;
    }

    @Override
    public int getCount() {
        return activities == null ? 0 : activities.size();
    }

    @Override
    public Object getItem(int position) {
        return activities.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable across list changes such as a
        // hide.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolderActivityCellGroupComment holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_view_activity_group_comment, parent, false);
            holder = new ViewHolderActivityCellGroupComment(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderActivityCellGroupComment) convertView.getTag();
        }

        populateVewHolder(holder, position);

        return convertView;
    }

    /**
     * Binds one row. Every view state is set on each call because recycled rows keep whatever the
     * previous binding left behind.
     */
    private void populateVewHolder(final ViewHolderActivityCellGroupComment holder, int position) {

        // Only the final row can show the loader, and only while showProgress is set. With 10
        // rows, only position 9 qualifies.
        holder.loadMoreLayout.setVisibility(activities.size() > 0 && position == activities.size() - 1 && showProgress ? View.VISIBLE : View.GONE);
        holder.progressBar.getIndeterminateDrawable().setColorFilter(Context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        final BAActivity activity = activities.get(position);
        // The type is lower-cased so the exact comparisons below ("comment", "mentionincomment",
        // "lovecomment") match any casing. getType must not return null.
        final String type = activity.getType().toLowerCase();
        final User fromUser = activity.getFromUser();
        BAComment comment = activity.getComment();
        final Battle battle = activity.getBattle();
        activity.getMetadata();

        // Follow controls are never used by these rows, so they are always hidden.
        holder.followButton.setVisibility(View.GONE);
        holder.followImage.setVisibility(View.GONE);

        holder.rightGif.setVisibility(View.VISIBLE);

        // Everything below relies on a non-null battle, so rows without one clear what a recycled
        // row left behind and stop after the follow controls are hidden and the right image is shown.
        if (battle == null) {
            holder.nameText.setText("");
            holder.contentText.setText("");
            Glide.clear(holder.leftImage);
            holder.leftImage.setImageDrawable(null);
            holder.rightGif.setImageDrawable(null);
            holder.rightGif.setOnClickListener(null);
            holder.leftImage.setOnClickListener(null);
            holder.contentText.setOnClickListener(null);
            holder.cellLayout.setOnClickListener(null);
            holder.rightGif.setOnLongClickListener(null);
            holder.leftImage.setOnLongClickListener(null);
            holder.contentText.setOnLongClickListener(null);
            holder.cellLayout.setOnLongClickListener(null);
            return;
        }

        // Without a video the image is cleared, so a recycled row does not keep an old thumbnail.
        BAVideo v = battle.getVideo();
        if (v != null) {
            Ion.with(holder.rightGif).load(v.getThumbnailUrl());
        } else {
            holder.rightGif.setImageDrawable(null);
        }

        holder.rightGif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // the tenth entry leads to the list of older activities
                if (activity.isTenth()) {
                    openMoreActivities(activity);
                } else {
                    openBattle(activity);
                }
            }
        });

        // The avatar is decoded as a bitmap, center-cropped and cached on disk. setResource then
        // wraps it in a circular RoundedBitmapDrawable. fromUser must be non-null.
        Glide.with(Context).load(fromUser.getProfilePictureUrl()).asBitmap().centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(R.mipmap.ico_avatar_50)
                .into(new BitmapImageViewTarget(holder.leftImage) {
                    @Override
                    protected void setResource(Bitmap b) {
                        RoundedBitmapDrawable d = RoundedBitmapDrawableFactory.create(Context.getResources(), b);
                        d.setCircular(true);
                        holder.leftImage.setImageDrawable(d);
                    }
                });


        final String name = fromUser.getUsername();
        String time = DateUtils.getTimeSince(activity.getCreatedAt());

        // The comment content and the time are joined by a space. A null comment leaves a leading
        // space before the time. The time is also passed separately to the span builder.
        String text = String.format("%s %s", comment == null ? "" : comment.getContent(), time);
        // Love-comment rows append a heart emoji to the sender's name.
        holder.nameText.setText("lovecomment".equals(type) ? String.format("%s \u2764\ufe0f", name) : name);

        TagSpanBuilder builder = new TagSpanBuilder();
        // Without LinkMovementMethod, clickable spans in the text would not receive taps.
        holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
        holder.contentText.setText(builder.createSpannableWithMention(text, this, time, typeface));
        // The margin view appears only when the content runs past two lines.
        holder.marginView.setVisibility(holder.contentText.getLineCount() > 2 ? View.VISIBLE : View.GONE);

        holder.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HashTagHelper.openProfile(Context, name, fromUser);
            }
        });

        // A tap on the text outside any span is forwarded to the row, so it behaves like a tap on
        // the row.
        holder.contentText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                holder.cellLayout.callOnClick();
            }
        });

        holder.cellLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "type:" + type);
                // Comment and mention rows open the group battle screen with both user ids and the
                // sender's name. Every other type goes through openBattle.
                if ("comment".equals(type) || "mentionincomment".equals(type)) {

                    // A deleted battle only shows an explanatory dialog, and no screen is opened.
                    if (battle.getDeleted()) {
                        new AlertDialogBuilder(Context).builder()
                                .setTitle(Context.getString(R.string.title_deleted_battle))
                                .setMessage(Context.getString(R.string.msg_empty_battle))
                                .singleButton()
                                .setPositiveButton("Got it", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {

                                    }
                                })
                                .show();
                        return;
                    }

                    // The feed list reaches the next screen through the static
                    // MyApplication.feeds, not through intent extras, so it is assigned before
                    // startActivity.
                    MyApplication.feeds = activity.generateFeedList();

                    Intent intent = new Intent(Context, BAGroupBattleActivity.class);
                    intent.putExtra("BA_INTENT_USERNAME", name);
                    intent.putExtra("BA_INTENT_USER1_ID", battle.getUser1Id());
                    intent.putExtra("BA_INTENT_USER2_ID", battle.getUser2Id());
                    intent.putExtra("BA_INTENT_IS_FROM_GROUP_ACTIVITY", true);
                    intent.putExtra("BA_INTENT_GROUP_ID", activity.getGroupId());
                    Context.startActivity(intent);

                } else {
                    openBattle(activity);
                }
            }
        });

        // Each of the four long-press listeners returns true, which consumes the press so the
        // click listener on the same view does not also fire.
        holder.contentText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showHideConfirmation(activity, holder.cellLayout);
                return true;
            }
        });
        holder.cellLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showHideConfirmation(activity, holder.cellLayout);
                return true;
            }
        });
        holder.leftImage.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showHideConfirmation(activity, holder.cellLayout);
                return true;
            }
        });
        holder.rightGif.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                showHideConfirmation(activity, holder.cellLayout);
                return true;
            }
        });
    }

    /**
     * Section indexing is stubbed: the labels are returned, but position lookups return the
     * constants 0 and -1.
     */
    @Override
    public Object[] getSections() {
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
     * The id string is parsed as a long, so a non-numeric id throws NumberFormatException. One is
     * added and the result is sent back as a string; id "120" becomes "121".
     */
    private void openMoreActivities(BAActivity act) {
        long nextMaxId = Long.valueOf(act.getId());
        User me = act.getFromUser();
        String name = me == null ? "" : me.getUsername();

        Intent intent = new Intent(Context, BAMoreActivitiesActivity.class);
        intent.putExtra("BA_BUNDLE_MAXID", "" + (nextMaxId + 1));
        intent.putExtra("BA_INTENT_USERNAME", name);
        intent.putExtra("BA_BUNDLE_USER_ID", act.getFromUserId());
        Context.startActivity(intent);
        ((Activity) Context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    /**
     * Caller must ensure getBattle() is non-null. populateVewHolder guarantees this by returning
     * early for rows without a battle.
     */
    private void openBattle(BAActivity activity) {

        if (activity.getBattle().getDeleted()) {
            new AlertDialogBuilder(Context).builder()
                    .setTitle(Context.getString(R.string.title_deleted_battle))
                    .setMessage(Context.getString(R.string.msg_empty_battle))
                    .singleButton()
                    .setPositiveButton("Got it", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    })
                    .show();
            return;
        }

        MyApplication.feeds = activity.generateFeedList();

        Intent intent = new Intent(Context, BAGroupBattleActivity.class);
        // Unlike the comment path, this intent carries a title and feed position 0 instead of user
        // ids.
        intent.putExtra("BA_INTENT_TITLE_ACTIVITY", "BATTLE");
        intent.putExtra("BA_INTENT_FEEDS_POSITION", 0);
        intent.putExtra("BA_INTENT_IS_FROM_GROUP_ACTIVITY", true);
        intent.putExtra("BA_INTENT_GROUP_ID", activity.getGroupId());
        Context.startActivity(intent);
        ((Activity) Context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    static class HeaderHolder {
        TextView headerText;
        LinearLayout headerLayout;
    }

    /**
     * notifyDataSetChanged rebinds the rows, so the last row picks up the new loader state.
     */
    public void setShowProgress(boolean show) {
        showProgress = show;
        notifyDataSetChanged();
    }

    /**
     * Sections are rebuilt here because unread state is evaluated against the username.
     */
    public void setUsername(String username) {
        this.username = username;
        sections = buildSections(activities);
    }

    /**
     * Stops at the first unread activity. An empty list, or one with nothing unread, yields an
     * empty array.
     */
    private String[] buildSections(List<BAActivity> activities) {
        boolean hasNew = false;
        for (BAActivity activity : activities) {
            if (activity.isUnRead(username)) {
                hasNew = true;
                break;
            }
        }
        return hasNew ? new String[]{"NEW ACTIVITY", "OLDER ACTIVITY"} : new String[]{};
    }

    private void showHideConfirmation(final BAActivity activity, final LinearLayout layout) {
        // The row stays highlighted while the dialog is open. Either button clears the highlight.
        layout.setSelected(true);
        ReportHelper.createDialog(Context, false, "Hide Activity?", "Are you sure to hide this activity?", "Hide", "Cancel", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The highlight is cleared right after the request is issued, not when it
                // finishes.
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
     * The HUD is created together with the subscriber. onStart shows it, and both onCompleted and
     * onError dismiss it. Only onNext changes the list, so a failed request leaves the row in
     * place.
     */
    private void hideActivity(final BAActivity activity) {
        BattleApiClient.getV1Instance().hideGroupActivity(new Subscriber<BAHttpResponse>() {

            KProgressHUD hud = ProgressHudUtils.createSpinnerHud(Context);

            @Override
            public void onNext(BAHttpResponse baHttpResponse) {
                onResponse(baHttpResponse);
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d(TAG, "start hiding activity");
                hud.show();
            }

            @Override
            public void onCompleted() {
                hud.dismiss();
            }

            @Override
            public void onError(Throwable e) {
                Log.d("error", "e:" + e);
                hud.dismiss();
            }

            public void onResponse(BAHttpResponse baHttpResponse) {
                activities.remove(activity);
                // Sections are recomputed after the removal because dropping the last unread row
                // leaves none, which hides the headers.
                setUsername(username);
                notifyDataSetChanged();
            }

        }, activity.getId(), userId, userToken);
    }
}
