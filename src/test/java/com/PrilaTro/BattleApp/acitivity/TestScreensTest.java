/*
 * Opens each developer test screen under Robolectric and checks that one expected view per screen
 * is displayed. It also checks that one screen shows a failed friends request, and that
 * TestFragment shows its record button. The server and a logged-in account from JobTestSupport
 * have to exist before any screen is built. The front camera info has to be registered before the
 * fragment is committed.
 */
package com.PrilaTro.BattleApp.acitivity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/** The developer test screens of the first commit open with their layouts; TestFragment opens in a host with a front camera. */
@RunWith(RobolectricTestRunner.class)
public class TestScreensTest {

    @Test
    public void testScreensOpen() {
        JobTestSupport.server();
        JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "dev");
        // The two arrays are paired by index: the view at position i must belong to the layout of
        // the activity at position i, so adding or reordering a screen means editing both arrays
        // together.
        Class<?>[] types = {TestActivity.class, Test2Activity.class, Test3Activity.class, Test4Activity.class, Test5Activity.class, Test6Activity.class};
        int[] views = {R.id.editTextInput, R.id.imageViewTest, R.id.textViewMatch, R.id.recyclerViewTest4, R.id.textViewTestTitle, R.id.filterViewTest};
        for (int i = 0; i < types.length; i++) {
            // setup() runs the full create, start and resume lifecycle, so isShown() below sees an
            // attached, visible hierarchy.
            Activity activity = Robolectric.buildActivity(types[i].asSubclass(Activity.class)).setup().get();
            assertTrue(types[i].getSimpleName(), activity.findViewById(views[i]).isShown());
        }

        // A stored Facebook id without a Facebook session: the friends request fails and only its raw response shows.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("BAFACEBOOKID", "4242").commit();
        Activity friends = Robolectric.buildActivity(Test2Activity.class).setup().get();
        friends.findViewById(R.id.facebook).performClick();
        // The friends request completes through the main looper, so the queued tasks have to run
        // before the response text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) friends.findViewById(R.id.textTest)).getText().toString().contains("responseCode: 400"));

        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera id 1 as a front-facing camera in Robolectric's camera shadow, so the
        // fragment finds a front camera when it is created.
        ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, front);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TestFragment fragment = new TestFragment();
        // commitNow() attaches the fragment synchronously, so getView() below is not null.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertTrue(fragment.getView().findViewById(R.id.buttonRecord).isShown());
    }
}
