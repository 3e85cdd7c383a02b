package com.PrilaTro.BattleApp.jobs;

import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.json;
import static com.PrilaTro.BattleApp.JobTestSupport.next;
import static com.PrilaTro.BattleApp.JobTestSupport.texts;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.JobTestSupport.Account;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAMusicActivity;
import com.PrilaTro.BattleApp.acitivity.BAPostBattleActivity;
import com.PrilaTro.BattleApp.acitivity.BARecordingActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** Shared by the beat and recording job tests: the host's camera and media, screens followed by their intents, a take. */
final class RecordingSupport {

    private RecordingSupport() {
    }

    /** Camera, microphone and storage granted; the host decodes no media, so every source plays as a 37.5 s track. */
    static void grantCameraAndMedia() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(37500, 0));
    }

    static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** The first view with this id under root that shows the text. */
    static View find(View view, int id, String text) {
        if (view.getId() == id && texts(view).stream().anyMatch(t -> t.contains(text))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static View row(Activity activity, int id, String text) {
        View row = find(content(activity), id, text);
        assertNotNull("no " + text + " in " + texts(content(activity)), row);
        return row;
    }

    /** The RecyclerView row (an item view) under the activity that shows the text. */
    static View cell(Activity activity, String text) {
        View row = cell(content(activity), text);
        assertNotNull("no cell showing " + text, row);
        return row;
    }

    private static View cell(View view, String text) {
        if (view instanceof RecyclerView) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                View child = ((RecyclerView) view).getChildAt(i);
                if (child.isShown() && texts(child).stream().anyMatch(t -> t.contains(text))) {
                    return child;
                }
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = cell(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void waitShowing(Activity activity, String... wanted) {
        try {
            waitUntil(() -> Arrays.stream(wanted).allMatch(w -> texts(content(activity)).stream().anyMatch(t -> t.contains(w))));
        } finally {
            System.out.println("SCREEN " + activity.getClass().getSimpleName() + ": " + texts(content(activity)));
        }
    }

    static boolean playing(Object owner, String field) {
        MediaPlayer player = ReflectionHelpers.getField(owner, field);
        return player != null && player.isPlaying();
    }

    /** Signs up, opens MainActivity and its BATTLE tab: the beat picker. */
    static BAMusicActivity openBeatPicker(String prefix) {
        JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), prefix);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewGroup) main.findViewById(R.id.bottomTabBarMain)).getChildAt(2).performClick();
        BAMusicActivity music = next(main, BAMusicActivity.class);
        waitShowing(music, "Boom Bap Basics", "Cypher Night");
        return music;
    }

    /** A take on the recording screen, then the preview's Next: the post screen. */
    static BAPostBattleActivity record(BARecordingActivity recording) {
        stopTake(recording);
        recording.findViewById(R.id.layoutNext).performClick();
        return next(recording, BAPostBattleActivity.class);
    }

    /** Runs the take until Done may be pressed, presses it, and waits for the preview's Next. */
    static void stopTake(BARecordingActivity recording) {
        View done = recording.findViewById(R.id.layoutDone);
        for (int i = 0; i < 600 && !(done.isShown() && done.isEnabled()); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pause();
        }
        assertTrue("Done not enabled: " + texts(content(recording)), done.isShown() && done.isEnabled());
        done.performClick();
        View nextButton = recording.findViewById(R.id.layoutNext);
        waitUntil(() -> nextButton.isShown() && nextButton.isEnabled());
    }

    /** Posts a public start battle on beat 2 as another user would: the video uploaded to a presigned URL, then battles/post; returns its share id. */
    static String postOverHttp(Account user, String caption) {
        String url = JobTestSupport.uploadVideo(user, new byte[2048]);
        return json(call("POST", "/api/v1/battles/post", user.token, "userId", user.id, "type", "startbattle", "caption1", caption,
                "videoUrl", url, "duration1", "20", "musicId", "2", "public", "true")).get("shareId").getAsString();
    }

    private static void pause() {
        try {
            Thread.sleep(5);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
