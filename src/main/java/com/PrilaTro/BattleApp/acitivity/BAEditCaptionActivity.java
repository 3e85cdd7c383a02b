package com.PrilaTro.BattleApp.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAComment;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventEditCaption;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.EventBusPoster;

import rx.Subscriber;

/**
 * Edits the caption held in the BA_INTENT_COMMENT1 comment. A saved caption is posted as
 * BAEventEditCaption, with the start-battle and user1 flags telling which caption it is, and returned
 * to the caller under the same key.
 */
public class BAEditCaptionActivity extends BaseActivity {

    private BAComment comment;
    private boolean isStartBattle;
    private boolean isUser1;
    private EditText captionEdit;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.ba_slide_down);
    }

    @Override
    protected void loadData() {
        comment = (BAComment) getIntent().getSerializableExtra("BA_INTENT_COMMENT1");
        isStartBattle = getIntent().getBooleanExtra("BA_INTENT_IS_START_BATTLE", false);
        isUser1 = getIntent().getBooleanExtra("BA_INTENT_IS_USER1", false);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_baedit_caption);
        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        captionEdit = (EditText) findViewById(R.id.editTextCaption);
        captionEdit.setText(comment.getContent());
        captionEdit.setSelection(captionEdit.getText().length());

        TextView saveButton = (TextView) findViewById(R.id.textViewSaveCaption);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCaption(captionEdit.getText().toString().trim());
            }
        });
    }

    @Override
    protected void afterCreate() {
    }

    private void saveCaption(final String caption) {
        BattleApiClient.getV1Instance().updateCaption(new Subscriber<BAHttpResponse>() {
            @Override
            public void onStart() {
                super.onStart();
                showProgress("Saving...");
            }

            @Override
            public void onNext(BAHttpResponse response) {
                comment.setContent(caption);
                EventBusPoster.post(new BAEventEditCaption(comment, isStartBattle, isUser1));
                setResult(RESULT_OK, new Intent().putExtra("BA_INTENT_COMMENT1", comment));
                finish();
            }

            @Override
            public void onCompleted() {
                hideProgress();
            }

            @Override
            public void onError(Throwable e) {
                hideProgress();
                showToast("Failed to save the caption!");
            }
        }, userId, comment.getBattleId(), caption, userToken);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
