/*
 * Builds the settings screen, where each row is wired to one action in initViews. The actions are
 * log out, a notification-sound switch, a contact picker, copying the profile link, a two-dialog
 * password change sent to the API, the block list and notification screens, clearing the cache,
 * web pages, feedback, sharing and Instagram. The cache size is measured in the background when
 * the screen opens. Clearing is allowed only after that result arrives, and only once per screen.
 * finish is overridden so that every exit, including the up arrow and log out, plays the slide-out
 * animation.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.AppDirectories;
import com.PrilaTro.BattleApp.utils.BatchUser;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.utils.FileUtils2;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.PrilaTro.BattleApp.utils.ShareUtils;
import com.PrilaTro.BattleApp.utils.SocialLinks;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.kyleduo.switchbutton.SwitchButton;

import rx.Subscriber;

import java.lang.ref.WeakReference;

import retrofit2.adapter.rxjava.HttpException;

public class BASettingActivity extends BaseActivity {

    private final String tag = BASettingActivity.class.getSimpleName();

    /**
     * Read in initViews and used only by the change-password request.
     */
    private String userId11;
    private String accessToken;

    private TextView logOutButton;

    private SwitchButton notificationSwitch;
    private UserPreferences prefs;

    private TextView cacheSizeView;
    private TextView cacheLabel;
    private ProgressBar cacheProgressBar;
    /**
     * Both measures and deletes the cache directory, reporting through ResultCallback.
     */
    private FileUtils2 cacheManager;

    // true once the cache size is known and the cache can be cleared
    private boolean cacheCleared;
    /**
     * Holds the size measured before deletion, so the label can show how much was removed. For
     * example, a measured "3.2 MB" becomes "3.2 MB Cache Cleared".
     */
    private String cacheSize;

    /**
     * Nothing is preloaded; credentials are read in initViews instead.
     */
    @Override
    protected void loadData() {
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish so this animation replaces the default exit transition on every
        // finish call.
        overridePendingTransition(R.anim.hold, R.anim.out_to_right);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.activity_basetting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);

        toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
        setSupportActionBar(toolbar);
        // The up arrow's click reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        //GET USER ID
        //ACCESS TOKEN
        userId11 = CurrentUserUtils.getUserId(this);
        accessToken = CurrentUserUtils.getAccessToken(this);

        prefs = new UserPreferences(this);

        logOutButton = (TextView) findViewById(R.id.textViewLogOut);
        logOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first listener, for the stay button, takes no action. The second performs
                // the log out.
                ReportHelper.createDialog(BASettingActivity.this, false,
                        getString(R.string.title_log_out),
                        getString(R.string.msg_log_out),
                        getString(R.string.btn_stay),
                        getString(R.string.btn_log_out),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                return;
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Clears the session and user data and deletes watermark files,
                                // then starts InitActivity. It broadcasts "BA_BROADCAST_LOG_OUT"
                                // so receivers registered for it can react, and finishes this
                                // screen.
                                CurrentUserUtils.logout(BASettingActivity.this);
                                BatchUser.clearUser();
                                FilePaths.deleteWatermarkFiles(BASettingActivity.this);
                                startActivity(new Intent(BASettingActivity.this, InitActivity.class));
                                overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
                                sendBroadcast(new Intent("BA_BROADCAST_LOG_OUT"));
                                finish();
                            }
                        }
                );
            }
        });


        notificationSwitch = (SwitchButton) findViewById(R.id.switchButtonNotification);
        // The switch shows the inverse of the sound preference, and the listener writes the
        // inverse back. For example, if isNotificationSound is true the switch starts unchecked,
        // and checking it calls setNotificationSound(false).
        notificationSwitch.setChecked(!new UserPreferences(this).isNotificationSound());
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                prefs.setNotificationSound(!checked);
            }
        });

        findViewById(R.id.layoutAddContactsFriendSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // BAContactsActivity receives the int 0 under the "BA_INTENT_USER_SELECTED" key.
                openContactPicker(0);
            }
        });

        findViewById(R.id.layoutShareProfileUrl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsUtils.trackCopyProfileUrl(true);
                // The link is url_profile_link formatted with userName. It is copied to the
                // clipboard and confirmed with a checkmark HUD.
                ShareUtils.copyToClipboard(getBaseContext(), String.format(getString(R.string.url_profile_link), userName));
                int color = ActivityCompat.getColor(getBaseContext(), R.color.colorGreen);
                ProgressHudUtils.showCheckmarkHud(BASettingActivity.this, color, "Link Copied!",  new ProgressHudUtils.CompletionCallback() {
                    @Override
                    public void onComplete() {

                    }
                });
            }
        });

        findViewById(R.id.layoutSettingChangePassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first dialog collects the old and new passwords, and a second dialog shows
                // the new one for confirmation. Only Confirm sends the request, with the arguments
                // in the order userId11, newPwd, oldPwd, accessToken.
                new AlertDialogBuilder(BASettingActivity.this).prepare()
                        .applyStyle()
                        .setTitle(getString(R.string.title_change_password))
                        .setMessage(getString(R.string.hint_password_reset))
                        .setPositiveButton("Change", new AlertDialogBuilder.InputCallback() {
                            @Override
                            public void onConfirm(final String oldPwd, final String newPwd) {
                                new AlertDialogBuilder(BASettingActivity.this).prepare()
                                        .setTitle("Change Password?")
                                        .setMessage("Are you sure to change password to:\n" + newPwd)
                                        .setPositiveButton("Confirm", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                BattleApiClient.getV1Instance().changePassword(new Subscriber() {
                                                    @Override
                                                    public void onNext(Object o) {
                                                        handleResponse((BAHttpResponse) o);
                                                    }

                                                    @Override
                                                    public void onStart() {
                                                        super.onStart();
                                                        // The progress HUD is hidden from onCompleted,
                                                        // onError and handleResponse, so on success it is
                                                        // hidden twice.
                                                        showProgress("Updating...");
                                                    }

                                                    @Override
                                                    public void onCompleted() {
                                                        hideProgress();
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        hideProgress();
                                                        if (e instanceof HttpException) {
                                                            HttpException httpException = (HttpException) e;
                                                            // A 403 is shown as an incorrect old password. Every
                                                            // other HTTP code and every non-HTTP error gets the
                                                            // generic failure text.
                                                            if (httpException.code() == 403) {
                                                                ProgressHudUtils.createErrorDialog(BASettingActivity.this, getString(R.string.msg_old_password_incorrect)).show();
                                                            } else {
                                                                ProgressHudUtils.createErrorDialog(BASettingActivity.this, "Failed to change password.").show();
                                                            }
                                                        } else {
                                                            ProgressHudUtils.createErrorDialog(BASettingActivity.this, "Failed to change password.").show();
                                                        }
                                                    }

                                                    public void handleResponse(BAHttpResponse response) {
                                                        hideProgress();
                                                        // Success is recognised only by this exact server
                                                        // message. Any other message is shown as an error,
                                                        // and a null response shows the generic text.
                                                        if (response == null || !"Successfully changed to new password!".equals(response.getMessage())) {
                                                            String message = response == null ? "Failed to change password." : response.getMessage();
                                                            ProgressHudUtils.createErrorDialog(BASettingActivity.this, message).show();
                                                            return;
                                                        }
                                                        int color = getResources().getColor(R.color.colorPrimary);
                                                        ProgressHudUtils.showImageHud(
                                                                BASettingActivity.this,
                                                                color, "Password Chaged!",
                                                                null);
                                                    }

                                                }, userId11, newPwd, oldPwd, accessToken);
                                            }
                                        })
                                        .setNegativeButton("Cancel", new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                return;
                                            }
                                        })
                                        .show();
                            }
                        })
                        .setNegativeButton("Cancel", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                            }
                        })
                        .show();
            }
        });

        findViewById(R.id.layoutSettingBlockList).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BASettingActivity.this, BABlockListActivity.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.hold);
            }
        });

        findViewById(R.id.layoutManageNotifications).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BASettingActivity.this, BANotificationActivity.class));
                overridePendingTransition(R.anim.in_from_left, R.anim.hold);

            }
        });

        findViewById(R.id.layoutCleanCache).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing before the size is known or after the cache has been cleared.
                if (!cacheCleared) {
                    return;
                }

                cacheManager.deleteFiles(AppDirectories.getCacheDirectory(BASettingActivity.this), new FileUtils2.ResultCallback() {
                    @Override
                    public void onResult(String cacheSize) {
                        cacheSizeView.setText("");
                        cacheCleared = false;
                        cacheLabel.setText(BASettingActivity.this.cacheSize + " Cache Cleared");
                        cacheLabel.setTextColor(getResources().getColor(R.color.colorLightGray));
                        // Making the row unclickable, and resetting the flag, limits clearing to
                        // once per opening of the screen.
                        findViewById(R.id.layoutCleanCache).setClickable(false);
                    }
                });
            }
        });

        findViewById(R.id.layoutSettingTerms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is wrapped in a WeakReference, which does not keep it from being
                // garbage collected.
                DeepLinkRouter.handleBattleAppUrl(
                        new WeakReference<>(BASettingActivity.this),
                        "http://www.host.example/terms",
                        getString(R.string.terms_of_service)
                );
            }
        });

        findViewById(R.id.layoutSettingLib).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeepLinkRouter.handleBattleAppUrl(
                        new WeakReference<>(BASettingActivity.this),
                        "http://www.host.example/android-open-source-libraries",
                        getString(R.string.title_url_open_source)
                );
            }
        });

        findViewById(R.id.textViewFeedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(BASettingActivity.this, BAFeedbackActivity.class));
            }
        });

        cacheProgressBar = (ProgressBar) findViewById(R.id.progressBarCache);
        cacheSizeView = (TextView) findViewById(R.id.textViewCacheSize);
        cacheLabel = (TextView)findViewById(R.id.textViewCache);
        cacheManager = new FileUtils2();
        // Runs after the clear-cache listener is set. Until the callback arrives, the progress bar
        // stays visible and cacheCleared keeps its default of false, so taps on the row are
        // ignored.
        cacheManager.calculateSize(AppDirectories.getCacheDirectory(this), new FileUtils2.ResultCallback() {
            @Override
            public void onResult(String cacheSize) {
                cacheSizeView.setText(cacheSize);
                BASettingActivity.this.cacheSize = cacheSize;
                cacheCleared = true;
                cacheProgressBar.setVisibility(View.GONE);
                cacheLabel.setText("Clear Cache");
            }
        });

        findViewById(R.id.textViewShareBattleApp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareUtils.shareBattleApp(BASettingActivity.this);
            }
        });

        findViewById(R.id.layoutSettingInstagram).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SocialLinks.openInstagramProfile(BASettingActivity.this, "sample_account");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes through the overridden finish, and the item is still passed on to
        // super.
        if (android.R.id.home == item.getItemId()) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the contact screen with an entry animation; nothing is returned from it.
     */
    private void openContactPicker(int type) {
        Intent intent = new Intent(this, BAContactsActivity.class);
        intent.putExtra("BA_INTENT_USER_SELECTED", type);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
    }

    /**
     * No extra work after creation.
     */
    @Override
    protected void afterCreate() {

    }
}
