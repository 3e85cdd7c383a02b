/*
 * Shows a list of more battles, either open or recent, by hosting one fragment built for the
 * chosen mode. loadData reads the mode flag, and initViews then uses it for both the toolbar title
 * and the fragment, so loadData must run before initViews.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.fragment.BAMoreBattleFragment;

public class BAMoreBattleActivity extends BaseActivity {

    private BAMoreBattleFragment   battleFragment;
    private TextView               titleTextView;
    private boolean                openBattleMode;

    @Override
    protected void afterCreate() {

    }

    @Override
    protected void loadData() {
        // A missing extra reads as false, so the screen falls back to recent battles.
        openBattleMode = getIntent().getBooleanExtra("BA_BUNDLE_IS_OPEN_BATTLE", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bamore_battle);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        titleTextView = (TextView) findViewById(R.id.textViewMoreBattle);

        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);


        // true shows the open-battles title and false the recent-battles title, matching what the
        // fragment lists.
        titleTextView.setText(getString(openBattleMode
                ? R.string.title_activity_open_battles
                : R.string.title_activity_recent_battles));

        // The fragment gets the same flag as the title, so both describe the same mode.
        battleFragment = BAMoreBattleFragment.newInstance(openBattleMode);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.containerMoreBattle, battleFragment)
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's back arrow closes the screen, and the item still goes on to the
        // superclass.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
