/*
 * Drives the app's beat screens under Robolectric against the server that JobTestSupport.server
 * starts once for the class, and checks both what the screens show and what the server then
 * stores. Each test opens the beat picker as a new user through openBeatPicker, finds rows by
 * their visible text with row, and polls with waitUntil, because downloads, playback and server
 * writes all finish asynchronously. Robolectric records started activities instead of launching
 * them, so navigation is checked by reading the next started Intent and its extras, such as the
 * BAMusic handed to the recording screen. starredCount reads the user's starred beats back from
 * the server and is what the star checks poll.
 */
package com.PrilaTro.BattleApp.jobs;

import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.json;
import static com.PrilaTro.BattleApp.JobTestSupport.next;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.openBeatPicker;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.playing;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.postOverHttp;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.row;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.waitShowing;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.JobTestSupport.Account;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BABeatDetailActivity;
import com.PrilaTro.BattleApp.acitivity.BABeatSearchActivity;
import com.PrilaTro.BattleApp.acitivity.BABeatsActivity;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.acitivity.BAMusicActivity;
import com.PrilaTro.BattleApp.acitivity.BARecordingActivity;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.service.BAMusicService;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.FilePaths;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Beat jobs: the beat picker, beat search, starred beats, a beat's page and an artist's beats. */
@RunWith(RobolectricTestRunner.class)
public class BeatJobsTest {

    @BeforeClass
    public static void startServer() {
        // Called only for its side effect, before any test runs; unlike FeedJobsTest, this class
        // never uses the returned base address.
        JobTestSupport.server();
    }

    @Before
    public void host() {
        // Runs before each test rather than once per class, because Robolectric gives every test a
        // fresh application and the grant has to be made on each one.
        RecordingSupport.grantCameraAndMedia();
    }

    static int starredCount(Application app) {
        // Sends the access token and user id that CurrentUserUtils holds for this application,
        // then counts the entries of the reply's "data" array; the star tests poll this until the
        // background star or unstar request has landed.
        return json(call("GET", "/api/v1/starred-music", CurrentUserUtils.getAccessToken(app), "userId", CurrentUserUtils.getUserId(app)))
                .getAsJsonArray("data").size();
    }

    /** The BATTLE tab lists Rap beats; the Hip-Hop tab's play button downloads "Late Train" and previews it; a tap picks it. */
    @Test
    public void pickBeatByGenreAndPreviewIt() {
        Application app = RuntimeEnvironment.getApplication();
        BAMusicActivity music = openBeatPicker("pia");
        ((TabLayout) music.findViewById(R.id.tabLayout)).getTabAt(1).select();
        waitShowing(music, "Late Train", "Corner Store");
        row(music, R.id.linearLayoutCellMusic, "Late Train").findViewById(R.id.imageButtonPlay).performClick();
        // A preview counts as started only once the beat's file for id "4" exists on disk and the
        // player that playing finds under the name "mediaPlayer" reports that it is playing; both
        // happen in the background, so the test polls for them.
        waitUntil(() -> FilePaths.getMusicFile(app, "4").exists() && playing(music, "mediaPlayer"));

        // A tap on the row's relativeLayoutMusic part, rather than on its play button, is what
        // picks the beat.
        row(music, R.id.relativeLayoutMusic, "Late Train").performClick();
        Intent recording = shadowOf(music).getNextStartedActivity();
        assertEquals(BARecordingActivity.class.getName(), recording.getComponent().getClassName());
        // The picked beat is sent as a serialized BAMusic under BA_INTENT_RECORDING_MUSIC; its id
        // "4" is the same id whose file was downloaded above.
        assertEquals("4", ((BAMusic) recording.getSerializableExtra("BA_INTENT_RECORDING_MUSIC")).getId());
    }

    /**
     * The search bar finds "Cypher Night"; BAMusicService previews it once downloaded; its artist button opens the
     * artist's beats; picking it stops the preview and goes to the recording.
     */
    @Test
    public void searchBeatsPreviewAndOpenArtist() {
        Application app = RuntimeEnvironment.getApplication();
        BAMusicActivity music = openBeatPicker("sam");
        music.findViewById(R.id.buttonMusicBar).performClick();
        BABeatSearchActivity search = next(music, BABeatSearchActivity.class);
        // Opening the search screen can start other services first, so the loop skips queued
        // service Intents until it reaches BAMusicService's; if none is queued, the next call
        // returns null and the test fails there.
        Intent serviceIntent = shadowOf(app).getNextStartedService();
        while (!BAMusicService.class.getName().equals(serviceIntent.getComponent().getClassName())) {
            serviceIntent = shadowOf(app).getNextStartedService();
        }
        // Robolectric does not run started services, so the service is built and created here from
        // the captured Intent; its "player" is what the playback checks below read.
        BAMusicService service = Robolectric.buildService(BAMusicService.class, serviceIntent).create().get();

        EditText field = search.findViewById(R.id.editTextViewBeatSearch);
        field.setText("cypher");
        // IME_ACTION_SEARCH stands for the keyboard's search key, and that key press is what
        // submits the query.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitShowing(search, "Cypher Night");
        View found = row(search, R.id.linearLayoutCellMusic, "Cypher Night");
        found.findViewById(R.id.imageButtonPlay).performClick();
        waitUntil(() -> FilePaths.getMusicFile(app, "3").exists() && playing(service, "player"));

        found.findViewById(R.id.layoutArtistDetailButton).performClick();
        BABeatsActivity artist = next(search, BABeatsActivity.class);
        waitShowing(artist, "Stub Studio", "Cypher Night", "Floor Filler");
        // The row taken from the search screen is still clicked after the artist screen has
        // opened, because the search activity stays alive under Robolectric; the recording Intent
        // is therefore read from search.
        found.findViewById(R.id.relativeLayoutMusic).performClick();
        Intent recording = shadowOf(search).getNextStartedActivity();
        assertEquals("3", ((BAMusic) recording.getSerializableExtra("BA_INTENT_RECORDING_MUSIC")).getId());
        // Picking the beat must also stop the service's preview, so its player must no longer
        // report that it is playing.
        assertFalse(playing(service, "player"));
    }

    /** A long press stars "Cypher Night"; the starred screen lists it and its star button unstars it on the server. */
    @Test
    public void starBeatSeeStarredAndUnstar() {
        Application app = RuntimeEnvironment.getApplication();
        BAMusicActivity music = openBeatPicker("stu");
        row(music, R.id.relativeLayoutMusic, "Cypher Night").performLongClick();
        // The user "stu" is new, so the count starts at 0 and reaches 1 only after the star
        // request made by the long press has been stored.
        waitUntil(() -> starredCount(app) == 1);

        music.findViewById(R.id.layoutStarBeatButton).performClick();
        BABeatsActivity starred = next(music, BABeatsActivity.class);
        // "STARRED BEATS" shows which mode of BABeatsActivity opened, since the same class also
        // lists an artist's beats.
        waitShowing(starred, "STARRED BEATS", "Cypher Night");
        row(starred, R.id.linearLayoutCellMusic, "Cypher Night").findViewById(R.id.layoutStarBeatButton).performClick();
        waitUntil(() -> starredCount(app) == 0);
    }

    /** A beat's page lists the open battle on it, stars the beat, opens the battle and records on the beat. */
    @Test
    public void beatPageListsItsBattlesAndRecordsOnIt() {
        Application app = RuntimeEnvironment.getApplication();
        Account bo = JobTestSupport.signUp("bo");
        // bo posts "open bars" before the picker opens, so the beat page has an open battle to
        // list.
        postOverHttp(bo, "open bars");
        BAMusicActivity music = openBeatPicker("tia");
        View beat = row(music, R.id.linearLayoutCellMusic, "Boom Bap Basics");
        beat.findViewById(R.id.imageButtonPlay).performClick();
        beat.findViewById(R.id.layoutInfoButton).performClick();
        BABeatDetailActivity detail = next(music, BABeatDetailActivity.class);
        waitShowing(detail, "Boom Bap Basics", "USE THIS BEAT", "OPEN");
        RecyclerView battles = detail.findViewById(R.id.recyclerViewBeatDetail);
        // Waiting for a second adapter item, then scrolling to position 1, gets a
        // layoutCellOpenBattle view laid out before it is looked up.
        waitUntil(() -> battles.getAdapter().getItemCount() >= 2);
        battles.scrollToPosition(1);
        waitUntil(() -> battles.findViewById(R.id.layoutCellOpenBattle) != null);
        battles.findViewById(R.id.layoutCellOpenBattle).performClick();
        waitShowing(next(detail, BAFeedsActivity.class), "open bars");

        detail.findViewById(R.id.buttonStarBeatDetail).performClick();
        // The user "tia" is new, so a starred count of 1 can only come from the detail page's star
        // button.
        waitUntil(() -> starredCount(app) == 1);
        detail.findViewById(R.id.layoutUseBeat).performClick();
        Intent recording = shadowOf(detail).getNextStartedActivity();
        assertEquals(BARecordingActivity.class.getName(), recording.getComponent().getClassName());
        // getIntExtra returns the default 0 when the extra is absent, so a missing battle type
        // also fails this check.
        assertEquals(513, recording.getIntExtra("BA_INTENT_BATTLE_TYPE", 0));
    }

    /** A beat's artist button opens the artist's beats under the artist's name; a beat there goes to the recording. */
    @Test
    public void artistBeatsOpenFromBeatRow() {
        BAMusicActivity music = openBeatPicker("uma");
        row(music, R.id.linearLayoutCellMusic, "Cypher Night").findViewById(R.id.layoutArtistDetailButton).performClick();
        BABeatsActivity artist = next(music, BABeatsActivity.class);
        // "Stub Studio" is expected as the artist screen's heading, shown above that artist's
        // beats.
        waitShowing(artist, "Stub Studio", "Corner Store", "Floor Filler");
        row(artist, R.id.relativeLayoutMusic, "Corner Store").performClick();
        Intent recording = shadowOf(artist).getNextStartedActivity();
        assertEquals(BARecordingActivity.class.getName(), recording.getComponent().getClassName());
        // "Corner Store" must arrive as the BAMusic with id "5".
        assertEquals("5", ((BAMusic) recording.getSerializableExtra("BA_INTENT_RECORDING_MUSIC")).getId());
    }
}
