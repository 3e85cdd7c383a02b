package com.PrilaTro.BattleApp.jobs;

import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.json;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.content;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.next;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.openBeatPicker;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.record;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.row;
import static com.PrilaTro.BattleApp.jobs.RecordingSupport.waitShowing;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.widget.EditText;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAMusicActivity;
import com.PrilaTro.BattleApp.acitivity.BAPostBattleActivity;
import com.PrilaTro.BattleApp.acitivity.BARecordingActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Recording and posting jobs 38-44, run from the app's own screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class RecordPostJobsTest {

    @BeforeClass
    public static void startServer() {
        JobTestSupport.server();
    }

    @Before
    public void host() {
        RecordingSupport.grantCameraAndMedia();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> { System.out.println("UNCAUGHT in " + t); e.printStackTrace(System.out); });
    }

    /** Jobs 38 and 43: the BATTLE tab's Rap beat recorded over, posted with a caption; the battle shows in my FOLLOW feed. */
    @Test
    public void startBattleFromBattleTabShowsInFeed() {
        Application app = RuntimeEnvironment.getApplication();
        BAMusicActivity music = openBeatPicker("rae");
        row(music, R.id.relativeLayoutMusic, "Boom Bap Basics").performClick();
        BAPostBattleActivity post = record(next(music, BARecordingActivity.class));
        waitShowing(post, "START BATTLE");
        ((EditText) post.findViewById(R.id.editTextCaption)).setText("first bars #boombap");
        post.findViewById(R.id.layoutPost).performClick();
        waitUntil(post::isFinishing);
        JsonObject feed = json(call("GET", "/api/v1/users/feed", CurrentUserUtils.getAccessToken(app), "userId", CurrentUserUtils.getUserId(app)));
        System.out.println("FEED " + feed);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.containerFeed)).setCurrentItem(0);
        waitShowing(main, "first bars");
    }
}
