package com.PrilaTro.BattleApp.acitivity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.fragment.BAContactsFragment;

/**
 * Hosts BAContactsFragment for the source in BA_INTENT_USER_SELECTED: 0 the phone contacts, 1
 * Facebook friends, 2 the recommended users, which BA_INTENT_FEATURED_USER may already carry.
 */
public class BAContactsActivity extends BaseActivity {

    private int sourceType;
    private String featuredUsersJson;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void loadData() {
        sourceType = getIntent().getIntExtra("BA_INTENT_USER_SELECTED", 0);
        featuredUsersJson = getIntent().getStringExtra("BA_INTENT_FEATURED_USER");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bacontacts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((TextView) findViewById(R.id.textViewTitleContacts)).setText(
                sourceType == 1 ? "FACEBOOK FRIENDS" : sourceType == 2 ? "RECOMMENDED" : "CONTACTS");

        if (savedInstanceState == null) {
            BAContactsFragment fragment = BAContactsFragment.newInstance(String.valueOf(sourceType), null, featuredUsersJson);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.containerContacts, fragment)
                    .commit();
            fragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void afterCreate() {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
