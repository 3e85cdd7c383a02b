/*
 * Exercises feed, Discover, comment, report, owner-menu, share and link flows: data is posted
 * straight to the server over HTTP, the app's real screens are opened under Robolectric, rows and
 * dialog items are tapped by their visible text, and then both the screen and the server's stored
 * state are checked. Shared helpers create battles and return their share ids, read a battle back
 * by share id, find feed and comment rows once they are laid out, and read the Intent each screen
 * started, since Robolectric records started activities instead of launching them. Nearly every
 * check polls with waitUntil, because loads and posts run asynchronously. The last three tests
 * check HashTagHelper, FeedFilter and DeepLinkRouter directly.
 */
package com.PrilaTro.BattleApp.jobs;

import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogInputs;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogText;
import static com.PrilaTro.BattleApp.JobTestSupport.json;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static com.PrilaTro.BattleApp.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.JobTestSupport.Account;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BACommentActivity;
import com.PrilaTro.BattleApp.acitivity.BAEditCaptionActivity;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.acitivity.BARecentBattlesActivity;
import com.PrilaTro.BattleApp.acitivity.BAStarredBattleActivity;
import com.PrilaTro.BattleApp.acitivity.InitActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventHomeKey;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.DeepLinkRouter;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FeedFilter;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.HashTagHelper;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.thefinestartist.finestwebview.FinestWebViewActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Feed and battle jobs, run from the app's own screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    @BeforeClass
    public static void startServer() {
        // Starts the server once for the class; the post helpers later use server() as a string,
        // building their media addresses from it.
        JobTestSupport.server();
    }

    // ---- helpers: battles posted over HTTP, the feed tab, rows, dialogs and spans

    static String post(Account account, String caption, boolean isPublic) {
        // Points the battle at a video path under the server's own base address, so no upload is
        // needed.
        return post(account, caption, isPublic, JobTestSupport.server() + "/media/v.mp4");
    }

    /** Posts a start battle (on no beat, so beat pages stay as other tests leave them) and returns its share id. */
    static String post(Account account, String caption, boolean isPublic, String videoUrl) {
        // isPublic is sent as the string "true" or "false"; the reply's "shareId" is what the
        // other helpers and the link checks key on.
        return json(call("POST", "/api/v1/battles/post", account.token, "type", "startbattle", "caption1", caption,
                "videoUrl", videoUrl, "public", String.valueOf(isPublic))).get("shareId").getAsString();
    }

    /** Answers the battle as the account (a battle-out) and returns the new share id. */
    static String answer(Account account, String shareId, String caption) {
        // A battle-out refers to the start battle by its share id and carries its caption as
        // caption2; answers are always posted as public.
        return json(call("POST", "/api/v1/battles/post", account.token, "type", "battleout", "shareId", shareId,
                "caption2", caption, "videoUrl", JobTestSupport.server() + "/media/v2.mp4", "public", "true")).get("shareId").getAsString();
    }

    /** The battle as the server now holds it (the "battle" object, or the message for a deleted one). */
    static JsonObject battle(String shareId, Account viewer) {
        JsonObject reply = json(call("GET", "/api/v1/battles/" + shareId, viewer.token));
        // A deleted battle's reply has no "battle" object, so the whole reply is returned instead,
        // and battleIsDeleted reads its "message".
        return reply.has("battle") ? reply.getAsJsonObject("battle") : reply;
    }

    static MainActivity main() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // attached and can be found.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** MainActivity with its DISCOVER tab tapped and shown. */
    static MainActivity discover() {
        MainActivity main = main();
        ((ViewGroup) main.findViewById(R.id.bottomTabBarMain)).getChildAt(1).performClick();
        waitUntil(() -> main.findViewById(R.id.recyclerViewOpenBattle) != null);
        return main;
    }

    /** Shows the feed tab's page (0 FOLLOW, 1 FEATURED) and returns its FeedFragment's view. */
    static View feedPage(MainActivity main, int page) {
        ((ViewPager) main.findViewById(R.id.containerFeed)).setCurrentItem(page);
        // The feed tab's container fragment is found by its tag "BA_TAB_0"; the pager has to be
        // set to the page first so that the page's fragment exists.
        Fragment container = main.getSupportFragmentManager().findFragmentByTag("BA_TAB_0");
        // "android:switcher:<pager id>:<position>" is the tag the support FragmentPagerAdapter
        // gives each page, so this finds the page's fragment without a reference to the adapter.
        return container.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.containerFeed + ":" + page).getView();
    }

    /** The feed row showing the text, once the list shows it. */
    static View row(View page, String text) {
        // A one-element array lets the polling lambda hand back the row it found, since a lambda
        // cannot assign a local variable.
        View[] found = new View[1];
        waitUntil(() -> {
            RecyclerView list = page.findViewById(R.id.recyclerViewFeed);
            // Only the children the list has laid out are searched, and the list itself may not
            // exist yet; the match is a substring match, so "shout to" finds the row "shout to
            // @cy…", and the first matching child wins.
            for (int i = 0; list != null && i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).stream().anyMatch(t -> t.contains(text))) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static int count(View list) {
        // Counts the adapter's items, not the laid-out children, so rows that are off screen still
        // count.
        return ((RecyclerView) list).getAdapter().getItemCount();
    }

    /** Taps the view showing exactly this text in the latest dialog (menu item or button). */
    static void tap(String text) {
        TextView view = dialogText(text);
        // dialogText gives null when no view in the latest dialog shows that text; the assertion
        // message then names the text that was missing.
        assertNotNull("dialog shows " + text, view);
        view.performClick();
    }

    /** Taps the clickable span over the given part of the text view's text. */
    static void tapSpan(TextView view, String part) {
        Spanned text = (Spanned) view.getText();
        int start = text.toString().indexOf(part);
        ClickableSpan[] spans = text.getSpans(start, start + part.length(), ClickableSpan.class);
        // getSpans returns every ClickableSpan that overlaps the part's range, taken from the
        // first occurrence; for "@cy" found at index 9 the range is 9 to 12, and the last span
        // returned is the one clicked.
        spans[spans.length - 1].onClick(view);
    }

    static Intent next(Activity activity) {
        // getNextStartedActivity removes the Intent from Robolectric's queue and returns null when
        // nothing was started, which deepLinkRouterRoutesByPrefix relies on.
        return shadowOf(activity).getNextStartedActivity();
    }

    static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void pull(View swipe) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly,
        // which has the effect of a finished pull gesture without playing any touch events.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    // ---- feeds and Discover

    /** The FOLLOW page lists followed users' battles, pages on scrolling and reloads on a pull. */
    @Test
    public void followFeedPagesAndRefreshes() throws Exception {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        Account bo = JobTestSupport.signUp("bo");
        // Following bo is what puts bo's battles on the FOLLOW page.
        call("POST", "/api/v1/follows", me.token, "followingId", bo.id);
        // Eleven battles are one more than the first page of 10 that is asserted below, so the
        // eleventh can only arrive through paging.
        for (int i = 1; i <= 11; i++) {
            post(bo, "bars " + i, true);
        }
        View page = feedPage(main(), 0);
        View list = page.findViewById(R.id.recyclerViewFeed);
        row(page, "bars 11");
        assertEquals(10, count(list));

        ((RecyclerView) list).scrollToPosition(9);
        waitUntil(() -> count(list) == 11);

        post(bo, "fresh bars", true);
        pull(page.findViewById(R.id.swipeContainerFeed));
        // A pull reloads only the first page, so after a twelfth post the count drops from 11 back
        // to 10, the newest ten.
        waitUntil(() -> count(list) == 10);
        ((RecyclerView) list).scrollToPosition(0);
        row(page, "fresh bars");
        assertEquals(10, count(list));
    }

    /** FEATURED lists picked battles and, back from Home, loads a newer pick. */
    @Test
    public void featuredFeedShowsPicksAndNewerOnes() {
        Application app = RuntimeEnvironment.getApplication();
        JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        // cy's vote on bo's battle is what this test counts on to make it a FEATURED pick.
        vote(cy, post(bo, "picked bars", true), bo);

        // The controller is kept so the activity can later be paused and resumed as if it came
        // back from Home.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        View page = feedPage(controller.get(), 1);
        row(page, "picked bars");

        vote(cy, post(bo, "newer pick", true), bo);
        // The Home-key event is posted before the pause and resume, so the screen already has that
        // state when it resumes; "newer pick" then appears only through the reload that follows.
        EventBusPoster.post(new BAEventHomeKey(true));
        controller.pause().resume();
        row(page, "newer pick");
    }

    static void vote(Account voter, String shareId, Account voted) {
        // Turns the share id into the battle's id through battle(); the voter's id is also sent as
        // the device id, so each new voter sends a different one.
        call("POST", "/api/v1/battles/vote", voter.token, "battleId", battle(shareId, voter).get("id").getAsString(),
                "votedId", voted.id, "deviceId", voter.id);
    }

    /** The Discover leaderboard opens Popular, in the server's order (most voted first). */
    @Test
    public void popularOpensFromDiscoverLeaderboard() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        Account bo = JobTestSupport.signUp("bo");
        String top = post(bo, "most voted " + bo.username, true);
        for (int i = 0; i < 3; i++) {
            // Each vote comes from a newly signed-up user, so all three count.
            vote(JobTestSupport.signUp("v"), top, bo);
        }
        JsonArray list = new JsonParser().parse(call("GET", "/api/v1/battles/list-popular", me.token).body()).getAsJsonArray();
        // The expected first row is taken from the server's own order rather than assumed to be
        // bo's battle, so it stays right whatever else the list holds.
        String first = list.get(0).getAsJsonObject().getAsJsonObject("battle").getAsJsonObject("user1").get("username").getAsString();

        MainActivity main = discover();
        // Waits for the board's "Most voted battles" text, a sign that Discover has loaded, before
        // tapping the leaderboard.
        waitUntil(() -> texts(main.findViewById(android.R.id.content)).contains("Most voted battles"));
        main.findViewById(R.id.layoutLeaderBoard).performClick();
        BAFeedsActivity popular = open(BAFeedsActivity.class, next(main));
        View root = popular.findViewById(android.R.id.content);
        assertTrue(texts(root).contains("POPULAR"));
        // The server's first battle must sit at adapter position 0, and the screen must show every
        // battle in the server's list.
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.recyclerViewFeed)).getChildAdapterPosition(row(root, first)));
        assertEquals(list.size(), count(root.findViewById(R.id.recyclerViewFeed)));
    }

    /** Discover shows the board with its five challenges (a row opens its challenge), open and versus battles; a cell opens them in a feed. */
    @Test
    public void discoverShowsBoardAndBattles() {
        JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        // answer() turns bo's start battle into a versus battle with cy, which gives both the open
        // and the versus grid something to show.
        answer(cy, post(bo, "versus bars", true), "my answer");

        MainActivity main = discover();
        View root = main.findViewById(android.R.id.content);
        RecyclerView grid = root.findViewById(R.id.recyclerViewOpenBattle);
        // Both conditions are polled together: the board text and a second grid item.
        waitUntil(() -> texts(root).contains("Most voted battles") && grid.getAdapter().getItemCount() > 1);
        assertTrue(texts(root).contains("View more challenges"));
        // All five challenge labels must be shown, each with its own marker.
        assertTrue(texts(root).containsAll(List.of("* First Bars \uD83D\uDD25", "* No Beat \uD83C\uDFA4", "* Punchlines \uD83D\uDC4A",
                "* Story Time \uD83D\uDCD6", "* Double Time \u26A1")));
        root.findViewById(R.id.layoutChallenge5).performClick();
        // The fifth challenge row must start a screen with the challenge id "5".
        assertEquals("5", next(main).getStringExtra("BA_INTENT_CHALLENGE_ID"));
        grid.scrollToPosition(1);
        // The cell is read at adapter position 1, so that position is first scrolled into view and
        // its holder awaited.
        waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);

        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutCellOpenBattle).performClick();
        Intent cell = next(main);
        // "OPEN" is the title the grid cell passes on; the feed it opens must show bo's start
        // battle.
        assertEquals("OPEN", cell.getStringExtra("BA_INTENT_TITLE_ACTIVITY"));
        row(open(BAFeedsActivity.class, cell).findViewById(android.R.id.content), "versus bars");

        grid.scrollToPosition(0);
        waitUntil(() -> grid.findViewHolderForAdapterPosition(0) != null);
        // The list is scrolled back to the top and its first holder awaited before layoutVersus is
        // tapped; the grid then reloads, and its position 1 cell must open a feed showing cy's
        // answer.
        root.findViewById(R.id.layoutVersus).performClick();
        waitUntil(() -> grid.getAdapter().getItemCount() > 1);
        grid.scrollToPosition(1);
        waitUntil(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutCellOpenBattle).performClick();
        row(open(BAFeedsActivity.class, next(main)).findViewById(android.R.id.content), "my answer");
    }

    /** Discover's search finds a user by name; its follow button follows on the server. */
    @Test
    public void discoverSearchFollowsUser() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        Account bo = JobTestSupport.signUp("bozz");

        MainActivity main = discover();
        EditText search = main.findViewById(R.id.editTextDiscover);
        search.setText(bo.username);
        // The keyboard's search action submits the typed username.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View root = main.findViewById(android.R.id.content);
        waitUntil(() -> root.findViewById(R.id.layoutCellFeaturedUser) != null);
        assertTrue(texts(root.findViewById(R.id.layoutCellFeaturedUser)).contains(bo.username));
        View followButton = root.findViewById(R.id.imageButtonFollowFeatured);
        followButton.performClick();
        // The follow button's background is built from btn_unfollow once the follow has succeeded,
        // and getCreatedFromResId shows which drawable was used.
        waitUntil(() -> shadowOf(followButton.getBackground()).getCreatedFromResId() == R.mipmap.btn_unfollow);
        assertEquals(1, json(call("GET", "/api/v1/users/following", me.token)).getAsJsonArray("data").size());
        followButton.performClick();
        // A second tap asks for confirmation first, so the follow is removed only after "Unfollow"
        // is tapped in the dialog.
        tap("Unfollow");
        waitUntil(() -> json(call("GET", "/api/v1/users/following", me.token)).getAsJsonArray("data").size() == 0);

        // Tapping the user cell, not the button, opens that user's profile.
        root.findViewById(R.id.layoutCellFeaturedUser).performClick();
        assertEquals(BAProfileActivity.class.getName(), next(main).getComponent().getClassName());
    }

    // ---- watch, vote, love

    /** Tapping a battle's video plays it and counts the view on the server. */
    @Test
    public void watchingCountsView() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        String share = post(me, "watch me", true);
        View row = row(feedPage(main(), 0), "watch me");
        row.findViewById(R.id.layoutVideo).performClick();
        // The view is counted on the server in the background, so the test polls until viewsCount
        // reaches 1, then checks that the row's counter shows "1".
        waitUntil(() -> battle(share, me).get("viewsCount").getAsInt() == 1);
        assertEquals("1", ((TextView) row.findViewById(R.id.textViewViews)).getText().toString());
    }

    /** A vote on the left battler is stored and the bar shows the new share. */
    @Test
    public void voteIsStored() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        // The follow puts bo's thread on the FOLLOW page, where cy's answer "vote back" is the row
        // that gets voted on.
        call("POST", "/api/v1/follows", me.token, "followingId", bo.id);
        String share = answer(cy, post(bo, "vote bars", true), "vote back");
        View row = row(feedPage(main(), 0), "vote back");
        row.findViewById(R.id.buttonVoteLeft).performClick();
        waitUntil(() -> battle(share, me).get("user1VotesCount").getAsInt() == 1);
        // With a single vote, the left share is "100%", and the other side's vote button is
        // disabled once the vote has been cast.
        assertEquals("100%", ((TextView) row.findViewById(R.id.textViewPerLeft)).getText().toString());
        assertFalse(row.findViewById(R.id.buttonVoteRight).isEnabled());
    }

    /** The love button loves, then unloves, the battle on the server. */
    @Test
    public void loveAndUnlove() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        String share = post(me, "love me", true);
        View row = row(feedPage(main(), 0), "love me");
        row.findViewById(R.id.layoutLove).performClick();
        waitUntil(() -> battle(share, me).get("lovesCount").getAsInt() == 1);
        assertEquals("1", ((TextView) row.findViewById(R.id.textViewLove)).getText().toString());
        // A second tap on the same button removes the love, which the server then counts as 0.
        row.findViewById(R.id.layoutLove).performClick();
        waitUntil(() -> battle(share, me).get("lovesCount").getAsInt() == 0);
    }

    // ---- comments and reports

    static BACommentActivity comments(View row, MainActivity main) {
        row.findViewById(R.id.layoutComment).performClick();
        // The comment button only starts BACommentActivity; the screen is then built from the
        // captured Intent.
        return open(BACommentActivity.class, next(main));
    }

    static View commentRow(BACommentActivity screen, String text) {
        RecyclerView list = screen.findViewById(R.id.recyclerViewComment);
        View[] found = new View[1];
        waitUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // Unlike row, this compares each text whole, so a comment is matched only by its
                // full content.
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static List<String> serverComments(String share, Account viewer) {
        List<String> result = new ArrayList<>();
        // Resolves the battle's id from its share id, then collects each comment's content in the
        // order the server returns them.
        json(call("GET", "/api/v1/battles/" + battle(share, viewer).get("id").getAsString() + "/comments", viewer.token))
                .getAsJsonArray("data").forEach(c -> result.add(c.getAsJsonObject().get("content").getAsString()));
        return result;
    }

    static int commentLoves(String battleId, Account viewer) {
        // Reads the loves of the first comment only; in the test that uses it, that is cy's
        // comment "nice one".
        return json(call("GET", "/api/v1/battles/" + battleId + "/comments", viewer.token))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("lovesCount").getAsInt();
    }

    /** Comments are read, written (the feed count follows), loved and deleted. */
    @Test
    public void commentsAreWrittenLovedAndDeleted() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        Account cy = JobTestSupport.signUp("cy");
        String share = post(me, "talk bars", true);
        String battleId = battle(share, me).get("id").getAsString();
        // cy's comment is stored before the screen opens, so the screen has to load it from the
        // server.
        call("POST", "/api/v1/comments", cy.token, "battleId", battleId, "content", "nice one");

        MainActivity main = main();
        View row = row(feedPage(main, 0), "talk bars");
        BACommentActivity screen = comments(row, main);
        assertTrue(texts(commentRow(screen, "nice one")).contains(cy.username));

        ((EditText) screen.findViewById(R.id.editTextComment)).setText("@" + cy.username + " thanks #fire");
        screen.findViewById(R.id.buttonPost).performClick();
        commentRow(screen, "@" + cy.username + " thanks #fire");
        // The server keeps comments oldest first: cy's comment, then the reply that was just
        // posted.
        assertEquals(Arrays.asList("nice one", "@" + cy.username + " thanks #fire"), serverComments(share, me));
        // The @mention in the reply gives cy an activity entry of type "mentionincomment" in the
        // "mention" category.
        assertEquals("mentionincomment", json(call("GET", "/api/v1/users/activity/for-me", cy.token, "category", "mention"))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("type").getAsString());
        // The feed row from the main activity is still live, so its comment count updates to "2"
        // without a reload.
        waitUntil(() -> "2".contentEquals(((TextView) row.findViewById(R.id.textViewComment)).getText()));

        commentRow(screen, "nice one").findViewById(R.id.layoutLoveComment).performClick();
        waitUntil(() -> commentLoves(battleId, me) == 1);
        // The row is looked up again on each poll, because the list may rebind its views after the
        // love is stored.
        waitUntil(() -> "1".contentEquals(((TextView) commentRow(screen, "nice one").findViewById(R.id.textViewLoveCountComment)).getText()));
        commentRow(screen, "nice one").findViewById(R.id.layoutLoveComment).performClick();
        waitUntil(() -> commentLoves(battleId, me) == 0);

        commentRow(screen, "@" + cy.username + " thanks #fire").findViewById(R.id.layoutCellComment).performClick();
        // Tapping one's own comment opens a menu that offers "Delete".
        tap("Delete");
        waitUntil(() -> serverComments(share, me).equals(Arrays.asList("nice one")));
        waitUntil(() -> "1".contentEquals(((TextView) row.findViewById(R.id.textViewComment)).getText()));

        // paused while its first load is in flight, the screen loads the comments when it resumes
        row.findViewById(R.id.layoutComment).performClick();
        // visible() attaches the window, so the list lays out rows that commentRow can search.
        commentRow(Robolectric.buildActivity(BACommentActivity.class, next(main)).create().start().resume().pause().resume().visible().get(), "nice one");
    }

    /** A comment with no text is refused before anything is sent. */
    @Test
    public void emptyCommentIsRefused() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        String share = post(me, "quiet bars", true);
        MainActivity main = main();
        BACommentActivity screen = comments(row(feedPage(main, 0), "quiet bars"), main);
        ((EditText) screen.findViewById(R.id.editTextComment)).setText("   ");
        screen.findViewById(R.id.buttonPost).performClick();
        // The toast text is compared exactly as the app shows it, wording included.
        assertEquals("Comment cannot not be empty!", ShadowToast.getTextOfLatestToast());
        // Nothing reaches the server, so the battle still has no comments.
        assertTrue(serverComments(share, me).isEmpty());
    }

    /** Another user's battle, comment, caption and the user are reported from the feed menu, long presses and the profile menu. */
    @Test
    public void battleAndCommentAreReported() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        Account bo = JobTestSupport.signUp("bo");
        call("POST", "/api/v1/follows", me.token, "followingId", bo.id);
        String share = post(bo, "rude bars", true);
        call("POST", "/api/v1/comments", bo.token, "battleId", battle(share, me).get("id").getAsString(), "content", "rude words");

        MainActivity main = main();
        View row = row(feedPage(main, 0), "rude bars");
        row.findViewById(R.id.buttonInfo).performClick();
        // The first "Report" is the feed menu item; after the reason "spam" is typed into the
        // dialog's first input, the second "Report" is the dialog's button.
        tap("Report");
        dialogInputs().get(0).setText("spam");
        tap("Report");
        waitUntil(() -> dialogText("Battle Reported") != null);

        BACommentActivity screen = comments(row, main);
        // The caption "rude bars" is also found in the comment list, and it is reported the same
        // way as the comment: a long press, the menu item, then the confirm button.
        for (String text : Arrays.asList("rude words", "rude bars")) {
            commentRow(screen, text).findViewById(R.id.layoutCellComment).performLongClick();
            tap("Report");
            tap("Report");
            waitUntil(() -> dialogText("Comment Reported") != null);
        }

        row.findViewById(R.id.textViewNameLeft).performClick();
        BAProfileActivity profile = open(BAProfileActivity.class, next(main));
        // The notify button's disabled icon is awaited as the sign that bo's profile has loaded
        // before its menu is used.
        waitUntil(() -> shadowOf(profile.findViewById(R.id.imageButtonNotify).getBackground()).getCreatedFromResId() == R.mipmap.ico_notify_disable);
        profile.findViewById(R.id.menu_profile).performClick();
        // The leading spaces are part of the menu item's text, and tap matches text exactly.
        tap("  Report Abuse");
        tap("Report");
        waitUntil(() -> dialogText("Reported") != null);
    }

    // ---- the owner's menu and starred battles

    /** Opens the owner's menu ("..." button) of my battle on the FOLLOW page. */
    static View ownerMenu(MainActivity main, String caption) {
        // The test depends on the user's own battles appearing on the FOLLOW page; the tap on
        // "..." leaves the menu dialog open for tap.
        View row = row(feedPage(main, 0), caption);
        row.findViewById(R.id.buttonInfo).performClick();
        return row;
    }

    /** Edit Caption opens BAEditCaptionActivity; the saved caption reaches the server and the feed. */
    @Test
    public void captionIsEdited() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        String share = post(me, "old caption", true);
        MainActivity main = main();
        View row = ownerMenu(main, "old caption");
        tap("Edit Caption");
        BAEditCaptionActivity edit = open(BAEditCaptionActivity.class, next(main));
        ((EditText) edit.findViewById(R.id.editTextCaption)).setText("new caption");
        edit.findViewById(R.id.textViewSaveCaption).performClick();
        // The new caption is checked on the server first, then in the live feed row, where it
        // shows after the username.
        waitUntil(() -> "new caption".equals(battle(share, me).get("caption1").getAsString()));
        waitUntil(() -> texts(row).contains(me.username + " new caption"));
    }

    /** Set Public in the owner's menu makes a private battle public. */
    @Test
    public void privateBattleIsSetPublic() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        String share = post(me, "secret bars", false);
        View row = ownerMenu(main(), "secret bars");
        // A private battle shows the feed-type icon; once the battle is public, the icon is gone.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageViewFeedType).getVisibility());
        // The first tap chooses the menu item and the second confirms it in the dialog that
        // follows.
        tap("Set Public");
        tap("Set Public");
        waitUntil(() -> battle(share, me).get("public").getAsBoolean());
        waitUntil(() -> row.findViewById(R.id.imageViewFeedType).getVisibility() == View.GONE);
    }

    /** Hide From Profile, on the Me tab's timeline opened in the battle screen, takes two battles in turn off my profile. */
    @Test
    @Config(qualifiers = "h2000dp")
    public void battleIsHiddenFromProfile() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        post(me, "hide me", true);
        post(me, "hide me too", true);
        MainActivity main = JobTestSupport.meTab();
        // Two posts give three shown items in this profile list; the test waits for that count
        // before opening the item at position 1.
        waitUntil(() -> ProfileJobsTest.shownItems(main.findViewById(android.R.id.content)) == 3);
        ((RecyclerView) main.findViewById(R.id.recyclerViewProfile)).findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.layoutProfile).performClick();
        BAFeedsActivity screen = open(BAFeedsActivity.class, ProfileJobsTest.waitForStart(main, BAFeedsActivity.class));
        RecyclerView list = screen.findViewById(R.id.recyclerViewFeed);
        row(screen.findViewById(android.R.id.content), "hide me");
        // Each pass hides the battle now at position 0 and waits until the list holds left items:
        // first 1, then 0; shown is a copy because the lambda needs an effectively final value.
        for (int left = 1; left >= 0; left--) {
            waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.buttonInfo).performClick();
            tap("Hide From Profile");
            tap("Hide");
            int shown = left;
            waitUntil(() -> count(list) == shown);
        }
        // Both battles are also gone from the user's timeline on the server.
        assertEquals(0, json(call("GET", "/api/v1/users/timeline", me.token)).getAsJsonArray("data").size());
    }

    /** Delete removes my battle on the server and from the list. */
    @Test
    public void battleIsDeleted() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        String share = post(me, "delete me", true);
        MainActivity main = main();
        ownerMenu(main, "delete me");
        tap("Delete");
        // The first "Delete" is the menu item and the second confirms it.
        tap("Delete");
        waitUntil(() -> battle(share, me).has("message"));
        assertEquals("This battle was deleted", battle(share, me).get("message").getAsString());
        // The page is looked up again on every poll, and its list must end up empty.
        waitUntil(() -> count(feedPage(main, 0).findViewById(R.id.recyclerViewFeed)) == 0);
    }

    /** An answer with 20 votes for its answerer can't be deleted; the menu says so and nothing is sent. */
    @Test
    public void answerWithTwentyVotesIsNotDeleted() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        Account bo = JobTestSupport.signUp("bo");
        String share = answer(me, post(bo, "big bars", true), "big answer");
        // Twenty votes from twenty new users, all for the answerer, reach the limit the menu
        // checks.
        for (int i = 0; i < 20; i++) {
            vote(JobTestSupport.signUp("v"), share, me);
        }
        ownerMenu(main(), "big answer");
        tap("Delete");
        assertNotNull(dialogText("Battles with 20 or more votes cannot be deleted."));
        // The refusal is shown locally, and the battle is still not deleted on the server.
        assertFalse(battle(share, me).get("deleted").getAsBoolean());
    }

    static int starred(Account me) {
        // Counts the entries in the user's starred timeline on the server.
        return json(call("GET", "/api/v1/users/starred-timeline", me.token)).getAsJsonArray("data").size();
    }

    /** Add Star and Remove Star in the owner's menu star and unstar the battle. */
    @Test
    public void battleIsStarredAndUnstarred() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        post(me, "star me", true);
        MainActivity main = main();
        View row = ownerMenu(main, "star me");
        tap("  Add Star");
        tap("Confirm");
        waitUntil(() -> starred(me) == 1);
        // Once starred, the row shows its textViewStared label; reopening the menu then offers "
        // Remove Star" instead of "  Add Star".
        waitUntil(() -> row.findViewById(R.id.textViewStared).getVisibility() == View.VISIBLE);

        row.findViewById(R.id.buttonInfo).performClick();
        tap("  Remove Star");
        tap("Confirm");
        waitUntil(() -> starred(me) == 0);
    }

    /** The starred battles screen lists them; a long tap unstars, a tap opens the battle. */
    @Test
    public void starredBattlesAreListed() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        String share = post(me, "starred bars", true);
        // The battle is starred straight through the server, so the screen has one entry to show.
        call("PUT", "/api/v1/users/timeline/star", me.token, "battleId", battle(share, me).get("id").getAsString());

        BAStarredBattleActivity screen = open(BAStarredBattleActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                BAStarredBattleActivity.class).putExtra("BA_INTENT_USERNAME", me.username).putExtra("BA_INTENT_USERID", me.id));
        RecyclerView grid = screen.findViewById(R.id.recyclerViewStarredBattle);
        // Waits for both a laid-out cell and at least one adapter item, because the cell is read
        // from the grid's first child.
        waitUntil(() -> grid.getChildCount() > 0 && grid.getAdapter().getItemCount() >= 1);
        View cell = grid.getChildAt(0).findViewById(R.id.layoutStarredBattle);
        cell.performClick();
        Intent battleIntent = next(screen);
        // A tap opens the battle under the title "TIMELINE"; the long press then asks for
        // confirmation and unstars it.
        assertEquals("TIMELINE", battleIntent.getStringExtra("BA_INTENT_TITLE_ACTIVITY"));

        cell.performLongClick();
        tap("Confirm");
        waitUntil(() -> starred(me) == 0);
    }

    // ---- share, save, invite

    /** Sharing a private battle asks to make it public first, then the share sheet copies its link. */
    @Test
    public void privateBattleIsSharedAfterSetPublic() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        String share = post(me, "share me", false);
        MainActivity main = main();
        row(feedPage(main, 0), "share me").findViewById(R.id.layoutShare).performClick();
        // Sharing a private battle first asks to make it public; only after "Set Public" does the
        // share sheet with a copy button appear.
        tap("Set Public");
        waitUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.imageButtonCopy) != null);
        assertTrue(battle(share, me).get("public").getAsBoolean());
        copy(share);
    }

    static String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the clipboard's primary clip.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** Shares the (public) battle of the row through the share sheet's copy button. */
    static void copyLink(View row, String share) {
        row.findViewById(R.id.layoutShare).performClick();
        copy(share);
    }

    static void copy(String share) {
        ShadowDialog.getLatestDialog().findViewById(R.id.imageButtonCopy).performClick();
        // The copied link must be the fixed share-link prefix followed by the share id.
        assertEquals("http://www.sample-app.example/v/" + share, clipboard());
    }

    /** Save to Camera Roll downloads the video and keeps a watermarked copy. */
    @Test
    public void battleVideoIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers CameraRoll for the media store authority, so the app's insert reaches it and
        // its values can be inspected.
        Robolectric.setupContentProvider(CameraRoll.class, MediaStore.AUTHORITY);
        // saved is static and outlives a single test, so it is cleared first; otherwise the wait
        // below could see an older insert.
        CameraRoll.saved = null;
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        // Uploads real video bytes from the assets, so the download and the watermarking work on
        // an actual video file.
        String share = post(me, "save me", true, JobTestSupport.uploadVideo(me, app.getAssets().open("movie_opening.mp4").readAllBytes()));
        String videoId = battle(share, me).getAsJsonObject("video").get("id").getAsString();

        MainActivity main = main();
        ownerMenu(main, "save me");
        tap("  Save to Camera Roll");
        waitUntil(() -> CameraRoll.saved != null);
        // The row given to the media store must point at the watermarked file for this video id,
        // and that file must be non-empty.
        assertEquals(FilePaths.getVideoWatermarkPath(main, videoId), CameraRoll.saved.getAsString(MediaStore.Video.VideoColumns.DATA));
        assertTrue(new File(FilePaths.getVideoWatermarkPath(main, videoId)).length() > 0);
        // The media store's dates are in seconds.
        assertEquals(System.currentTimeMillis() / 1000, CameraRoll.saved.getAsLong(MediaStore.Video.VideoColumns.DATE_ADDED), 600);
    }

    /** The media store of a device that lets this app (target SDK 25) insert by file path; Robolectric's refuses _data. */
    public static class CameraRoll extends JobTestSupport.Provider {
        /**
         * Static, so the test can read the values from the provider instance that Robolectric
         * creates.
         */
        static ContentValues saved;

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            saved = values;
            // Returns the given uri with "1" appended, so the insert looks successful to the app.
            return Uri.withAppendedPath(uri, "1");
        }
    }

    /** The invite button of my private open battle sets it public, then sends the link by SMS. */
    @Test
    public void openBattleInviteGoesBySms() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        String share = post(me, "invite bars", false);
        MainActivity main = main();
        row(feedPage(main, 0), "invite bars").findViewById(R.id.buttonInvite).performClick();
        tap("Set Public");
        // The SMS Intent is sent only after the battle has been set public in the background, so
        // the test waits for it to be queued.
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent sms = next(main);
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        // The invite text is a fixed sentence followed by the battle's share link.
        assertEquals("Battle me on Battle App! http://www.sample-app.example/v/" + share, sms.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(battle(share, me).get("public").getAsBoolean());
    }

    // ---- battles between two users, links and pushes, tapped tags

    /** Watch More in a battle-out's menu lists the battles between its two users. */
    @Test
    public void watchMoreListsBattlesBetweenTwoUsers() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        call("POST", "/api/v1/follows", me.token, "followingId", bo.id);
        answer(cy, post(bo, "round one", true), "round one back");
        // Two threads between bo and cy give the Watch More screen two battles; the second
        // answer's link is the one copied at the end.
        String second = answer(cy, post(bo, "round two", true), "round two back");

        MainActivity main = main();
        row(feedPage(main, 0), "round two back").findViewById(R.id.buttonInfo).performClick();
        tap("  Watch More");
        BARecentBattlesActivity screen = open(BARecentBattlesActivity.class, next(main));
        View root = screen.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("2 BATTLES"));
        copyLink(row(root, "round two back"), second);
    }

    /** A battle link (as DeepLinkRouter sends it, the only link the manifest takes) and a push's share id open that battle; logged out, a link opens InitActivity. */
    @Test
    public void linkAndPushOpenTheBattle() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        String share = post(me, "linked bars", true);
        MainActivity main = main();
        // The router is given a /v link without a scheme; the Intent it starts carries the full
        // link as its data.
        DeepLinkRouter.handleBattleAppUrl(new WeakReference<>(main), "videoduel.example/v/" + share, "");
        Intent link = next(main);
        // The manifest hands battle links, and no other link of the site, to BAFeedsActivity.
        assertEquals(1, app.getPackageManager().queryIntentActivities(new Intent(Intent.ACTION_VIEW, link.getData()), 0).size());
        Intent profileLink = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.videoduel.example/u/" + me.username));
        assertTrue(app.getPackageManager().queryIntentActivities(profileLink, 0).isEmpty());
        copyLink(row(open(BAFeedsActivity.class, link).findViewById(android.R.id.content), "linked bars"), share);

        // A push reaches BAFeedsActivity with only the share id as an extra, and must still show
        // the battle.
        Intent push = new Intent(app, BAFeedsActivity.class).putExtra("BA_INTENT_BATTLE_SHAREID", share);
        row(open(BAFeedsActivity.class, push).findViewById(android.R.id.content), "linked bars");

        CurrentUserUtils.logout(app);
        BAFeedsActivity loggedOut = Robolectric.buildActivity(BAFeedsActivity.class, link).setup().get();
        // Once the user is logged out, opening the same link starts InitActivity.
        assertEquals(InitActivity.class.getName(), next(loggedOut).getComponent().getClassName());
    }

    /** A tapped @mention opens that profile; tapped links go to the profile, the battle or the web view. */
    @Test
    public void tappedMentionAndLinksAreFollowed() {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "ann");
        Account cy = JobTestSupport.signUp("cy");
        // The caption mentions cy, so the caption text in textViewUser1 carries a clickable span
        // over "@cy…".
        String share = post(me, "shout to @" + cy.username, true);
        call("POST", "/api/v1/comments", cy.token, "battleId", battle(share, me).get("id").getAsString(),
                "content", "me http://www.videoduel.example/u/" + cy.username + " or www.example.org/x");

        MainActivity main = main();
        View row = row(feedPage(main, 0), "shout to");
        tapSpan(row.findViewById(R.id.textViewUser1), "@" + cy.username);
        Intent profile = next(main);
        assertEquals(BAProfileActivity.class.getName(), profile.getComponent().getClassName());
        // The profile Intent carries the username as a CharSequence extra.
        assertEquals(cy.username, profile.getCharSequenceExtra("BA_INTENT_USERNAME").toString());

        BACommentActivity screen = comments(row, main);
        TextView comment = commentRow(screen, "me http://www.videoduel.example/u/" + cy.username + " or www.example.org/x")
                .findViewById(R.id.textViewComment);
        // A tapped profile link of the site opens that user's profile by name, while a tapped link
        // to another site goes to FinestWebViewActivity.
        tapSpan(comment, "http://www.videoduel.example/u/" + cy.username);
        assertEquals(cy.username, next(screen).getStringExtra("BA_INTENT_USERNAME"));
        tapSpan(comment, "www.example.org/x");
        assertEquals(FinestWebViewActivity.class.getName(), next(screen).getComponent().getClassName());
    }

    // ---- rules the jobs rest on

    /** HashTagHelper: @names and #tags become comma lists (null when none); a lone marker is no tag. */
    @Test
    public void hashTagHelperSplitsMentionsAndTags() {
        // "#fire#hot" yields two tags; "@bo_1!" ends the name at "!"; a lone "#" or "@" yields
        // nothing, giving "ann,bo_1" and "fire,hot".
        HashTagHelper helper = new HashTagHelper("@ann hi #fire#hot @bo_1! # @");
        assertEquals("ann,bo_1", helper.getNames());
        assertEquals("fire,hot", helper.getHashTags());
        assertNull(new HashTagHelper("plain words").getNames());
        assertNull(new HashTagHelper("plain words").getHashTags());
    }

    /** FeedFilter drops a later start battle of a thread already shown through its battle-out, unless starred. */
    @Test
    public void feedFilterDropsRepeatedThreads() {
        Gson gson = new Gson();
        // Gson reads this relaxed JSON, with unquoted names and single quotes, into Feed objects.
        Feed answer = gson.fromJson("{id:'1',battle:{id:'11',type:'battleout',threadId:'7'}}", Feed.class);
        Feed start = gson.fromJson("{id:'2',battle:{id:'7',type:'startbattle',threadId:'7'}}", Feed.class);
        Feed starred = gson.fromJson("{id:'3',priority:1,battle:{id:'7',type:'startbattle',threadId:'7'}}", Feed.class);
        Feed other = gson.fromJson("{id:'4',battle:{id:'8',type:'startbattle',threadId:'8'}}", Feed.class);
        FeedFilter filter = new FeedFilter();
        // The battle-out records thread 7, so the later start battle of thread 7 is dropped, the
        // one with priority 1 is kept, and thread 8 passes.
        assertEquals(Arrays.asList(answer, starred, other), filter.filterRepeatedThreads(Arrays.asList(answer, start, starred, other)));
        // Thread ids are remembered between calls, so the same start battle on its own is still
        // dropped until clearThreadIds empties the set.
        assertTrue(filter.filterRepeatedThreads(Arrays.asList(start)).isEmpty());
        filter.clearThreadIds();
        assertEquals(Arrays.asList(start), filter.filterRepeatedThreads(Arrays.asList(start)));
    }

    /** DeepLinkRouter: a trimmed profile link opens the profile by name, a /v link without scheme gets one, empty input does nothing. */
    @Test
    public void deepLinkRouterRoutesByPrefix() {
        // A plain Activity is enough, since the router only starts activities from the reference
        // it is given.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WeakReference<Activity> reference = new WeakReference<>(activity);
        // The spaces are trimmed before routing, and the segment after /add/ becomes the username
        // "sam".
        DeepLinkRouter.handleBattleAppUrl(reference, " http://www.videoduel.example/add/sam ", "");
        assertEquals("sam", next(activity).getStringExtra("BA_INTENT_USERNAME"));
        DeepLinkRouter.handleBattleAppUrl(reference, "www.videoduel.example/v/abc", "");
        assertEquals(Uri.parse("http://www.videoduel.example/v/abc"), next(activity).getData());
        DeepLinkRouter.handleBattleAppUrl(reference, "", "");
        // Empty input starts nothing, so next() returns null.
        assertNull(next(activity));
    }
}
