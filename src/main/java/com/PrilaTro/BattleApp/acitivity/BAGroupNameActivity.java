/*
 * Lets the user edit a group's name and sends the rename to the server. The current name comes
 * from the Intent and is placed in the text field. Each text change re-runs updateDoneButton,
 * which enables or greys out the Done control. Tapping Done calls registerReceivers, which trims
 * the text and finishes without a request when the name is unchanged, and otherwise sends the
 * rename. On success the new name is posted on the event bus and returned to the caller in the
 * result Intent before the screen closes.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventRenameGroup;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.EventBusPoster;

import rx.Subscriber;

public class BAGroupNameActivity extends BaseActivity {

    @BindView(R.id.editTextNameGroup)
    EditText editTextNameGroup;
    @BindView(R.id.layoutDoneGroupName)
    LinearLayout layoutDoneGroupName;
    @BindView(R.id.textViewDoneGroupName)
    TextView textViewDoneGroupName;

    private String groupId;
    private String groupName;

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void loadData() {
        groupId = getIntent().getStringExtra("BA_INTENT_GROUP_ID");
        // Compared against the edited text to detect an unchanged name.
        groupName = getIntent().getStringExtra("BA_INTENT_GROUP_NAME");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.activity_bagroup_name);
        ButterKnife.bind(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        toolbar.setBackgroundColor(
                ActivityCompat.getColor(getBaseContext(), R.color.colorPrimaryDark));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        layoutDoneGroupName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                registerReceivers();
            }
        });

        // Starts disabled; the updateDoneButton call below sets the real state from the loaded
        // name.
        layoutDoneGroupName.setEnabled(false);
        // Clearing and then appending leaves the cursor after the existing name instead of at its
        // start.
        editTextNameGroup.setText("");
        editTextNameGroup.append(groupName);
        editTextNameGroup.requestFocus();
        updateDoneButton(editTextNameGroup.getText());

        editTextNameGroup.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(final Editable s) {
                updateDoneButton(s);
            }
        });
    }

    @Override
    protected void afterCreate() {

    }

    /**
     * Enables Done and colours its label green when the text has at least one character, and
     * otherwise disables it and uses light grey. Text made only of spaces counts as non-empty
     * here; registerReceivers trims it and rejects it with a toast.
     */
    public void updateDoneButton(Editable s) {
        layoutDoneGroupName.setEnabled(!TextUtils.isEmpty(s));
        textViewDoneGroupName.setTextColor(
                ActivityCompat.getColor(getBaseContext(), TextUtils.isEmpty(s) ? R.color.colorLightGray : R.color.colorGreen));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void registerReceivers() {
        // Trimmed so that surrounding spaces neither count as content nor make an equal name look
        // changed, e.g. " Team " against "Team" finishes without a request.
        final String newName = editTextNameGroup.getText().toString().trim();

        if (TextUtils.isEmpty(newName)) {
            showToast("Oops, group name cannot be empty.");
            return;
        }

        // Unchanged name: nothing to send
        if (newName.equals(groupName)) {
            finish();
            return;
        }

        // Sends groupId, the new name and BaseActivity's userId and userToken to the rename call.
        BattleApiClient.getV1Instance().renameGroup(new Subscriber() {
            @Override
            public void onNext(Object response) {
                onRenameSuccess((BAHttpResponse) response);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The screen stays open on failure so the user can try again.
                showToast("Oops, please try again!");
            }

            public void onRenameSuccess(BAHttpResponse response) {
                // Other subscribers learn of the rename through this event, and the launching
                // screen gets the name from the RESULT_OK Intent extra.
                EventBusPoster.post(new BAEventRenameGroup(newName, groupId));
                Intent i = new Intent();
                i.putExtra("BA_INTENT_GROUP_NAME", newName);
                setResult(RESULT_OK, i);
                finish();
            }
        }, groupId, newName, userId, userToken);
    }
}
