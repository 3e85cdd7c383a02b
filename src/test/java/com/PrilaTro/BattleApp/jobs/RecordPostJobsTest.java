/*
 * Robolectric tests take battles through the app's recording and posting screens and confirm at
 * the server that each post landed with the expected type, people, caption or group. Small helpers
 * keep the tests short: activityTypes reads a user's activity types, post fills the caption and
 * waits for Post to close the screen, chips reads the people chips, lastPostShareId reads the
 * latest success broadcast, and postIntent builds a post-screen intent over a placeholder file so
 * a test can skip recording. The tests pair RecordingSupport helpers (openBeatPicker, row, record,
 * waitShowing) with HTTP checks against the server started once per class. Permissions are granted
 * before every test so the camera and media screens open without prompts.
 */
package com.PrilaTro.BattleApp.jobs;

import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogText;
import static com.PrilaTro.BattleApp.JobTestSupport.json;
import static com.PrilaTro.BattleApp.JobTestSupport.next;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.cell;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.content;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.openBeatPicker;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.playing;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.postOverHttp;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.record;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.row;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.waitShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.JobTestSupport.Account;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAChallengeActivity;
import com.PrilaTro.BattleApp.acitivity.BAChallengeListActivity;
import com.PrilaTro.BattleApp.acitivity.BAMusicActivity;
import com.PrilaTro.BattleApp.acitivity.BAPostBattleActivity;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.acitivity.BARecordingActivity;
import com.PrilaTro.BattleApp.acitivity.BASelectPeopleActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.view.BAContactsCompletionView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Recording and posting jobs, run from the app's own screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RecordPostJobsTest {

    @BeforeClass
    public static void startServer() {
        JobTestSupport.server();
    }

    /**
     * Runs before each test, so every recording screen starts with camera and media access already
     * granted.
     */
    @Before
    public void host() {
        RecordingSupport.grantCameraAndMedia();
    }

    static List<String> activityTypes(Account account) {
        List<String> types = new ArrayList<>();
        // Calls the v3 activity endpoint for this user and keeps only each entry's "type", in the
        // server's order.
        for (JsonElement activity : json(call("GET", "/api/v3/users/activity", account.token, "userId", account.id)).getAsJsonArray("data")) {
            types.add(activity.getAsJsonObject().get("type").getAsString());
        }
        return types;
    }

    /** Posts from the post screen: the caption set (unless null), Post tapped, and the screen closed. */
    static void post(BAPostBattleActivity post, String caption) {
        // A null caption leaves what is already typed, such as a caption built with a mention,
        // untouched.
        if (caption != null) {
            ((EditText) post.findViewById(R.id.editTextCaption)).setText(caption);
        }
        post.findViewById(R.id.layoutPost).performClick();
        // The post screen finishes only after its upload, so checks made after this see the new
        // post.
        waitUntil(post::isFinishing);
    }

    /** The usernames of the people chips in a "To:" or "vs." field. */
    static List<String> chips(Activity activity, int field) {
        List<String> names = new ArrayList<>();
        // getObjects() returns plain Objects, and each one is cast to User to read its username.
        for (Object user : ((BAContactsCompletionView) activity.findViewById(field)).getObjects()) {
            names.add(((User) user).getUsername());
        }
        return names;
    }

    static String lastPostShareId(Application app) {
        Intent sent = null;
        // Every matching broadcast replaces the earlier one, so the share id of the most recent
        // successful post is returned.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("BA_BROADCAST_POST_BATTLE_SUCCESSFUL".equals(intent.getAction())) {
                sent = intent;
            }
        }
        assertNotNull("no BA_BROADCAST_POST_BATTLE_SUCCESSFUL", sent);
        return sent.getStringExtra("BA_INTENT_BATTLE_SHAREID");
    }

    /** The post screen's intent as BARecordingActivity.openPostBattle builds it, over a recorded file. */
    static Intent postIntent(Application app, int type) throws IOException {
        File video = new File(app.getCacheDir(), "take.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The file holds 4096 zero bytes; it only has to exist at the path the post screen is
            // given.
            out.write(new byte[4096]);
        }
        BAMusic music = new BAMusic();
        music.setId("2");
        // The battle type is passed in by the caller, and the remaining extras mirror a rectangle
        // recording of 20000 ms with filter 0.
        return new Intent(app, BAPostBattleActivity.class).putExtra("BA_INTENT_RECORDING_MUSIC", music)
                .putExtra("BA_INTENT_INDEX_FILTER", 0).putExtra("BA_INTENT_DURATION", 20000)
                .putExtra("BA_INTENT_BATTLE_TYPE", type).putExtra("BA_INTENT_VIDEO_URI", video.getPath())
                .putExtra("BA_INTENT_IS_RECTANGLE_RECORDING", true);
    }

    /** A Rap beat from the BATTLE tab recorded over, posted with a @mention and a #tag; it shows in my FOLLOW feed. */
    @Test
    public void startBattleFromBattleTabShowsInFeed() {
        Application app = RuntimeEnvironment.getApplication();
        Account cy = JobTestSupport.signUp("cy");
        BAMusicActivity music = openBeatPicker("rae");
        row(music, R.id.relativeLayoutMusic, "Boom Bap Basics").performClick();
        BAPostBattleActivity post = record(next(music, BARecordingActivity.class));
        waitShowing(post, "START BATTLE", "Allow everyone to view and battle");
        // Typing a mention searches people; tapping one completes the name in the caption.
        EditText caption = post.findViewById(R.id.editTextCaption);
        // Text committed through an input connection reaches the caption's text watchers as typing
        // does; the username minus its last character makes the mention search look up a partial
        // name.
        caption.onCreateInputConnection(new EditorInfo()).commitText("first bars @" + cy.username.substring(0, cy.username.length() - 1), 1);
        waitShowing(post, cy.username);
        // Tapping the suggested person completes the mention with the full username, which the
        // feed check below expects.
        row(post, R.id.layoutCellPeople, cy.username).performClick();
        caption.onCreateInputConnection(new EditorInfo()).commitText("#boombap", 1);
        post(post, null);
        // A successful post also finishes the beat picker that led to it.
        assertTrue(music.isFinishing());
        assertTrue(activityTypes(cy).contains("mentioninbattle"));

        // A new MainActivity loads the feed from the server, and pager page 0 is the FOLLOW feed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.containerFeed)).setCurrentItem(0);
        waitShowing(main, "first bars @" + cy.username + " #boombap");
    }

    /** The battle-out button on bo's battle in my FOLLOW feed downloads bo's video, records, and posts my answer. */
    @Test
    public void battleOutFromFeedAnswersTheBattle() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ned");
        Account bo = JobTestSupport.signUp("bo");
        // Following bo puts bo's battle into my FOLLOW feed.
        call("POST", "/api/v1/follows", me.token, "followingId", bo.id, "userId", me.id);
        postOverHttp(bo, "open bars");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.containerFeed)).setCurrentItem(0);
        waitShowing(main, "open bars");
        // The battle-out button is taken from the feed cell that shows bo's caption.
        cell(main, "open bars").findViewById(R.id.buttonBattleOut).performClick();

        BARecordingActivity recording = next(main, BARecordingActivity.class);
        BAPostBattleActivity post = record(recording);
        waitShowing(post, "BATTLE OUT", "Allow followers to view and vote");
        // The opponent field is already filled with bo before anything is typed.
        assertEquals(List.of(bo.username), chips(post, R.id.autoCompletePeopleBattleOut));
        post(post, "my answer");
        // The newest entry in bo's feed is the answered battle; user2Id and caption2 hold the
        // answer.
        JsonObject answer = json(call("GET", "/api/v1/users/feed", bo.token, "userId", bo.id)).getAsJsonArray("data").get(0)
                .getAsJsonObject().getAsJsonObject("battle");
        assertEquals("battleout", answer.get("type").getAsString());
        assertEquals(me.id, answer.get("user2Id").getAsString());
        assertEquals("my answer", answer.get("caption2").getAsString());
        assertTrue(activityTypes(bo).contains("fight"));
    }

    /** "request battle" on bo's profile follows bo, picks a beat, records, and posts a request with bo as the opponent. */
    @Test
    public void requestBattleFromProfile() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ona");
        Account bo = JobTestSupport.signUp("bo");
        BAProfileActivity profile = Robolectric.buildActivity(BAProfileActivity.class,
                new Intent(app, BAProfileActivity.class).putExtra("BA_INTENT_USERID", bo.id)).setup().get();
        // The button is null until the profile has loaded, so the null check comes before
        // isShown().
        waitUntil(() -> profile.findViewById(R.id.buttonRequestBattle) != null && profile.findViewById(R.id.buttonRequestBattle).isShown());
        profile.findViewById(R.id.buttonRequestBattle).performClick();
        BAMusicActivity music = next(profile, BAMusicActivity.class);
        waitShowing(music, "Boom Bap Basics");
        row(music, R.id.relativeLayoutMusic, "Boom Bap Basics").performClick();
        BAPostBattleActivity post = record(next(music, BARecordingActivity.class));
        waitShowing(post, "REQUEST BATTLE");
        assertEquals(List.of(bo.username), chips(post, R.id.autoCompletePeople));
        post(post, "your turn");

        assertTrue(activityTypes(bo).contains("request"));
        // The request flow also follows bo, so bo's username appears in my following list.
        assertTrue(json(call("GET", "/api/v1/users/following", me.token, "userId", me.id)).toString().contains(bo.username));
    }

    /**
     * Discover's "view more" lists the challenges; a challenge's description opens in the web view; its beat library
     * leads to a recording posted to the challenge in public, which then shows on the challenge's page.
     */
    @Test
    public void challengePostShowsOnChallengePage() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "pam");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottomTabBarMain)).getChildAt(1).performClick();
        waitUntil(() -> main.findViewById(R.id.layoutChallengeViewMore) != null);
        main.findViewById(R.id.layoutChallengeViewMore).performClick();
        BAChallengeListActivity list = next(main, BAChallengeListActivity.class);
        waitShowing(list, "Double Time", "Story Time");
        RecyclerView challenges = list.findViewById(R.id.recyclerViewChallenges);
        // Scrolling to the last position makes the list bind the later challenges, such as "First
        // Bars".
        challenges.scrollToPosition(challenges.getAdapter().getItemCount() - 1);
        waitShowing(list, "First Bars", "No Beat");
        row(list, R.id.layoutChallengeCell, "First Bars").performClick();
        BAChallengeActivity challenge = next(list, BAChallengeActivity.class);
        waitShowing(challenge, "Your best opening lines");

        RecyclerView battles = challenge.findViewById(R.id.recyclerViewChanllenge);
        // Waits until the page has either its empty hint or loaded battles, then keeps the count
        // as the baseline for the check at the end.
        waitUntil(() -> challenge.findViewById(R.id.textViewEmptyHintChallenge).isShown() || battles.getAdapter().getItemCount() > 1);
        int shown = battles.getAdapter().getItemCount();

        challenge.findViewById(R.id.layoutUseBeatChallenge).performClick();
        BAMusicActivity music = next(challenge, BAMusicActivity.class);
        waitShowing(music, "Boom Bap Basics");
        row(music, R.id.relativeLayoutMusic, "Boom Bap Basics").performClick();
        BAPostBattleActivity post = record(next(music, BARecordingActivity.class));
        waitShowing(post, "Your best opening lines", "Allow followers to view and vote");
        // Ticking the checkbox posts the challenge entry in public.
        post.findViewById(R.id.layoutCheckboxPost).performClick();
        post(post, "#firstbars");

        assertEquals("challenge", FeedJobsTest.battle(lastPostShareId(app), me).get("type").getAsString());
        // The challenge list refreshes with one more item than before posting.
        waitUntil(() -> battles.getAdapter().getItemCount() == shown + 1);
    }

    /** The post screen's people field opens the picker; a searched user checked and Done tags them in the posted battle. */
    @Test
    public void tagPeopleInPost() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        JobTestSupport.signUpAndLogIn(app, "quin");
        Account cy = JobTestSupport.signUp("cy");
        // The post screen opens directly from postIntent, so no recording is needed to test
        // tagging.
        BAPostBattleActivity post = Robolectric.buildActivity(BAPostBattleActivity.class, postIntent(app, 513)).setup().get();
        // The masked people field starts the picker for a result instead of taking typed input.
        post.findViewById(R.id.viewMaskClick).performClick();
        Intent pick = shadowOf(post).getNextStartedActivityForResult().intent;
        BASelectPeopleActivity people = Robolectric.buildActivity(BASelectPeopleActivity.class, pick).setup().get();
        TextView search = people.findViewById(R.id.searchView);
        search.onCreateInputConnection(new EditorInfo()).commitText(cy.username, 1);
        waitUntil(() -> RecordingSupport.find(content(people), R.id.layoutCellPeople, cy.username) != null);
        row(people, R.id.layoutCellPeople, cy.username).performClick();
        people.findViewById(R.id.textViewDoneSelect).performClick();
        assertTrue(people.isFinishing());
        // The picker's result intent is handed back to the post screen, which turns it into chips.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, shadowOf(people).getResultIntent());
        waitUntil(() -> chips(post, R.id.autoCompletePeople).equals(List.of(cy.username)));

        post(post, "tagged");
        assertTrue(activityTypes(cy).contains("start"));
    }

    /** An opponent who blocked me: the recording screen says so, and OK closes it. */
    @Test
    public void blockedByOpponentClosesRecording() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ray");
        Account bo = JobTestSupport.signUp("bo");
        // The block is made by bo against me, so my recording screen with bo as the opponent
        // refuses to continue.
        call("POST", "/api/v1/blocks", bo.token, "userId", bo.id, "blockeeId", me.id);
        // The first beat of the music list is turned into a BAMusic with Gson for the recording
        // intent.
        BAMusic beat = new com.google.gson.Gson().fromJson(json(call("GET", "/api/v1/music/1", me.token, "userId", me.id))
                .getAsJsonArray("data").get(0), BAMusic.class);
        Intent intent = new Intent(app, BARecordingActivity.class).putExtra("BA_INTENT_RECORDING_MUSIC", beat)
                .putExtra("BA_INTENT_BATTLE_TYPE", 515).putExtra("BA_INTENT_RECORDING_VIDEO_USER1ID", bo.id)
                .putExtra("BA_INTENT_RECORDING_VIDEO_USER1USERNAME", bo.username);
        // The controller is kept so the screen can be paused, stopped and destroyed at the end.
        ActivityController<BARecordingActivity> controller = Robolectric.buildActivity(BARecordingActivity.class, intent).setup();
        BARecordingActivity recording = controller.get();
        String message = "You have been blocked by " + bo.username + ", and therefore could not battle it out.";
        waitUntil(() -> dialogText(message) != null);
        dialogText("OK").performClick();
        assertTrue(recording.isFinishing());
        controller.pause().stop().destroy();
    }

    /** The recording screen sent to the background while its beat still downloads, then closed: the beat that began meanwhile stops. */
    @Test
    public void closingAfterTheBeatDownloadedInTheBackgroundStopsIt() throws IOException {
        // The latch holds back the beat download until the test releases it.
        CountDownLatch left = new CountDownLatch(1);
        HttpServer slowBeats = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slowBeats.createContext("/", exchange -> {
            try {
                // The handler waits up to 30 seconds for the latch, then answers with 4096 zero
                // bytes.
                left.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the server thread still sees the interruption.
                Thread.currentThread().interrupt();
            }
            exchange.sendResponseHeaders(200, 4096);
            exchange.getResponseBody().write(new byte[4096]);
            exchange.close();
        });
        slowBeats.start();
        try {
            BAMusicActivity music = openBeatPicker("lee");
            row(music, R.id.relativeLayoutMusic, "Boom Bap Basics").performClick();
            Intent intent = shadowOf(music).getNextStartedActivity();
            BAMusic beat = (BAMusic) intent.getSerializableExtra("BA_INTENT_RECORDING_MUSIC");
            // The beat URL points at the slow server on the loopback address and the port the
            // system picked for port 0.
            beat.setMusicUrl("http://" + slowBeats.getAddress().getAddress().getHostAddress() + ":" + slowBeats.getAddress().getPort() + "/beat.m4a");
            ActivityController<BARecordingActivity> controller = Robolectric.buildActivity(BARecordingActivity.class,
                    intent.putExtra("BA_INTENT_RECORDING_MUSIC", beat)).setup();
            // The camera fragment is read by reflection so the test can watch its media player.
            Object camera = ReflectionHelpers.getField(controller.get(), "cameraFragment");
            // The screen goes to the background before the download is released, so the beat
            // begins while the screen is stopped.
            controller.pause().stop();
            left.countDown();
            // Only once the beat is playing in the background is the screen destroyed, and then it
            // must be silent.
            waitUntil(() -> playing(camera, "mediaPlayer"));
            controller.destroy();
            assertFalse(playing(camera, "mediaPlayer"));
        } finally {
            // Stops the slow server even when an assertion fails.
            slowBeats.stop(0);
        }
    }

    /** On the preview, Cancel asks first (Keep stays); a picked filter goes with Next; Discard closes the screen. */
    @Test
    public void previewFilterKeepAndDiscard() {
        BAMusicActivity music = openBeatPicker("sid");
        row(music, R.id.relativeLayoutMusic, "Boom Bap Basics").performClick();
        BARecordingActivity recording = next(music, BARecordingActivity.class);
        RecordingSupport.stopTake(recording);
        RecyclerView filters = recording.findViewById(R.id.recyclerViewPlaybackVideo);
        // The filter at child 3 is picked; Next must then carry index 3 and the cover file
        // ba_filter_3.jpg.
        filters.getChildAt(3).findViewById(R.id.frameLayoutPhoto).performClick();

        recording.findViewById(R.id.layoutCancel).performClick();
        // Keep closes the dialog without leaving the preview.
        dialogText("Keep").performClick();
        assertFalse(recording.isFinishing());
        recording.findViewById(R.id.layoutNext).performClick();
        Intent post = shadowOf(recording).getNextStartedActivity();
        assertEquals(3, post.getIntExtra("BA_INTENT_INDEX_FILTER", 0));
        assertTrue(new File(post.getStringExtra("BA_INTENT_URICOVER")).getName().equals("ba_filter_3.jpg"));

        recording.findViewById(R.id.layoutCancel).performClick();
        dialogText("Discard").performClick();
        assertTrue(recording.isFinishing());
    }

    /** A battle posted in a group has no privacy switch or people picker and goes to the group's messages. */
    @Test
    public void groupPostGoesToGroupMessages() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "gil");
        Account bo = JobTestSupport.signUp("bo");
        String groupId = GroupJobsTest.createGroup(me, bo);
        // A group id, name and empty profile URL list are added, so the post screen takes its
        // group form.
        Intent intent = postIntent(app, 517).putExtra("BA_INTENT_GROUP_ID", groupId).putExtra("BA_INTENT_GROUP_NAME", "gil, bo")
                .putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", new ArrayList<>());
        BAPostBattleActivity post = Robolectric.buildActivity(BAPostBattleActivity.class, intent).setup().get();
        waitShowing(post, "START BATTLE", "gil, bo");
        assertFalse(post.findViewById(R.id.layoutPrivateSwitch).isShown());
        post.findViewById(R.id.viewMaskClick).performClick();
        // In a group post the people field starts no picker.
        assertEquals(null, shadowOf(post).getNextStartedActivity());

        post(post, "group bars");
        com.google.gson.JsonArray messages = json(call("GET", "/api/v3/groups/" + groupId + "/messages", me.token, "userId", me.id)).getAsJsonArray("data");
        // The group's newest message is the last one in the list, and its battle carries the
        // caption.
        JsonObject message = messages.get(messages.size() - 1).getAsJsonObject();
        assertEquals("group bars", message.getAsJsonObject("battle").get("caption1").getAsString());
    }

    /** A post the server refuses (a challenge that no longer exists) offers Retry; nothing is posted. */
    @Test
    public void refusedPostOffersRetry() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "val");
        // Challenge "99" is sent with the post, and the server refuses it.
        BAChallenge gone = new com.google.gson.Gson().fromJson("{\"id\":\"99\",\"title\":\"Gone\",\"subtitle\":\"Ended long ago\"}", BAChallenge.class);
        BAPostBattleActivity post = Robolectric.buildActivity(BAPostBattleActivity.class,
                postIntent(app, 516).putExtra("BA_INTENT_CHALLENGE", gone)).setup().get();
        waitShowing(post, "Ended long ago");
        ((EditText) post.findViewById(R.id.editTextCaption)).setText("late entry");
        post.findViewById(R.id.layoutPost).performClick();
        // The first failure offers Retry; the retried post fails again and ends with a "Got it"
        // dialog.
        waitUntil(() -> dialogText("Retry") != null);
        dialogText("Retry").performClick();
        waitUntil(() -> dialogText("Got it") != null);
        dialogText("Got it").performClick();
        assertFalse(post.isFinishing());
        // Both attempts were refused, so my timeline stays empty and the screen stays open.
        assertEquals(0, json(call("GET", "/api/v1/users/timeline", me.token, "userId", me.id)).getAsJsonArray("data").size());
    }
}
