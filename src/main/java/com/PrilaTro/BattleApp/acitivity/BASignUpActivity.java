/*
 * Collects full name, email, username and password, checks them one by one, and posts a sign-up
 * request through BattleApiClient.signUp together with any token and user id passed in the
 * launching intent. loadData reads those extras. initViews builds the form and wires both the
 * button and the password field's editor action to registerReceivers, which validates, shows a
 * spinner and sends the request. A 200 response stores the login, identifies the user for
 * analytics and moves on to BARecommendActivity. A 403 response puts the server's message on the
 * email or username field.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAErrorResult;
import com.PrilaTro.BattleApp.entity.BAFacebookLogin;
import com.PrilaTro.BattleApp.entity.UserLogin;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.BatchUser;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.utils.DeviceInfo;
import com.PrilaTro.BattleApp.utils.KeyboardUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.ToastUtils;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.dialog.AlertDialogBuilder;
import com.koushikdutta.ion.Response;
import com.google.gson.Gson;
import com.kaopiz.kprogresshud.KProgressHUD;

import java.lang.ref.WeakReference;

public class BASignUpActivity extends BaseActivity implements TextView.OnEditorActionListener {
    private final String tag = BASignUpActivity.class.getSimpleName();

    private TextView titleView;
    private TextInputEditText emailField;
    private TextInputEditText userNameField;
    private TextInputEditText passwordField;
    private Button signUpButton;
    private TextInputLayout emailLayout;
    private TextInputLayout userNameLayout;
    private TextInputLayout passwordLayout;

    private KProgressHUD progressHud;
    /**
     * email, userName, password and fullName hold the trimmed values that validateInputs copies in
     * just before a request; fullName also starts out as the intent's name extra.
     */
    private String email;
    private String userName;
    private String password;

    /**
     * token, userId and hashedUserId come from the launching intent and go out with the sign-up
     * request; registerReceivers clears all three when token or userId is missing.
     */
    private String token;
    private String userId;
    private String hashedUserId;
    private String fullName;

    private TextInputEditText fullNameField;
    private TextInputLayout fullNameLayout;
    @Override
    protected void loadData() {
        // Any of these extras may be absent and read as null; initViews prefills the full name
        // only when one was given.
        this.token = this.getIntent().getStringExtra("BA_INTENT_TOKEN");
        this.userId = this.getIntent().getStringExtra("BA_INTENT_USERID");
        this.fullName = this.getIntent().getStringExtra("BA_INTENT_USERNAME");
        // hashedUserId is built from userId by BattleFormatUtils.buildFacebookPictureUrl;
        // registerReceivers drops it again if the token or user id is missing.
        this.hashedUserId = BattleFormatUtils.buildFacebookPictureUrl(this.userId);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The no-title feature has to be requested before setContentView, so these window calls
        // come first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sign_up);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        // The toolbar's own title is drawn in a transparent colour, which leaves titleView as the
        // visible heading.
        toolbar.setTitleTextColor(this.getResources().getColor(R.color.colorTransparent));
        toolbar.setBackgroundColor(this.getResources().getColor(R.color.colorPrimaryDark));

        this.titleView = (TextView) findViewById(R.id.textViewTitleSignUp);
        titleView.setText("SIGN UP");
        setSupportActionBar(toolbar);

        this.emailField = (TextInputEditText) findViewById(R.id.editTextEmail);
        this.userNameField = (TextInputEditText) findViewById(R.id.editTextUserName);
        this.fullNameField = (TextInputEditText) findViewById(R.id.editTextFullName);
        this.passwordField = (TextInputEditText) findViewById(R.id.editTextPassword);
        this.emailLayout = (TextInputLayout) findViewById(R.id.inputLayoutEmail);
        this.userNameLayout = (TextInputLayout) findViewById(R.id.inputLayoutUserName);
        this.passwordLayout = (TextInputLayout) findViewById(R.id.inputLayoutPassword);
        this.fullNameLayout = (TextInputLayout) findViewById(R.id.inputLayoutFullName);
        // Of the four fields, only the password field can trigger sign-up from the keyboard; see
        // onEditorAction.
        passwordField.setOnEditorActionListener(this);


        this.userNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String etText = editable.toString();
                // The pattern needs at least one character, so an empty field would fail it and
                // the delete below would have nothing to remove.
                if (etText.isEmpty()) {
                    return;
                }
                if (!etText.matches("[A-Za-z0-9_]+")) {
                    // drop the first character that is not allowed
                    String str = editable.toString();
                    // Only the first disallowed character is removed. Deleting from the Editable
                    // fires this watcher again, so the check repeats until the text matches. For
                    // example, typing "ab!" leaves "ab".
                    int bad = str.length() - str.replaceFirst("^[A-Za-z0-9_]*", "").length();
                    // For "ab!", replaceFirst strips the leading "ab" and leaves "!", so bad = 3 -
                    // 1 = 2 and delete(2, 3) removes the "!". Because the text failed the pattern,
                    // the character at bad is always a disallowed one.
                    editable.delete(bad, bad + 1);
                    // The toast appears once per removed character, so pasting text with several
                    // bad characters shows it several times.
                    ToastUtils.showShortToast(BASignUpActivity.this,
                            "Username must contain only letters, numbers and underscores.");
                }
            }
        });
        // The typeface is read before the input type changes and is set again afterwards, because
        // setInputType can switch the field to a different typeface.
        Typeface passwordTypeface = this.passwordField.getTypeface();
        this.passwordField.setInputType(129);
        this.passwordField.setTypeface(passwordTypeface);
        // This prefill relies on loadData having set fullName before initViews runs.
        if (this.fullName != null) {
            this.fullNameField.setText(this.fullName);
        }
        this.signUpButton = (Button) findViewById(R.id.buttonSignUp);
        this.signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BASignUpActivity.this.registerReceivers();
            }
        });

        TextView termView = (TextView) findViewById(R.id.textViewTerm);
        termView.setText("By signing up, you agree to our ");
        // The span runs from 0 to the full length of the appended string, so all of "terms of
        // service." is the link while the leading sentence stays plain.
        final int linkLength = "terms of service.".length();
        SpannableString spanText = new SpannableString("terms of service.");
        spanText.setSpan(new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(BASignUpActivity.this.getResources().getColor(R.color.colorLightGray));
                ds.setUnderlineText(true);
            }

            @Override
            public void onClick(View widget) {
                // The link opens through DeepLinkRouter, which receives a weak reference to this
                // activity and the terms-of-service string.
                DeepLinkRouter.handleBattleAppUrl(new WeakReference<>
                        (BASignUpActivity.this),
                        "http://www.app.example/terms",
                        BASignUpActivity.this.getString(R.string.terms_of_service));
            }
        }, 0, linkLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what lets taps reach the ClickableSpan; the transparent highlight
        // hides the tint a pressed span would otherwise get.
        termView.setHighlightColor(Color.TRANSPARENT);
        termView.append(spanText);
        termView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Runs one sign-up attempt. It returns without a request if any field fails validation;
     * otherwise it sends the trimmed values plus the device model and country code. Both the
     * button and the keyboard action reach it.
     */
    private void registerReceivers() {
        if (!validateInputs()) {
            return;
        }
        // token and userId are sent only as a pair. If either is missing, both are cleared along
        // with hashedUserId, so the request carries none of them.
        if (this.token == null || this.userId == null) {
            this.hashedUserId = null;
            this.userId = null;
            this.token = null;
        }
        // showProgress runs before the request so that progressHud exists when the callback
        // dismisses it.
        showProgress();
        BattleApiClient.signUp(new com.koushikdutta.async.future.FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> response) {
                progressHud.dismiss();
                // A transport failure or missing response shows an error dialog whose OK listener
                // does nothing further; the form keeps its contents for another try.
                if (e != null || response == null) {
                    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(BASignUpActivity.this);
                    dialogBuilder.builder().setTitle(BASignUpActivity.this.getString(R.string.title_error))
                            .setMsg((CharSequence) BASignUpActivity.this.getString(R.string.message_internet_failed))
                            .setCancelable(false)
                            .setPositiveButton("OK", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                }
                            }).show();
                    return;
                }
                // Only 200 and 403 are acted on; any other status leaves the form as it is, with
                // the spinner gone.
                int responseCode = response.getHeaders().code();
                String responseBody = response.getResult();
                Gson gson = new Gson();
                if (responseCode == 200) {
                    AnalyticsUtils.trackSignUp(BASignUpActivity.this);
                    BAFacebookLogin facebookLogin = gson.fromJson(responseBody, BAFacebookLogin.class);
                    new UserPreferences(BASignUpActivity.this).saveFacebookLogin(facebookLogin);
                    // A response without a user still saves the login and goes on to the
                    // recommended users, whose Done opens MainActivity. Only
                    // the identify calls are skipped.
                    UserLogin userLogin = facebookLogin.getUser();
                    if (userLogin != null) {
                        BatchUser.identify(BASignUpActivity.this, userLogin.getId());
                        AnalyticsUtils.identifyUser(userLogin.getId(),
                                userLogin.getUsername(),
                                userLogin.getName(),
                                userLogin.getEmail());
                    }
                    // After starting BARecommendActivity and finishing this screen, a Context-wide
                    // broadcast announces the login to any receiver registered for
                    // BA_BROADCAST_LOGIN_SUCCESSFUL.
                    BASignUpActivity.this.startActivity(new Intent(BASignUpActivity.this, BARecommendActivity.class));
                    BASignUpActivity.this.overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
                    BASignUpActivity.this.finish();
                    BASignUpActivity.this.sendBroadcast(new Intent("BA_BROADCAST_LOGIN_SUCCESSFUL"));
                } else if (responseCode == 403) {
                    BAErrorResult errorResult = gson.fromJson(responseBody, BAErrorResult.class);
                    // A 403 body that parses to null is ignored, and so is an error field other
                    // than email or username.
                    if (errorResult == null) {
                        return;
                    }
                    String errorField = errorResult.getField();
                    String errorMessage = errorResult.getMessage();
                    if ("email".equals(errorField)) {
                        // The server message goes on the matching field's layout, and focus moves
                        // there so the value can be corrected.
                        emailLayout.setError(errorMessage);
                        focusView(emailField);
                    } else if ("username".equals(errorField)) {
                        userNameLayout.setError(errorMessage);
                        focusView(userNameField);
                    }
                }
            }
        }, this, this.email, this.userName, this.password, this.fullName,
                this.hashedUserId, this.token, this.userId,
                DeviceInfo.getDeviceModel(), DeviceInfo.getCountryCode(this));
    }

    @Override
    protected void afterCreate() {
        // Opens the keyboard on the full name field, the first one validateInputs checks.
        KeyboardUtils.showKeyboard(this, fullNameField);
    }

    private void showProgress() {
        if (this.progressHud == null) {
            this.progressHud = ProgressHudUtils.createSpinnerHud(this);
        }
        this.progressHud.show();
    }

    /**
     * Checks full name, email, username and password in that order and stops at the first failure,
     * so each attempt produces only one error and one focus change. The member values are copied
     * only once all four pass, so a failed attempt leaves the earlier values in place.
     */
    private boolean validateInputs() {
        if (!validateFullName()) {
            return false;
        }
        if (!validateEmail()) {
            return false;
        }
        if (!validateUserName()) {
            return false;
        }
        if (!validatePassword()) {
            return false;
        }
        this.email = this.emailField.getText().toString().trim();
        this.userName = this.userNameField.getText().toString().trim();
        // The password is trimmed like the other fields, so leading or trailing spaces are not
        // sent.
        this.password = this.passwordField.getText().toString().trim();
        // This replaces any name taken from the intent with what is now in the field.
        this.fullName = this.fullNameField.getText().toString().trim();
        return true;
    }

    private boolean validateEmail() {
        String email = this.emailField.getText().toString().trim();
        if (!BattleFormatUtils.isValidEmail(email)) {
            this.emailLayout.setError(getString(R.string.err_msg_account));
            focusView(this.emailField);
            return false;
        }
        // Passing clears an error left by an earlier attempt or by a 403 response.
        this.emailLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validatePassword() {
        if (this.passwordField.getText().toString().trim().isEmpty()) {
            this.passwordLayout.setError(getString(R.string.err_msg_password));
            focusView(this.passwordField);
            return false;
        }
        this.passwordLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validateUserName() {
        String userName = this.userNameField.getText().toString().trim();
        // Only emptiness is checked here; the character rule is applied while typing by the
        // watcher in initViews.
        if (userName.isEmpty()) {
            this.userNameLayout.setError(getString(R.string.err_msg_username));
            focusView(this.userNameField);
            return false;
        }
        this.userNameLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validateFullName() {
        String fullName = this.fullNameField.getText().toString().trim();
        if (fullName.isEmpty()) {
            this.fullNameLayout.setError(getString(R.string.err_msg_fullname));
            focusView(this.fullNameField);
            return false;
        }
        this.fullNameLayout.setErrorEnabled(false);
        return true;
    }

    private void focusView(View view) {
        // The soft-input mode is changed only when the view actually took focus.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Any other editor action id returns false so the framework handles it normally; the
        // accepted id starts sign-up and is consumed.
        if (actionId != 6) {
            return false;
        }
        registerReceivers();
        return true;
    }
}
