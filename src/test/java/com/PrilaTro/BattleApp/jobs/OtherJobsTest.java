/*
 * Drives the settings, feedback, top battlers, responses, more-battles, terms PDF, challenge and
 * update-check screens under Robolectric. Each test first seeds the stub battle server over HTTP
 * through the post, vote and battleId helpers. It then starts a screen and waits for its
 * asynchronous load. Lists are read row by row through RecyclerView view holders. Started
 * activities are taken from the Robolectric shadow and checked, or built by the test when a result
 * must flow back. storedReports reads the server's private report list by reflection, to check
 * what a feedback send actually stored.
 */
package com.PrilaTro.BattleApp.jobs;

import static com.PrilaTro.BattleApp.JobTestSupport.texts;
import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogText;
import static com.PrilaTro.BattleApp.JobTestSupport.json;
import static com.PrilaTro.BattleApp.JobTestSupport.next;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.JobTestSupport.Account;
import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAChallengeActivity;
import com.PrilaTro.BattleApp.acitivity.BAContactsActivity;
import com.PrilaTro.BattleApp.acitivity.BAFeedbackActivity;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.acitivity.BAMoreBattleActivity;
import com.PrilaTro.BattleApp.acitivity.BAPdfActivity;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.acitivity.BAReportTypeActivity;
import com.PrilaTro.BattleApp.acitivity.BAResponseActivity;
import com.PrilaTro.BattleApp.acitivity.BASettingActivity;
import com.PrilaTro.BattleApp.acitivity.BATopBattlerActivity;
import com.PrilaTro.BattleApp.acitivity.BAWebViewActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.entity.BABoard;
import com.PrilaTro.BattleApp.stubserver.BattleServer;
import com.PrilaTro.BattleApp.utils.AppDirectories;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.google.gson.Gson;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Settings (cache, terms, feedback, contacts, share), top battlers, responses, more battles, terms PDF, challenge description, update check. */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

    /**
     * Runs once before any test in the class, so the stub server exists before the first HTTP
     * call; the returned address is not needed here.
     */
    @BeforeClass
    public static void startServer() {
        JobTestSupport.server();
    }

    /** Posts a public battle; for a battle out, shareId names the battle answered. Returns the new battle's share id. */
    static String post(Account account, String type, String caption, String shareId) {
        // Sends the battle as form pairs, with a null shareId replaced by an empty string because
        // a started battle answers nothing. The video URL is built on the stub server's own base
        // address, and the music id and public flag are fixed. The share id is read from the JSON
        // reply, so post(ace, "startbattle", "ace opens", null) returns the id that a later battle
        // out passes back in.
        return json(call("POST", "/api/v1/battles/post", account.token, "type", type, "caption1", caption, "shareId", shareId == null ? "" : shareId,
                "videoUrl", JobTestSupport.server() + "/files/v.mp4", "musicId", "2", "public", "true")).get("shareId").getAsString();
    }

    /**
     * Blocks for at least millis, for checks that something does not happen, where there is no
     * condition to wait for.
     */
    static void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        // The condition turns true only once the clock passes the deadline, so this relies on
        // waitUntil re-checking it until then.
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /**
     * Turns a public share id into the internal battle id that the vote, view and thread endpoints
     * take; the lookup sends no token.
     */
    static String battleId(String shareId) {
        return json(call("GET", "/api/v1/battles/" + shareId, null)).getAsJsonObject("battle").get("id").getAsString();
    }

    static void vote(String shareId, String votedId) {
        // Signs up a fresh "voter" account on every call, so two votes on one battle come from
        // different users; votedId picks which side of the battle is credited.
        call("POST", "/api/v1/battles/vote", JobTestSupport.signUp("voter").token, "battleId", battleId(shareId), "votedId", votedId);
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() moves the activity through create, start and resume, so its views exist before
        // the caller looks them up.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Texts shown in the list's rows, in adapter order. */
    static List<String> rows(RecyclerView list) {
        // Holds one entry per adapter position, including positions with no bound holder.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // A position that is not laid out yet gives null rather than being skipped. Callers
            // therefore wait on get(1) != null before reading a second row. A bound row's texts
            // are joined with "|", giving for example a string that contains "ann replies" and
            // ends with "2 VIEWS".
            rows.add(holder == null ? null : String.join("|", texts(holder.itemView)));
        }
        return rows;
    }

    /** The list's row at position, scrolled into view. */
    static View row(RecyclerView list, int position) {
        // A view holder exists only for laid-out positions, so the list is scrolled first and the
        // holder is then polled until layout has produced it.
        list.scrollToPosition(position);
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(RecyclerView list, int position, int id) {
        // Reads one TextView by id inside the row at position, scrolling it into view through row.
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    /** The reports the server stored, as (user id, type, description). */
    static List<String> storedReports() throws Exception {
        // The server keeps its state in a private field "data" of the shared instance, which holds
        // the "reports" list; both are reached by reflection.
        Field dataField = BattleServer.class.getDeclaredField("data");
        dataField.setAccessible(true);
        Object data = dataField.get(BattleServer.shared());
        Field reportsField = data.getClass().getDeclaredField("reports");
        reportsField.setAccessible(true);
        List<String> result = new ArrayList<>();
        // Iterates while holding the data object's monitor, so the copy does not race server code
        // that locks the same object.
        synchronized (data) {
            for (Object report : (List<?>) reportsField.get(data)) {
                // Each report becomes "userId,type,description", which lets a test filter on its
                // own user id prefix.
                result.add(value(report, "userId") + "," + value(report, "type") + "," + value(report, "description"));
            }
        }
        return result;
    }

    private static Object value(Object object, String name) throws Exception {
        // getDeclaredField sees only fields declared on the object's own class, not inherited
        // ones.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** Settings shows the cache size and clears it, opens the terms in the web view, shares the app and opens the contacts. */
    @Test
    public void settingsClearsCacheOpensTermsSharesAppAndContacts() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "set");
        // Puts a 300 KB file (307200 bytes) into the app's cache directory, so the size the screen
        // computes cannot be zero.
        File cached = new File(AppDirectories.getCacheDirectory(app), "old-beat.wav");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[300 * 1024]);
        }

        BASettingActivity settings = JobTestSupport.settings(JobTestSupport.meTab());
        TextView size = (TextView) settings.findViewById(R.id.textViewCacheSize);
        TextView label = (TextView) settings.findViewById(R.id.textViewCache);
        // The label reads "Clear Cache" only once the size has been computed, so waiting on it
        // keeps the size read below from seeing an unfinished value.
        waitUntil(() -> "Clear Cache".contentEquals(label.getText()));
        String shown = size.getText().toString();
        System.out.println("Cache size shown: " + shown);
        // Only the unit and a nonzero lead digit are checked, so the exact figure may vary with
        // whatever else is cached.
        assertTrue(shown, shown.endsWith(" KB") && !shown.startsWith("0"));
        settings.findViewById(R.id.layoutCleanCache).performClick();
        waitUntil(() -> label.getText().toString().endsWith("Cache Cleared"));
        // After clearing, the label keeps the old size and appends " Cache Cleared", so it must
        // equal the string captured before the click.
        assertEquals(shown + " Cache Cleared", label.getText().toString());
        assertFalse(cached.exists());
        // The row is no longer clickable once cleared, so a second clear cannot start.
        assertFalse(settings.findViewById(R.id.layoutCleanCache).isClickable());

        settings.findViewById(R.id.layoutSettingTerms).performClick();
        // getNextStartedActivity pops started intents in order, so each click's intent is read
        // right after that click.
        Intent terms = shadowOf(settings).getNextStartedActivity();
        assertEquals(FinestWebViewActivity.class.getName(), terms.getComponent().getClassName());
        assertEquals("http://www.host.example/terms", terms.getStringExtra("url"));
        assertEquals("Terms of Service", terms.getStringExtra("titleDefault"));

        settings.findViewById(R.id.textViewShareBattleApp).performClick();
        // The share starts a chooser, and the real ACTION_SEND intent sits inside it as
        // EXTRA_INTENT.
        Intent share = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT), share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/u/" + me.username));

        settings.findViewById(R.id.layoutAddContactsFriendSetting).performClick();
        Intent contacts = shadowOf(settings).getNextStartedActivity();
        assertEquals(BAContactsActivity.class.getName(), contacts.getComponent().getClassName());
        // The default of -1 separates a missing extra from the 0 the settings screen passes.
        assertEquals(0, contacts.getIntExtra("BA_INTENT_USER_SELECTED", -1));
    }

    /**
     * Send Feedback asks for a category first (BAReportTypeActivity), refuses empty text, then
     * sends the report that the server stores with the picked category.
     */
    @Test
    public void feedbackPicksCategoryAndSendsReport() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "fee");
        BASettingActivity settings = JobTestSupport.settings(JobTestSupport.meTab());
        settings.findViewById(R.id.textViewFeedback).performClick();
        BAFeedbackActivity feedback = next(settings, BAFeedbackActivity.class);
        TextView type = (TextView) feedback.findViewById(R.id.textViewFeedbackType);

        // SEND without a category opens the picker; leaving it by the up arrow picks nothing.
        feedback.findViewById(R.id.textViewSendFeedback).performClick();
        // The picker is started for a result. The test therefore builds the picker itself and
        // feeds its result back through receiveResult.
        Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        assertEquals(BAReportTypeActivity.class.getName(), pick.getComponent().getClassName());
        BAReportTypeActivity picker = start(BAReportTypeActivity.class, pick);
        // Leaving by the home item finishes with RESULT_CANCELED, so the category label stays
        // empty.
        shadowOf(picker).clickMenuItem(android.R.id.home);
        shadowOf(feedback).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        assertEquals("", type.getText().toString());

        // Tapping the category label starts the same picker again; the second start is popped and
        // driven the same way.
        type.performClick();
        pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
        picker = start(BAReportTypeActivity.class, pick);
        // Choosing the bug report row sets a result and finishes the picker at once, which
        // isFinishing confirms before the result is delivered.
        picker.findViewById(R.id.layoutBugReport).performClick();
        assertTrue(picker.isFinishing());
        shadowOf(feedback).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Bug Report", type.getText().toString());

        // An empty text is refused with a toast and nothing is sent.
        feedback.findViewById(R.id.textViewSendFeedback).performClick();
        assertEquals("Please write your feedback!", JobTestSupport.toast());

        EditText text = (EditText) feedback.findViewById(R.id.editTextFeedback);
        // The surrounding spaces show that the stored description is trimmed, as the expected
        // report without them proves.
        text.setText("  The beat skips at 0:30  ");
        feedback.findViewById(R.id.textViewSendFeedback).performClick();
        // The screen empties the text box once the send completes, so this marks the moment the
        // server has the report.
        waitUntil(() -> text.getText().length() == 0);
        List<String> mine = new ArrayList<>();
        // The shared server keeps reports from other tests, so only rows starting with this user's
        // id are kept. Exactly one must remain.
        for (String report : storedReports()) {
            if (report.startsWith(me.id + ",")) {
                mine.add(report);
            }
        }
        assertEquals(List.of(me.id + ",Bug Report,The beat skips at 0:30"), mine);
    }

    /** The top battlers board (as Discover passes it) lists the leaders by yesterday's votes; a row opens that profile. */
    @Test
    public void topBattlersListsLeadersAndOpensProfile() {
        Application app = RuntimeEnvironment.getApplication();
        JobTestSupport.signUpAndLogIn(app, "top");
        // The answer gets one vote for each side and the thread one more for ace, so ace ends with
        // 2 votes and bob with 1.
        Account ace = JobTestSupport.signUp("ace"), bob = JobTestSupport.signUp("bob");
        String thread = post(ace, "startbattle", "ace opens", null);
        String answer = post(bob, "battleout", "bob answers", thread);
        vote(answer, ace.id);
        vote(answer, bob.id);
        vote(thread, ace.id);

        // Reads the board from the stub's discover JSON as the Discover screen gets it, then
        // serialises it again with Gson to pass as the extra.
        BABoard board = new Gson().fromJson(call("GET", "/example-bucket/discover/discover.json", null).body(), BABoard.class);
        Intent intent = new Intent(app, BATopBattlerActivity.class).putExtra("BA_INTENT_BABOARD", new Gson().toJson(board));
        BATopBattlerActivity screen = start(BATopBattlerActivity.class, intent);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerViewTopBattlers);
        // Waits for both the full item count and a bound first row, since the adapter may fill
        // before layout binds any holder.
        waitUntil(() -> list.getAdapter().getItemCount() == board.getLeaderboard().size() && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("ON BATTLE APP YESTERDAY", ((TextView) screen.findViewById(R.id.textViewTitleTopBattler)).getText().toString());
        System.out.println("Top battlers: " + rows(list));
        List<String> names = new ArrayList<>();
        // Rank numbers are 1-based, so row i must show i + 1.
        for (int i = 0; i < board.getLeaderboard().size(); i++) {
            names.add(text(list, i, R.id.textViewNameTopBattler));
            assertEquals(String.valueOf(i + 1), text(list, i, R.id.textViewNumberTopBattlers));
        }
        // Rows are found by name, not fixed positions, because users from other tests on the
        // shared server may also be on the board.
        int aceRow = names.indexOf(ace.username), bobRow = names.indexOf(bob.username);
        assertTrue(names.toString(), aceRow >= 0 && bobRow >= 0);
        assertEquals("2 votes", text(list, aceRow, R.id.textViewBioTopBattler));
        // The bio switches to the singular for one vote: "1 vote" against "2 votes".
        assertEquals("1 vote", text(list, bobRow, R.id.textViewBioTopBattler));

        row(list, aceRow).findViewById(R.id.layoutCellTopBattler).performClick();
        Intent profile = shadowOf(screen).getNextStartedActivity();
        assertEquals(BAProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ace.id, profile.getStringExtra("BA_INTENT_USERID"));
        screen.findViewById(R.id.imageButtonExit).performClick();
        assertTrue(screen.isFinishing());

        // Without a board the title falls back and the list stays empty.
        BATopBattlerActivity empty = start(BATopBattlerActivity.class, new Intent(app, BATopBattlerActivity.class));
        assertEquals("ON BATTLE APP YESTERDAY", ((TextView) empty.findViewById(R.id.textViewTitleTopBattler)).getText().toString());
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recyclerViewTopBattlers)).getAdapter().getItemCount());
    }

    /** The responses to a thread, most voted first; the sort spinner reorders them by views and by age. */
    @Test
    public void responsesSortByVotesViewsAndRecent() {
        Application app = RuntimeEnvironment.getApplication();
        Account owner = JobTestSupport.signUpAndLogIn(app, "own");
        Account ann = JobTestSupport.signUp("ann"), cid = JobTestSupport.signUp("cid");
        String thread = post(owner, "startbattle", "who can follow this", null);
        String annReply = post(ann, "battleout", "ann replies", thread);
        String cidReply = post(cid, "battleout", "cid replies", thread);
        // Cid's reply gets the only vote and ann's reply two view calls, so the default vote order
        // puts cid first and ann's row ends "2 VIEWS".
        vote(cidReply, cid.id);
        call("POST", "/api/v1/battles/view", null, "battleId", battleId(annReply));
        call("POST", "/api/v1/battles/view", null, "battleId", battleId(annReply));

        Intent intent = new Intent(app, BAResponseActivity.class).putExtra("BA_INTENT_THREAD_ID", battleId(thread));
        BAResponseActivity screen = start(BAResponseActivity.class, intent);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerViewResponse);
        waitUntil(() -> list.getAdapter().getItemCount() == 2 && rows(list).get(1) != null);
        System.out.println("Responses by votes: " + rows(list));
        assertTrue(rows(list).get(0).contains("cid replies"));
        assertTrue(rows(list).get(1).contains("ann replies") && rows(list).get(1).endsWith("2 VIEWS"));

        // The sort spinner is the action view of a toolbar menu item, so it is reached through the
        // toolbar's menu.
        Spinner sort = (Spinner) ((Toolbar) screen.findViewById(R.id.my_toolbar)).getMenu().findItem(R.id.spinnerResponse).getActionView();
        // Position 1 sorts by views, which brings ann's twice-viewed reply to the top.
        sort.setSelection(1);
        waitUntil(() -> rows(list).get(0) != null && rows(list).get(0).contains("ann replies"));
        // Position 2 sorts by age; cid posted after ann, so cid's reply comes first again.
        sort.setSelection(2);
        waitUntil(() -> rows(list).get(0) != null && rows(list).get(0).contains("cid replies"));
    }

    /** The open battles grid shows the newest open battle; a tap opens it in BAFeedsActivity. Recent battles lists battle outs. */
    @Test
    public void moreBattlesGridOpensFeeds() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "mor");
        Account rival = JobTestSupport.signUp("riv");
        String open = post(me, "startbattle", "open to all", null);

        // The flag selects open battles; without it, as in the second half, the screen shows
        // recent battles with the other title.
        Intent intent = new Intent(app, BAMoreBattleActivity.class).putExtra("BA_BUNDLE_IS_OPEN_BATTLE", true);
        BAMoreBattleActivity screen = start(BAMoreBattleActivity.class, intent);
        assertEquals("Open Battles", ((TextView) screen.findViewById(R.id.textViewMoreBattle)).getText().toString());
        RecyclerView grid = (RecyclerView) screen.findViewById(R.id.recyclerViewMoreBattle);
        waitUntil(() -> grid.getAdapter().getItemCount() > 0 && grid.findViewHolderForAdapterPosition(0) != null);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutCellOpenBattle).performClick();
        // The feed screen is not run; its intent carries the title, the tapped position and the
        // open flag.
        Intent feeds = shadowOf(screen).getNextStartedActivity();
        assertEquals(BAFeedsActivity.class.getName(), feeds.getComponent().getClassName());
        assertEquals("Open Battles", feeds.getStringExtra("BA_INTENT_TITLE_ACTIVITY"));
        assertEquals(0, feeds.getIntExtra("BA_INTENT_FEEDS_POSITION", -1));
        assertTrue(feeds.getBooleanExtra("BA_BUNDLE_IS_OPEN_BATTLE", false));
        // The battle list is handed over through the static MyApplication.feeds, whose first entry
        // must be the battle just posted.
        assertEquals(open, MyApplication.feeds.get(0).getBattle().getShareId());

        // The rival's battle out makes the newest recent battle, which then fills the first cell
        // of the recent grid.
        String versus = post(rival, "battleout", "rival answers", open);
        BAMoreBattleActivity recent = start(BAMoreBattleActivity.class, new Intent(app, BAMoreBattleActivity.class));
        assertEquals("Recent Battles", ((TextView) recent.findViewById(R.id.textViewMoreBattle)).getText().toString());
        RecyclerView recentGrid = (RecyclerView) recent.findViewById(R.id.recyclerViewMoreBattle);
        waitUntil(() -> recentGrid.getAdapter().getItemCount() > 0 && recentGrid.findViewHolderForAdapterPosition(0) != null);
        recentGrid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutCellOpenBattle).performClick();
        assertEquals("Recent Battles", shadowOf(recent).getNextStartedActivity().getStringExtra("BA_INTENT_TITLE_ACTIVITY"));
        assertEquals(versus, MyApplication.feeds.get(0).getBattle().getShareId());
    }

    /** The terms PDF screen opens (PdfRenderer itself does not run under Robolectric); Done closes it. */
    @Test
    public void termsPdfOpensAndCloses() {
        Application app = RuntimeEnvironment.getApplication();
        BAPdfActivity screen = start(BAPdfActivity.class, new Intent(app, BAPdfActivity.class));
        // Only the screen's static text is checked, since the PDF rendering does not run here.
        assertTrue(texts(screen.findViewById(android.R.id.content)).contains("TERMS"));
        screen.findViewById(R.id.actionDonePDF).performClick();
        assertTrue(screen.isFinishing());
    }

    /** In a challenge (as Discover opens it), tapping the description shows it in BAWebViewActivity. */
    @Test
    public void challengeDescriptionOpensWebView() {
        Application app = RuntimeEnvironment.getApplication();
        JobTestSupport.signUpAndLogIn(app, "cha");
        // Challenge "1" is one the stub server serves; the wait below holds until its description
        // row is bound.
        Intent intent = new Intent(app, BAChallengeActivity.class).putExtra("BA_INTENT_CHALLENGE_ID", "1");
        BAChallengeActivity challenge = start(BAChallengeActivity.class, intent);
        RecyclerView list = (RecyclerView) challenge.findViewById(R.id.recyclerViewChanllenge);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && texts(list.findViewHolderForAdapterPosition(0).itemView).contains("Post your best first bars over the challenge beat."));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textViewChallenge).performClick();

        BAWebViewActivity web = next(challenge, BAWebViewActivity.class);
        assertEquals("First Bars", ((TextView) web.findViewById(R.id.textViewTitleWebView)).getText().toString());
        assertEquals("Your best opening lines", ((TextView) web.findViewById(R.id.textViewSubTitleWebView)).getText().toString());
        // The description is loaded as HTML through loadDataWithBaseURL. The shadow records the
        // last such load, whose data wraps the text in a head and a paragraph.
        String html = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.startsWith("<html><head>") && html.endsWith("<p>Post your best first bars over the challenge beat.</p>"));
        web.findViewById(R.id.layoutDoneWebview).performClick();
        assertTrue(web.isFinishing());
    }

    /**
     * MainActivity checks the server's version file. An older install is offered the update once: "Not Now"
     * stores the version as ignored; "Update Now" opens the store. An install as new as the file sees nothing.
     */
    @Test
    public void updateCheckOffersNewerVersionOnce() {
        Application app = RuntimeEnvironment.getApplication();
        JobTestSupport.signUpAndLogIn(app, "upd");
        PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        // Checks the installed version is 1 before lowering it, since the last step restores it to
        // match the server's file.
        assertEquals(1, installed.versionCode);
        // Version 0 makes the install older than the file, so MainActivity must offer the update.
        installed.versionCode = 0;
        start(MainActivity.class, null);
        waitUntil(() -> dialogText("Not Now") != null);
        assertTrue(dialogText("NEW UPDATES:\n\u2022 First release") != null);
        dialogText("Not Now").performClick();
        // "Not Now" stores the offered version, 1, as ignored.
        assertEquals(1, new UserPreferences(app).getVersionCodeIgnore());

        // Ignored: no dialog.
        ShadowDialog.reset();
        start(MainActivity.class, null);
        // An absent dialog cannot be waited for, so the test sleeps 1.5 s before checking none
        // appeared.
        pause(1500);
        assertNull(dialogText("Not Now"));

        new UserPreferences(app).setVersionCodeIgnore(0);
        MainActivity main = start(MainActivity.class, null);
        waitUntil(() -> dialogText("Update Now") != null);
        dialogText("Update Now").performClick();
        // "Update Now" opens the store page for the app's own package.
        assertEquals("market://details?id=com.PrilaTro.BattleApp", shadowOf(main).getNextStartedActivity().getDataString());
        // Updating also records the offered version as ignored, like "Not Now".
        assertEquals(1, new UserPreferences(app).getVersionCodeIgnore());

        // Installed as new as the file: no dialog.
        ShadowDialog.reset();
        // Install and file now share version 1, and the ignore value is reset, so only the version
        // comparison can suppress the dialog.
        installed.versionCode = 1;
        new UserPreferences(app).setVersionCodeIgnore(0);
        start(MainActivity.class, null);
        pause(1500);
        assertNull(dialogText("Not Now"));
    }
}
