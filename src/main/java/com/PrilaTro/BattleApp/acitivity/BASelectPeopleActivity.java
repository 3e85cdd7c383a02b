/*
 * Lets the user pick people to battle and returns them to the calling activity as a result. Users
 * already chosen arrive in an intent extra and are shown as tokens in a completion view. Each edit
 * to the search text sends a server search, and the results fill a RecyclerView whose check marks
 * stay in step with the tokens. Done sends the adapter's selection back under the same extra key.
 * The search flow shares currentQuery, lastSearchTerm and a one-shot ignore flag. initViews
 * expects loadData to have filled selectedUsers already; otherwise no tokens are preloaded.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterPeople;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.FontUtils;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.BAContactsCompletionView;
import com.tokenautocomplete.TokenCompleteTextView;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

public class BASelectPeopleActivity extends BaseActivity implements AdapterPeople.PeopleListener, TokenCompleteTextView.TokenListener{

    private String tag = BASelectPeopleActivity.class.getSimpleName();

    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private AdapterPeople adapter;
    private BAContactsCompletionView completionView;
    private TextView doneButton;

    private String userId10;
    private String accessToken;

    /**
     * lastSearchTerm is the last term actually sent to the server; onTokenAdded deletes that text
     * from the field once a token is picked. currentQuery is the newest term typed; a response for
     * any other term is dropped.
     */
    private String lastSearchTerm;
    private String currentQuery;

    //Initialize the List
    private List<User> users = new ArrayList<User>();
    /**
     * This same list object is handed to the adapter in initViews. It is replaced by the intent
     * list in loadData and by adapter.getSelectedUsers() in finishWithSelection.
     */
    private ArrayList<User> selectedUsers = new ArrayList<>();

    /**
     * One-shot flag: ignoreNextTextChange sets it, and the next afterTextChanged clears it and
     * skips that one search.
     */
    private boolean ignoreTextChange = false;

    @Override
    protected void loadData() {
        // The two preference values are read here and passed unchanged to the search call.
        UserPreferences userPreferences = new UserPreferences(this);
        userId10 = userPreferences.getToken();
        accessToken = userPreferences.getUserId();

        //get selected users (if there are any) from previous activity
        ArrayList<User> selectedUsersFromIntent = getIntent().getParcelableArrayListExtra("BA_INTENT_USER_SELECTED");
        // The list is replaced only when the extra exists, so a missing extra leaves an empty list
        // rather than null for the adapter.
        if (selectedUsersFromIntent != null) {
            selectedUsers = selectedUsersFromIntent;
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        // Window features must be requested before setContentView, or Android throws when the
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_baselect_people);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));

        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitleSelectPeople);
        textViewTitle.setText("PICK TO BATTLE");
        textViewTitle.setTextColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);

        doneButton = (TextView) findViewById(R.id.textViewDoneSelect);
        findViewById(R.id.buttonCancelSelect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BASelectPeopleActivity.this.finish();
            }
        });
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithSelection();
            }
        });

        //Setup the recycler view
        recyclerView = (RecyclerView) findViewById(R.id.recyclerViewSelectPeople);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the preselected list, so those users start out checked in the results.
        adapter = new AdapterPeople(this.users, this.selectedUsers, this);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        //tint the progress bar with the primary color
        progressBar = (ProgressBar) findViewById(R.id.progressBarPeople);
        progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);

        completionView = (BAContactsCompletionView) findViewById(R.id.searchView);
        completionView.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
        completionView.setTokenListener(this);

        Typeface typeface = FontUtils.getTypeface(this);
        completionView.setPrefix(BattleFormatUtils.applyTypefaceAndColor(this, "To: ",
                typeface, getResources().getColor(R.color.colorBlackText), 0, 3));

        // Each preloaded token reaches onTokenAdded, which enables Done. lastSearchTerm is still
        // null here, so no text is deleted.
        for (User user: selectedUsers) {
            completionView.addObject(user);
        }

        completionView.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
                Log.d(tag, "beforeTextChanged: " + s);
            }
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                Log.d(tag, "onTextChanged: " + s);
            }

            public void afterTextChanged(Editable s) {
                Log.d(tag, "afterTextChanged: " + s);

                // Only one change is skipped; the flag is reset before returning, so the next edit
                // searches again.
                if (ignoreTextChange) {
                    ignoreTextChange = false;
                    return;
                }

                currentQuery = extractTerm(s);
                searchPeople(currentQuery);
            }
        });
    }

    /**
     * Strips the "To:" prefix and ",, " separators, then trims. For example, "To: bob" becomes "
     * bob" and returns "bob". "To: ,, " becomes " ", which is blank, so it returns null.
     */
    private String extractTerm(Editable editable) {
        String text = editable.toString();
        String term = text.replace("To:", "").replace(",, ", "");
        Log.d(tag, "Term:" + term + "end");
        if (TextUtils.isEmpty(term.trim())) {
            return null;
        }
        return term.trim();
    }

    /**
     * The adapter's selection is the result, not the token list. It goes back under the key that
     * loadData reads.
     */
    private void finishWithSelection() {
        selectedUsers = adapter.getSelectedUsers();
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("BA_INTENT_USER_SELECTED", selectedUsers);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void searchPeople(final String term) {

        // A null term or the hint text empties the result list instead of searching.
        if (term == null || term.contains("Who would you like to battle with?")) {
            Log.d(tag, "empty term, ignore, do not search");
            adapter.setUsers(new ArrayList<User>());
            return;
        }

        // This is set before the request so that a token picked from these results can have its
        // typed term removed.
        lastSearchTerm = term;
        BattleApiClient.getV1Instance().getSearchResults(new Subscriber() {

            @Override
            public void onNext(Object response) {
                // The response is cast to List<User> without a check.
                List<User> results = (List<User>) response;
                handleUsers(results);
            }

            @Override
            public void onStart() {
                super.onStart();
                Log.d(tag, "search term on start");
                setLoading(true);
            }

            @Override
            public void onCompleted() {
                setLoading(false);
            }

            @Override
            public void onError(Throwable e) {
                Log.d(tag, "search term error: " + e.toString());
                setLoading(false);
            }

            // Drops responses that arrive late. For example, if the user types "al" and then
            // "ali", the reply for "al" comes back while currentQuery is "ali" and is ignored. The
            // signed-in user is removed from the results.
            public void handleUsers(List<User> users) {
                setLoading(false);

                //discard old response
                if (!term.equals(currentQuery)) {
                    return;
                }

                ArrayList<User> filteredResult = new ArrayList<>();

                for (User user : users) {
                    if (CurrentUserUtils.isCurrentUserId(getBaseContext(), user.getId())) {
                        continue;
                    }
                    filteredResult.add(user);
                }

                adapter.setUsers(filteredResult);

                Log.d(tag, "search term on next users count: " + users.size());
            }
        }, accessToken, term, userId10);
    }

    private void setLoading(boolean isLoading) {
        // Loading hides the list and shows the spinner; finishing reverses it, so only one of them
        // is visible at a time.
        recyclerView.setVisibility(isLoading? View.GONE : View.VISIBLE);
        progressBar.setVisibility(isLoading? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTokenRemoved(Object token) {
        // Removing a token changes the text, and the flag stops that change from starting a
        // search. The user is then unchecked in the adapter, and Done is disabled once no tokens
        // remain.
        ignoreNextTextChange();
        Log.d(tag, "onTokenRemoved");
        adapter.removeUser((User) token);

        List<User> list = completionView.getObjects();
        if (list == null || list.size() == 0) {
            disableDoneButton();
        } else {
            enableDoneButton();
        }
    }

    public void disableDoneButton() {
        doneButton.setEnabled(false);
        doneButton.setClickable(false);
        doneButton.setTextColor(ActivityCompat.getColor(this, R.color.colorLightGray));
    }

    public void enableDoneButton() {
        doneButton.setEnabled(true);
        doneButton.setClickable(true);
        doneButton.setTextColor(getResources().getColorStateList(R.color.selector_done_button_color));
    }

//    remove lastSearchTerm from "fruit, veggie, rou" to "fruit, veggie, "
    @Override
    public void onTokenAdded(Object token) {
        Log.d(tag, "onTokenAdded");
        Editable editable = completionView.getText();
        enableDoneButton();

        if (lastSearchTerm == null) {
            return;
        }

        if (editable.toString().contains(lastSearchTerm)) {
            int start = editable.toString().indexOf(lastSearchTerm);
            int end = start + lastSearchTerm.length();
            editable.delete(start, end);
        }
    }

    @Override
    protected void afterCreate() {

    }

    @Override
    public void onUsernameTapped(String username) {
    }

    @Override
    public void onUserChecked(User user) {
        // Checking a row in the list adds its token, which in turn reaches onTokenAdded.
        completionView.addObject(user);
    }

    @Override
    public void onUserUnchecked(User user) {
        List<User> list = completionView.getObjects();
        if (list == null) {
            return;
        }

        // Tokens are matched by id rather than by object identity, because list rows and tokens
        // may be different User instances.
        for (User u: list) {
            if (u.getId().equals(user.getId())) {
                completionView.removeObject(u);
            }
        }
    }

    // the next text change will not start a search
    @Override
    public void ignoreNextTextChange() {
        ignoreTextChange = true;
    }
}
