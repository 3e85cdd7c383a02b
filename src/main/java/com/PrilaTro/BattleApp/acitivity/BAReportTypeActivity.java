/*
 * Offers four report categories and returns the chosen one to the activity that started this
 * screen. Every category row uses this activity as its click listener. onClick maps the clicked
 * row's id to a label, puts the label in a result intent under BA_INTENT_TYPE_REPORT, sets
 * RESULT_OK and closes the screen. The toolbar's up button closes without setting a result.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;

public class BAReportTypeActivity extends BaseActivity implements View.OnClickListener{

    @BindView(R.id.layoutQuestion)
    LinearLayout layoutQuestion;
    @BindView(R.id.layoutRequest)
    LinearLayout layoutRequest;
    @BindView(R.id.layoutBugReport)
    LinearLayout layoutBugReport;
    @BindView(R.id.layoutOther)
    LinearLayout layoutOther;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bareport_type);
        ButterKnife.bind(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        // Enabling home-as-up makes the navigation icon deliver android.R.id.home to
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        layoutQuestion.setOnClickListener(this);
        layoutRequest.setOnClickListener(this);
        layoutBugReport.setOnClickListener(this);
        layoutOther.setOnClickListener(this);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void afterCreate() {

    }

    @Override
    public void onClick(View v) {
        // This empty intent only carries the result extra back to the caller.
        Intent intent = new Intent();
        switch (v.getId()){
            case R.id.layoutQuestion:
                intent.putExtra("BA_INTENT_TYPE_REPORT", "Question");
                break;
            case R.id.layoutRequest:
                intent.putExtra("BA_INTENT_TYPE_REPORT", "Request");
                break;
            case R.id.layoutBugReport:
                intent.putExtra("BA_INTENT_TYPE_REPORT", "Bug Report");
                break;
            case R.id.layoutOther:
                intent.putExtra("BA_INTENT_TYPE_REPORT", "Other");
                break;
            // Any other id falls back to Bug Report, so every click result carries a label.
            default:
                intent.putExtra("BA_INTENT_TYPE_REPORT", "Bug Report");
                break;
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Leaving through up sets no result, so the caller receives the default cancelled result
        // with no label.
        if(android.R.id.home==item.getItemId()){
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
