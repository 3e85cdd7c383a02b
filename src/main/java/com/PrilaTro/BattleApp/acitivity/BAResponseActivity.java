/*
 * Shows the responses to one battle thread, sorted by the option chosen in a toolbar spinner.
 * afterCreate stores user values and the thread id from the launching intent. The spinner is set
 * up in onCreateOptionsMenu and reports selections to onItemSelected, which turns the position
 * into a sort key and calls loadResponses. Each response replaces the adapter's whole list instead
 * of adding to it. SortSpinnerAdapter draws the three fixed labels held in sortOptions.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.database.DataSetObserver;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterResponse;
import com.PrilaTro.BattleApp.entity.BABattleResponses;
import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.RecycleViewDivider;

import rx.Subscriber;

import java.util.ArrayList;

/**
 * @description class used to represent response view in battle app
 */

public class BAResponseActivity extends BaseActivity implements AdapterView.OnItemSelectedListener {

    private final String logTag = BAResponseActivity.class.getSimpleName();

    @BindView(R.id.textViewTitleResponse)
    TextView textViewTitle;
    @BindView(R.id.recyclerViewResponse)
    RecyclerView recyclerViewResponse;

    /**
     * Holds the last full response object alongside its data list.
     */
    private BABattleResponses responses;
    /**
     * Reassigned to each response's data list, which is then passed to the adapter with
     * setBattles.
     */
    private ArrayList<Battle> battles = new ArrayList<>();
    private AdapterResponse responseAdapter;

    private String userId9;
    private String accessToken;
    /**
     * Thread whose responses are loaded; read from the intent extra BA_INTENT_THREAD_ID.
     */
    private String threadId;

    /**
     * The order must match onItemSelected: index 0 sends votes, 1 sends views and 2 sends recent.
     */
    private String[] sortOptions = new String[] { "Most Voted", "Most Viewed", "Most Recent" };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_baresponse);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        setSupportActionBar(toolbar);

        textViewTitle.setText("RESPONSES");
        recyclerViewResponse.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewResponse.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.HORIZONTAL, 0.5f, getResources().getColor(R.color.colorLightGray)));
        responseAdapter = new AdapterResponse(this, battles);
        recyclerViewResponse.setAdapter(responseAdapter);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void afterCreate() {
        // These values go into fields that loadResponses reads when it makes a request.
        UserPreferences userPreferences = new UserPreferences(this);
        userId9 = userPreferences.getToken();
        accessToken = userPreferences.getUserId();
        threadId = getIntent().getStringExtra("BA_INTENT_THREAD_ID");
    }


    /**
     * Requests the thread's responses in the given sort order and shows a progress dialog while
     * the request is pending; onItemSelected is its only caller.
     */
    private void loadResponses(String sort) {

        Subscriber<BABattleResponses> s = new Subscriber<BABattleResponses>() {

            @Override
            public void onNext(BABattleResponses battleResponses) {
                onResponsesLoaded(battleResponses);
            }

            @Override
            public void onStart() {
                super.onStart();
                showProgress("Loading...");
            }

            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                hideProgress();
                Log.d(logTag, e.toString());
            }

            // A null response returns early and keeps the current list; otherwise the new data
            // list replaces the old one rather than being merged. hideProgress runs here and again
            // in onCompleted.
            public void onResponsesLoaded(BABattleResponses newRespone) {
                hideProgress();

                if (newRespone == null)
                    return;

                responses = newRespone;
                battles = newRespone.getData();

                Log.d(logTag, "has " + battles.size() + " battles");

                responseAdapter.setBattles(battles);
            }
        };

        BattleApiClient.getV1Instance().getResponsesForBattle(s, accessToken, threadId, sort, userId9);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_responses, menu);
        MenuItem searchItem = menu.findItem(R.id.spinnerResponse);

        // The menu item's action view is the spinner, so sorting depends on this menu being
        // created.
        Spinner spinnerNav = (Spinner) searchItem.getActionView();
        spinnerNav.setPrompt("Order By");
        spinnerNav.setAdapter(new SortSpinnerAdapter());
        spinnerNav.setOnItemSelectedListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        Log.d(logTag, "on item selected position:" + position);

        // Example: choosing Most Viewed at position 1 requests with the sort key views; any
        // unexpected position falls back to votes.
        switch (position) {
            case 0:
                Log.d(logTag, "request most voted");
                loadResponses("votes");
                break;
            case 1:
                Log.d(logTag, "request most views");
                loadResponses("views");
                break;
            case 2:
                Log.d(logTag, "request most recent");
                loadResponses("recent");
                break;
            default:
                Log.d(logTag, "request most voted default");
                loadResponses("votes");
        }

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Serves a fixed list of three labels, so observer registration is ignored, getItem returns
     * null and getItemId returns 0; only getCount, getView and getDropDownView supply real
     * content.
     */
    private class SortSpinnerAdapter implements SpinnerAdapter {

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // A new row is inflated on every call; convertView is not reused.
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.cell_spinner_dropdown, parent, false);
            TextView tvOption = (TextView) row.findViewById(R.id.textViewSpinnerDropDownResponse);
            tvOption.setText(sortOptions[position]);

            return row;
        }

        @Override
        public int getCount() {
            return sortOptions.length;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Draws the closed spinner showing the selected label with cell_spinner, while
         * getDropDownView draws the rows of the open list with cell_spinner_dropdown.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = getLayoutInflater();
            View row = inflater.inflate(R.layout.cell_spinner, parent, false);
            TextView tvOption = (TextView) row.findViewById(R.id.textViewSpinnerResponse);
            tvOption.setText(sortOptions[position]);

            return row;
        }

        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }
}
