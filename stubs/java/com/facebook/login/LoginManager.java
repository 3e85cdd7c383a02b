// Stand-in for the Facebook SDK 4's LoginManager (a sign-in service): a login mints an identity for the name in the
// system property facebook.name (default "Facebook User"): user id from the name, token "fb.<id>.<per-run nonce>"; it
// becomes the current AccessToken and Profile and goes to the registered callback on the main thread, as the SDK's does.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Collection;
import java.util.HashSet;
import java.util.UUID;

public class LoginManager {

    private static final String RUN_NONCE = Long.toHexString(new SecureRandom().nextLong() & Long.MAX_VALUE);
    private static LoginManager instance;

    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String name = System.getProperty("facebook.name", "Facebook User");
                String id = Long.toString(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
                int space = name.indexOf(' ');
                AccessToken token = new AccessToken("fb." + id + "." + RUN_NONCE, null, id);
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(id, space < 0 ? name : name.substring(0, space), null,
                        space < 0 ? null : name.substring(space + 1), name, null));
                if (callback != null) {
                    callback.onSuccess(new LoginResult(token, new HashSet<>(permissions), new HashSet<String>()));
                }
            }
        });
    }
}
