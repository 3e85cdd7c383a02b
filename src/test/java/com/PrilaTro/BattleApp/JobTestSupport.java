package com.PrilaTro.BattleApp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BASettingActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.entity.BAFacebookLogin;
import com.PrilaTro.BattleApp.stubserver.BattleServer;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Shared by the job tests: the replacement server, users signed up on it over HTTP, a login stored
 * as BALogInActivity stores it, and a bounded wait that runs the main looper.
 */
public final class JobTestSupport {

    /** A user signed up on the server: the password is the one sent, id and token come back. */
    public static final class Account {
        public String id;
        public String token;
        public String username;
        public String email;
        public String password;
        /** The server's 200 body (BAFacebookLogin: exists, message, token, user). */
        public String body;
    }

    private static final HttpClient CLIENT = HttpClient.newHttpClient();

    private JobTestSupport() {
    }

    /** Starts the server (once per class loader) and points battle.server at it; call before the app's net code loads. */
    public static String server() {
        try {
            return BattleServer.shared().url();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** One HTTP call as the app makes it: form body (query for GET/DELETE), X-Access-Token when token != null; path from the root, e.g. "/api/v1/users/login". */
    public static HttpResponse<String> call(String method, String path, String token, String... form) {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        boolean query = method.equals("GET") || method.equals("DELETE");
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server() + path + (query && form.length > 0 ? "?" + body : "")))
                .method(method, query ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString()))
                .header("Content-Type", "application/x-www-form-urlencoded; charset=utf8");
        if (token != null) {
            request.header("X-Access-Token", token);
        }
        try {
            return CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static JsonObject json(HttpResponse<String> response) {
        return new JsonParser().parse(response.body()).getAsJsonObject();
    }

    /**
     * Signs up a new user whose username is prefix plus a unique tag (letters and digits), e-mail username@mail.test
     * (the app's e-mail check wants a 2 to 6 letter last label) and password "secret1".
     */
    public static Account signUp(String prefix) {
        Account account = new Account();
        account.username = prefix + Long.toString(System.nanoTime(), 36);
        account.email = account.username + "@mail.test";
        account.password = "secret1";
        HttpResponse<String> response = call("POST", "/api/v1/users/signup", null, "email", account.email,
                "username", account.username, "password", account.password, "name", prefix);
        if (response.statusCode() != 200) {
            throw new IllegalStateException("signup " + response.statusCode() + ": " + response.body());
        }
        JsonObject login = json(response);
        account.body = response.body();
        account.token = login.get("token").getAsString();
        account.id = login.getAsJsonObject("user").get("id").getAsString();
        return account;
    }

    /** Stores the account's login in UserPreferences as BALogInActivity does after a 200. */
    public static void logIn(Context context, Account account) {
        new UserPreferences(context).saveFacebookLogin(new Gson().fromJson(account.body, BAFacebookLogin.class));
    }

    /** Signs a user up and stores its login. */
    public static Account signUpAndLogIn(Context context, String prefix) {
        Account account = signUp(prefix);
        logIn(context, account);
        return account;
    }

    /** Runs the main looper (and waits in small steps) until the condition holds; fails after 30 s (a loaded CI machine is slow). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 30 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** In the latest shown Dialog, the view showing exactly this text (title, message or button label), or null. */
    public static TextView dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog == null ? null : dialog.getWindow().getDecorView(), views);
        for (View view : views) {
            if (view instanceof TextView && !(view instanceof EditText) && text.contentEquals(((TextView) view).getText())) {
                return (TextView) view;
            }
        }
        return null;
    }

    /** The texts of the shown TextViews under a view, in screen order. */
    public static List<String> texts(View view) {
        List<String> result = new ArrayList<>();
        if (view instanceof TextView && view.isShown()) {
            result.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                result.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return result;
    }

    /** The text fields of the latest shown Dialog, in screen order. */
    public static List<EditText> dialogInputs() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(dialog == null ? null : dialog.getWindow().getDecorView(), views);
        List<EditText> inputs = new ArrayList<>();
        for (View view : views) {
            if (view instanceof EditText) {
                inputs.add((EditText) view);
            }
        }
        return inputs;
    }

    private static void collect(View view, List<View> into) {
        if (view == null) {
            return;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /** Uploads the bytes to a presigned video URL, as the app does before it posts; returns the stored video's URL. */
    public static String uploadVideo(Account account, byte[] video) {
        String upload = json(call("GET", "/api/v1/get-presigned-url-for-video", account.token, "userId", account.id)).get("url").getAsString();
        try {
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(upload)).PUT(HttpRequest.BodyPublishers.ofByteArray(video))
                    .header("Content-Type", "video/mp4").build(), HttpResponse.BodyHandlers.discarding());
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return upload.substring(0, upload.indexOf('?'));
    }

    /** Fills the change-password dialog (old, then new password) and confirms it. */
    public static void changePassword(String oldPassword, String newPassword) {
        dialogInputs().get(0).setText(oldPassword);
        dialogInputs().get(1).setText(newPassword);
        dialogText("Change").performClick();
        dialogText("Confirm").performClick();
    }

    /** Starts the activity the given one started last, with its intent, after checking its class. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** MainActivity with its ME tab tapped, once my profile's header shows. */
    public static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottomTabBarMain)).getChildAt(4).performClick();
        waitUntil(() -> main.findViewById(R.id.buttonProfileEdit) != null && main.findViewById(R.id.buttonProfileEdit).isShown());
        return main;
    }

    /** Settings as the Me tab's gear opens it. */
    public static BASettingActivity settings(MainActivity main) {
        main.findViewById(R.id.layoutButtonSetting).performClick();
        return next(main, BASettingActivity.class);
    }

    /** The latest toast's text, of a plain toast or of the app's own toast view. */
    public static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) toast.getView().findViewById(R.id.textViewToast)).getText().toString();
    }

    /** A content provider that holds nothing; a test's provider overrides what the app asks of it. */
    public static class Provider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
