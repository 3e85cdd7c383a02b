/*
 * Shows the current user's pending group invitations as list rows, with an optional trailing
 * footer row. onBindViewHolder fills each row from a BAGroupResult: the inviter, the group name or
 * member names, and a one-line preview of the group's first message. It also wires three taps:
 * opening the group, ignoring it and joining it. Ignore and join call BattleApiClient with the
 * group id plus the current user's id and access token. Their results go out on the event bus, and
 * join also opens the group. showFooter and hideFooter add or remove one extra position after the
 * last group.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAGroupActivity;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.entity.BAGroupMessage;
import com.PrilaTro.BattleApp.entity.BAGroupPendingResult;
import com.PrilaTro.BattleApp.entity.BAGroupResult;
import com.PrilaTro.BattleApp.entity.BAGroupUser;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventIgnoreRequest;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CircleBorderTransform;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.PrilaTro.BattleApp.view.CustomTypefaceSpan;
import com.PrilaTro.BattleApp.view.gridImageView.GridImageAdapter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import rx.Subscriber;

import java.util.ArrayList;

public class AdapterGroupPending extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = AdapterGroupPending.class.getSimpleName();
    /**
     * View type codes: the footer takes the single position just past the last group, and every
     * other position is a group row.
     */
    private final int footerViewType = 1;
    private final int itemViewType = 2;
    private ArrayList<BAGroupResult> groups;
    private Context context;
    private LayoutInflater inflater;
    /**
     * When true, getItemCount reports one extra position for the footer. It changes only through
     * showFooter and hideFooter.
     */
    private boolean footerShown;

    public AdapterGroupPending(ArrayList<BAGroupResult> groups, Context context) {
        this.groups = groups;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        // Position groups.size() exists only while the footer is shown; for example, with 5
        // groups, positions 0 to 4 are rows and 5 is the footer.
        if (position == groups.size()) {
            return footerViewType;
        }
        return itemViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only itemViewType gets a group row; every other view type falls through to the footer
        // layout below.
        if (itemViewType == viewType) {
            View view = inflater.inflate(R.layout.cell_recyclerview_group_pending, parent, false);
            return new ViewHolderGroupPending(view);
        }

        // create a new view
        View view = inflater.inflate(R.layout.footer_profile, parent, false);
        return new ViewHolderFooterOpenBattle(context, view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Footer rows carry no group data, so only their colours are refreshed before returning.
        if (holder instanceof ViewHolderFooterOpenBattle) {
            ((ViewHolderFooterOpenBattle) holder).applyColors();
            return;
        }

        if (!(holder instanceof ViewHolderGroupPending)) {
            return;
        }

        final ViewHolderGroupPending groupHolder = (ViewHolderGroupPending) holder;
        final BAGroupResult groupResult = groups.get(position);

        // Tapping the row opens the group in pending mode, passing its id, display name, 1v1 flag,
        // both users and the member avatar URLs as extras.
        groupHolder.groupPendingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BAGroupActivity.class);
                intent.putExtra("BA_INTENT_GROUP_ID", groupResult.getGroupId());
                intent.putExtra("BA_INTENT_IS_GROUP_PENDING", true);
                // An unnamed group is labelled by its members' names. The same fallback is used
                // for the row title and the join intent.
                String groupName = TextUtils.isEmpty(groupResult.getGroupName())
                        ? groupResult.getGroupMemberNameStr(context)
                        : groupResult.getGroupName();
                intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
                intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", groupResult.isGroup1V1());
                intent.putExtra("BA_INTENT_GROUP_USER1", groupResult.getUser1());
                intent.putExtra("BA_INTENT_GROUP_USER2", groupResult.getUser2());
                intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", groupResult.getProfileUrlList());

                // The single-user extras are added only for a 1v1 group whose partner resolves to
                // a non-null user; otherwise BAGroupActivity receives no BA_INTENT_GROUP_USER or
                // BA_INTENT_GROUP_PROFILE_URL.
                if (groupResult.isGroup1V1() && groupResult.get1V1User(context) != null) {
                    intent.putExtra("BA_INTENT_GROUP_USER", groupResult.get1V1User(context));
                    intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", groupResult.get1V1User(context).getProfilePictureUrl());
                }

                // The transition call right after this casts context to Activity, so the adapter
                // must be built with an Activity context or the tap throws ClassCastException.
                context.startActivity(intent);
                ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
            }
        });

        final BAGroupUser inviter = groupResult.getInviter();
        // Both branches set all three visibilities and the title text. A recycled holder keeps
        // whatever the previous row left, so any view not reset would show stale state.
        if (groupResult.isGroup1V1()) {
            groupHolder.userInviteLayout.setVisibility(View.GONE);
            groupHolder.oneVsOnePendingImage.setVisibility(View.VISIBLE);
            groupHolder.gridImage.setVisibility(View.INVISIBLE);

            // A 1v1 invite shows the inviter's round avatar and username. Without an inviter, the
            // title falls back to the member-name string.
            if (inviter != null) {
                Glide.with(context)
                        .load(inviter.getProfilePictureUrl())
                        .centerCrop()
                        .placeholder(R.mipmap.ico_avatar_34)
                        .transform(new CircleBorderTransform(context, 0, context.getResources().getColor(R.color.white)))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(groupHolder.oneVsOnePendingImage);
                groupHolder.nameText.setText(inviter.getUsername());
            } else {
                groupHolder.nameText.setText(groupResult.getGroupMemberNameStr(context));
            }

        } else {
            groupHolder.userInviteLayout.setVisibility(View.VISIBLE);
            groupHolder.oneVsOnePendingImage.setVisibility(View.INVISIBLE);
            groupHolder.gridImage.setVisibility(View.VISIBLE);

            if (inviter != null) {
                Glide.with(context)
                        .load(inviter.getProfilePictureUrl())
                        .centerCrop()
                        .placeholder(R.mipmap.ico_avatar_34)
                        .transform(new CircleBorderTransform(context, 0, context.getResources().getColor(R.color.white)))
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(groupHolder.userInviteImage);

                // The custom typeface span covers only the leading username. For example, "Ann
                // invited you." gets the span on characters 0 to 3.
                String inviterName = String.format("%s invited you.", inviter.getUsername());
                SpannableString buttonName = new SpannableString(inviterName);
                buttonName.setSpan(
                        new CustomTypefaceSpan("", FontUtils.getTypeface(context)),
                        0,
                        inviter.getUsername().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                groupHolder.userInviteText.setText(buttonName);

                // Tapping the inviter's small avatar opens that user's profile by id.
                groupHolder.userInviteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, BAProfileActivity.class);
                        intent.putExtra("BA_INTENT_USERID", inviter.getId());
                        context.startActivity(intent);
                    }
                });

            } else {
                // The text and image are cleared so that a recycled holder does not keep showing
                // the previous row's inviter.
                groupHolder.userInviteText.setText("");
                groupHolder.userInviteImage.setImageResource(R.drawable.shape_placeholder_circle_light_grey);
            }

            // A fresh grid adapter is set on every bind. It loads each member URL as a small
            // circular avatar, and the URL list is handed over on the next line.
            groupHolder.gridImage.setAdapter(new GridImageAdapter<String>() {
                @Override
                protected void onDisplayImage(Context context, ImageView imageView, String url) {
                    Glide.with(context)
                            .load(url)
                            .centerCrop()
                            .placeholder(R.mipmap.ico_avatar_20)
                            .transform(new CircleBorderTransform(context, 0, context.getResources().getColor(R.color.white)))
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(imageView);
                }
            });
            groupHolder.gridImage.setImagesData(groupResult.getProfileUrlList());

            String groupName = TextUtils.isEmpty(groupResult.getGroupName())
                    ? groupResult.getGroupMemberNameStr(context)
                    : groupResult.getGroupName();
            groupHolder.nameText.setText(groupName);
        }

        // The ignore event with the group id is posted only when the request emits a result.
        // Completion does nothing here; errors show a toast.
        groupHolder.ignoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request sends the group id, current user id and access token. The callback
                // is a raw Subscriber, so results arrive as Object and are cast in onNext.
                BattleApiClient.getV1Instance().ignoreGroupPending(
                        new Subscriber() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(context, "Could not ignore the request.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Object o) {
                                BAGroupPendingResult result = (BAGroupPendingResult) o;
                                onIgnored(result);
                            }

                            public void onIgnored(BAGroupPendingResult result) {
                                EventBusPoster.post(new BAEventIgnoreRequest(groupResult.getGroupId()));
                            }
                        },
                        groupResult.getGroupId(),
                        CurrentUserUtils.getUserId(context),
                        CurrentUserUtils.getAccessToken(context)
                );

            }
        });

        groupHolder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BattleApiClient.getV1Instance().joinGroupPending(
                        new Subscriber() {
                            @Override
                            public void onCompleted() {
                            }

                            @Override
                            public void onError(Throwable e) {
                                Toast.makeText(context, "Could not join the group.", Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onNext(Object o) {
                                BAGroupPendingResult result = (BAGroupPendingResult) o;
                                onAccepted(result);
                            }

                            // On success the group opens directly with its share id, without the
                            // pending flag that the row tap sets. The result is posted on the
                            // event bus only after the activity is started.
                            public void onAccepted(BAGroupPendingResult result) {
                                Intent intent = new Intent(context, BAGroupActivity.class);
                                intent.putExtra("BA_INTENT_GROUP_ID", groupResult.getGroupId());
                                intent.putExtra("BA_INTENT_GROUP_SHARE_ID", groupResult.getGroupShareId());
                                intent.putExtra("BA_INTENT_GROUP_USER1", groupResult.getUser1());
                                intent.putExtra("BA_INTENT_GROUP_USER2", groupResult.getUser2());

                                String groupName = TextUtils.isEmpty(groupResult.getGroupName())
                                        ? groupResult.getGroupMemberNameStr(context)
                                        : groupResult.getGroupName();
                                intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
                                intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", groupResult.getProfileUrlList());

                                if (groupResult.isGroup1V1() && groupResult.get1V1User(context) != null) {
                                    intent.putExtra("BA_INTENT_GROUP_USER", groupResult.get1V1User(context));
                                    intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", groupResult.get1V1User(context).getProfilePictureUrl());
                                }

                                context.startActivity(intent);
                                ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
                                EventBusPoster.post(result);
                            }
                        },
                        groupResult.getGroupId(),
                        CurrentUserUtils.getUserId(context),
                        CurrentUserUtils.getAccessToken(context)
                );

            }
        });

        Battle battle;
        User user1, user2;
        // The preview is cleared first because several branches below set nothing. For example, a
        // startbattle with a null user1 would otherwise show the recycled row's old text.
        groupHolder.lastMsgText.setText("");
        BAGroupMessage msg = groupResult.getFirstGroupMessage();
        if (msg != null) {
            if (msg.isTypeBattle()) {
                battle = msg.getBattle();
                if (battle != null) {
                    user1 = battle.getUser1();
                    // For a "startbattle" message, user1 is the starter and caption1 is the
                    // caption. The text is phrased as "You" when the starter is the current user.
                    if ("startbattle".equals(battle.getType())) {
                        if (user1 != null) {
                            if (CurrentUserUtils.isCurrentUserId(context, user1.getId())) {
                                String text = TextUtils.isEmpty(battle.getCaption1())
                                        ? "You started a battle."
                                        : "You: " + battle.getCaption1();
                                groupHolder.lastMsgText.setText(text);

                            } else {
                                String text = TextUtils.isEmpty(battle.getCaption1())
                                        ? String.format("%s started a battle.", user1.getUsername())
                                        : String.format("%s: %s", user1.getUsername(), battle.getCaption1());
                                groupHolder.lastMsgText.setText(text);
                            }
                        }

                    } else {
                        // For any other battle type, user2 answered user1 with caption2, and the
                        // wording depends on whether the viewer is user1, user2 or neither. For
                        // example, with user1 Ann, user2 Bob and no caption: Ann sees "Bob battled
                        // you.", Bob sees "You battled Ann." and anyone else sees "Bob battled
                        // Ann.".
                        user2 = battle.getUser2();
                        if (user1 != null && user2 != null) {
                            String text;
                            if (CurrentUserUtils.isCurrentUserId(context, user1.getId())) {
                                text = TextUtils.isEmpty(battle.getCaption2())
                                        ? String.format("%s battled you.", user2.getUsername())
                                        : String.format("%s battled you: %s", user2.getUsername(), battle.getCaption2());

                            } else if (CurrentUserUtils.isCurrentUserId(context, user2.getId())) {
                                text = TextUtils.isEmpty(battle.getCaption2())
                                        ? String.format("You battled %s.", user1.getUsername())
                                        : String.format("You battled %s: %s", user1.getUsername(), battle.getCaption2());

                            } else {
                                text = TextUtils.isEmpty(battle.getCaption2())
                                        ? String.format("%s battled %s.", user2.getUsername(), user1.getUsername())
                                        : String.format("%s battled %s: %s", user2.getUsername(), user1.getUsername(), battle.getCaption2());
                            }
                            groupHolder.lastMsgText.setText(text);
                        }
                    }
                }

            } else if (msg.isTypeJoin()) {
                // A join message names the joining user, for example "Ann joined this group.".
                BAGroupUser user = msg.getUser();
                if (user != null) {
                    String text = String.format("%s joined this group.", user.getUsername());
                    groupHolder.lastMsgText.setText(text);
                }

            } else if (msg.isTypeRename()) {
                // A rename message uses the message content as the new name, for example "Ann
                // named group: Cats.".
                BAGroupUser user = msg.getUser();
                if (user != null) {
                    String text = String.format("%s named group: %s.", user.getUsername(), msg.getContent());
                    groupHolder.lastMsgText.setText(text);
                }
            } else {
                groupHolder.lastMsgText.setText("");
            }

        } else {
            groupHolder.lastMsgText.setText("");
        }
    }

    @Override
    public int getItemCount() {
        // With 5 groups the count is 6 while the footer is shown and 5 otherwise.
        return footerShown ? groups.size() + 1 : groups.size();
    }

    /**
     * Both toggles refresh the whole list, because the footer position appears or disappears at
     * the end.
     */
    public void showFooter() {
        footerShown = true;
        notifyDataSetChanged();
    }

    public void hideFooter() {
        footerShown = false;
        notifyDataSetChanged();
    }
}
