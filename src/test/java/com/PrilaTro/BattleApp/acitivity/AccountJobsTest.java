/*
 * End-to-end Robolectric tests of the account screens: splash, the buttonFacebook path, sign-up,
 * log-in, password reset, log-out and password change. Each test runs the real activities against
 * the stub BattleServer from JobTestSupport.server(), creates its users over HTTP with unique
 * names, and moves the main looper forward by hand with idleFor, idle or waitUntil. Results are
 * checked three ways: the next started activity's intent, what UserPreferences holds, and what the
 * server answers to direct calls. Dialogs and toasts are found by the exact text they show.
 */
package com.PrilaTro.BattleApp.acitivity;

import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogInputs;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogText;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.widget.EditText;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.JobTestSupport.Account;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAProfile;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Account jobs: open the app, Facebook, sign up, log in, reset password, appeal, log out, change password. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * The Robolectric application, used as the Context for UserPreferences and to read the
     * broadcasts that were sent.
     */
    private Application app;

    @Before
    public void setUp() {
        // Runs before any activity is built, so the app's network code reaches the stub server.
        JobTestSupport.server();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // facebookLoginSignsUpNewIdentityThenLogsItIn sets this property; clearing it keeps the
        // value from reaching later tests in the same JVM.
        System.clearProperty("facebook.name");
    }

    /** Starts the activity its caller asked for, as the system would. */
    private static Intent waitForStart(Activity from) {
        // A one-element array because the lambda cannot assign a local; it keeps the intent from
        // the last poll. Peeking does not consume the intent, so JobTestSupport.next or
        // getNextStartedActivity can still take it afterwards.
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).peekNextStartedActivity()) != null);
        return next[0];
    }

    private static InitActivity openApp() {
        // The splash opens its next screen only after the looper runs for a while, so the clock is
        // moved on 1 s before next() checks for InitActivity.
        BASplashActivity splash = Robolectric.buildActivity(BASplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return JobTestSupport.next(splash, InitActivity.class);
    }

    /**
     * setText runs the field's text watchers and input filters, which the sign-up checks depend
     * on.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Null while the layout shows no error.
     */
    private static CharSequence error(Activity activity, int layoutId) {
        return ((TextInputLayout) activity.findViewById(layoutId)).getError();
    }

    /** The text of the latest toast (ToastUtils shows its own layout). */
    private static Account blockedAccount() {
        // A fresh reporter files each of the three spam reports against the same user; the log-in
        // test expects the server to refuse this account as blocked after them.
        Account abuser = JobTestSupport.signUp("abuser");
        for (int i = 0; i < 3; i++) {
            call("POST", "/api/v1/reports", JobTestSupport.signUp("reporter").token, "abuserId", abuser.id, "type", "spam");
        }
        return abuser;
    }

    /** After a sign-up: the recommended users, whose Skip opens MainActivity. */
    private static void leavesForMain(BASignUpActivity signUp) {
        // After waiting for the sign-up screen to start something, it must also be finishing.
        waitForStart(signUp);
        assertTrue(signUp.isFinishing());
        BARecommendActivity recommend = JobTestSupport.next(signUp, BARecommendActivity.class);
        recommend.findViewById(R.id.layoutSkipRecommend).performClick();
        // getNextStartedActivity consumes the intent that Skip started.
        assertEquals(MainActivity.class.getName(), shadowOf(recommend).getNextStartedActivity().getComponent().getClassName());
    }

    /** MainActivity's Me tab, as a signed-in user opens it. */
    // ---- open the app

    @Test
    public void splashOpensInitWithoutTokenAndMainWithOne() {
        // No login is stored yet, so the splash leads to InitActivity.
        assertNotNull(openApp());

        // With a stored login, the same splash flow opens MainActivity instead.
        JobTestSupport.signUpAndLogIn(app, "splash");
        BASplashActivity splash = Robolectric.buildActivity(BASplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Back before the delay ends: no next screen opens afterwards
        BASplashActivity left = Robolectric.buildActivity(BASplashActivity.class).setup().get();
        // Back is pressed before the 1 s idle, so whatever the splash posted must not start a
        // screen.
        left.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    // ---- Facebook, then sign-up finishing it, then Facebook again

    @Test
    public void facebookLoginSignsUpNewIdentityThenLogsItIn() {
        // A base-36 nanoTime suffix keeps the name unique across runs against the same server.
        String name = "Fb " + Long.toString(System.nanoTime(), 36);
        System.setProperty("facebook.name", name);
        InitActivity init = openApp();
        init.findViewById(R.id.buttonFacebook).performClick();
        Intent signUpIntent = waitForStart(init);
        assertEquals(BASignUpActivity.class.getName(), signUpIntent.getComponent().getClassName());
        assertEquals(name, signUpIntent.getStringExtra("BA_INTENT_USERNAME"));
        // Kept to check later that the sign-up stored this id with the new user.
        String facebookId = signUpIntent.getStringExtra("BA_INTENT_USERID");

        // next consumes the intent that waitForStart only peeked and builds the sign-up screen
        // from it.
        BASignUpActivity signUp = JobTestSupport.next(init, BASignUpActivity.class);
        // The full-name field is filled in from the BA_INTENT_USERNAME extra.
        assertEquals(name, ((EditText) signUp.findViewById(R.id.editTextFullName)).getText().toString());
        String username = "fb" + Long.toString(System.nanoTime(), 36);
        type(signUp, R.id.editTextEmail, username + "@mail.test");
        type(signUp, R.id.editTextUserName, username);
        type(signUp, R.id.editTextPassword, "secret1");
        signUp.findViewById(R.id.buttonSignUp).performClick();
        leavesForMain(signUp);
        UserPreferences prefs = new UserPreferences(app);
        assertEquals(username, prefs.getUsername());
        assertEquals(facebookId, prefs.getFacebookId());
        String userId = prefs.getUserId();
        assertNotNull(userId);

        // Clearing the stored login and pressing the button again must find the identity already
        // on the server, go straight to MainActivity and store the same user id.
        prefs.clear();
        init = Robolectric.buildActivity(InitActivity.class).setup().get();
        init.findViewById(R.id.buttonFacebook).performClick();
        assertEquals(MainActivity.class.getName(), waitForStart(init).getComponent().getClassName());
        assertEquals(userId, prefs.getUserId());
        assertTrue(init.isFinishing());
    }

    // ---- sign up with e-mail

    @Test
    public void signUpFromInitStoresTheNewUserAndOpensMain() {
        InitActivity init = openApp();
        init.findViewById(R.id.buttonSignUp).performClick();
        BASignUpActivity signUp = JobTestSupport.next(init, BASignUpActivity.class);
        String username = "new" + Long.toString(System.nanoTime(), 36);
        type(signUp, R.id.editTextFullName, "New Rapper");
        type(signUp, R.id.editTextEmail, username + "@mail.test");
        type(signUp, R.id.editTextUserName, username);
        type(signUp, R.id.editTextPassword, "secret1");
        signUp.findViewById(R.id.buttonSignUp).performClick();

        leavesForMain(signUp);
        UserPreferences prefs = new UserPreferences(app);
        assertEquals("New Rapper", prefs.getName());
        // The own id goes in both as userId and searchUserId, so the profile must report isSelf.
        BAProfile profile = new Gson().fromJson(call("GET", "/api/v1/users/profile", prefs.getToken(),
                "userId", prefs.getUserId(), "searchUserId", prefs.getUserId()).body(), BAProfile.class);
        assertTrue(profile.isSelf());
        assertEquals(username, profile.getUser().getUsername());
    }

    @Test
    public void signUpChecksFieldsAndShowsTheServersFieldError() {
        BASignUpActivity signUp = Robolectric.buildActivity(BASignUpActivity.class).setup().get();
        // The filter drops only the "!"; the toast explains why.
        type(signUp, R.id.editTextUserName, "ab!");
        assertEquals("ab", ((EditText) signUp.findViewById(R.id.editTextUserName)).getText().toString());
        assertEquals("Username must contain only letters, numbers and underscores.", JobTestSupport.toast());
        // only the disallowed character is dropped, not the text after it
        type(signUp, R.id.editTextUserName, "a!bc");
        assertEquals("abc", ((EditText) signUp.findViewById(R.id.editTextUserName)).getText().toString());

        // With every field empty, the first error shows on the full name.
        signUp.findViewById(R.id.buttonSignUp).performClick();
        assertEquals(signUp.getString(R.string.err_msg_fullname), error(signUp, R.id.inputLayoutFullName));
        type(signUp, R.id.editTextFullName, "Taken");
        // Once the full name is filled in, the invalid e-mail is the next field flagged.
        type(signUp, R.id.editTextEmail, "not-an-email");
        signUp.findViewById(R.id.buttonSignUp).performClick();
        assertEquals(signUp.getString(R.string.err_msg_account), error(signUp, R.id.inputLayoutEmail));

        Account existing = JobTestSupport.signUp("taken");
        // A new e-mail with a taken username, so the server rejects only the username; its answer
        // arrives later, hence the wait.
        type(signUp, R.id.editTextEmail, "other" + existing.email);
        type(signUp, R.id.editTextUserName, existing.username);
        type(signUp, R.id.editTextPassword, "secret1");
        signUp.findViewById(R.id.buttonSignUp).performClick();
        waitUntil(() -> error(signUp, R.id.inputLayoutUserName) != null);
        assertEquals("This username is already taken", error(signUp, R.id.inputLayoutUserName).toString());
        // A rejected sign-up starts no screen and stores no token.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertNull(new UserPreferences(app).getToken());
    }

    // ---- log in

    @Test
    public void logInFromInitStoresTheLoginAndOpensMain() {
        Account account = JobTestSupport.signUp("login");
        InitActivity init = openApp();
        init.findViewById(R.id.buttonLogIn).performClick();
        BALogInActivity logIn = JobTestSupport.next(init, BALogInActivity.class);
        // Spaces around the username are part of the input, and log-in still has to succeed.
        type(logIn, R.id.editTextAccount, " " + account.username + " ");
        type(logIn, R.id.editTextPassword, account.password);
        logIn.findViewById(R.id.buttonLogin).performClick();

        assertEquals(MainActivity.class.getName(), waitForStart(logIn).getComponent().getClassName());
        assertTrue(logIn.isFinishing());
        UserPreferences prefs = new UserPreferences(app);
        assertEquals(account.id, prefs.getUserId());
        assertEquals(account.email, prefs.getEmail());
        // The stored token must be accepted by the server.
        assertEquals(200, call("GET", "/api/v1/users/profile", prefs.getToken(), "userId", account.id, "searchUserId", account.id).statusCode());
        // the sign-up and log-in screens' broadcast closes the entry screen
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(init.isFinishing());
    }

    @Test
    public void logInRefusesEmptyFieldsWrongPasswordAndBlockedAccountWithAppeal() {
        BALogInActivity logIn = Robolectric.buildActivity(BALogInActivity.class).setup().get();
        // An empty form is refused at the account field first, then at the password once the
        // account is filled in.
        logIn.findViewById(R.id.buttonLogin).performClick();
        assertEquals(logIn.getString(R.string.err_msg_email_username), error(logIn, R.id.inputLayoutAccount));
        type(logIn, R.id.editTextAccount, "someone");
        logIn.findViewById(R.id.buttonLogin).performClick();
        assertEquals(logIn.getString(R.string.err_msg_password), error(logIn, R.id.inputLayoutPassword));

        Account account = JobTestSupport.signUp("wrong");
        type(logIn, R.id.editTextAccount, account.email);
        // A wrong password for an existing account brings up the login-failed dialog.
        type(logIn, R.id.editTextPassword, "not-" + account.password);
        logIn.findViewById(R.id.buttonLogin).performClick();
        String failed = logIn.getString(R.string.message_login_failed);
        waitUntil(() -> dialogText(failed) != null);

        Account blocked = blockedAccount();
        type(logIn, R.id.editTextAccount, blocked.username);
        type(logIn, R.id.editTextPassword, blocked.password);
        logIn.findViewById(R.id.buttonLogin).performClick();
        // The blocked account's dialog offers an appeal; its button starts an ACTION_SEND with the
        // appeal address and a subject ending in the username.
        waitUntil(() -> dialogText(logIn.getString(R.string.message_account_block)) != null);
        dialogText("Email Now").performClick();
        Intent appeal = shadowOf(logIn).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, appeal.getAction());
        assertArrayEquals(new String[]{"appeal@videoduel.example"}, appeal.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Account Appeal:" + blocked.username, appeal.getStringExtra(Intent.EXTRA_SUBJECT));
        // Neither the wrong password nor the blocked account stored a token.
        assertNull(new UserPreferences(app).getToken());
    }

    // ---- reset password

    @Test
    public void resetPasswordSendsTheEmailAndShowsTheLastStep() {
        Account account = JobTestSupport.signUp("forgot");
        BALogInActivity logIn = Robolectric.buildActivity(BALogInActivity.class).setup().get();
        logIn.findViewById(R.id.textViewResetPassword).performClick();
        // The reset dialog's first text field takes the e-mail.
        dialogInputs().get(0).setText(account.email);
        dialogText("Reset").performClick();

        // The last-step dialog's message names the address the link was sent to.
        waitUntil(() -> dialogText(logIn.getString(R.string.title_last_step)) != null);
        assertNotNull(dialogText("To reset your password, follow the link sent to " + account.email + "."));
    }

    @Test
    public void resetPasswordNeedsAValidAndKnownEmail() {
        BALogInActivity logIn = Robolectric.buildActivity(BALogInActivity.class).setup().get();
        logIn.findViewById(R.id.textViewResetPassword).performClick();
        // An address without "@" is refused at once with a toast, which is why the toast is
        // checked without any wait.
        dialogInputs().get(0).setText("nobody at mail");
        dialogText("Reset").performClick();
        assertEquals(logIn.getString(R.string.message_invalid_email), JobTestSupport.toast());

        logIn.findViewById(R.id.textViewResetPassword).performClick();
        // A well-formed but unknown address goes to the server, whose refusal appears in a dialog.
        dialogInputs().get(0).setText("nobody" + System.nanoTime() + "@mail.test");
        dialogText("Reset").performClick();
        waitUntil(() -> dialogText("No account uses this email address") != null);
    }

    // ---- log out

    @Test
    public void logOutFromSettingsClearsTheLoginAndOpensInit() {
        JobTestSupport.signUpAndLogIn(app, "logout");
        MainActivity main = JobTestSupport.meTab();
        BASettingActivity settings = JobTestSupport.settings(main);
        settings.findViewById(R.id.textViewLogOut).performClick();
        // The dialog's log-out button confirms the log-out.
        dialogText(settings.getString(R.string.btn_log_out)).performClick();

        UserPreferences prefs = new UserPreferences(app);
        assertNull(prefs.getToken());
        assertNull(prefs.getUserId());
        assertEquals(InitActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The last broadcast is the log-out one; idling the looper delivers it, so MainActivity
        // must be finishing afterwards.
        assertEquals("BA_BROADCAST_LOG_OUT", shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
        assertTrue(settings.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }

    // ---- change password

    @Test
    public void changePasswordFromSettingsTakesEffectOnTheServer() {
        Account account = JobTestSupport.signUpAndLogIn(app, "settingspw");
        BASettingActivity settings = JobTestSupport.settings(JobTestSupport.meTab());
        settings.findViewById(R.id.layoutSettingChangePassword).performClick();
        // Old password first, then the new one, then Change and Confirm.
        JobTestSupport.changePassword(account.password, "newsecret");

        waitUntil(() -> dialogText("Password Chaged!") != null);
        // The server now takes the new password (200) and refuses the old one (401).
        assertEquals(200, call("POST", "/api/v1/users/login", null, "emailOrUsername", account.username, "password", "newsecret").statusCode());
        assertEquals(401, call("POST", "/api/v1/users/login", null, "emailOrUsername", account.username, "password", account.password).statusCode());

        settings.findViewById(R.id.layoutSettingChangePassword).performClick();
        // A wrong old password gets the incorrect-password dialog and leaves "newsecret" in force.
        JobTestSupport.changePassword("wrong-old", "other");
        waitUntil(() -> dialogText(settings.getString(R.string.msg_old_password_incorrect)) != null);
        assertEquals(200, call("POST", "/api/v1/users/login", null, "emailOrUsername", account.username, "password", "newsecret").statusCode());
    }
}
