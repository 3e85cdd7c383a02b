package com.PrilaTro.BattleApp.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;

import rx.Subscriber;

/**
 * Sends the user's feedback as a report whose type is the category picked in BAReportTypeActivity.
 */
public class BAFeedbackActivity extends BaseActivity {

    private final int requestReportType = 1;
    private String reportType;
    private TextView typeText;
    private EditText feedbackEdit;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void loadData() {
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bafeedback);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        typeText = (TextView) findViewById(R.id.textViewFeedbackType);
        feedbackEdit = (EditText) findViewById(R.id.editTextFeedback);
        typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickReportType();
            }
        });
        findViewById(R.id.textViewSendFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(reportType)) {
                    pickReportType();
                } else if (TextUtils.isEmpty(feedbackEdit.getText().toString().trim())) {
                    showToast("Please write your feedback!");
                } else {
                    sendFeedback(feedbackEdit.getText().toString().trim());
                }
            }
        });
    }

    @Override
    protected void afterCreate() {
    }

    private void pickReportType() {
        startActivityForResult(new Intent(this, BAReportTypeActivity.class), requestReportType);
        overridePendingTransition(R.anim.in_from_left, R.anim.hold);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestReportType == requestCode && RESULT_OK == resultCode) {
            reportType = data.getStringExtra("BA_INTENT_TYPE_REPORT");
            typeText.setText(reportType);
        }
    }

    private void sendFeedback(String message) {
        BattleApiClient.getV1Instance().report(new Subscriber<BAHttpResponse>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("Sending...");
            }

            @Override
            public void onNext(BAHttpResponse response) {
                ProgressHudUtils.showCheckmarkHud(BAFeedbackActivity.this, ActivityCompat.getColor(BAFeedbackActivity.this, R.color.colorGreen),
                        "Thanks for your feedback!", null);
                feedbackEdit.setText(null);
            }

            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                hideProgress();
                showToast("Failed to send your feedback!");
            }
        }, userId, null, null, null, reportType, message, userToken);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
