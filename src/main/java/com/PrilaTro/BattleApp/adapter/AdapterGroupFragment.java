package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAGroupActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupPendingActivity;
import com.PrilaTro.BattleApp.acitivity.BAMusicActivity;
import com.PrilaTro.BattleApp.entity.BAGroup;
import com.PrilaTro.BattleApp.entity.BAGroupMessage;
import com.PrilaTro.BattleApp.entity.BAGroupResult;
import com.PrilaTro.BattleApp.entity.BAGroupUser;
import com.PrilaTro.BattleApp.entity.BARequestPending;
import com.PrilaTro.BattleApp.entity.BAVideo;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventResetUnread;
import com.PrilaTro.BattleApp.utils.ShareUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.koushikdutta.ion.Ion;
import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import java.util.ArrayList;

public class AdapterGroupFragment extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, BARequestPending, BAGroupResult, String> {
    private final java.lang.String logTag = AdapterGroupFragment.class.getSimpleName();
    private Context context;

    public AdapterGroupFragment(Context context) {
        this.context = context;
    }

    public interface OnGroupReadListener {
        void onOpenTabSelected();
    }
    private OnGroupReadListener listener;

    public void setListener(OnGroupReadListener listener) {
        this.listener = listener;
    }

    // True for the last two positions of the list.
    public boolean isFooterPosition(int position) {
        return getItemCount() == position + 1 || getItemCount() == position + 2;
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        View v = inflateView(parent, R.layout.header_group_fragment);
        return new ViewHolderHeaderGroupFragment(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflateView(parent, R.layout.cell_recyclerview_group_fragment);
        return new ViewHolderGroupFragment(v);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        View v = inflateView(parent, R.layout.view_group_fragment_loadmore);
        return new ViewHolderFooterGroupFragment(context, v);
    }

    private View inflateView(ViewGroup parent, int layout){
        return LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, final int position) {
        super.onBindHeaderViewHolder(holder, position);
        if (holder instanceof ViewHolderHeaderGroupFragment){
            ViewHolderHeaderGroupFragment vh = (ViewHolderHeaderGroupFragment) holder;
            vh.bind(getHeader());
            vh.headerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventBusPoster.post(new BAEventResetUnread());
                    Intent intent = new Intent(context, BAGroupPendingActivity.class);
                    context.startActivity(intent);
                    ((Activity) context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
                }
            });
        }
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ViewHolderGroupFragment) {

            ViewHolderGroupFragment vh = (ViewHolderGroupFragment) holder;

            final BAGroupResult result = getItem(position);

            final BAGroupMessage lastMessage = result.getFirstGroupMessage();

            final BAGroup group = result.getGroup();

            vh.lastMsgImage.setVisibility(View.GONE);

            if (lastMessage != null) {
                if (lastMessage.isTypeBattle()) {
                    Battle battle = lastMessage.getBattle();

                    if (battle != null) {

                        BAVideo video = battle.getVideo();
                        if (video != null) {
                            ((com.koushikdutta.ion.builder.Builders.Any.B) Ion.with(context).load(video.getThumbnailUrl())).intoImageView(vh.gifImage);
                        } else if (group != null && !TextUtils.isEmpty(group.getLastThumbnailUrl())) {
                            ((com.koushikdutta.ion.builder.Builders.Any.B) Ion.with(context).load(group.getLastThumbnailUrl())).intoImageView(vh.gifImage);
                        }

                        User user1 = battle.getUser1();

                        if ("startbattle".equals(battle.getType())) {
                            if (user1 != null) {
                                if (CurrentUserUtils.isCurrentUserId(context, user1.getId())) {
                                    vh.lastMsgText.setText(TextUtils.isEmpty(battle.getCaption1()) ? "You started a battle." : "You: " + battle.getCaption1());
                                } else {
                                    vh.lastMsgText.setText(TextUtils.isEmpty(battle.getCaption1()) ? String.format("%s started a battle.", user1.getUsername()) : String.format("%s: %s", user1.getUsername(), battle.getCaption1()));
                                }
                            }
                        } else {
                            User user2 = battle.getUser2();
                            if (user2 != null) {
                                String text = "";
                                if (CurrentUserUtils.isCurrentUserId(context, user1.getId())) {
                                    text = TextUtils.isEmpty(battle.getCaption2()) ? String.format("%s battled you.", user2.getUsername()) : String.format("%s battled you: %s", user2.getUsername(), battle.getCaption2());
                                } else if (CurrentUserUtils.isCurrentUserId(context, user2.getId())) {
                                    text = TextUtils.isEmpty(battle.getCaption2()) ? String.format("You battled %s.", user1.getUsername()) : String.format("You battled %s: %s", user1.getUsername(), battle.getCaption2());
                                }else {
                                    text = TextUtils.isEmpty(battle.getCaption2()) ? String.format("%s battled %s.", user2.getUsername(), user1.getUsername()) : String.format("%s battled %s: %s", user2.getUsername(), user1.getUsername(), battle.getCaption2());
                                }
                                vh.lastMsgText.setText(text);
                            }
                        }

                    } else if (group != null && !TextUtils.isEmpty(group.getLastThumbnailUrl())) {
                        ((com.koushikdutta.ion.builder.Builders.Any.B) Ion.with(context).load(group.getLastThumbnailUrl())).intoImageView(vh.gifImage);
                    }
                } else if (lastMessage.isTypeJoin()) {
                    BAGroupUser user = lastMessage.getUser();
                    if (user != null) {
                        String text = String.format("%s joined this group.", (CurrentUserUtils.isCurrentUserId(context, user.getId()) ? "You" : user.getUsername()));

                        vh.lastMsgText.setText(text);
                    }

                    if (group != null && !TextUtils.isEmpty(group.getLastThumbnailUrl())) {
                        ((com.koushikdutta.ion.builder.Builders.Any.B) Ion.with(context).load(group.getLastThumbnailUrl())).intoImageView(vh.gifImage);
                    }
                } else if (lastMessage.isTypeRename()) {
                    BAGroupUser user = lastMessage.getUser();
                    if (user != null) {
                        String text = String.format("%s renamed group: %s", (CurrentUserUtils.isCurrentUserId(context, user.getId()) ? "You" : user.getUsername()), lastMessage.getContent());
                        vh.lastMsgText.setText(text);
                    }

                    if (group != null && !TextUtils.isEmpty(group.getLastThumbnailUrl())) {
                        ((com.koushikdutta.ion.builder.Builders.Any.B) Ion.with(context).load(group.getLastThumbnailUrl())).intoImageView(vh.gifImage);
                    }
                } else if(lastMessage.isTypeMood()) {

                    BAGroupUser user = lastMessage.getUser();
                    if(user != null) {
                        String text = String.format("%s:", (CurrentUserUtils.isCurrentUserId(context, user.getId()) ? "You" : user.getUsername()));
                        vh.lastMsgImage.setVisibility(View.GONE);
                        vh.lastMsgText.setText(text);
                    }
                    if(group != null && !TextUtils.isEmpty(group.getLastThumbnailUrl())) {
                        ((com.koushikdutta.ion.builder.Builders.Any.B) Ion.with(context).load(group.getLastThumbnailUrl())).intoImageView(vh.gifImage);
                    }
                } else {
                    vh.lastMsgText.setText("Start your first battle now.");

                    if (group != null && !TextUtils.isEmpty(group.getLastThumbnailUrl())) {
                        ((com.koushikdutta.ion.builder.Builders.Any.B) Ion.with(context).load(group.getLastThumbnailUrl())).intoImageView(vh.gifImage);
                    }
                }
            } else {
                vh.lastMsgText.setText("Start your first battle now.");

                if (group != null && !TextUtils.isEmpty(group.getLastThumbnailUrl())) {
                    ((com.koushikdutta.ion.builder.Builders.Any.B) Ion.with(context).load(group.getLastThumbnailUrl())).intoImageView(vh.gifImage);
                }
            }

            if (result.isGroup1V1()) {
                vh.nameText.setText(result.get1V1NameStr(context));
            } else {
                String groupName = TextUtils.isEmpty(result.getGroupName())? result.getGroupMemberNameStr(context) : result.getGroupName();
                if(TextUtils.isEmpty(groupName)){
                    groupName = "new group";
                }
                vh.nameText.setText(String.format("%s (%d)", groupName, result.getUsersCount()));
            }

            vh.unreadNumText.setText(result.getUnreadCount());
            vh.unreadNumText.setVisibility((result.isNotified()&&!TextUtils.isEmpty(result.getUnreadCount()))? View.VISIBLE : View.INVISIBLE);
            vh.unreadDot.setVisibility((!result.isNotified()&&!TextUtils.isEmpty(result.getUnreadCount()))? View.VISIBLE : View.INVISIBLE);

            final ArrayList<String> profileUrls = result.getProfileUrlList();
            result.getGroupUsersList();

            String profileUrl = null;

            if (result.isGroup1V1()) {
                BAGroupUser user1 = result.getUser1();
                BAGroupUser user2 = result.getUser2();
                if (user1 != null && !CurrentUserUtils.isCurrentUserId(context, user1.getId())) {
                    profileUrl = user1.getProfilePictureUrl();
                } else if (user2 != null && !CurrentUserUtils.isCurrentUserId(context, user2.getId())) {
                    profileUrl = user2.getProfilePictureUrl();
                }
            }

            final String _profileUrl = profileUrl;

            vh.layoutGroup.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    result.setUnreadCount(0);

                    if (listener!=null){
                        listener.onOpenTabSelected();
                    }

                    AnalyticsUtils.trackEnterGroup(false);
                    Intent intent = new Intent(context, BAGroupActivity.class);
                    intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", profileUrls);
                    intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", _profileUrl);
                    intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", result.isGroup1V1());
                    intent.putExtra("BA_INTENT_GROUP_ID", result.getGroupId());
                    intent.putExtra("BA_INTENT_GROUP_SHARE_ID", result.getGroupShareId());
                    intent.putExtra("BA_INTENT_GROUP_USER1", result.getUser1());
                    intent.putExtra("BA_INTENT_GROUP_USER2", result.getUser2());

                    String groupName = TextUtils.isEmpty(result.getGroupName())? result.getGroupMemberNameStr(context) : result.getGroupName();

                    intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
                    intent.putExtra("BA_INTENT_GROUP_IS_NOTIFY", result.isNotified());
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
                    notifyItemChanged(position);
                }
            });

            vh.timestampText.setText(result.getLastMessage());
            vh.gifImage.setVisibility((TextUtils.isEmpty(result.getGroup().getLastThumbnailUrl())&& !result.hasVideo())? View.GONE : View.VISIBLE);
            vh.addBattleImage.setVisibility((TextUtils.isEmpty(result.getGroup().getLastThumbnailUrl()) && !result.hasVideo()) ? View.VISIBLE : View.GONE);
            vh.addBattleImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, BAMusicActivity.class);
                    intent.putExtra("BA_INTENT_GROUP_ID", result.getGroupId());
                    intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", profileUrls);
                    intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", _profileUrl);
                    intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", result.isGroup1V1());
                    String groupName = TextUtils.isEmpty(result.getGroupName())? result.getGroupMemberNameStr(context) : result.getGroupName();
                    intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
                    context.startActivity(intent);
                    ((Activity)context).overridePendingTransition(R.anim.ba_slide_up, R.anim.hold);
                }
            });
        }
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindFooterViewHolder(holder, position);
        if (holder instanceof ViewHolderFooterGroupFragment){
            ViewHolderFooterGroupFragment vh = (ViewHolderFooterGroupFragment) holder;
            vh.setShareVisible(loadFinished);
            vh.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareUtils.share(context);
                }
            });
        }
    }

    private boolean loadFinished;

    public void markLoadFinished(){
        showFooter();
        loadFinished = true;
    }
}
