/*
 * Lets the user gather people as tokens in a "To:" field and then either create a new group with
 * them or add them to an existing group. loadData reads the intent extras, initViews wires the
 * views and the text watcher, and afterCreate loads mutual-follow friends as the default list.
 * Typing runs a server search whose results replace the adapter's list. Picking a row in the
 * adapter adds a token, and removing a token deselects the row. Done joins the token users' ids
 * and calls createGroup when no group id or member list was passed, otherwise sendInvites.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterGroupCreation;
import com.PrilaTro.BattleApp.entity.BAFriendMutual;
import com.PrilaTro.BattleApp.entity.BAGroupCreation;
import com.PrilaTro.BattleApp.entity.BAGroupUser;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.PrilaTro.BattleApp.utils.ToastUtils;
import com.PrilaTro.BattleApp.view.BAContactsCompletionView;
import com.tokenautocomplete.TokenCompleteTextView;

import rx.Subscriber;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

public class BAGroupCreationActivity extends BaseActivity implements AdapterGroupCreation.SelectionListener, TokenCompleteTextView.TokenListener {

    @BindView(R.id.recyclerViewGroupCreation)
    RecyclerView recyclerViewGroupCreation;

    @BindView(R.id.swipeContainerGroupCreation)
    SwipeRefreshLayout swipeContainerGroupCreation;

    @BindView(R.id.progressBarGroupCreation)
    ProgressBar progressBarGroupCreation;

    @BindView(R.id.textViewDoneGroupCreation)
    TextView textViewDoneGroupCreation;

    @BindView(R.id.searchViewGroupCreation)
    BAContactsCompletionView searchViewGroupCreation;

    @BindView(R.id.textViewCancelGroupCreation)
    TextView textViewCancelGroupCreation;

    @BindView(R.id.textViewTitleGroupCreation)
    TextView textViewTitleGroupCreation;

    private AdapterGroupCreation adapter;

    /**
     * Last term sent to the server; onTokenAdded deletes its first occurrence from the field text
     * once a token is picked.
     */
    private String searchTerm;

    /**
     * Latest term extracted from the field; search responses for any other term are dropped, so
     * only the newest query fills the list.
     */
    private String currentTerm;

    /**
     * One-shot flag: the next afterTextChanged clears it and returns without searching.
     */
    private boolean ignoreTextChange;

    /**
     * When true, initViews relabels the title and Done button with invite wording.
     */
    private boolean navigatedBack;

    /**
     * Together with userList, decides on Done: both present means add members to this group,
     * otherwise a new group is created.
     */
    private String groupId;

    /**
     * Existing members from the intent; null when the extra is absent.
     */
    private List<BAGroupUser> userList;

    /**
     * Written by joinUserIds as a side effect and sent as the group name by createGroup, so it
     * must be set before createGroup runs.
     */
    private String selectedUserNames;

    private List<User> users = new ArrayList<>();
    private List<User> selectedUsers = new ArrayList<>();

    /**
     * Mutual-follow friends from afterCreate; searchUsers shows this list again whenever the term
     * is empty.
     */
    private ArrayList<User> friendUsers = new ArrayList<>();

    private final String tag = BAGroupCreationActivity.class.getSimpleName();
    /**
     * Every exit, including those from the network callbacks, passes through here, so each one
     * plays the slide-down animation.
     */
    @Override
    public void finish() {
        super.finish();

        overridePendingTransition(R.anim.hold, R.anim.ba_slide_down);
    }

    @Override
    protected void loadData() {

        navigatedBack = getIntent().getBooleanExtra("BA_INTENT_NAVIGATION_BACK", false);

        groupId = getIntent().getStringExtra("BA_INTENT_GROUP_ID");

        userList = getIntent().getParcelableArrayListExtra("BA_INTENT_USER_LIST");

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_bagroup_creation);

        ButterKnife.bind(this);

        //display custom toolbar

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        //set the title of Action Bar:must call this before calling setSupportActionBar(toolbar).

        //To avoid displaying Activity's default label set title color to transparent
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));

        toolbar.setBackgroundColor(ActivityCompat.getColor(this, R.color.colorPrimaryDark));
        //set the toolbar in activity

        setSupportActionBar(toolbar);

        if (navigatedBack) {

            textViewTitleGroupCreation.setText("INVITE FRIENDS");

            textViewDoneGroupCreation.setText("DONE");
        }

        // Pull-to-refresh is switched off; the layout only serves as a container here.
        swipeContainerGroupCreation.setEnabled(false);

        textViewCancelGroupCreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // With the Select style a click on a token selects it instead of removing it at once.
        searchViewGroupCreation.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);

        searchViewGroupCreation.setTokenListener(this);

        Typeface typeface = FontUtils.getTypeface(this);

        // The font and color span covers characters 0 to 3 of the prefix.
        searchViewGroupCreation.setPrefix(BattleFormatUtils
                .applyTypefaceAndColor(this, "To: ", typeface, getResources().getColor(R.color.colorBlackText), 0, 3));

        searchViewGroupCreation.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.d(tag, "beforeTextChanged: " + s);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                Log.d(tag, "onTextChanged: " + s);
            }

            @Override
            public void afterTextChanged(Editable s) {

                Log.d(tag, "afterTextChanged: " + s);

                // Set by onTokenRemoved so the edit made by removing a token does not start a
                // search.
                if (ignoreTextChange) {
                    ignoreTextChange = false;
                    return;
                }

                // A null term leads searchUsers to show friendUsers instead of querying.
                currentTerm = extractSearchTerm(s);

                searchUsers(currentTerm);


            }
        });

        recyclerViewGroupCreation.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts with the empty users list until friends or search results arrive.
        adapter = new AdapterGroupCreation(users, this);

        adapter.setSelectionListener(this);

        // Existing group members are handed to the adapter only when they were passed in the
        // intent.
        if (userList != null) {

            adapter.setGroupUsers(userList);
        }

        recyclerViewGroupCreation.setAdapter(adapter);

        textViewDoneGroupCreation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tokens in the field, not the adapter, are what gets submitted.
                List<User> usersList = searchViewGroupCreation.getObjects();

                if (usersList == null || usersList.size() == 0) {

                    showToast("Please select at least one user!");

                    return;
                }

                AnalyticsUtils.trackCreateGroup();

                String selectedUserIds = joinUserIds(usersList);

                Log.d(tag, "Selcted userIds:" + selectedUserIds);

                // An empty groupId or a missing member list both lead to creating a group.
                if (TextUtils.isEmpty(groupId) || userList == null) {

                    createGroup(selectedUserIds);

                    Log.d(tag, "createGroupWithSelectedUserIds");

                } else {

                    Log.d(tag, "add members to group");

                    sendInvites(selectedUserIds);
                }

            }
        });

    }

    /**
     * Adds the comma-separated ids to groupId. Only on HTTP 200 does it broadcast, set RESULT_OK
     * and show a toast: "12,34" contains a comma and shows "Invites Sent!", while "12" shows
     * "Invite Sent!". On a network error only the progress bar is hidden and the screen stays
     * open.
     */
    private void sendInvites(final String selectedUserIds) {

        BattleApiClient.getV1Instance().addGroupMembers(new Subscriber() {

            @Override
            public void onNext(Object o) {
                // The raw Subscriber delivers Object, so the response type is recovered with an
                // unchecked cast.
                handleResponse((Response<BAGroupCreation>) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBarGroupCreation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBarGroupCreation.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex) {

                progressBarGroupCreation.setVisibility(View.GONE);
            }

            public void handleResponse(Response<BAGroupCreation> response) {

                BAGroupCreation groupInviteResponse = response.body();

                if (HttpURLConnection.HTTP_OK == response.code()) {

                    // send group created broadcastreceiver

                    BroadcastSender.sendGroupCreated(BAGroupCreationActivity.this, null, null, null);

                    setResult(Activity.RESULT_OK);

                    if (selectedUserIds.contains(",")) {

                        ToastUtils.showBoldToast("Invites Sent!");

                    } else {

                        ToastUtils.showBoldToast("Invite Sent!");
                    }

                }

                // Runs for every response code, so a non-200 reply also closes the screen, with no
                // result set and no toast.
                BAGroupCreationActivity.this.finish();


            }

        }, groupId, selectedUserIds, userEmail, userToken);



    }

    /**
     * Creates a group from the ids. HTTP 201 opens the new group with the 1v1 flag forced true,
     * and HTTP 200 opens the group with the type from the response. Either branch needs a
     * non-empty group id. The screen closes for any response code. A network error shows a toast
     * and keeps it open for a retry.
     */
    private void createGroup(final String selectedUserIds) {

        BattleApiClient.getV1Instance().createGroup(new Subscriber() {

            @Override
            public void onNext(Object o) {
                handleResponse((Response<BAGroupCreation>) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBarGroupCreation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBarGroupCreation.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex) {

                progressBarGroupCreation.setVisibility(View.GONE);
                showToast("Could not create the group, please try again!");
            }

            public void handleResponse(Response<BAGroupCreation> response) {

                Log.d(tag,"response code:" + response.code() + " body:" + response.body());
                BAGroupCreation groupResponse = response.body();

                if (HttpURLConnection.HTTP_CREATED == response.code()) {

                    Log.d(tag,"response code:" + response.code() + " groupId:" + (groupResponse != null ? groupResponse.getGroupId() : null));

                    if (groupResponse != null && !TextUtils.isEmpty(groupResponse.getGroupId())) {

                        Intent intent = new Intent(getBaseContext(), BAGroupActivity.class);
                        intent.putExtra("BA_INTENT_GROUP_ID", groupResponse.getGroupId());
                        intent.putExtra("BA_INTENT_GROUP_SHARE_ID", groupResponse.getGroupShareId());
                        // On 201 the group is always flagged as 1v1, whatever the number of
                        // selected users.
                        intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", true);
                        intent.putExtra("BA_INTENT_GROUP_NAME", selectedUserNames);
                        intent.putExtra("BA_INTENT_GROUP_USER1", groupResponse.getUser1());
                        intent.putExtra("BA_INTENT_GROUP_USER2", groupResponse.getUser2());

                        startActivity(intent);

                        ToastUtils.showBoldToast("Invite Sent!");

                        // Both the event bus post and the broadcast tell other screens about the
                        // group before this one closes.
                        EventBusPoster.post(groupResponse);
                        BroadcastSender.sendGroupCreated(BAGroupCreationActivity.this, groupResponse.getGroupId(), groupResponse.getGroupShareId(), null);

                    }

                } else if (HttpURLConnection.HTTP_OK == response.code()) {

                    // Same navigation as the 201 branch, except that the type comes from the
                    // response and the toast is plural.
                    if (groupResponse != null && !TextUtils.isEmpty(groupResponse.getGroupId())) {

                        Intent intent = new Intent(getBaseContext(), BAGroupActivity.class);
                        intent.putExtra("BA_INTENT_GROUP_ID", groupResponse.getGroupId());
                        intent.putExtra("BA_INTENT_GROUP_SHARE_ID", groupResponse.getGroupShareId());
                        intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", groupResponse.isType1V1());
                        intent.putExtra("BA_INTENT_GROUP_USER1", groupResponse.getUser1());
                        intent.putExtra("BA_INTENT_GROUP_USER2", groupResponse.getUser2());
                        intent.putExtra("BA_INTENT_GROUP_NAME", selectedUserNames);

                        startActivity(intent);
                        ToastUtils.showBoldToast("Invites Sent!");

                        EventBusPoster.post(groupResponse);
                        BroadcastSender.sendGroupCreated(BAGroupCreationActivity.this, groupResponse.getGroupId(), groupResponse.getGroupShareId(), null);
                    }

                }

                // Reached for every response code, including ones where no group screen was
                // started.
                finish();

            }

        }, selectedUserIds, userEmail, userToken);
    }

    /**
     * Keeps the first user for each id, using HashSet.add returning false on repeats. Ids and
     * usernames are built in step, each kept user adding one comma to both builders, so removing
     * the last character of each stays aligned. Example: users (1,"amy"), (2,"bo"), (1,"amy") give
     * "1,2" and "amy,bo". An empty list gives "" for both, since the deletion is skipped.
     */
    private String joinUserIds(List<User> usersList) {

        //filter out duplicated userIds

        Set<String> userIds = new HashSet<>();

        StringBuilder sb = new StringBuilder();

        StringBuilder userNames = new StringBuilder();

        for (User user : usersList) {

            if (userIds.add(user.getId())) {

                sb.append(user.getId()).append(",");

                userNames.append(user.getUsername()).append(",");
            }
        }

        //delete trailing comma

        if (sb.length() != 0) {

            sb.deleteCharAt(sb.length() - 1);

            userNames.deleteCharAt(userNames.length() - 1);

        }

        selectedUserNames = userNames.toString();

        return sb.toString();
    }


    /**
     * Strips the "To:" prefix and ",, " separators, then trims. Example: "To: ,, jo " becomes " ,,
     * jo ", then " jo ", and the result is "jo". Blank text gives null.
     */
    private String extractSearchTerm(Editable text) {

        String term = text.toString().replace("To:", "").replace(",, ", "");

        Log.d(tag, "Term:" + term + "end");

        if (TextUtils.isEmpty(term.trim())) {

            return null;
        }


        return term.trim();
    }

    /**
     * A null term, or text still containing the hint string, syncs the adapter's selection with
     * the tokens and falls back to friendUsers. Any other term is recorded and sent to the server.
     */
    private void searchUsers(final String term) {

        if (term == null||term.contains(getString(R.string.hint_select_user_group))) {

            Log.d(tag, "empty term, ignore, do not search");

            // set selected user to  adapter

            adapter.setSelectedUsers(searchViewGroupCreation.getObjects());

            adapter.setUsers(friendUsers);

            return;
        }

        // Recorded before the request so onTokenAdded can strip it even before results arrive.
        searchTerm = term;

        BattleApiClient.getV1Instance().getSearchResults(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((List<User>) o);
            }

            @Override
            public void onStart() {
                super.onStart();

                Log.d(tag, "search term on start");

                progressBarGroupCreation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {

                progressBarGroupCreation.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex) {

                Log.d(tag, "search term error: " + ex.toString());

                progressBarGroupCreation.setVisibility(View.GONE);

            }

            public void handleResponse(List<User> searchUsers) {

                // ignore results of a term that is no longer the current one
                if (!term.equals(currentTerm)) {

                    return;
                }

                // The signed-in user is left out of the results so they cannot add themselves.
                ArrayList<User> filteredUsers = new ArrayList<User>();

                for (User user : searchUsers) {

                    if (CurrentUserUtils.isCurrentUserId(getBaseContext(), user.getId())) {
                        continue;
                    }

                    filteredUsers.add(user);
                }

                // Replaces the whole list rather than merging with friends or earlier results.
                adapter.setUsers(filteredUsers);

                // The count logged is before filtering, so it can be one higher than what is
                // shown.
                Log.d(tag, "search term on next users count: " + searchUsers.size());
            }
        }, userEmail, term, userToken);

    }

    /**
     * Loads mutual-follow friends as the starting list. A null or empty reply leaves the adapter
     * and friendUsers as they were, so an empty search term then shows an empty list.
     */
    @Override
    protected void afterCreate() {

        BattleApiClient.getV1Instance().getFriendsMutualFollow(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((ArrayList<BAFriendMutual>) o);
            }

            @Override
            public void onStart() {
                super.onStart();
                progressBarGroupCreation.setVisibility(View.VISIBLE);
            }

            @Override
            public void onCompleted() {
                progressBarGroupCreation.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable ex) {
                Log.d(tag, "error:" + ex);

                progressBarGroupCreation.setVisibility(View.GONE);

            }

            public void handleResponse(final ArrayList<BAFriendMutual> friendResult) {

                if (friendResult == null || friendResult.size() == 0) {

                    //no op

                    return;
                }

                Log.d(tag, "get friends size:" + friendResult.size());

                // A fresh list is built so later empty-term searches show exactly these friends.
                friendUsers = new ArrayList<>();

                for (BAFriendMutual friend : friendResult) {

                    friendUsers.add(friend.getUser());
                }

                adapter.setUsers(friendUsers);

            }

        }, userEmail, userToken);

    }

    // a token was added to the search view
    @Override
    public void onTokenAdded(Object token) {
        // Enables Done, then deletes the first occurrence of the last searched term so the typed
        // query does not linger beside the new token. Example: text ending in "jo" with searchTerm
        // "jo" deletes the span from indexOf("jo") to that index plus 2.
        Log.d(tag, "onTokenAdded");

        Editable text = searchViewGroupCreation.getText();

        enableDoneButton();

        if (searchTerm == null) {

            return;
        }

        if (text.toString().contains(searchTerm)) {

            int start = text.toString().indexOf(searchTerm);

            int end = start + searchTerm.length();

            text.delete(start, end);
        }
    }

    /**
     * Grays out Done and blocks clicks; used when the last token is removed.
     */
    public void disableDoneButton() {

        textViewDoneGroupCreation.setEnabled(false);
        textViewDoneGroupCreation.setClickable(false);
        textViewDoneGroupCreation.setTextColor(ActivityCompat.getColor(this, R.color.colorLightGray));

    }

    /**
     * Restores clicks and the selector colors for the pressed and enabled states.
     */
    public void enableDoneButton() {

        textViewDoneGroupCreation.setEnabled(true);
        textViewDoneGroupCreation.setClickable(true);
        textViewDoneGroupCreation.setTextColor(getResources().getColorStateList(R.color.selector_done_button_color));
    }

    // a token was removed from the search view
    @Override
    public void onTokenRemoved(Object token) {

        // The flag is set first so the text edit from removing the token is not treated as a new
        // search.
        ignoreNextTextChange();

        Log.d(tag, "onTokenRemoved");

        adapter.deselectUser((User) token);

        List<User> usersList = searchViewGroupCreation.getObjects();

        if (usersList == null || usersList.size() == 0) {

            // With no tokens left nothing could be submitted, so Done is turned off.
            disableDoneButton();

        } else {

            enableDoneButton();
        }

    }

    /**
     * Adds the picked user as a token, which the token view reports back through onTokenAdded.
     * selectedUsers gets the user only if no entry has the same id.
     */
    @Override
    public void onUserSelected(User user) {

        // add the user as a token
        searchViewGroupCreation.addObject(user);

        List<User> usersList = searchViewGroupCreation.getObjects();

        Log.d(tag, "select, usersList from view is:" + usersList + " user:" + user);

        for (User selectedUser : selectedUsers) {

            if (user.getId().equals(selectedUser.getId())) {

                return;
            }
        }
        selectedUsers.add(user);
    }

    /**
     * Removes every token whose id matches. Matching by id rather than by reference catches tokens
     * built from a different User object for the same person.
     */
    @Override
    public void onUserDeselected(User user) {

        List<User> usersList = searchViewGroupCreation.getObjects();

        Log.d(tag, "deselect, usersList from view is:" + usersList + " user:" + user);

        // A null token list means there is nothing to remove.
        if (usersList == null) {

            return;
        }

        for (User selectedUser : usersList) {

            Log.d(tag, "deselect userSelectedId:" + selectedUser.getId() + " userId:" + user.getId());

            if (selectedUser.getId().equals(user.getId())) {

                // remove the user's token
                searchViewGroupCreation.removeObject(selectedUser);
            }

        }
    }

    /**
     * Also an override, so code outside this class can suppress the next search the same way.
     */
    @Override
    public void ignoreNextTextChange() {
        ignoreTextChange = true;
    }


}
