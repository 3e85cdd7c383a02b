package com.PrilaTro.BattleApp.acitivity;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.fragment.ActivityFragment;

/**
 * The further posts of one user that the activity list folded away: an ActivityFragment of the
 * "more" category, starting below BA_BUNDLE_MAXID, for BA_BUNDLE_USER_ID.
 */
public class BAMoreActivitiesActivity extends BaseActivity {

    private String maxId;
    private String fromUserId;
    private String fromUserName;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void loadData() {
        maxId = getIntent().getStringExtra("BA_BUNDLE_MAXID");
        fromUserId = getIntent().getStringExtra("BA_BUNDLE_USER_ID");
        fromUserName = getIntent().getStringExtra("BA_INTENT_USERNAME");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bamore_activities);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        ((TextView) findViewById(R.id.textViewTitleMoreActivities)).setText(fromUserName);

        // BaseActivity drops the saved fragments, so the list is added on every create.
        ActivityFragment fragment = ActivityFragment.newInstance(1, maxId, fromUserId);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.containerMoreActivities, fragment)
                .commit();
        fragment.setUserVisibleHint(true);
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
