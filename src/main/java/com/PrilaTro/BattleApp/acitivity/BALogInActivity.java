/*
 * Runs a full-screen login form that checks the account and password fields, sends the login
 * request and acts on the HTTP status. A 200 response saves the login, identifies the user with
 * the push and analytics helpers, opens MainActivity and broadcasts success. 403, 401 and other
 * codes show error dialogs, and 403 offers an appeal email. A reset-password dialog sends a
 * forgot-password request in the same way. A layout listener on the scroll view detects the soft
 * keyboard from height changes and slides the form and logo to keep the fields in view.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAErrorResult;
import com.PrilaTro.BattleApp.entity.BAFacebookLogin;
import com.PrilaTro.BattleApp.entity.UserLogin;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BatchUser;
import com.PrilaTro.BattleApp.utils.KeyboardHeightAdjuster;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.utils.ViewAnimations;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.koushikdutta.ion.Response;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.util.List;

public class BALogInActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private TextInputEditText editTextAccount;
    private TextInputEditText editTextPassword;
    private TextInputLayout inputLayoutAccount;
    private TextInputLayout inputLayoutPassword;
    private Button buttonLogin;
    private TextView textViewResetPassword;
    private ScrollView scrollView;
    private ImageView logo;
    private View contentView;
    /**
     * Screen height in pixels, read once in initViews.
     */
    private int screenHeight = 0;
    /**
     * A third of the screen height. Scroll view height changes larger than this count as the
     * keyboard opening or closing; a 1920 px screen gives 640.
     */
    private int keyboardThreshold = 0;
    /**
     * Created on the first request and reused after that. Both request callbacks dismiss it, so
     * each request must show it first.
     */
    private KProgressHUD progressHud3;
    /**
     * Passed to both logo slide animations as their ratio.
     */
    private float logoDimRatio = 0.6f;
    private String tag = BALogInActivity.class.getSimpleName();
    private String password;
    /**
     * Set by attemptLogin from the trimmed field. sendAppealEmail puts it in the subject line.
     */
    private String account;

    @Override
    protected void loadData() {

    }

    @Override
    protected void afterCreate() {

    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_log_in);

        KeyboardHeightAdjuster.attach(this);

        inputLayoutAccount = (TextInputLayout) findViewById(R.id.inputLayoutAccount);
        inputLayoutPassword = (TextInputLayout) findViewById(R.id.inputLayoutPassword);
        editTextAccount = (TextInputEditText) findViewById(R.id.editTextAccount);
        editTextPassword = (TextInputEditText) findViewById(R.id.editTextPassword);
        editTextPassword.setOnEditorActionListener(this);
        buttonLogin = (Button) findViewById(R.id.buttonLogin);
        contentView = findViewById(R.id.content);
        logo = (ImageView) findViewById(R.id.logo);

        // Switching to a password input type can change the typeface, so the current one is saved
        // and put back afterwards.
        Typeface face = editTextPassword.getTypeface();
        editTextPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editTextPassword.setTypeface(face);

        screenHeight = getResources().getDisplayMetrics().heightPixels;
        keyboardThreshold = screenHeight / 3;


        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        textViewResetPassword = (TextView) findViewById(R.id.textViewResetPassword);
        textViewResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog takes an email address. Text that fails the email check only shows a
                // toast, and no request is sent.
                AlertDialogBuilder builder = new AlertDialogBuilder(BALogInActivity.this).builder().withInput()
                        .setTitle(getString(R.string.title_reset_password))
                        .setMessage(getString(R.string.message_reset_password))
                        .setInputHint(getString(R.string.hint_dialog_reset_password))
                        .setConfirmButton("Reset", new AlertDialogBuilder.ConfirmListener() {
                            @Override
                            public void onConfirm(String data) {
                                if (!BattleFormatUtils.isValidEmail(data)) {
                                    showToast(getString(R.string.message_invalid_email));
                                    return;
                                }
                                // Send email to API
                                // Get response from the API
                                registerReceivers();

                                BattleApiClient
                                        .sendForgotPassword(new com.koushikdutta.async.future.FutureCallback<Response<String>>() {
                                            @Override
                                            public void onCompleted(Exception e, Response<String> t) {
                                                progressHud3.dismiss();
                                                // A transport error or a missing response shows a
                                                // generic internet-failure dialog and stops.
                                                if (e != null || t == null) {
                                                    new AlertDialogBuilder(BALogInActivity.this).builder()
                                                            .setTitle(getString(R.string.title_error))
                                                            .setMessage(getString(R.string.message_internet_failed))
                                                            .setCancelable(false)
                                                            .setDismissButton("OK", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {
                                                                }
                                                            }).show();
                                                    return;
                                                }

                                                int responseCode = t.getHeaders().code();
                                                String result = t.getResult();
                                                Gson gson = new Gson();
                                                // The body is parsed as an error result for every
                                                // status, and its message is shown on both success
                                                // and 403.
                                                BAErrorResult errorResult = gson.fromJson(result, BAErrorResult.class);

                                                // Only 200 and 403 give feedback; any other status
                                                // only dismisses the spinner.
                                                if (responseCode == 200) {
                                                    new AlertDialogBuilder(BALogInActivity.this).builder()
                                                            .setTitle(getString(R.string.title_last_step))
                                                            .setMessage(errorResult == null ? "" : errorResult.getMessage())
                                                            .setDismissButton("OK", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {

                                                                }
                                                            }).show();
                                                } else if (responseCode == 403) {
                                                    String message = errorResult == null ? getString(R.string.message_reset_password_failed) : errorResult.getMessage();
                                                    // show specific message
                                                    new AlertDialogBuilder(BALogInActivity.this).builder()
                                                            .setTitle(getString(R.string.title_error))
                                                            .setMessage(message)
                                                            .setCancelable(false)
                                                            .setDismissButton("OK", new View.OnClickListener() {
                                                                @Override
                                                                public void onClick(View v) {

                                                                }
                                                            }).show();

                                                }


                                            }
                                        }, BALogInActivity.this, data);


                            }
                        });
                builder.show();

                builder.showKeyboard();

            }
        });

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consumes every touch so the user cannot scroll the form by hand; only the
                // keyboard animation moves it.
                return true;
            }
        });
        scrollView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            // Compares the scroll view's old and new bottom, and both must be nonzero, which skips
            // the first layout. A shrink beyond keyboardThreshold means the keyboard opened, and
            // the content slides up by how far its bottom passes the new bottom. Example with
            // threshold 640: a bottom going from 1920 to 1100 shrinks by 820; with the content
            // bottom at 1300 the form moves up 200 + 10 = 210 px.
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Force to hide reset password here
                if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyboardThreshold) {
                    // if show keyboard happens
                    int distance = contentView.getBottom() - bottom;
                    // Adds 10 px of margin above the keyboard. If the content already fits, no
                    // animation runs, but the reset link is still hidden.
                    distance += 10;
                    if (distance > 0) {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", 0, -distance);
                        animator.setDuration(300);
                        animator.setInterpolator(new LinearInterpolator());
                        animator.start();
                        ViewAnimations.slideUpScale(logo, distance, logoDimRatio);
                    }

                    // The reset link hides while the keyboard is up and comes back when it closes.
                    textViewResetPassword.setVisibility(View.INVISIBLE);
                    Log.d(tag, "textViewResetPassword invisible");

                } else if ((oldBottom != 0 && bottom != 0)) {
                    // assume hide keyboard happens
                    int keyboardHeight = bottom - oldBottom;
                    // keyboardHeight is positive only when the view grew. Changes at or below the
                    // threshold, in either direction, do nothing.
                    if (keyboardHeight > keyboardThreshold) {
                        Log.e("zhangsan", "down------>" + keyboardHeight);

                        // Animates from the current offset back to 0 only if the content reaches
                        // below the old bottom; the link is shown either way.
                        if (contentView.getBottom() - oldBottom > 0) {
                            ObjectAnimator animator = ObjectAnimator.ofFloat(contentView, "translationY", contentView.getTranslationY(), 0);
                            animator.setDuration(300);
                            animator.setInterpolator(new LinearInterpolator());
                            animator.start();

                            ViewAnimations.slideInScale(logo, logoDimRatio);
                        }

                        textViewResetPassword.setVisibility(View.VISIBLE);
                        Log.d(tag, "textViewResetPassword visible");

                    }
                }
            }
        });


    }

    private void registerReceivers() {
        // Created only once, on first use.
        if (progressHud3 == null) {
            progressHud3 = ProgressHudUtils.createSpinnerHud(this);
        }

        progressHud3.show();

    }

    /**
     * Validates the form and sends the login request.
     */
    private void attemptLogin() {

        // The account is checked first, and a failure skips the password check, so only one field
        // gets an error and focus at a time.
        if (!validateAccount()) {
            return;
        }

        if (!validatePassword()) {
            return;
        }

        account = editTextAccount.getText().toString().trim();
        // Both values are trimmed before sending, the password included.
        password = editTextPassword.getText().toString().trim();

        registerReceivers();

        BattleApiClient
                .login(new com.koushikdutta.async.future.FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> t) {
                        // Dismissed before any status handling, so every outcome closes the
                        // spinner.
                        progressHud3.dismiss();
                        if (e != null || t == null) {
                            new AlertDialogBuilder(BALogInActivity.this).builder()
                                    .setTitle(getString(R.string.title_error))
                                    .setMessage(getString(R.string.message_internet_failed))
                                    .setCancelable(false)
                                    .setDismissButton("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                            return;
                        }

                        // The status code picks the branch. The body is parsed as a login only on
                        // 200, and as an error only in the fallback branch.
                        int responseCode = t.getHeaders().code();
                        String result = t.getResult();
                        Gson gson = new Gson();

                        if (responseCode == 200) {
                            BAFacebookLogin login = gson.fromJson(result, BAFacebookLogin.class);
                            UserPreferences preferences = new UserPreferences(BALogInActivity.this);
                            // The login is saved before MainActivity starts. Push and analytics
                            // identification are skipped if the response carries no user.
                            preferences.saveFacebookLogin(login);

                            UserLogin userLogin = login.getUser();
                            if (userLogin != null) {
                                BatchUser.identify(BALogInActivity.this, userLogin.getId());
                                AnalyticsUtils.identifyUser(userLogin.getId(), userLogin.getUsername(), userLogin.getName(), userLogin.getEmail());
                            }

                            startActivity(new Intent(BALogInActivity.this, MainActivity.class));
                            overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
                            finish();
                            // Other components learn of the login through this broadcast, sent
                            // after MainActivity is started and finish is called.
                            sendBroadcast(new Intent("BA_BROADCAST_LOGIN_SUCCESSFUL"));
                        } else if (responseCode == 403) {

                            // Account block here
                            new AlertDialogBuilder(BALogInActivity.this).builder()
                                    .setTitle(getString(R.string.title_error))
                                    .setMessage(getString(R.string.message_account_block))
                                    .setCancelable(false)
                                    .setActionButton("Email Now", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Opens an email to the configured appeal address.
                                            sendAppealEmail();
                                        }
                                    })
                                    .setDismissButton("Cancel", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                        }
                                    }).show();
                            return;
                        } else if (responseCode == 401) {
                            // Show the error result here
                            new AlertDialogBuilder(BALogInActivity.this).builder()
                                    .setTitle(getString(R.string.title_error))
                                    .setMessage(getString(R.string.message_login_failed))
                                    .setCancelable(false)
                                    .setDismissButton("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                        } else {
                            // Show the error result here
                            BAErrorResult errorResult = gson.fromJson(result, BAErrorResult.class);
                            // Uses the server's message when the body parses, otherwise a default
                            // message.
                            String message = getString(R.string.message_failed_log_in);
                            if (errorResult != null) {
                                message = errorResult.getMessage();
                            }
                            new AlertDialogBuilder(BALogInActivity.this).builder()
                                    .setTitle(getString(R.string.title_error))
                                    .setMessage(message)
                                    .setCancelable(false)
                                    .setDismissButton("OK", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).show();
                        }

                    }
                }, BALogInActivity.this, account, password);
    }


    private void sendAppealEmail() {

        // The subject carries the account typed at login, for example "Account Appeal:sam" for
        // account "sam".
        String subject = String.format("Account Appeal:%s", account);


        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        // First targets one mail app's compose activity by explicit class name. The package
        // manager query below checks whether that component exists.
        emailIntent.setClassName("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_appeal)});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);


        List<ResolveInfo> matches = getPackageManager().queryIntentActivities(
                emailIntent,
                PackageManager.MATCH_DEFAULT_ONLY);

        boolean isIntentSafe = matches.size() > 0;

        // If the explicit component resolves, it is started. Otherwise a plain send intent without
        // a class lets the system choose any app that handles text.
        if (isIntentSafe) {
            startActivity(emailIntent);
            return;
        }


        final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getString(R.string.email_appeal)});
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        startActivity(sendIntent);

    }

    private boolean validateAccount() {
        String account = editTextAccount.getText().toString().trim();

        // Whitespace-only input counts as empty because of the trim.
        if (account.isEmpty()) {
            inputLayoutAccount.setError(getString(R.string.err_msg_email_username));
            focusView(editTextAccount);
            return false;
        } else {
            // Clears an earlier error once the field is filled.
            inputLayoutAccount.setErrorEnabled(false);
        }

        return true;

    }

    private boolean validatePassword() {
        if (editTextPassword.getText().toString().trim().isEmpty()) {
            inputLayoutPassword.setError(getString(R.string.err_msg_password));
            focusView(editTextPassword);
            return false;
        } else {
            inputLayoutPassword.setErrorEnabled(false);
        }

        return true;
    }

    private void focusView(View view) {
        // Forces the soft keyboard visible only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The Done key on the password field submits like the login button, and returning true
        // consumes it. Other actions return false so they get default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            attemptLogin();
            return true;
        }
        return false;
    }
}
