/*
 * Drives the inbox, activities-for-me, group activity, push notification and notification-sound
 * features through the app's real screens. Each test signs up accounts with JobTestSupport and
 * seeds server state with call(...) requests, some of them through the postBattle, actOn and
 * activities helpers. It then builds MainActivity or another screen and polls with waitUntil until
 * the recursive text/shows search finds the expected row text. The push tests broadcast a crafted
 * receive intent and run the started BAPushService by hand through deliver. They then check the
 * resulting notification and, through tap, the intents it would open.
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.JobTestSupport.Account;
import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAActivitesForMeActivity;
import com.PrilaTro.BattleApp.acitivity.BAActivityGroupCommentActivity;
import com.PrilaTro.BattleApp.acitivity.BACommentActivity;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupBattleActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupPendingActivity;
import com.PrilaTro.BattleApp.acitivity.BAMoreActivitiesActivity;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.acitivity.BASettingActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.entity.BAActivity;
import com.PrilaTro.BattleApp.fragment.ActivityFragment;
import com.PrilaTro.BattleApp.service.BAPushService;
import com.PrilaTro.BattleApp.view.BottomTabBar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotification;

import java.util.Arrays;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Activity and notification jobs, run from the app's own screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ActivityJobsTest {

    /**
     * Set fresh in setUp before each test, because the Robolectric application is replaced between
     * tests.
     */
    private Application app;

    @BeforeClass
    public static void startServer() {
        // Runs once for the whole class. Each test then creates its own accounts on this server
        // rather than sharing data with other tests.
        JobTestSupport.server();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /** The shown text view whose text starts with the prefix, or null. */
    static TextView text(View view, String prefix) {
        // Checks the view itself before its children, giving a depth-first pre-order search.
        // isShown() is false when the view or any ancestor is hidden, so rows on a hidden page
        // never match.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().startsWith(prefix)) {
            return (TextView) view;
        }
        // Children are searched in index order and the first hit is returned. When two rows share
        // a prefix, the one earlier in the hierarchy wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = text(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static boolean shows(View root, String prefix) {
        return text(root, prefix) != null;
    }

    static JsonObject postBattle(Account account, String caption, String groupId) {
        // A public battle is posted with public=true and an empty groupId; a group battle is
        // posted with public=false and that group's id.
        JsonObject posted = json(call("POST", "/api/v1/battles/post", account.token, "type", "startbattle", "caption1", caption,
                "videoUrl", JobTestSupport.server() + "/files/v.mp4", "musicId", "2", "public", groupId == null ? "true" : "false",
                "groupId", groupId == null ? "" : groupId));
        // A group post returns the battle nested under groupMessage. A public post is read back
        // with a second GET on its shareId to obtain the full battle object.
        if (groupId != null) {
            return posted.getAsJsonObject("groupMessage").getAsJsonObject("battle");
        }
        return json(call("GET", "/api/v1/battles/" + posted.get("shareId").getAsString(), account.token)).getAsJsonObject("battle");
    }

    /** bo follows me, votes for my new battle and comments on it: three activities for me. */
    static JsonObject actOn(Account me, Account bo) {
        // The battle must be posted first so the vote and the comment have a battle id. The
        // follow, vote and comment then give me exactly three activities, all made by bo.
        JsonObject battle = postBattle(me, "hot bars", null);
        String battleId = battle.get("id").getAsString();
        call("POST", "/api/v2/follows", bo.token, "followerId", bo.id, "followingId", me.id);
        call("POST", "/api/v1/battles/vote", bo.token, "voterId", bo.id, "battleId", battleId, "votedId", me.id, "deviceId", "d1");
        call("POST", "/api/v1/comments", bo.token, "userId", bo.id, "battleId", battleId, "content", "fire", "usernames", "", "hashtags", "");
        return battle;
    }

    static JsonArray activities(Account me, String path) {
        // Sends the user id as a parameter and returns the "data" array of the listing, for
        // example the activity rows still stored after a hide.
        return json(call("GET", path, me.token, "userId", me.id)).getAsJsonArray("data");
    }

    static MainActivity openActivityTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomTabBar) main.findViewById(R.id.bottomTabBarMain)).getChildAt(3).performClick();
        return main;
    }

    // ---- the activity inbox

    /** Bo follows, votes and comments; the tab badge counts it, the Activity tab lists it, a long press hides a row. */
    @Test
    public void activityTabListsWhatOthersDidAndHidesARow() {
        Account me = JobTestSupport.signUpAndLogIn(app, "amy");
        Account bo = JobTestSupport.signUp("bo");
        actOn(me, bo);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomTabBar bar = (BottomTabBar) main.findViewById(R.id.bottomTabBarMain);
        // The badge counts the three activities from actOn, so it should read "3" before the tab
        // is opened.
        waitUntil(() -> texts(bar).contains("3"));
        bar.getChildAt(3).performClick();
        View root = main.findViewById(android.R.id.content);
        waitUntil(() -> shows(root, bo.username + " commented on your battle: fire"));
        System.out.println("Activity tab: " + texts(root));
        assertTrue(shows(root, bo.username + " \ud83d\udc4d voted you for the battle."));
        assertTrue(shows(root, bo.username + " started following you."));
        // Opening the tab reads the list, which is expected to clear the badge.
        assertFalse("the badge goes once the list is read", texts(bar).contains("3"));

        // The tab hosts two child pages, and each is expected to list the same three rows once
        // loaded.
        text(root, "PRIORITY").performClick();
        List<Fragment> pages = main.getSupportFragmentManager().findFragmentByTag("BA_TAB_3").getChildFragmentManager().getFragments();
        assertEquals(2, pages.size());
        for (Fragment page : pages) {
            waitUntil(() -> ((StickyListHeadersListView) page.getView().findViewById(R.id.listViewActivity)).getAdapter().getCount() == 3);
        }

        // A long press offers Hide. Hiding removes the vote row both on screen and on the server,
        // so the stored listing drops from three rows to two with no vote left.
        text(root, bo.username + " \ud83d\udc4d voted").performLongClick();
        FeedJobsTest.tap("Hide");
        waitUntil(() -> !shows(root, bo.username + " \ud83d\udc4d voted"));
        JsonArray left = activities(me, "/api/v3/users/activity");
        assertEquals(2, left.size());
        left.forEach(a -> assertFalse("vote".equals(a.getAsJsonObject().get("type").getAsString())));
    }

    /** A comment row offers a reply that opens the comments, a vote row opens the battle, a follow row follows back. */
    @Test
    public void activityRowsOpenCommentsBattleAndFollowBack() {
        Account me = JobTestSupport.signUpAndLogIn(app, "cat");
        Account bo = JobTestSupport.signUp("bo");
        JsonObject battle = actOn(me, bo);
        MainActivity main = openActivityTab();
        View root = main.findViewById(android.R.id.content);
        waitUntil(() -> shows(root, bo.username + " commented"));

        // Clicking a comment row opens a dialog rather than a screen. Its reply choice starts
        // BACommentActivity carrying the battle id and the commenter's username.
        text(root, bo.username + " commented").performClick();
        FeedJobsTest.tap("Reply to @" + bo.username);
        Intent comments = shadowOf(main).getNextStartedActivity();
        assertEquals(BACommentActivity.class.getName(), comments.getComponent().getClassName());
        assertEquals(battle.get("id").getAsString(), comments.getStringExtra("BA_INTENT_BATTLEID"));
        assertEquals(bo.username, comments.getStringExtra("BA_INTENT_USERNAME"));

        text(root, bo.username + " \ud83d\udc4d voted").performClick();
        Intent feeds = shadowOf(main).getNextStartedActivity();
        assertEquals(BAFeedsActivity.class.getName(), feeds.getComponent().getClassName());
        // Opening a vote row places its battle first in the shared MyApplication.feeds list before
        // BAFeedsActivity starts.
        assertEquals(battle.get("id").getAsString(), MyApplication.feeds.get(0).getBattle().getId());

        // Deletes the battle and the comment on the server. The test relies on item 0 being the
        // comment row, the newest activity.
        call("DELETE", "/api/v1/battles/delete", me.token, "userId", me.id, "battleId", battle.get("id").getAsString());
        StickyListHeadersListView list = (StickyListHeadersListView) root.findViewById(R.id.listViewActivity);
        call("DELETE", "/api/v1/comments", bo.token, "userId", bo.id, "commentId", ((BAActivity) list.getAdapter().getItem(0)).getCommentId());
        // The list does not reload on its own, so the visible page is told its tab was selected
        // again to fetch fresh data.
        for (Fragment page : main.getSupportFragmentManager().findFragmentByTag("BA_TAB_3").getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) {
                ((ActivityFragment) page).onOpenTabSelected();
            }
        }
        // Item 1 is the vote row; its battle is expected to come back flagged as deleted after the
        // reload.
        waitUntil(() -> ((BAActivity) list.getAdapter().getItem(1)).getBattle().getDeleted());
        // The deleted comment comes back as null; its row still offers the reply.
        text(root, bo.username + " commented").performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(dialogText("Reply to @" + bo.username));
        text(root, bo.username + " \ud83d\udc4d voted").performClick();
        assertNotNull("a deleted battle only shows a notice", dialogText("Battle Deleted"));
        assertNull(shadowOf(main).getNextStartedActivity());

        // The follow button sits two levels above the row's text view, in the row layout itself.
        View followRow = (View) text(root, bo.username + " started following").getParent().getParent();
        followRow.findViewById(R.id.buttonFollow).performClick();
        // Following back should leave exactly one entry in my own following list.
        waitUntil(() -> json(call("GET", "/api/v1/users/following", me.token, "userId", me.id, "searchUserId", me.id))
                .getAsJsonArray("data").size() == 1);
    }

    /** Ten posts of one user fold into "a few more battles"; that row opens BAMoreActivitiesActivity with the rest. */
    @Test
    public void tenthPostOpensMoreActivitiesOfThatUser() {
        Account me = JobTestSupport.signUpAndLogIn(app, "dan");
        Account bo = JobTestSupport.signUp("bo");
        call("POST", "/api/v2/follows", me.token, "followerId", me.id, "followingId", bo.id);
        for (int i = 1; i <= 11; i++) {
            postBattle(bo, "bars " + i, null);
        }
        MainActivity main = openActivityTab();
        View root = main.findViewById(android.R.id.content);
        waitUntil(() -> shows(root, bo.username + " posted a new battle: bars 11"));
        StickyListHeadersListView list = (StickyListHeadersListView) root.findViewById(R.id.listViewActivity);
        // The eleven posts fill only ten rows. The tenth row folds the remaining older posts
        // together and names the newest of them, bars 2.
        waitUntil(() -> list.getAdapter().getCount() == 10);
        // Scrolling to index 9 makes the folded row shown, which text() requires before it can
        // match.
        list.setSelection(9);
        // The two leading spaces are part of the folded row's text.
        waitUntil(() -> shows(root, "  " + bo.username + " posted a few more battles, and a new one: bars 2"));
        text(root, "  " + bo.username + " posted a few more battles").performClick();

        BAMoreActivitiesActivity more = next(main, BAMoreActivitiesActivity.class);
        View moreRoot = more.findViewById(android.R.id.content);
        // The More screen lists just the folded posts, bars 1 and bars 2, and not bars 3. Its
        // title is bo's username.
        waitUntil(() -> shows(moreRoot, bo.username + " posted a new battle: bars 1"));
        System.out.println("More activities: " + texts(moreRoot));
        assertTrue(shows(moreRoot, bo.username + " posted a new battle: bars 2"));
        assertFalse(shows(moreRoot, bo.username + " posted a new battle: bars 3"));
        assertEquals(bo.username, ((TextView) more.findViewById(R.id.textViewTitleMoreActivities)).getText().toString());
    }

    // ---- activities for me by category

    /** "View more" under three activities for me opens all of them; the category popup narrows the list. */
    @Test
    public void viewMoreListsActivitiesForMeByCategory() {
        Account me = JobTestSupport.signUpAndLogIn(app, "eve");
        Account bo = JobTestSupport.signUp("bo");
        JsonObject battle = actOn(me, bo);
        // The love adds a fourth activity on top of the three from actOn, which is where the "4
        // NEW" count comes from.
        call("POST", "/api/v1/loves", bo.token, "userId", bo.id, "battleId", battle.get("id").getAsString());
        MainActivity main = openActivityTab();
        View root = main.findViewById(android.R.id.content);
        waitUntil(() -> shows(root, "View more"));
        assertEquals("the unread count sits by View more only", 1, texts(root).stream().filter(t -> t.endsWith(" NEW")).count());
        assertTrue(texts(root).contains("4 NEW"));
        ((View) text(root, "View more").getParent()).performClick();

        BAActivitesForMeActivity forMe = next(main, BAActivitesForMeActivity.class);
        View list = forMe.findViewById(R.id.listViewActivityForMe);
        waitUntil(() -> shows(list, bo.username + " started following you."));
        System.out.println("For me: " + texts(list));
        assertTrue(shows(list, bo.username + " \u2764\ufe0f\ufe0f loved your battle."));
        assertTrue(shows(list, bo.username + " commented on your battle: fire"));

        forMe.findViewById(R.id.layoutTitleActivity).performClick();
        // The title opens a category popup. Choosing Votes leaves only bo's single vote row, and
        // choosing Mentions leaves no row from bo, since no mention was made.
        ShadowDialog.getLatestDialog().findViewById(R.id.cellVotes).performClick();
        waitUntil(() -> shows(list, bo.username + " \ud83d\udc4d voted") && !shows(list, bo.username + " started following"));
        assertEquals("Votes", ((TextView) forMe.findViewById(R.id.textViewCategoryActivities)).getText().toString());
        assertEquals(1, ((StickyListHeadersListView) list).getAdapter().getCount());

        forMe.findViewById(R.id.layoutTitleActivity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cellMentions).performClick();
        waitUntil(() -> !shows(list, bo.username));
        assertEquals("Mentions", ((TextView) forMe.findViewById(R.id.textViewCategoryActivities)).getText().toString());
    }

    // ---- group activity

    /** A comment on my group battle shows on the feed tab's badge and in the group activity list, which opens and hides it. */
    @Test
    public void groupActivityListsCommentsOnMyGroupBattles() {
        Account me = JobTestSupport.signUpAndLogIn(app, "fay");
        Account bo = JobTestSupport.signUp("bo");
        String groupId = GroupJobsTest.createGroup(me, bo);
        call("PUT", "/api/v1/groups/" + groupId + "/join", bo.token, "userId", bo.id);
        JsonObject battle = postBattle(me, "group bars", groupId);
        call("POST", "/api/v1/comments", bo.token, "userId", bo.id, "battleId", battle.get("id").getAsString(), "content", "nice one",
                "usernames", "", "hashtags", "");

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView badge = (TextView) main.findViewById(R.id.textViewUnreadNumGroupActivity);
        // The unread count for group activity is shown by MainActivity itself. Clicking the
        // group-activity view hides the count at once.
        waitUntil(() -> badge.isShown() && "1".contentEquals(badge.getText()));
        main.findViewById(R.id.viewActivityGroup).performClick();
        assertFalse(badge.isShown());

        BAActivityGroupCommentActivity group = next(main, BAActivityGroupCommentActivity.class);
        View root = group.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains(bo.username) && shows(root, "nice one"));
        System.out.println("Group activity: " + texts(root));

        text(root, "nice one").performClick();
        Intent open = shadowOf(group).getNextStartedActivity();
        assertEquals(BAGroupBattleActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("BA_INTENT_IS_FROM_GROUP_ACTIVITY", false));
        assertEquals(groupId, open.getStringExtra("BA_INTENT_GROUP_ID"));
        // As with vote rows, the battle is placed first in MyApplication.feeds before the group
        // battle screen starts.
        assertEquals(battle.get("id").getAsString(), MyApplication.feeds.get(0).getBattle().getId());

        text(root, "nice one").performLongClick();
        FeedJobsTest.tap("Hide");
        waitUntil(() -> !shows(root, "nice one"));
        // Hiding the row also removes it from the stored group activity listing.
        assertEquals(0, activities(me, "/api/v2/groups/activity").size());
    }

    // ---- push notifications

    private static int pushes;

    /** Sends a push as the push service delivers it and lets BAPushReceiver hand it to BAPushService; returns the notification. */
    Notification push(String action, String title, String msg, String data) {
        // The receive action, package and category are chosen so the app's own push receiver
        // accepts the broadcast. The com.batch extra carries a JSON id, and the static counter
        // makes that id different for every push sent in the test run.
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).addCategory(app.getPackageName())
                .putExtra("com.batch", "{\"i\":\"push" + (++pushes) + "\"}")
                .putExtra("msg", msg).putExtra("title", title).putExtra("action", action);
        if (data != null) {
            intent.putExtra("data", data);
        }
        // Update pushes also carry code=update alongside the action.
        if ("update".equals(action)) {
            intent.putExtra("code", "update");
        }
        // Returns null when the service shows no notification, for example for a silent push.
        return deliver(intent);
    }

    Notification deliver(Intent intent) {
        // Clearing old notifications first means that any notification found afterwards came from
        // this push.
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
        app.sendBroadcast(intent);
        // Runs the receiver, which starts the service.
        shadowOf(Looper.getMainLooper()).idle();
        Intent service;
        // Other started services are skipped until BAPushService is found. The assertion fails if
        // the queue empties first, meaning the receiver did not forward the push.
        do {
            service = shadowOf(app).getNextStartedService();
            assertNotNull("the push reached no BAPushService", service);
        } while (!BAPushService.class.getName().equals(service.getComponent().getClassName()));
        // Runs the service's intent handling synchronously, so the notification exists when the
        // manager is read.
        Robolectric.buildIntentService(BAPushService.class, service).handleIntent();
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        return shown.isEmpty() ? null : shown.get(0);
    }

    /** The intents the notification opens when tapped: MainActivity, then the target. */
    static List<Intent> tap(Notification notification) throws PendingIntent.CanceledException {
        // Sending the pending intent records one started activity. The assertion consumes it so
        // later getNextStartedActivity checks do not see it.
        notification.contentIntent.send();
        assertNotNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The saved intents are returned in launch order; the tests expect MainActivity first and
        // the target screen last.
        return Arrays.asList(shadowOf(notification.contentIntent).getSavedIntents());
    }

    /** A comment push shows its title and message; tapping it opens MainActivity and over it the battle. */
    @Test
    public void commentPushOpensTheBattle() throws Exception {
        Account me = JobTestSupport.signUpAndLogIn(app, "gus");
        JsonObject battle = postBattle(me, "pushed bars", null);
        String shareId = battle.get("shareId").getAsString();

        Notification notification = push("comment", "New comment", "bo commented on your battle: fire",
                "{\"type\":\"battle\",\"identifier\":\"" + shareId + "\"}");
        ShadowNotification shown = shadowOf(notification);
        // Built with no channel, the notification shows only while the app targets an SDK below 26.
        assertTrue(notification.getChannelId() == null && app.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.O);
        assertEquals("New comment", shown.getContentTitle().toString());
        assertEquals("bo commented on your battle: fire", shown.getContentText().toString());
        // Tapping yields MainActivity first and the battle's feed screen last. That last intent is
        // then used to build the screen.
        List<Intent> opened = tap(notification);
        assertEquals(MainActivity.class.getName(), opened.get(0).getComponent().getClassName());
        Intent target = opened.get(opened.size() - 1);
        assertEquals(BAFeedsActivity.class.getName(), target.getComponent().getClassName());

        BAFeedsActivity feeds = Robolectric.buildActivity(BAFeedsActivity.class, target).setup().get();
        View root = feeds.findViewById(android.R.id.content);
        waitUntil(() -> shows(root, me.username + " pushed bars"));
    }

    /** Pushes for a user, a group battle and pending invitations open their screens; update opens the store; bad pushes show nothing. */
    @Test
    public void pushesOpenProfileGroupBattlePendingAndStore() throws Exception {
        Account me = JobTestSupport.signUpAndLogIn(app, "hal");
        Account bo = JobTestSupport.signUp("bo");
        String groupId = GroupJobsTest.createGroup(bo, me);

        // A user-type payload opens the profile of the user whose id is the identifier. The
        // profile screen then loads that user's name as its title.
        Intent profile = last(tap(push("follow", null, "bo started following you", "{\"type\":\"user\",\"identifier\":\"" + bo.id + "\"}")));
        assertEquals(BAProfileActivity.class.getName(), profile.getComponent().getClassName());
        BAProfileActivity profileScreen = Robolectric.buildActivity(BAProfileActivity.class, profile).setup().get();
        waitUntil(() -> bo.username.contentEquals(((TextView) profileScreen.findViewById(R.id.textViewTitleProfile)).getText()));

        // A pending-invitation push needs no data payload to open the pending screen, which lists
        // bo's invitation.
        Intent pending = last(tap(push("requestpending", "Battle App", "bo invited you to a group", null)));
        assertEquals(BAGroupPendingActivity.class.getName(), pending.getComponent().getClassName());
        BAGroupPendingActivity pendingScreen = Robolectric.buildActivity(BAGroupPendingActivity.class, pending).setup().get();
        waitUntil(() -> shows(pendingScreen.findViewById(android.R.id.content), bo.username));

        // Joining bo's group before bo posts lets me load the group battle that the push points
        // to.
        call("PUT", "/api/v1/groups/" + groupId + "/join", me.token, "userId", me.id);
        JsonObject groupBattle = postBattle(bo, "group push bars", groupId);
        Intent battle = last(tap(push("groupcomment", null, "bo commented in your group",
                "{\"type\":\"groupbattle\",\"identifier\":\"" + groupBattle.get("shareId").getAsString() + "\"}")));
        assertEquals(BAGroupBattleActivity.class.getName(), battle.getComponent().getClassName());
        BAGroupBattleActivity battleScreen = Robolectric.buildActivity(BAGroupBattleActivity.class, battle).setup().get();
        waitUntil(() -> shows(battleScreen.findViewById(android.R.id.content), "group push bars"));

        // An update push opens a view intent aimed at the store page for this app's package.
        Intent store = last(tap(push("update", null, "A new version is out", null)));
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(), store.getDataString());

        // A silent post push produces no notification at all.
        assertNull("a silent post push only refreshes the unread count", push("postwithsilence", null, "quiet", null));
        Notification noKind = push("vote", "", "no title given", null);
        // An empty title falls back to "Battle App".
        assertEquals("Battle App", shadowOf(noKind).getContentTitle().toString());
        List<Intent> opened = tap(noKind);
        assertEquals("a push of no known kind opens MainActivity alone", 1, opened.size());
        assertEquals(MainActivity.class.getName(), opened.get(0).getComponent().getClassName());
        // The intent has no category and no com.batch extra.
        Intent notFromBatch = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()).putExtra("msg", "stray");
        assertNull("only pushes carrying Batch's payload are shown", deliver(notFromBatch));
    }

    /** A vote push while the Activity tab is open brings the tab badge back and a banner that refreshes the list. */
    @Test
    public void pushUpdatesUnreadBadgeAndOffersRefresh() {
        Account me = JobTestSupport.signUpAndLogIn(app, "jo");
        Account bo = JobTestSupport.signUp("bo");
        JsonObject battle = postBattle(me, "late bars", null);
        MainActivity main = openActivityTab();
        View root = main.findViewById(android.R.id.content);
        BottomTabBar bar = (BottomTabBar) main.findViewById(R.id.bottomTabBarMain);
        // The empty-list message confirms the list loaded with nothing in it before the vote
        // arrives.
        waitUntil(() -> shows(root, "No activity yet"));

        // The vote is stored before the push, so the refresh triggered by the banner finds it.
        call("POST", "/api/v1/battles/vote", bo.token, "voterId", bo.id, "battleId", battle.get("id").getAsString(), "votedId", me.id, "deviceId", "d2");
        assertNotNull(push("vote", null, bo.username + " voted for you", "{\"type\":\"battle\",\"identifier\":\"" + battle.get("shareId").getAsString() + "\"}"));
        // The push alone raises the badge to 1 and shows the refresh banner over the open tab,
        // without reloading the list.
        waitUntil(() -> texts(bar).contains("1") && shows(root, "New activity - tap to refresh"));

        ((View) text(root, "New activity - tap to refresh").getParent()).performClick();
        // Tapping the banner reloads the list and clears both the badge and the banner.
        waitUntil(() -> shows(root, bo.username + " \ud83d\udc4d voted you for the battle."));
        assertFalse(texts(bar).contains("1"));
        assertFalse(shows(root, "New activity"));
    }

    // ---- notification sound

    /** The Settings switch (reached from the Me tab) turns the notification sound off and on again. */
    @Test
    public void settingsSwitchTurnsNotificationSoundOff() {
        JobTestSupport.signUpAndLogIn(app, "ivy");
        // Opens the Me tab and reaches BASettingActivity from there.
        BASettingActivity settings = JobTestSupport.settings(JobTestSupport.meTab());
        CompoundButton soundSwitch = (CompoundButton) settings.findViewById(R.id.switchButtonNotification);
        assertTrue("sound is on until switched off", soundSwitch.isChecked());
        assertEquals("Notification Sound", ((TextView) ((ViewGroup) soundSwitch.getParent()).getChildAt(0)).getText().toString());
        // The sound preference is read when each notification is built, so switching it off
        // changes the next push only.
        assertNotNull(push("vote", null, "with sound", null).sound);

        soundSwitch.performClick();
        assertFalse(soundSwitch.isChecked());
        assertNull(push("vote", null, "without sound", null).sound);
    }

    /**
     * The last intent of a tap is the target screen that opens over MainActivity.
     */
    static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }
}
