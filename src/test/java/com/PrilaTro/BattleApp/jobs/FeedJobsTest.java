package com.PrilaTro.BattleApp.jobs;

import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.json;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static com.PrilaTro.BattleApp.jobs.GroupJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.JobTestSupport.Account;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Feed and battle jobs 9-32, run from the app's own screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FeedJobsTest {

    @BeforeClass
    public static void startServer() {
        JobTestSupport.server();
    }

    /** Posts a battle as the account over HTTP and returns its share id. */
    static String post(Account account, String caption, boolean isPublic) {
        return json(call("POST", "/api/v1/battles/post", account.token, "type", "startbattle", "caption1", caption,
                "videoUrl", JobTestSupport.server() + "/media/v.mp4", "musicId", "2", "public", String.valueOf(isPublic))).get("shareId").getAsString();
    }

    /** Job 9: the FOLLOW page lists the battles of the users I follow. */
    @Test
    public void followFeedListsFollowedBattles() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ann");
        Account bo = JobTestSupport.signUp("bo");
        call("POST", "/api/v1/follows", me.token, "followingId", bo.id);
        post(bo, "first bars", true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.containerFeed)).setCurrentItem(0);
        View root = main.findViewById(android.R.id.content);
        try {
            waitUntil(() -> texts(root).stream().anyMatch(t -> t.contains("first bars")));
        } finally {
            System.out.println("FOLLOW page: " + texts(root));
        }
    }
}
