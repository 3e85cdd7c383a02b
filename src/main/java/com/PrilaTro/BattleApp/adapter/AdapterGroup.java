/*
 * Feeds a group chat screen's RecyclerView. Each BAGroupMessage in the list becomes one of four
 * rows: a battle card, a mood image, a one-line system message (group created, user joined, group
 * renamed), or, after showLoadMore, a trailing load-more footer. getItemViewType and getItem both
 * treat position messages.size() as the footer, so createItemViewHolder and onBindViewHolder
 * always agree on the holder and the item for a row. Battle cards are mirrored: the current user's
 * battles sit on the right and everyone else's on the left. A battle whose id is in the pending
 * set shows a "started a battle" banner instead of its info. Taps open a profile, start a reply
 * recording, or reach the hosting context through MessageClickListener.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.acitivity.BARecordingActivity;
import com.PrilaTro.BattleApp.entity.BAGroupMessage;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.interfaces.ItemActionListener;
import com.PrilaTro.BattleApp.interfaces.TextCallback;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DateUtils;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.koushikdutta.ion.Ion;

import im.ene.toro.ToroAdapter;
import im.ene.toro.extended.ExtToroAdapter;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import rx.Subscriber;

/**
 * Besides binding rows, the adapter holds the footer flag and the pending-battle ids, and each
 * later bind reads them, so changing either affects how rows look the next time they are bound.
 */
public class AdapterGroup extends ExtToroAdapter implements
        ItemActionListener,
        TextCallback {

    /**
     * Implemented by the context passed to the constructor. It receives taps on a battle card's
     * content and every call to dispatchMessageClick.
     */
    public interface MessageClickListener {
        void onMessageClick(BAGroupMessage message);
    }

    /**
     * View-type codes returned by getItemViewType and switched on in createItemViewHolder. Any
     * code other than battle, mood or load-more gets a message holder.
     */
    static int viewTypeBattle = 1;
    static int viewTypeMessage = 2;
    static int viewTypeMood = 3;
    static int viewTypeLoadMore = 4;

    /**
     * Checked against battle.getId() while binding: a battle whose id is here renders as a
     * start-battle banner until removePendingBattle or clearPendingBattles drops the id. Being a
     * set, it keeps a single entry for repeated adds.
     */
    private final HashSet<String> pendingBattleIds = new HashSet<>();
    private final String tag = AdapterGroup.class.getSimpleName();
    private Context context;
    private String groupId;
    /**
     * When true, the adapter reports one extra row at index messages.size(), and getItemViewType,
     * getItem and getItemCount all treat that row as the footer.
     */
    private boolean loadMoreVisible;
    private boolean compactMode;
    private Typeface typeface;
    /**
     * Only the reference is stored, so callers that change this list must notify the adapter
     * themselves.
     */
    private List<BAGroupMessage> messages;
    private AdapterGroup.MessageClickListener messageClickListener;
    /**
     * When true, the username row of every battle card is hidden.
     */
    private boolean readOnly;

    /**
     * Bridges RecyclerView's entry point to the ToroAdapter overload below. The cast holds because
     * createItemViewHolder's return type is ToroAdapter.ViewHolder.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ToroAdapter.ViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    /**
     * The context must also implement MessageClickListener, or the cast throws ClassCastException
     * here. openProfile further requires it to be an Activity.
     */
    public AdapterGroup(Context context, List<BAGroupMessage> messages, String groupId, boolean readOnly) {
        this.context = context;
        this.messageClickListener = (AdapterGroup.MessageClickListener)context;
        this.messages = messages;

        this.groupId = groupId;
        this.readOnly = readOnly;
        typeface = FontUtils.getTypeface(context);
    }

    /**
     * Lets other code fire the same callback that a battle card's content tap uses. It does
     * nothing when no listener is set.
     */
    public void dispatchMessageClick(BAGroupMessage message) {
        if (messageClickListener != null) {
            messageClickListener.onMessageClick(message);
        }
    }

    /**
     * Example: with 5 messages and the footer shown, getItemCount is 6 and position 5 yields
     * viewTypeLoadMore. Positions 0 to 4 map by message kind, and every kind that is neither
     * battle nor mood (create, join, rename) falls to viewTypeMessage.
     */
    @Override
    public int getItemViewType(int position) {
        if(loadMoreVisible && messages.size() == position) {
            return viewTypeLoadMore;
        }
        BAGroupMessage message = messages.get(position);
        if(message.isTypeBattle()) {
            return viewTypeBattle;
        }
        else if (message.isTypeMood()) {
            return viewTypeMood;
        }
            return viewTypeMessage;
    }

        /**
         * Each view type inflates its own layout with attachToRoot false, because RecyclerView
         * attaches the row itself. Only the load-more and battle holders also receive the
         * adapter's context.
         */
        public ToroAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // load more
            if (viewTypeLoadMore == viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.footer_profile, parent, false);
                return new ViewHolderGroupLoadMore(context, view);
            }
        //Battle holder
            else if (viewTypeBattle == viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout
                                .cell_recyclerview_group_item, parent, false);
                return new ViewHolderGroup(view, context);
            }
        // mood holder
            else if (viewTypeMood == viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout
                                .cell_recyclerview_group_emoji, parent, false);
                return new ViewHolderGroupMood(view);
            }

        // message holder
            else {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout
                                .cell_recyclerview_group_message, parent, false);
                return new ViewHolderGroupMessage(view);
            }
        }

    /**
     * The footer check comes first because getItem(position) returns the load-more placeholder
     * message for that row. Holders are recycled, so each branch resets the visibility and click
     * listeners it relies on.
     */
    @Override public void onBindViewHolder(ToroAdapter.ViewHolder h, final int position) {
        // The ToroAdapter base binding runs first, before any of the branches below can return
        // early.
        super.onBindViewHolder(h, position);
        // For the footer row this is the shared load-more placeholder, not an element of messages.
        final BAGroupMessage message = (BAGroupMessage)getItem(position);

        // load more holder
        if(h instanceof ViewHolderGroupLoadMore)  {
            // Footer rows only need their colors applied; nothing from the message is bound.
            ViewHolderGroupLoadMore vh = (ViewHolderGroupLoadMore)h;
            vh.applyColors();
            return;
        }

        // A load-more placeholder that reaches a non-footer holder is left unbound.
        if(message.isTypeLoadingMore()) {
            return;
        }
        // non-battle messages
        if (!message.isTypeBattle()) {

            // The timestamp is formatted once and reused. In the create, join and rename branches
            // an empty result hides the timestamp view.
            String timestamp = DateUtils.formatTimestamp(message.getCreatedAt());
            String eventUserId = message.getUserId();
            CurrentUserUtils.isCurrentUserId(context, eventUserId);
            // group created
            if (message.isTypeCreate()) {
                // Create, join and rename messages all use ViewHolderGroupMessage, matching
                // viewTypeMessage in getItemViewType. Another user's name is bolded and colored
                // inside the sentence, while the current user sees "You" wording. Clearing the
                // click listener stops a recycled holder from keeping an earlier row's profile
                // tap.
                ViewHolderGroupMessage vh = (ViewHolderGroupMessage)h;
                if(CurrentUserUtils.isCurrentUserId(context, message.getUser().getId())) {
                    vh.messageText.setText("You started the group.");
                }
                else {
                    String username = message.getUser().getUsername();
                    vh.messageText.setText(BattleFormatUtils.boldAndColorSubstring(String.format("%s started the group.", username), username));
                }
                vh.arrowImage.setVisibility(View.GONE);
                vh.timestampText.setText(timestamp);
                vh.timestampText.setVisibility(!TextUtils.isEmpty(timestamp) ? View.VISIBLE : View.GONE);
                vh.messageText.setOnClickListener(null);

            } else if (message.isTypeJoin()) {
                // handles user join
                ViewHolderGroupMessage vh = (ViewHolderGroupMessage)h;
                // The join sentence checks the embedded user's id, while the arrow and tap below
                // check message.getUserId(). Tapping someone else's join row opens their profile;
                // the current user's own join row has no arrow and no tap.
                if(CurrentUserUtils.isCurrentUserId(context, message.getUser().getId())) {
                    vh.messageText.setText("You joined the group");
                }
                else {
                    String username = message.getUser().getUsername();
                    vh.messageText.setText(BattleFormatUtils.boldAndColorSubstring(String.format("%s joined the group", username), username));
                }
                vh.arrowImage.setVisibility(View.VISIBLE);
                vh.timestampText.setText(timestamp);
                vh.timestampText.setVisibility(!TextUtils.isEmpty(timestamp) ? View.VISIBLE : View.GONE);
                if(CurrentUserUtils.isCurrentUserId(context, message.getUserId())) {
                    vh.arrowImage.setVisibility(View.GONE);
                    vh.messageText.setOnClickListener(null);
                }
                else {
                    vh.arrowImage.setVisibility(View.VISIBLE);
                    vh.messageText.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View view) {
                            openProfile(message.getUserId());
                        }
                    });
                }


            } else if (message.isTypeRename()) {
                // handles rename

                ViewHolderGroupMessage vh = (ViewHolderGroupMessage)h;
                // The rename text fills rename_group_pattern with the actor ("You" for the current
                // user) and the new name carried in the message content. The text tap is cleared,
                // as in the create branch.
                vh.arrowImage.setVisibility(View.GONE);
                vh.timestampText.setText(timestamp);
                vh.timestampText.setVisibility(!TextUtils.isEmpty(timestamp) ? View.VISIBLE : View.GONE);
                vh.messageText.setText(String.format(context.getString(R.string.rename_group_pattern), CurrentUserUtils.isCurrentUserId(context, message.getUser().getId()) ? "You" : message.getUser().getUsername(), message.getContent()));
                vh.messageText.setOnClickListener(null);
            } else if (message.isTypeMood()) {
                // The mood's code names its image in the mood set BAMoodFragment shows.
                ViewHolderGroupMood vh = (ViewHolderGroupMood)h;
                // Content that is not found in mood_names gives index -1, which maps to resource
                // 0; setImageResource(0) then clears the image instead of reading out of range.
                // The TypedArray is recycled right after the single lookup, as the platform
                // requires.
                int index = Arrays.asList(context.getResources().getStringArray(R.array.mood_names)).indexOf(message.getContent());
                TypedArray images = context.getResources().obtainTypedArray(R.array.mood_images);
                vh.moodImage.setImageResource(index < 0 ? 0 : images.getResourceId(index, 0));
                images.recycle();
                vh.timestampText.setText(timestamp);
            }
            return;
        }


        // handles battle item
        if (!(h instanceof ViewHolderGroup)) {
            // A battle message that did not get a ViewHolderGroup is skipped rather than cast.
            return;
        }
        final ViewHolderGroup cell = (ViewHolderGroup)h;
        String userId = message.getUserId();
        // Decides the mirrored layout further down: the current user's battles go on the right,
        // others' on the left.
        final boolean isMyPlayer = CurrentUserUtils.isCurrentUserId(context, userId);
        cell.userNameLayout.setVisibility(readOnly ? View.GONE : View.VISIBLE);

        final Battle battle = message.getBattle();
        if(battle == null) {
            // A battle message with no battle payload binds nothing beyond the username row.
            return;
        }
        // Resets to the normal card layout first, because a recycled cell may still be showing a
        // pending banner.
        cell.startBattleLayout.setVisibility(View.GONE);
        cell.captionStartBattleText.setVisibility(View.GONE);
        cell.squareLayout.setVisibility(View.VISIBLE);
        cell.battleInfoLayout.setVisibility(View.VISIBLE);

        // Battle-in cards: the current user gets no reply button on their own battle, caption1 is
        // shown when it is non-empty, and content taps go to the listener.
        if (!battle.isTypeBattleOut()) {
            cell.replyButtonImage.setVisibility(CurrentUserUtils.isCurrentUserId(context ,userId) ? View.GONE : View.VISIBLE);
            cell.vsImage.setVisibility(View.INVISIBLE);
            if (!TextUtils.isEmpty(battle.getCaption1())) {
                cell.caption1Text.setText(battle.getCaption1());
                cell.caption1Text.setVisibility(View.VISIBLE);
                cell.caption1Layout.setVisibility(View.VISIBLE);
            } else {
                cell.caption1Layout.setVisibility(View.GONE);
            }

            // A pending battle swaps the info and username rows for a banner showing the starter's
            // round avatar and caption1.
            if(pendingBattleIds.contains(battle.getId())) {
                cell.userNameLayout.setVisibility(View.GONE);
                cell.battleInfoLayout.setVisibility(View.GONE);
                cell.startBattleLayout.setVisibility(View.VISIBLE);
                cell.captionStartBattleText.setVisibility(View.VISIBLE);

                String hintText = isMyPlayer? "You started a battle" : String.format("%s started a battle", battle.getuserName1());
                cell.hintStartBattleText.setText(hintText);
                cell.captionStartBattleText.setText(battle.getCaption1());

                // Glide decodes the image to a bitmap, and this target wraps it in a circular
                // RoundedBitmapDrawable, so the avatar shows as a circle rather than a cropped
                // square.
                Glide.with(context)
                        .load(message.getUser().getProfilePictureUrl())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.mipmap.ico_avatar_20)
                        .into(new BitmapImageViewTarget(cell.startBattleImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                cell.startBattleImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });

            }
            else {
                cell.startBattleLayout.setVisibility(View.GONE);
                cell.captionStartBattleText.setVisibility(View.GONE);
                cell.squareLayout.setVisibility(View.VISIBLE);
                cell.battleInfoLayout.setVisibility(View.VISIBLE);
            }


            // The group vs marker is hidden on battle-in cards and shown on battle-out cards in
            // the else branch.
            cell.groupVsImage.setVisibility(View.INVISIBLE);

            // forward content clicks to the message click listener
            cell.setContentClickListener(new android.view.View.OnClickListener() {
                @Override public void onClick(android.view.View v) {
                    if(messageClickListener != null) {
                        messageClickListener.onMessageClick(message);
                    }
                }
            });

        }
        else {
            // Battle-out cards: no reply button and the vs marker is shown. Caption2 is displayed
            // through caption1Text, so the side-dependent layout code below works the same for
            // both battle kinds.
            cell.squareLayout.setVisibility(View.VISIBLE);
            cell.captionLayout.setVisibility(View.VISIBLE);
            cell.replyButtonImage.setVisibility(View.GONE);
            cell.vsImage.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(battle.getCaption2())) {
                cell.caption1Text.setText(battle.getCaption2());
                cell.caption1Text.setVisibility(View.VISIBLE);
                cell.caption1Layout.setVisibility(View.VISIBLE);
            } else {
                cell.caption1Layout.setVisibility(View.GONE);
                cell.caption1Text.setVisibility(View.GONE);
            }
            cell.groupVsImage.setVisibility(View.VISIBLE);
        }


        // convert viewsCount to formatted string
        String viewsLabelStr = BattleFormatUtils.formatViewsLabel(battle.getViewsCount());
        cell.viewsText.setText(viewsLabelStr);


        // Reply opens a recording against this battle's video, passing the first user's id, name
        // and caption plus the share id. The listener is set on every bind, even where the button
        // is hidden.
        cell.replyButtonImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                startRecording(battle.getMusic(), battle.getVideo().getId(),
                        battle.getVideo().getVideoUrl(),
                        battle.getVideo().getDuration1(),
                        battle.getUser1Id(),
                        battle.getuserName1(),
                        battle.getCaption1(), battle.getShareId());
            }
        });

        // The timestamp view is hidden when formatTimestamp returns an empty string.
        cell.timeStampText.setVisibility(TextUtils.isEmpty(DateUtils.formatTimestamp(message.getCreatedAt())) ? View.GONE : View.VISIBLE);

        cell.timeStampText.setText(DateUtils.formatTimestamp(message.getCreatedAt()));

        ((com.koushikdutta.ion.builder.Builders.IV.F) Ion.with(cell.coverGifImage).placeholder(R.drawable.shape_placeholder_rect)).load(battle
                .getVideo().getThumbnailUrl());

        // Own battles: avatar and cover go on the right, and their left counterparts become
        // INVISIBLE (keeping their space) or GONE. The username is hidden and the text is muted
        // white. A single-line caption is right-aligned; longer captions are left-aligned.
        if (CurrentUserUtils.isCurrentUserId(context, userId)) {
            Glide.with(context) .load(message.getUser().getProfilePictureUrl()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ico_avatar_34).into(new BitmapImageViewTarget(cell.rightImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    cell.rightImage.setImageDrawable(circularBitmapDrawable);
                }
            });
            cell.rightImage.setVisibility(View.VISIBLE);
            cell.coverRightLayout.setVisibility(View.VISIBLE);
            cell.coverLeftLayout.setVisibility(View.INVISIBLE);
            cell.leftImage.setVisibility(View.INVISIBLE);
            cell.marginRightView.setVisibility(View.GONE);
            cell.marginLeftView.setVisibility(View.VISIBLE);
            cell.marginLeftCaption1Image.setVisibility(View.GONE);
            cell.marginRightCaption1Image.setVisibility(View.INVISIBLE);
            cell.userNameLeftImage.setVisibility(View.GONE);
            cell.userNameRightImage.setVisibility(View.INVISIBLE);
            cell.userNameText.setVisibility(View.INVISIBLE);
            cell.caption1Text.setGravity(cell.caption1Text.getLineCount()<=1?Gravity.RIGHT:Gravity.LEFT);
            cell.viewsText.setTextColor(ActivityCompat.getColor(context, R.color.colorWhite70));
            cell.arrowImage.getBackground().setColorFilter(context.getResources().getColor(R.color.colorWhite70), PorterDuff.Mode.SRC_IN);

            // open profile on avatar click
            cell.rightImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    openProfile(message.getUserId());
                }
            });
        }
        else {
            // Others' battles mirror the branch above: avatar and cover on the left, username
            // shown left-aligned, and light gray text.
            Glide.with(context) .load(message.getUser().getProfilePictureUrl()).asBitmap().centerCrop().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.ico_avatar_34).into(new BitmapImageViewTarget(cell.leftImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable =
                            RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    cell.leftImage.setImageDrawable(circularBitmapDrawable);
                }
            });
            cell.rightImage.setVisibility(View.INVISIBLE);
            cell.leftImage.setVisibility(View.VISIBLE);
            cell.coverRightLayout.setVisibility(View.INVISIBLE);
            cell.coverLeftLayout.setVisibility(View.VISIBLE);
            cell.marginRightView.setVisibility(View.VISIBLE);
            cell.marginLeftView.setVisibility(View.GONE);
            cell.marginLeftCaption1Image.setVisibility(View.INVISIBLE);
            cell.marginRightCaption1Image.setVisibility(View.GONE);
            cell.userNameRightImage.setVisibility(View.GONE);
            cell.userNameLeftImage.setVisibility(View.INVISIBLE);
            cell.userNameText.setText(message.getUser().getUsername());
            cell.userNameText.setGravity(Gravity.LEFT);
            cell.userNameText.setVisibility(View.VISIBLE);
            cell.caption1Text.setGravity(Gravity.LEFT);
            cell.viewsText.setTextColor(ActivityCompat.getColor(context, R.color.colorLightGray));
            cell.arrowImage.getBackground().setColorFilter(context.getResources().getColor(R.color.colorLightGray), PorterDuff.Mode.SRC_IN);

            // open profile on avatar click
            cell.leftImage.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    openProfile(message.getUserId());
                }
            });
        }
    }

    // opens  profile
    public void openProfile(String userId) {
        // BAProfileActivity is given the user id under BA_INTENT_USERID. The cast to Activity for
        // the slide transition throws if the adapter was built with a context that is not an
        // Activity.
        Intent intent =  new Intent(context, BAProfileActivity.class);
        intent.putExtra("BA_INTENT_USERID", userId);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    private void startRecording( BAMusic music, String videoId, String videoUrl, float duration, String user1Id, String user1Username, String caption1, String shareId) {
        // Packs every value BARecordingActivity receives under fixed keys, including this
        // adapter's groupId and a fixed battle type code. Since music goes in as an Intent extra,
        // BAMusic has to be Parcelable or Serializable for this putExtra call to compile.
        Intent intent = new Intent(context, BARecordingActivity.class);
        intent.putExtra("BA_INTENT_RECORDING_MUSIC", music);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_ID", videoId);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_URL", videoUrl);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_DURATION", duration);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1ID", user1Id);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_USER1USERNAME", user1Username);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_CAPTION1", caption1);
        intent.putExtra("BA_INTENT_RECORDING_VIDEO_SHAREID", shareId);
        intent.putExtra("BA_INTENT_GROUP_ID", groupId);
        intent.putExtra("BA_INTENT_BATTLE_TYPE", 514);
        context.startActivity(intent);
    }


    @Override
    public int getItemCount() {
        // Adds one row for the footer: 5 messages give 6 rows when the footer is shown and 5
        // otherwise.
        return loadMoreVisible ? messages.size() + 1 : messages.size();
    }

    /**
     * Returns the message at the given position, or the load-more placeholder
     * when the footer is shown after the last message.
     *
     * @param position Adapter's current position
     */
    @Override
    @Nullable
    protected Object getItem(int position) {
        if(loadMoreVisible && messages.size() == position) {
            return BAGroupMessage.getLoadMoreMessageInstance();
        }
        final BAGroupMessage message = messages.get(position);
        return message;
    }

    /**
     * Records the view in analytics, then reports it to the API with the current user's id and
     * access token. The subscriber ignores completion, errors and results, so the outcome of the
     * report never reaches the UI.
     */
    @Override public void onItemAction(String id, int typeAction, boolean activityAction) {
        AnalyticsUtils.trackViewBattle(context, activityAction, true);
        BattleApiClient.getV1Instance().setBattleViewed(new Subscriber<String>() {
            @Override public void onCompleted() {

            }

            @Override public void onError(Throwable e) {

            }

            @Override public void onNext(String s) {

            }
        }, CurrentUserUtils.getUserId(context), id, typeAction, CurrentUserUtils.getAccessToken(context));

    }

    /**
     * Required by TextCallback; this adapter does nothing with hint, message or label text.
     */
    @Override
    public void setHint(CharSequence text) {

    }

    @Override
    public void setMessage(CharSequence text) {

    }

    @Override
    public void setLabel(CharSequence text) {

    }

    public void showLoadMore()
    {
        // notifyDataSetChanged makes RecyclerView ask getItemCount again, so the footer row
        // appears.
        loadMoreVisible = true;
        notifyDataSetChanged();
    }

    public void hideLoadMore()
    {
        // Only the flag changes here; the row count RecyclerView sees is updated at the caller's
        // next notify.
        loadMoreVisible = false;
    }

    public void addPendingBattle(Battle battle) {
        // Stores the battle's thread id; the set keeps only one copy if it is added again.
        if(!pendingBattleIds.contains(battle.getThreadId())) {
            pendingBattleIds.add(battle.getThreadId());
        }
    }

    /**
     * Removing an id that is not in the set has no effect. A banner disappears only when its row
     * is rebound.
     */
    public void removePendingBattle(String battleId) {
        pendingBattleIds.remove(battleId);
    }

    public void setCompactMode(boolean compact) {
        compactMode = compact;
    }

    public void clearPendingBattles() {
        pendingBattleIds.clear();
    }
}
