// Starts the app as Android would, with Robolectric as the host: the replacement server, then the launcher activity.
package com.PrilaTro.BattleApp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.PrilaTro.BattleApp.stubserver.BattleServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * {@code mvn -B -ntp test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false [-Dstart.login=EMAIL:PASSWORD]}
 * prints each screen the app reaches and writes target/start/N-Activity.png. With start.login the account is
 * signed up on the replacement server first, then logged in through InitActivity and BALogInActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    /**
     * The activity on screen; open pauses and stops it before building the next one.
     */
    private ActivityController<? extends Activity> current;
    /**
     * Count of screens shown so far; it numbers the printed headings and the PNG files.
     */
    private int screens;
    /**
     * How many MainActivity tabs act has pressed; it indexes both the tab names and the child
     * positions and stops at 3.
     */
    private int tabs;

    @Test
    public void start() throws Exception {
        String server = BattleServer.shared().url();
        System.out.println("Replacement server on " + server + ", battle.server=" + System.getProperty("battle.server"));
        // Expected as EMAIL:PASSWORD; the split at the first colon lets the password itself
        // contain colons.
        String login = System.getProperty("start.login");
        if (login != null) {
            signUp(server, login.split(":", 2));
        }
        // The launcher intent the package manager resolves for the app's own package, as a
        // launcher tap would send.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("Application " + RuntimeEnvironment.getApplication().getClass().getName() + ", launcher intent " + intent);
        Activity screen = open(intent);
        Intent next = settle(screen);
        // Each pass shows the current screen; when it started nothing, act may press a button, and
        // a press that still starts nothing shows the same screen again via continue. The loop
        // ends once there is no next intent or open returns null.
        while (true) {
            show(screen);
            if (next == null && login != null && act(screen, login.split(":", 2))) {
                next = settle(screen);
                if (next == null) {
                    continue;
                }
            }
            if (next == null || (screen = open(next)) == null) {
                break;
            }
            next = settle(screen);
        }
    }

    private static void signUp(String server, String[] login) throws Exception {
        String form = "email=" + URLEncoder.encode(login[0], "UTF-8") + "&username="
                + URLEncoder.encode(login[0].replaceAll("@.*", "").replaceAll("\\W", "_"), "UTF-8")
                + "&password=" + URLEncoder.encode(login[1], "UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(server + "/api/v1/users/signup").openConnection();
        // With output enabled and no method set, HttpURLConnection sends the request as a POST.
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getResponseCode completes the request; the status is only printed, so a failed sign-up
        // does not stop the run.
        System.out.println("Signed up " + login[0] + " on the replacement server: HTTP " + connection.getResponseCode());
    }

    private Activity open(Intent intent) throws Exception {
        // An intent with no component cannot be built here; returning null ends the loop in start.
        if (intent.getComponent() == null) {
            System.out.println("The app asked for an outside activity: " + intent);
            return null;
        }
        if (current != null) {
            current.pause().stop();
            // The old screen is destroyed only if it finished itself, so one left in the back
            // stack stays stopped.
            if (current.get().isFinishing()) {
                current.destroy();
            }
        }
        // A class that is not an Activity subclass fails here with ClassCastException.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and makes the window visible, with the intent as
        // getIntent.
        current = Robolectric.buildActivity(type, intent).setup();
        return current.get();
    }

    /** Runs the main looper (the app's delays and network answers) until the app starts a screen or this one stays unchanged. */
    private static Intent settle(Activity screen) throws InterruptedException {
        // Starts empty, so the first pass counts as a change unless the screen shows no text.
        String last = "";
        // Stops after 200 passes (about 10 s of real sleep and 20 s of looper time) or after 20
        // passes in a row with identical texts.
        for (int i = 0, unchanged = 0; i < 200 && unchanged < 20; i++) {
            // Real sleep gives background threads time to post their results before the looper is
            // advanced.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Robolectric removes the intent it returns, so each started activity is reported
            // once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            String now = texts(screen.getWindow().getDecorView(), new ArrayList<>()).toString();
            unchanged = now.equals(last) ? unchanged + 1 : 0;
            last = now;
        }
        return null;
    }

    private boolean act(Activity screen, String[] login) {
        if (screen.getClass().getSimpleName().equals("InitActivity")) {
            System.out.println("-> pressing \"Log in\"");
            // performClick returns true only when a click listener ran, which tells start to
            // settle again.
            return screen.findViewById(R.id.buttonLogIn).performClick();
        }
        if (screen.getClass().getSimpleName().equals("BALogInActivity")) {
            System.out.println("-> entering " + login[0] + " and the password, pressing the login button");
            ((TextView) screen.findViewById(R.id.editTextAccount)).setText(login[0]);
            ((TextView) screen.findViewById(R.id.editTextPassword)).setText(login[1]);
            return screen.findViewById(R.id.buttonLogin).performClick();
        }
        // Tabs are pressed in turn as children 1, 3 and 4 of the bar; after three presses act
        // returns false.
        if (screen.getClass().getSimpleName().equals("MainActivity") && tabs < 3) {
            // BATTLE opens the beat picker, a screen of its own.
            System.out.println("-> pressing the " + new String[]{"DISCOVER", "ACTIVITY", "ME"}[tabs] + " tab");
            // tabs++ advances only after the index is read: the first call presses child 1, the
            // next 3, then 4.
            return ((ViewGroup) screen.findViewById(R.id.bottomTabBarMain)).getChildAt(new int[]{1, 3, 4}[tabs++]).performClick();
        }
        return false;
    }

    private void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== Screen " + ++screens + ": " + screen.getClass().getSimpleName());
        System.out.println("   texts: " + texts(root, new ArrayList<>()));
        // Native graphics mode lets the decor view draw into a real bitmap of the configured
        // 360x640 dp xhdpi size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only a showing dialog owned by this screen is drawn on top, centred: a 600 px wide
        // dialog on a 720 px screen shifts 60 px right.
        if (dialog != null && dialog.isShowing() && dialog.getOwnerActivity() == screen) {
            View window = dialog.getWindow().getDecorView();
            System.out.println("   dialog: " + texts(window, new ArrayList<>()));
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/start/" + screens + "-" + screen.getClass().getSimpleName() + ".png");
        // Creates target/start when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screenshot: " + file.getAbsolutePath());
    }

    /** The texts (or hints of empty fields) of the views shown on screen, in layout order. */
    private static List<String> texts(View view, List<String> out) {
        // A view that is not VISIBLE or has no part on screen is skipped with its whole subtree.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) {
            return out;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty field contributes its hint in brackets; a view with neither text nor hint
            // contributes nothing.
            String shown = text.getText().length() > 0 ? text.getText().toString()
                    : text.getHint() != null ? "[" + text.getHint() + "]" : "";
            if (!shown.trim().isEmpty()) {
                // Whitespace runs collapse to one space, so multi-line labels print on one line.
                out.add(shown.trim().replaceAll("\\s+", " "));
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
