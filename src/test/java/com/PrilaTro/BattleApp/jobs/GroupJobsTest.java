/*
 * Drives the app's group screens under Robolectric against the server that a once-per-class setup
 * starts, and checks each screen's effect through direct HTTP calls to the same server. Each test
 * signs up fresh accounts and builds groups over HTTP with the static helpers, createGroup,
 * joinedGroup and postGroupBattle. It then opens a screen, clicks views, and polls with
 * waitShowing or waitUntil until the asynchronous network work shows up. The next helper hands
 * each started activity to the following step, and receiveResult returns results by hand where a
 * screen waits for one. Server state is read back with retrieve, memberState and firstComment to
 * confirm what the clicks changed.
 */
package com.PrilaTro.BattleApp.jobs;

import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogText;
import static com.PrilaTro.BattleApp.JobTestSupport.json;
import static com.PrilaTro.BattleApp.JobTestSupport.next;
import static com.PrilaTro.BattleApp.JobTestSupport.texts;
import static com.PrilaTro.BattleApp.JobTestSupport.toast;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.cell;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.content;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.find;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.row;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.waitShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.JobTestSupport.Account;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BABattleCodeGroupActivity;
import com.PrilaTro.BattleApp.acitivity.BAEditCaptionActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupDetailActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupMemberActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupNameActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupBattleActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupCreationActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupPendingActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupRequestActivity;
import com.PrilaTro.BattleApp.acitivity.BAMusicActivity;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.acitivity.BAQRScanActivity;
import com.PrilaTro.BattleApp.acitivity.BARecordingActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.adapter.AdapterMoodFragment;
import com.PrilaTro.BattleApp.entity.BAGroupMessage;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.service.BAPubnubService;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** Group jobs, run from the app's own screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class GroupJobsTest {

    /**
     * Runs once for the whole class, so every test talks to the same server process and creates
     * its own accounts rather than relying on a clean store.
     */
    @BeforeClass
    public static void startServer() {
        JobTestSupport.server();
    }

    /**
     * Owner creates a group inviting the given members; the server's groupId is returned so tests
     * can open or query that group directly.
     */
    static String createGroup(Account owner, Account... members) {
        StringBuilder ids = new StringBuilder();
        // Builds a comma-separated id list with no leading comma: for members with ids 7 and 9 the
        // loop yields "7,9", and with no members the string stays empty.
        for (Account member : members) {
            ids.append(ids.length() == 0 ? "" : ",").append(member.id);
        }
        // The owner's token and userId go with the request, and the groupId field of the JSON
        // answer is taken as a string.
        return json(call("POST", "/api/v1/groups", owner.token, "members", ids.toString(), "userId", owner.id)).get("groupId").getAsString();
    }

    static void follow(Account from, Account to) {
        // One direction only; the creation test calls it both ways so that the two users count as
        // mutual friends.
        call("POST", "/api/v1/follows", from.token, "followingId", to.id, "userId", from.id);
    }

    /**
     * Returns the whole retrieve answer as seen by viewer; tests read its group object,
     * unreadCount and notified fields.
     */
    static JsonObject retrieve(Account viewer, String groupId) {
        return json(call("GET", "/api/v1/groups/" + groupId + "/retrieve", viewer.token, "userId", viewer.id));
    }

    /** The GROUPS page of the feed tab lists my groups and the invitations waiting for me; a row opens the group. */
    @Test
    public void groupsPageListsGroupsAndInvitations() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        String groupId = createGroup(me, bo, cy);
        createGroup(bo, me);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the list shows the requests header, the single-inviter line for the group bo
        // created, and the row of the group ann created with bo and cy.
        waitShowing(main, "Group Requests", bo.username + " invited you to a group.", "ann, bo, cy (1)");

        // Clicking that row must start BAGroupActivity carrying the created group's id, which the
        // next lines read from the recorded intent.
        row(main, R.id.layoutGroup, "ann, bo, cy (1)").performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(BAGroupActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(groupId, open.getStringExtra("BA_INTENT_GROUP_ID"));
    }

    /** The feed tab's add button opens group creation; picking a mutual friend and one found by search creates the group, which the GROUPS page then lists. */
    @Test
    public void createGroupWithFriendAndSearchedUser() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        // Following both ways makes bo appear among the people that the creation screen lists
        // before any search is typed.
        follow(me, bo);
        follow(bo, me);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.layoutButtonAddGroup).performClick();
        BAGroupCreationActivity creation = next(main, BAGroupCreationActivity.class);
        waitShowing(creation, bo.username);
        row(creation, R.id.layoutCellPeople, bo.username).performClick();

        // Lets the selection's main-thread work finish before the search text is entered.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Typed as the keyboard types: committed through the field's input connection.
        TextView search = creation.findViewById(R.id.searchViewGroupCreation);
        // Only the first six characters are committed, so the user has to be found by a prefix
        // search; substring throws if the username is shorter than six characters.
        search.onCreateInputConnection(new android.view.inputmethod.EditorInfo()).commitText(cy.username.substring(0, 6), 1);
        waitShowing(creation, cy.username);
        row(creation, R.id.layoutCellPeople, cy.username).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        creation.findViewById(R.id.textViewDoneGroupCreation).performClick();
        // The creation screen finishes itself once the server answers, and only then does the
        // recorded intent that opens the new group exist.
        waitUntil(creation::isFinishing);

        Intent open = shadowOf(creation).getNextStartedActivity();
        assertEquals(BAGroupActivity.class.getName(), open.getComponent().getClassName());
        JsonObject group = retrieve(me, open.getStringExtra("BA_INTENT_GROUP_ID")).getAsJsonObject("group");
        assertEquals("group", group.get("type").getAsString());
        // cy was only picked, not joined, so the server holds exactly one pending invitation for
        // cy.
        assertEquals(1, json(call("GET", "/api/v1/groups/pending/count", cy.token, "userId", cy.id)).getAsJsonArray("data").size());
        // The original MainActivity is still alive, and its GROUPS page must pick up the new group
        // without being rebuilt.
        waitShowing(main, "ann, bo, cy (1)");
    }

    /**
     * MainActivity starts BAPubnubService; the open group shows its messages (its unread count gone from the list
     * when that loads again), and a rename by the other member,
     * published by the server's PubNub part, reaches the screen and resets the unread count on the server.
     */
    @Test
    public void openGroupGetsLiveMessageOfOtherMember() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo");
        String groupId = createGroup(me, bo);
        // bo's join gives ann one unread message on the server, and the assertion pins that
        // starting count before any screen opens.
        call("PUT", "/api/v1/groups/" + groupId + "/join", bo.token, "userId", bo.id);
        assertEquals(1, retrieve(me, groupId).get("unreadCount").getAsInt());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric only records startService calls, so the intent that MainActivity sent is
        // taken from the queue and the service is built and created by hand.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(BAPubnubService.class.getName(), service.getComponent().getClassName());
        // Kept in a controller so the finally block can destroy the service even when an assertion
        // fails.
        ServiceController<BAPubnubService> pubnub = Robolectric.buildService(BAPubnubService.class, service).create();
        try {
            waitShowing(main, bo.username);
            // The unread badge on bo's group row must be visible before the group is opened; the
            // later check on a rebuilt list expects it INVISIBLE.
            assertEquals(View.VISIBLE, cell(main, bo.username).findViewById(R.id.textViewUnreadNum).getVisibility());
            row(main, R.id.layoutGroup, bo.username).performClick();
            BAGroupActivity group = next(main, BAGroupActivity.class);
            // The join message in the opened group shows that its messages were loaded, which the
            // following unread check depends on.
            waitShowing(group, "joined");
            // Opened is read: the list, loaded again, shows no unread count.
            MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
            waitShowing(again, bo.username);
            assertEquals(View.INVISIBLE, cell(again, bo.username).findViewById(R.id.textViewUnreadNum).getVisibility());
            TextView title = group.findViewById(R.id.textViewTitleGroup);

            // A rename published before the client's first subscribe answer is not delivered; B renames again every 3 s.
            List<String> sent = new ArrayList<>();
            // The loop ends on the first matching title or after 30 seconds; nextRename starts at
            // 0, so "Cypher 0" goes out at once, and if it never appears "Cypher 1" follows about
            // 3 s later, then "Cypher 2", and so on.
            long end = System.currentTimeMillis() + 30_000, nextRename = 0;
            // Any of the sent names counts, because an earlier rename can arrive after a later one
            // has been sent.
            while (!sent.contains(title.getText().toString()) && System.currentTimeMillis() < end) {
                if (System.currentTimeMillis() >= nextRename) {
                    sent.add("Cypher " + sent.size());
                    // The name is always the last entry just appended, which is why size() - 1
                    // indexes it.
                    call("PUT", "/api/v1/groups/" + groupId + "/rename", bo.token, "name", sent.get(sent.size() - 1), "userId", bo.id);
                    nextRename = System.currentTimeMillis() + 3000;
                }
                // Running main-looper tasks for 50 ms delivers posted UI work, and the short real
                // sleep gives background threads time to receive the push.
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(20);
            }
            // Prints the group screen's texts, so a failing run shows what was on screen.
            System.out.println("SCREEN BAGroupActivity after rename: " + texts(content(group)));
            assertTrue(title.getText() + " not in " + sent, sent.contains(title.getText().toString()));
            // The rename must also appear as a message in the list, quoted exactly as the title
            // shows it.
            assertTrue(texts(content(group)).contains(bo.username + " renamed the group to \"" + title.getText() + "\""));
            // The server's unread count for ann is polled until it falls to 0.
            waitUntil(() -> retrieve(me, groupId).get("unreadCount").getAsInt() == 0);
        } finally {
            // Destroying the service stops it from outliving this test and receiving pushes meant
            // for later tests.
            pubnub.destroy();
        }
    }

    /** "enter group" on another user's profile creates the one-to-one group and opens it. */
    @Test
    public void profileEnterGroupOpensOneToOneGroup() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo");

        // The profile is opened for bo's id, as another user's profile would be.
        BAProfileActivity profile = Robolectric.buildActivity(BAProfileActivity.class,
                new Intent(app, BAProfileActivity.class).putExtra("BA_INTENT_USERID", bo.id)).setup().get();
        waitShowing(profile, bo.username);
        profile.findViewById(R.id.layoutEnterGroupProfile).performClick();
        // Creating the one-to-one group is asynchronous, so the test waits until an activity start
        // has been recorded before taking it.
        waitUntil(() -> shadowOf(profile).peekNextStartedActivity() != null);
        BAGroupActivity group = next(profile, BAGroupActivity.class);
        // The opened group must show bo's name and the start message, which means it was created
        // and loaded from the server.
        waitShowing(group, bo.username, "You started the group.");

        JsonObject created = retrieve(me, group.getIntent().getStringExtra("BA_INTENT_GROUP_ID"));
        assertEquals("1v1", created.getAsJsonObject("group").get("type").getAsString());
        // Entering the group leaves bo with exactly one pending invitation, just as a group
        // created from the feed does.
        assertEquals(1, json(call("GET", "/api/v1/groups/pending/count", bo.token, "userId", bo.id)).getAsJsonArray("data").size());
    }

    /** The requests header opens the invitations; Accept joins one group (and opens it), Ignore drops the other. */
    @Test
    public void acceptAndIgnoreInvitations() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        String boGroup = createGroup(bo, me, cy);
        String cyGroup = createGroup(cy, me);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With invitations from both bo and cy, the header summarises them as one line rather than
        // naming a single inviter.
        waitShowing(main, "and others invited you to groups.");
        row(main, R.id.relativeLayoutGroupHeader, "Group Requests").performClick();
        BAGroupPendingActivity pending = next(main, BAGroupPendingActivity.class);
        // bo's group is listed by its member names in creation order, "bo, ann, cy"; cy's
        // one-to-one invitation is listed under cy's name.
        waitShowing(pending, "bo, ann, cy", cy.username);

        find(content(pending), R.id.layoutGroupPending, cy.username).findViewById(R.id.btnIgnore).performClick();
        // Ignore must remove cy's row before Join is tried, so that the two effects can be told
        // apart.
        waitUntil(() -> !texts(content(pending)).contains(cy.username));
        find(content(pending), R.id.layoutGroupPending, "bo, ann, cy").findViewById(R.id.btnJoin).performClick();
        // Join starts the group screen only after the server answers, hence the wait before next
        // is called.
        waitUntil(() -> shadowOf(pending).peekNextStartedActivity() != null);
        assertEquals(boGroup, next(pending, BAGroupActivity.class).getIntent().getStringExtra("BA_INTENT_GROUP_ID"));
        // The accepted invitation also leaves the pending list, which may happen after the group
        // screen has opened.
        waitUntil(() -> texts(content(pending)).stream().noneMatch(t -> t.contains("bo, ann, cy")));

        assertEquals("joined", memberState(bo, boGroup, me));
        // Ignoring removes access: ann's retrieve of cy's group is refused with status 403.
        assertEquals(403, call("GET", "/api/v1/groups/" + cyGroup + "/retrieve", me.token, "userId", me.id).statusCode());
    }

    /** A scanned group code opens the join screen, which shows the group and joins it. */
    @Test
    public void joinGroupFromScannedCode() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        // dee is signed up only to be invited, so the group holds bo (the creator) and cy after
        // the next join: 2 members, as the request screen shows.
        String groupId = createGroup(bo, cy, JobTestSupport.signUp("dee"));
        call("PUT", "/api/v1/groups/" + groupId + "/join", cy.token, "userId", cy.id);
        // The shareId is what a scanned group code holds, and it is read from bo's view of the
        // group.
        String shareId = retrieve(bo, groupId).getAsJsonObject("group").get("shareId").getAsString();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The emulated device is given a camera feature and one camera before the scan screen is
        // built.
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_CAMERA, true);
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        BAQRScanActivity scan = Robolectric.buildActivity(BAQRScanActivity.class).setup().get();
        // Feeds the scan callback the group URL built from the string resource and shareId, as if
        // the camera had read it.
        scan.onQRCodeRead(app.getString(R.string.url_qr_group, shareId), null);
        BAGroupRequestActivity request = next(main, BAGroupRequestActivity.class);
        // The request screen must show the group's name and a member count that leaves out the
        // invited dee.
        waitShowing(request, "bo, cy, dee", "(2 members)");

        request.findViewById(R.id.buttonJoinGroup).performClick();
        // The request screen finishes after joining, and the group screen it starts is then taken
        // from it.
        waitUntil(request::isFinishing);
        BAGroupActivity group = next(request, BAGroupActivity.class);
        waitShowing(group, "You joined the group");
        assertEquals("joined", memberState(bo, groupId, me));
    }

    /**
     * Reports "joined" only if member's id appears in the members array of viewer's retrieve, and
     * "not joined" otherwise, including when the array is empty.
     */
    static String memberState(Account viewer, String groupId, Account member) {
        for (com.google.gson.JsonElement m : json(call("GET", "/api/v1/groups/" + groupId + "/retrieve", viewer.token, "userId", viewer.id))
                .getAsJsonObject("group").getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("userId").getAsString().equals(member.id)) {
                return "joined";
            }
        }
        return "not joined";
    }

    /** Posts a start battle into the group over HTTP (the video uploaded to the server's store first). */
    static void postGroupBattle(Account user, String groupId, String caption) {
        // The server must accept the post with 200; the uploaded video is 64 zero bytes, and the
        // battle is not public and is tied to groupId.
        assertEquals(200, call("POST", "/api/v1/battles/post", user.token, "type", "startbattle", "caption1", caption,
                "videoUrl", JobTestSupport.uploadVideo(user, new byte[64]), "musicId", "2", "public", "false", "groupId", groupId,
                "userId", user.id).statusCode());
    }

    /** A group of me, bo and cy that all joined. */
    static String joinedGroup(Account me, Account bo, Account cy) {
        // ann creates the group, and bo and cy each join with their own tokens, which leaves three
        // messages in the group.
        String groupId = createGroup(me, bo, cy);
        call("PUT", "/api/v1/groups/" + groupId + "/join", bo.token, "userId", bo.id);
        call("PUT", "/api/v1/groups/" + groupId + "/join", cy.token, "userId", cy.id);
        return groupId;
    }

    /** BAGroupActivity opened with the extras AdapterGroupFragment's row puts in. */
    static BAGroupActivity openGroup(Account me, String groupId) {
        JsonObject result = retrieve(me, groupId);
        // The extras are read from the server's current group data, so name, shareId and
        // notification state match what a list row would pass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BAGroupActivity.class)
                .putExtra("BA_INTENT_GROUP_ID", groupId)
                .putExtra("BA_INTENT_GROUP_SHARE_ID", result.getAsJsonObject("group").get("shareId").getAsString())
                .putExtra("BA_INTENT_GROUP_TYPE_1V1", false)
                .putExtra("BA_INTENT_GROUP_NAME", result.getAsJsonObject("group").get("name").getAsString())
                .putExtra("BA_INTENT_GROUP_IS_NOTIFY", result.get("notified").getAsBoolean());
        // setup runs the activity through its create, start and resume steps, so it loads its
        // messages as a screen opened by a user would.
        return Robolectric.buildActivity(BAGroupActivity.class, intent).setup().get();
    }

    /** Clicks the label showing exactly this text in the latest dialog. */
    static void clickInDialog(String text) {
        // Looks for the label in the latest dialog only; the assertion fails with the label's text
        // if none shows it.
        View view = dialogText(text);
        assertNotNull("no dialog shows " + text, view);
        // Walks up from the label to the nearest ancestor with a click listener, stopping at a
        // parent that is not a View, and clicks that.
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        // Runs queued main-thread work, so a dialog opened by the click exists before the next
        // lookup.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast, also when it is one of ToastUtils' custom views. */

    static JsonObject firstComment(Account viewer, String battleId) {
        // Takes the first comment of the battle as viewer sees it; Gson's JsonArray.get throws if
        // the battle has no comments.
        return json(call("GET", "/api/v1/battles/" + battleId + "/comments", viewer.token, "userId", viewer.id))
                .getAsJsonArray("data").get(0).getAsJsonObject();
    }

    /** Another member's group battle opened from its message: comment, love a comment, report, battle out. */
    @Test
    public void watchGroupBattleCommentLoveReportBattleOut() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        String groupId = joinedGroup(me, bo, cy);
        postGroupBattle(bo, groupId, "first bars");

        // The group's first listed battle is bo's new post, and its id is needed for the comment
        // calls.
        String battleId = json(call("GET", "/api/v1/groups/" + groupId + "/battles", bo.token, "userId", bo.id))
                .getAsJsonArray("data").get(0).getAsJsonObject().get("id").getAsString();
        // cy's comment exists before ann opens the battle, so it must appear when the battle
        // screen loads.
        call("POST", "/api/v1/comments", cy.token, "battleId", battleId, "content", "cold verse", "userId", cy.id);

        BAGroupActivity group = openGroup(me, groupId);
        waitShowing(group, "first bars");
        // The square cell in the group list is the battle message; clicking it opens the battle
        // screen.
        group.findViewById(R.id.squareLayoutGroup).performClick();
        BAGroupBattleActivity battle = next(group, BAGroupBattleActivity.class);
        android.support.v7.widget.RecyclerView list = battle.findViewById(R.id.recyclerViewGroupBattle);
        // More than one item means comments have loaded after the battle itself; scrolling to the
        // end brings the last comment into layout.
        waitUntil(() -> list.getAdapter().getItemCount() > 1);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitShowing(battle, bo.username, "cold verse");

        battle.findViewById(R.id.buttonPost).performClick();
        // Posting with an empty field only shows this toast and sends nothing.
        assertEquals("Comment cannot not be empty!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        ((TextView) battle.findViewById(R.id.editTextComment)).setText("hard bars");
        battle.findViewById(R.id.buttonPost).performClick();
        // The posted comment appears as a third item, after the battle and cy's comment.
        waitUntil(() -> list.getAdapter().getItemCount() > 2);
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        waitShowing(battle, "hard bars");
        // On the server the new comment comes second, at index 1, after cy's earlier one.
        assertEquals("hard bars", json(call("GET", "/api/v1/battles/" + battleId + "/comments", me.token, "userId", me.id))
                .getAsJsonArray("data").get(1).getAsJsonObject().get("content").getAsString());

        find(content(battle), R.id.layoutCellComment, "cold verse").findViewById(R.id.layoutLoveComment).performClick();
        // The love is confirmed once ann's userId appears anywhere in the JSON text of the first
        // comment, cy's "cold verse".
        waitUntil(() -> firstComment(me, battleId).toString().contains("\"userId\":\"" + me.id + "\""));

        battle.findViewById(R.id.buttonInfo).performClick();
        clickInDialog("Report");
        // The first pick opens a second dialog that also shows Report, and this click confirms it.
        clickInDialog("Report");
        // Success is detected by the dialog that shows the report-success string resource.
        waitUntil(() -> dialogText(app.getString(R.string.tile_report_success_battle)) != null);

        battle.findViewById(R.id.buttonBattleOut).performClick();
        // Battle out starts the recording screen directly with battle type 514 and the group id,
        // unlike the 517 used when starting from the group itself.
        Intent record = shadowOf(battle).getNextStartedActivity();
        assertEquals(BARecordingActivity.class.getName(), record.getComponent().getClassName());
        assertEquals(514, record.getIntExtra("BA_INTENT_BATTLE_TYPE", 0));
        assertEquals(groupId, record.getStringExtra("BA_INTENT_GROUP_ID"));
    }

    /** My own group battle: edit its caption, then delete it. */
    @Test
    public void editCaptionAndDeleteOwnGroupBattle() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        String groupId = joinedGroup(me, bo, cy);
        postGroupBattle(me, groupId, "my bars");
        // A mood after the battle: the list holds a message without battle before it.
        call("POST", "/api/v1/groups/" + groupId + "/mood", bo.token, "content", "fire", "userId", bo.id);
        // The posted battle is read back to get its shareId, which the caption check uses later.
        JsonObject posted = json(call("GET", "/api/v1/groups/" + groupId + "/battles", me.token, "userId", me.id))
                .getAsJsonArray("data").get(0).getAsJsonObject();

        BAGroupActivity group = openGroup(me, groupId);
        waitShowing(group, "my bars");
        group.findViewById(R.id.squareLayoutGroup).performClick();
        BAGroupBattleActivity battle = next(group, BAGroupBattleActivity.class);
        waitShowing(battle, "my bars");

        battle.findViewById(R.id.buttonInfo).performClick();
        // Edit Caption in the info dialog opens BAEditCaptionActivity for this battle.
        clickInDialog("Edit Caption");
        BAEditCaptionActivity edit = next(battle, BAEditCaptionActivity.class);
        ((TextView) edit.findViewById(R.id.editTextCaption)).setText("better bars");
        edit.findViewById(R.id.textViewSaveCaption).performClick();
        waitUntil(edit::isFinishing);
        // The battle screen shows the new caption once the edit screen has finished, and the
        // server holds it under the battle's shareId.
        waitShowing(battle, "better bars");
        assertEquals("better bars", json(call("GET", "/api/v1/groups/battles/" + posted.get("shareId").getAsString(), me.token, "userId", me.id))
                .getAsJsonObject("battle").get("caption1").getAsString());

        battle.findViewById(R.id.buttonInfo).performClick();
        clickInDialog("Delete");
        // As with Report, the second click confirms the delete in a follow-up dialog.
        clickInDialog("Delete");
        waitUntil(battle::isFinishing);
        // After the delete the group has no battles left on the server.
        assertEquals(0, json(call("GET", "/api/v1/groups/" + groupId + "/battles", me.token, "userId", me.id)).getAsJsonArray("data").size());
        // The open group screen drops the deleted battle's message.
        waitUntil(() -> !texts(content(group)).contains("better bars"));
    }

    /** Group details from the group's settings icon: members, battle grid, rename, mute, code, add members, members list, leave. */
    @Test
    public void groupDetailsRenameMuteCodeAddMembersLeave() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy"), dee = JobTestSupport.signUp("dee");
        String groupId = joinedGroup(me, bo, cy);
        postGroupBattle(bo, groupId, "grid bars");

        BAGroupActivity group = openGroup(me, groupId);
        waitShowing(group, "grid bars");
        group.findViewById(R.id.layoutButtonSettingGroup).performClick();
        BAGroupDetailActivity detail = next(group, BAGroupDetailActivity.class);
        waitShowing(detail, "ann, bo, cy", bo.username, cy.username);
        android.support.v7.widget.RecyclerView grid = detail.findViewById(R.id.recyclerViewGroupDetail);
        try {
            // Each poll scrolls to the last grid item again, because items may still be loading,
            // until the open-battle cell has been laid out.
            waitUntil(() -> {
                grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
                return detail.findViewById(R.id.layoutCellOpenBattle) != null;
            });
        } finally {
            // The grid's item count and texts are printed whether the wait passed or failed.
            System.out.println("GRID " + grid.getAdapter().getItemCount() + " " + texts(grid));
        }

        detail.findViewById(R.id.layoutCellOpenBattle).performClick();
        BAGroupBattleActivity battle = next(detail, BAGroupBattleActivity.class);
        waitShowing(battle, "grid bars");

        detail.findViewById(R.id.layoutNameGroupDetail).performClick();
        // The intent is peeked before next takes the activity, so the rename result can later be
        // matched to this request.
        Intent renameIntent = shadowOf(detail).peekNextStartedActivity();
        BAGroupNameActivity rename = next(detail, BAGroupNameActivity.class);
        ((TextView) rename.findViewById(R.id.editTextNameGroup)).setText("   ");
        rename.findViewById(R.id.layoutDoneGroupName).performClick();
        assertEquals("Oops, group name cannot be empty.", toast());
        ((TextView) rename.findViewById(R.id.editTextNameGroup)).setText("Night Cypher");
        rename.findViewById(R.id.layoutDoneGroupName).performClick();
        waitUntil(rename::isFinishing);
        // The test drives both activities itself, so the rename screen's result code and data are
        // delivered back to the details screen by hand.
        shadowOf(detail).receiveResult(renameIntent, shadowOf(rename).getResultCode(), shadowOf(rename).getResultIntent());
        waitShowing(detail, "Night Cypher");
        assertEquals("Night Cypher", retrieve(me, groupId).getAsJsonObject("group").get("name").getAsString());
        // The group screen behind the details screen also shows the new name.
        waitShowing(group, "Night Cypher");

        ((android.widget.CompoundButton) detail.findViewById(R.id.switchButtonNotificationGroup)).setChecked(true);
        waitUntil(() -> !retrieve(me, groupId).get("notified").getAsBoolean());

        detail.findViewById(R.id.layoutQRGroupDetail).performClick();
        BABattleCodeGroupActivity code = next(detail, BABattleCodeGroupActivity.class);
        waitShowing(code, "Night Cypher");
        // The code screen shows the group name at once, but its QR image appears only after it is
        // drawn, hence the poll on the drawable.
        waitUntil(() -> ((android.widget.ImageView) code.findViewById(R.id.imageViewQRImage)).getDrawable() != null);

        // The grid is returned to its first position and layout is run before the view-all label
        // is looked up.
        grid.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        detail.findViewById(R.id.textViewViewAllGroupDetail).performClick();
        waitShowing(next(detail, BAGroupMemberActivity.class), bo.username, cy.username);

        detail.findViewById(R.id.imageViewAddGroupDetailCell).performClick();
        // Kept for passing the add screen's result back to the details screen, in the same way as
        // the rename.
        Intent addIntent = shadowOf(detail).peekNextStartedActivity();
        BAGroupCreationActivity add = next(detail, BAGroupCreationActivity.class);
        // Opened from the details screen, the creation screen is in invite mode and shows the
        // INVITE FRIENDS label.
        waitShowing(add, "INVITE FRIENDS");
        ((TextView) add.findViewById(R.id.searchViewGroupCreation)).onCreateInputConnection(new android.view.inputmethod.EditorInfo())
                .commitText(dee.username, 1);
        // dee is no friend of ann, so dee's row appears only after the committed search text
        // returns results.
        waitUntil(() -> find(content(add), R.id.layoutCellPeople, dee.username) != null);
        row(add, R.id.layoutCellPeople, dee.username).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        add.findViewById(R.id.textViewDoneGroupCreation).performClick();
        waitUntil(add::isFinishing);
        // Adding dee sends an invitation only: dee now has exactly one pending group.
        assertEquals(1, json(call("GET", "/api/v1/groups/pending/count", dee.token, "userId", dee.id)).getAsJsonArray("data").size());
        // Back on the details the members load again; dee is only invited, so the members stay the three of us.
        shadowOf(detail).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The hidden progress bar marks the end of the member reload that the returned result
        // triggered.
        waitUntil(() -> detail.findViewById(R.id.progressBarGroupDetail).getVisibility() != View.VISIBLE);
        detail.findViewById(R.id.textViewViewAllGroupDetail).performClick();
        // Three members, because dee's invitation is not yet accepted.
        assertEquals("MEMBERS (3)", ((TextView) next(detail, BAGroupMemberActivity.class).findViewById(R.id.textViewTitleMembers)).getText().toString());

        detail.findViewById(R.id.layoutLeaveGroupDetail).performClick();
        // The label is clicked in the confirmation dialog that the leave row opens.
        clickInDialog("Leave");
        waitUntil(detail::isFinishing);
        assertEquals("not joined", memberState(bo, groupId, me));
        // Leaving also finishes the group screen that was still open behind the details.
        waitUntil(group::isFinishing);
    }

    /** START A BATTLE in a group picks a beat and records a group battle (type 517); RecordPostJobsTest posts one. */
    @Test
    public void startBattleInGroup() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        String groupId = joinedGroup(me, bo, cy);

        BAGroupActivity group = openGroup(me, groupId);
        group.findViewById(R.id.layoutStartBattleGroup).performClick();
        BAMusicActivity music = next(group, BAMusicActivity.class);
        // The first beat from the music endpoint is parsed with Gson into BAMusic and passed
        // straight to the selection callback, with no row click involved.
        BAMusic beat = new com.google.gson.Gson().fromJson(json(call("GET", "/api/v1/music/1", me.token, "userId", me.id)).getAsJsonArray("data").get(0), BAMusic.class);
        music.onMusicSelected(beat);
        Intent recording = shadowOf(music).getNextStartedActivity();
        assertEquals(BARecordingActivity.class.getName(), recording.getComponent().getClassName());
        // Starting from the group itself gives battle type 517, and the group id is carried on to
        // the recording screen.
        assertEquals(517, recording.getIntExtra("BA_INTENT_BATTLE_TYPE", 0));
        assertEquals(groupId, recording.getStringExtra("BA_INTENT_GROUP_ID"));
    }

    /**
     * The group's MOOD button opens the mood panel; tapping the first mood posts its code to the group, closes
     * the panel and shows the mood's image in the list. The next panel lists it under the recents first.
     */
    @Test
    public void moodPickedAndPostedToOpenGroup() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        String groupId = joinedGroup(me, bo, cy);
        BAGroupActivity group = openGroup(me, groupId);
        RecyclerView list = group.findViewById(R.id.recyclerViewGroupItem);
        // A joined group of three starts with three messages: the creation and the two joins.
        waitUntil(() -> list.getAdapter().getItemCount() == 3);

        group.findViewById(R.id.textViewShareMood).performClick();
        View panel = group.findViewById(R.id.containerMood);
        assertEquals(View.VISIBLE, panel.getVisibility());
        RecyclerView moods = group.findViewById(R.id.recyclerViewMood);
        // The panel lists 8 moods while no recent mood is stored.
        assertEquals(8, moods.getAdapter().getItemCount());
        waitUntil(() -> moods.findViewHolderForAdapterPosition(0) != null);
        // Tapping position 0 picks the first mood, which the server later stores as "fire".
        moods.findViewHolderForAdapterPosition(0).itemView.performClick();

        waitUntil(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        // The fourth message, at index 3, is read as bo sees it, which shows that the mood reached
        // the server for the other members.
        JsonObject last = json(call("GET", "/api/v3/groups/" + groupId + "/messages", bo.token, "userId", bo.id)).getAsJsonArray("data").get(3).getAsJsonObject();
        assertEquals("mood", last.get("type").getAsString());
        assertEquals("fire", last.get("content").getAsString());
        assertEquals(me.id, last.get("userId").getAsString());
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        // The new mood is found at adapter position 0 of the list, and its image must come from
        // the mood_fire resource.
        ImageView shown = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageViewMood);
        assertEquals(R.mipmap.mood_fire, shadowOf(shown.getDrawable()).getCreatedFromResId());

        // The mood is stored as the recent emoji string before a new panel is built.
        waitUntil(() -> "fire".equals(UserPreferences.getRecentEmojiStr()));
        RecyclerView next = openGroup(me, groupId).findViewById(R.id.recyclerViewMood);
        // With a recent mood stored, the next group screen's panel has 11 items instead of 8, and
        // the item at position 1 is a recent one.
        assertEquals(8 + 2 + 1, next.getAdapter().getItemCount());
        assertTrue(((AdapterMoodFragment) next.getAdapter()).isRecentItem(1));
    }

    /** The open group keeps out messages of another group, the user's own echo and repeats; another member's new one goes in. */
    @Test
    public void openGroupFiltersPushedMessages() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        String groupId = joinedGroup(me, bo, cy);
        BAGroupActivity group = openGroup(me, groupId);
        android.support.v7.widget.RecyclerView list = group.findViewById(R.id.recyclerViewGroupItem);
        waitUntil(() -> list.getAdapter().getItemCount() == 3);

        // bo's join message as the server sends it, under a new id; then the same for another group and as my own.
        JsonObject message = json(call("GET", "/api/v3/groups/" + groupId + "/messages", me.token, "userId", me.id)).getAsJsonArray("data").get(1).getAsJsonObject();
        assertEquals(bo.id, message.get("userId").getAsString());
        // Putting "9" in front of the id makes the message look new, so the open screen cannot
        // reject it as one it already lists.
        message.addProperty("id", "9" + message.get("id").getAsString());
        String first = message.toString();
        // Group id "1" makes this copy belong to another group; the second copy keeps the right
        // group but claims ann as its sender.
        message.addProperty("groupId", "1");
        EventBusPoster.post(BAGroupMessage.getInstanceFromGsonString(message.toString()));
        message.addProperty("groupId", groupId);
        message.addProperty("userId", me.id);
        EventBusPoster.post(BAGroupMessage.getInstanceFromGsonString(message.toString()));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Neither the other group's message nor ann's own echo is added: the list still has three
        // items.
        assertEquals(3, list.getAdapter().getItemCount());
        EventBusPoster.post(BAGroupMessage.getInstanceFromGsonString(first));
        // The same new message is posted twice, but the count rises by one only, so the repeat is
        // dropped.
        EventBusPoster.post(BAGroupMessage.getInstanceFromGsonString(first));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(4, list.getAdapter().getItemCount());
    }

    /** Harmless mistakes the group screens check for: Done with nobody picked, an unchanged name, codes that open no group. */
    @Test
    public void emptyPicksUnchangedNamesAndUnknownCodes() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo"), cy = JobTestSupport.signUp("cy");
        String groupId = joinedGroup(me, bo, cy);

        BAGroupCreationActivity creation = Robolectric.buildActivity(BAGroupCreationActivity.class).setup().get();
        creation.findViewById(R.id.textViewDoneGroupCreation).performClick();
        // Done with no one picked shows this toast, and the creation screen stays open.
        assertEquals("Please select at least one user!", toast());
        assertTrue(!creation.isFinishing());

        BAGroupNameActivity rename = Robolectric.buildActivity(BAGroupNameActivity.class, new Intent(app, BAGroupNameActivity.class)
                .putExtra("BA_INTENT_GROUP_ID", groupId).putExtra("BA_INTENT_GROUP_NAME", "ann, bo, cy")).setup().get();
        ((TextView) rename.findViewById(R.id.editTextNameGroup)).setText(" ann, bo, cy ");
        rename.findViewById(R.id.layoutDoneGroupName).performClick();
        assertTrue(rename.isFinishing());
        // An unchanged name finishes the screen with RESULT_CANCELED.
        assertEquals(android.app.Activity.RESULT_CANCELED, shadowOf(rename).getResultCode());
        // No rename message was posted: the group still has its three messages, so size - 1 is 2.
        assertEquals(2, json(call("GET", "/api/v3/groups/" + groupId + "/messages", me.token, "userId", me.id)).getAsJsonArray("data").size() - 1);

        BAGroupRequestActivity request = Robolectric.buildActivity(BAGroupRequestActivity.class,
                new Intent(app, BAGroupRequestActivity.class).putExtra("BA_INTENT_GROUP_SHARE_ID", "nosuchcode")).setup().get();
        waitUntil(() -> request.findViewById(R.id.progressBarGroupRequest).getVisibility() != View.VISIBLE);
        // Once loading ends the join button stays INVISIBLE, so no group can be joined from the
        // code.
        assertEquals(View.INVISIBLE, request.findViewById(R.id.buttonJoinGroup).getVisibility());
    }
}
