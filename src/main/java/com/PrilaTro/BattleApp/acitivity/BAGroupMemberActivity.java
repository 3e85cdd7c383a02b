/*
 * Shows a group's members in a grid. The list comes from the launching Intent, or is fetched from
 * the server when that list is missing or empty. initViews expects loadData to have read the
 * Intent extras first; it then builds the grid around the members list, and afterCreate either
 * sets the count title or starts the fetch. The adapter and the fetch share that one members list,
 * so fetched users are added in place and the adapter is told to redraw. The title reads "MEMBER
 * (1)" for a single entry and "MEMBERS (n)" otherwise.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterGroupMember;
import com.PrilaTro.BattleApp.entity.BAGroupMemberResult;
import com.PrilaTro.BattleApp.entity.BAGroupUser;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.DisplayUtils;

import rx.Subscriber;

import java.util.ArrayList;

public class BAGroupMemberActivity extends BaseActivity {

    @BindView(R.id.recyclerViewGroupMember)
    RecyclerView recyclerViewGroupMember;
    @BindView(R.id.textViewTitleMembers)
    TextView textViewTitleMembers;
    @BindView(R.id.progressBarGroupMember)
    ProgressBar progressBarGroupMember;

    private ArrayList<BAGroupUser> members;
    private String groupId;

    private AdapterGroupMember adapter;
    /**
     * Default column count; initViews replaces it with 5 on large screens and 4 elsewhere.
     */
    private int spanCount = 4;

    @Override
    public void finish() {
        super.finish();
        // Plays the closing transition: the screen beneath holds still while this one slides out
        // to the right.
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void loadData() {
        // Either extra may be absent, which leaves its field null; initViews and afterCreate both
        // handle a null list.
        members = getIntent().getParcelableArrayListExtra("BA_INTENT_USER_LIST");
        groupId = getIntent().getStringExtra("BA_INTENT_GROUP_ID");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bagroup_member);
        ButterKnife.bind(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        spanCount = DisplayUtils.isLargeScreen() ? 5 : 4;

        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        recyclerViewGroupMember.setHasFixedSize(true);
        recyclerViewGroupMember.setLayoutManager(layoutManager);
        // A null list is replaced by an empty one so the adapter always gets a list object, and a
        // later fetch fills this same instance.
        if (members == null) {
            members = new ArrayList<>();
        }
        adapter = new AdapterGroupMember(this, members);
        recyclerViewGroupMember.setAdapter(adapter);
    }

    @Override
    protected void afterCreate() {
        // A non-empty list from the Intent is shown as it is and no request is sent, e.g. 3
        // entries give "MEMBERS (3)"; a null or empty list triggers the fetch.
        if (members != null && members.size() != 0) {
            textViewTitleMembers.setText(String.format(members.size() > 1 ? "MEMBERS (%d)" : "MEMBER (%d)", members.size()));
        } else {
            registerReceivers();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar back arrow closes the screen with the slide-out animation.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Requests the members of groupId, along with the userId and userToken from BaseActivity; it
     * does nothing when groupId is null or empty, so the title keeps its layout text.
     */
    private void registerReceivers() {
        if (TextUtils.isEmpty(groupId)) return;
        BattleApiClient.getV1Instance().getGroupMembers(new Subscriber() {
            @Override
            public void onStart() {
                super.onStart();
                progressBarGroupMember.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Object response) {
                // The response is treated as a list of member results, each of which wraps one
                // user.
                ArrayList<BAGroupMemberResult> ds = (ArrayList<BAGroupMemberResult>) response;
                addMembers(ds);
            }

            @Override
            public void onError(Throwable e) {
                // On failure the spinner is hidden and a short toast is shown; the grid keeps
                // whatever it already holds.
                progressBarGroupMember.setVisibility(View.INVISIBLE);
                Toast.makeText(BAGroupMemberActivity.this, "Could not load members", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCompleted() {
                progressBarGroupMember.setVisibility(View.INVISIBLE);
            }

            // Appends each result's user to the shared members list, so any entries already there
            // stay and the title counts the combined size.
            public void addMembers(ArrayList<BAGroupMemberResult> results) {
                for (BAGroupMemberResult result : results) {
                    members.add(result.getUser());
                }
                adapter.notifyDataSetChanged();
                textViewTitleMembers.setText(String.format(members.size() > 1 ? "MEMBERS (%d)" : "MEMBER (%d)", members.size()));
            }
        }, groupId, userId, userToken);
    }
}
