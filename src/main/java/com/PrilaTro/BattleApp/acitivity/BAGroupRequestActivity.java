/*
 * Loads a group by its share id, shows its name, member count and profile pictures, and lets the
 * user join it. loadData takes the share id from the launching intent, and afterCreate fetches the
 * group with it. handleGroup then stores the group and its id and reveals the hidden views. The
 * join button sends a join request with that id and share id; on success it posts a join event and
 * replaces this screen with the group screen. Both requests show and hide the same progress bar.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAGroup;
import com.PrilaTro.BattleApp.entity.BAGroupUser;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventJoinGroupBattleCode;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.view.gridImageView.GridImageAdapter;
import com.PrilaTro.BattleApp.view.gridImageView.LQRNineGridImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import rx.Subscriber;

import java.util.List;

/**
 * Shows a shared group and lets the user join it.
 */
public class BAGroupRequestActivity extends BaseActivity {
    @BindView(R.id.gridImageViewGroupJoin)
    LQRNineGridImageView gridImageViewGroupJoin;
    @BindView(R.id.textViewGroupName)
    TextView textViewGroupName;
    @BindView(R.id.textViewMembersNum)
    TextView textViewMembersNum;
    @BindView(R.id.buttonJoinGroup)
    LinearLayout buttonJoinGroup;
    @BindView(R.id.progressBarGroupRequest)
    ProgressBar progressBarGroupRequest;

    /**
     * Set only by a successful group fetch. openGroupActivity reads it, so it must be non-null
     * before a join completes.
     */
    private BAGroup group;
    private String shareId;
    /**
     * Copied from the fetched group and stays null until that fetch succeeds. The join request
     * sends it.
     */
    private String groupId;

    @Override
    protected void loadData() {
        // Null if the launching intent lacks this extra. It is then passed to the group fetch as
        // is.
        shareId = getIntent().getStringExtra("BA_INTENT_GROUP_SHARE_ID");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bagroup_request);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The grid, name and join button stay invisible until handleGroup has a group, and an
        // invisible button takes no clicks, so no join goes out without a group id. The member
        // count view is not hidden here.
        gridImageViewGroupJoin.setVisibility(View.INVISIBLE);
        textViewGroupName.setVisibility(View.INVISIBLE);
        buttonJoinGroup.setVisibility(View.INVISIBLE);
        buttonJoinGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the join request through registerReceivers.
                registerReceivers();
            }
        });
    }

    private void registerReceivers() {
        // Joins with the stored group id and share id plus the userEmail and userToken inherited
        // from the base activity. The response body is not inspected: any emitted item is treated
        // as success.
        BattleApiClient.getV1Instance()
                .requestJoinGroup(new Subscriber() {
                    @Override
                    public void onNext(Object data) {
                        handleResponse((BAHttpResponse) data);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressBarGroupRequest.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCompleted() {
                        progressBarGroupRequest.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBarGroupRequest.setVisibility(View.INVISIBLE);
                        showToast("Could not join the group, please try again!");
                    }

                    public void handleResponse(BAHttpResponse baHttpResponse) {
                        // The event goes out before the group screen opens, carrying this group id
                        // and share id so other listeners learn of the join.
                        EventBusPoster.post(new BAEventJoinGroupBattleCode(groupId, shareId));
                        openGroupActivity();
                    }
                }, groupId, shareId, userEmail, userToken);


    }

    private void openGroupActivity() {
        Intent intent = new Intent(this, BAGroupActivity.class);
        intent.putExtra("BA_INTENT_GROUP_ID", groupId);
        // Share id, name, type, users and picture URLs all come from the fetched group, so this
        // needs handleGroup to have stored one first.
        intent.putExtra("BA_INTENT_GROUP_SHARE_ID", group.getShareId());
        intent.putExtra("BA_INTENT_GROUP_NAME", group.getNameStr(getBaseContext()));
        intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", group.isGroup1V1());
        intent.putParcelableArrayListExtra("BA_INTENT_USER_LIST", group.getGroupUsersList());
        intent.putStringArrayListExtra("BA_INTENT_URLS", group.getProfileUrlList());
        intent.putExtra("BA_INTENT_GROUP_IS_FROM_BATTLE_CODE", true);
        startActivity(intent);
        // Finishing here drops this screen from the back stack, so Back from the group screen does
        // not return to it.
        finish();


    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow closes the screen; the event still falls through to the
                // superclass.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void afterCreate() {

        // Fetches the group by share id. On error only a toast appears and the group views stay
        // hidden.
        BattleApiClient.getV1Instance()
                .getGroupInfo(new Subscriber() {
                    @Override
                    public void onNext(Object data) {
                        handleGroup((BAGroup) data);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        progressBarGroupRequest.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onCompleted() {
                        progressBarGroupRequest.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressBarGroupRequest.setVisibility(View.INVISIBLE);
                        showToast("This group could not be found!");
                    }

                    public void handleGroup(BAGroup data) {
                        // A null group leaves every group view hidden, so the join button stays
                        // unreachable.
                        if (data == null) {
                            return;
                        }
                        // Stored before the join button becomes visible, so any join click already
                        // has a group id.
                        groupId = data.getId();
                        group = data;
                        gridImageViewGroupJoin.setVisibility(View.VISIBLE);
                        textViewGroupName.setVisibility(View.VISIBLE);
                        buttonJoinGroup.setVisibility(View.VISIBLE);
                        String nameStr = data.getName();
                        // Falls back to a string built from the member names when the group name
                        // is null or empty.
                        textViewGroupName.setText(TextUtils.isEmpty(nameStr) ? data.getGroupMemberNameStr(getBaseContext()) : nameStr);
                        int numMembers = data.getMemberSize();
                        // Pluralizes by count: 1 gives "(1 member)" and 4 gives "(4 members)",
                        // while 0 also gives "(0 member)" because only counts above 1 add the s.
                        textViewMembersNum.setText(String.format("(%d member", numMembers) + (numMembers > 1 ? "s)" : ")"));
                        showGroupDetails(data);
                    }
                }, shareId, userEmail, userToken);


    }

    public void showGroupDetails(BAGroup item) {
        // Each grid cell loads its URL with Glide as a bitmap, center-cropped and disk-cached for
        // all forms, with a grey circle placeholder. The loaded bitmap is then wrapped in a
        // circular drawable.
        gridImageViewGroupJoin.setAdapter(new GridImageAdapter<String>() {
            @Override
            protected void onDisplayImage(final Context context, final ImageView imageView, String url) {
                Glide.with(context)
                        .load(url)
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .placeholder(R.drawable.shape_placeholder_circle_light_grey)
                        .into(new BitmapImageViewTarget(imageView) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                imageView.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }
        });


        List<String> images = item.getProfileUrlList();
        item.getGroupUsersList();


        // For one-on-one groups the list returned by getProfileUrlList is emptied in place and
        // refilled with up to two pictures, skipping the current user, so normally only the other
        // member shows. These grids get no gap and no background.
        if (item.isGroup1V1()) {
            images.clear();
            BAGroupUser user1 = item.getUser1();
            BAGroupUser user2 = item.getUser2();
            if (user1 != null && !CurrentUserUtils.isCurrentUserId(getBaseContext(), user1.getId())) {
                images.add(user1.getProfilePictureUrl());
            }
            if (user2 != null && !CurrentUserUtils.isCurrentUserId(getBaseContext(), user2.getId())) {
                images.add(user2.getProfilePictureUrl());
            }

            gridImageViewGroupJoin.setGap(0);
            gridImageViewGroupJoin.setBackground(null);
        } else {
            gridImageViewGroupJoin.setBackgroundResource(R.drawable.shape_bg_group);
            // Larger groups get the group background shape and a gap of 3 between tiles.
            gridImageViewGroupJoin.setGap(3);
        }

        gridImageViewGroupJoin.setImagesData(images);
    }
}
