package com.PrilaTro.BattleApp.jobs;

import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogInputs;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogText;
import static com.PrilaTro.BattleApp.JobTestSupport.json;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static com.PrilaTro.BattleApp.jobs.ProfileJobsTest.shownItems;
import static com.PrilaTro.BattleApp.jobs.ProfileJobsTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.JobTestSupport.Account;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BABlockListActivity;
import com.PrilaTro.BattleApp.acitivity.BAEditProfileActivity;
import com.PrilaTro.BattleApp.acitivity.BANotificationActivity;
import com.PrilaTro.BattleApp.acitivity.BASettingActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.adapter.ViewHolderNotificationLists;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.BottomTabBar;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** Profile settings jobs 48, 50, 53 and 54: notifications list, block list, edit profile and profile picture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsJobsTest {

    @BeforeClass
    public static void startServer() {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        JobTestSupport.server();
    }

    /** Starts MainActivity on the Me tab and waits for the own profile. */
    static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomTabBar) main.findViewById(R.id.bottomTabBarMain)).getChildAt(4).performClick();
        waitUntil(() -> shownItems(main.findViewById(android.R.id.content)) >= 1);
        return main;
    }

    /** Starts the activity the given one started last, with that intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static BASettingActivity settings(MainActivity main) {
        main.findViewById(R.id.layoutButtonSetting).performClick();
        return next(main, BASettingActivity.class);
    }

    static JsonObject profile(Account account) {
        return json(call("GET", "/api/v1/users/profile", account.token)).getAsJsonObject("user");
    }

    /** Job 48: Settings, Manage notifications lists the users I follow; tapping a bell turns it on at the server. */
    @Test
    public void manageNotificationsTurnsBellOn() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "nia");
        Account kai = JobTestSupport.signUp("kai");
        call("POST", "/api/v1/follows", me.token, "followerId", me.id, "followingId", kai.id);

        BASettingActivity settings = settings(meTab());
        settings.findViewById(R.id.layoutManageNotifications).performClick();
        BANotificationActivity screen = next(settings, BANotificationActivity.class);
        View root = screen.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains(kai.username));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerViewNotifications);
        ((ViewHolderNotificationLists) list.findViewHolderForAdapterPosition(1)).statusLayout.performClick();
        waitUntil(() -> json(call("GET", "/api/v1/users/notified-following", me.token)).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("notified").getAsBoolean());
    }

    /** Job 50: Settings, Block list shows the users I blocked; in edit mode a tap unblocks the user. */
    @Test
    public void blockListUnblocks() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ben");
        Account zed = JobTestSupport.signUp("zed"), amy = JobTestSupport.signUp("amy");
        call("POST", "/api/v1/blocks", me.token, "blockerId", me.id, "blockeeId", zed.id);
        call("POST", "/api/v1/blocks", me.token, "blockerId", me.id, "blockeeId", amy.id);

        BASettingActivity settings = settings(meTab());
        settings.findViewById(R.id.layoutSettingBlockList).performClick();
        BABlockListActivity screen = next(settings, BABlockListActivity.class);
        View root = screen.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains(zed.username) && texts(root).contains(amy.username));

        screen.findViewById(R.id.action_edit_block).performClick();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerViewBlock);
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutBlock).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        System.out.println("Block list after unblock: " + texts(root));
        assertEquals(1, json(call("GET", "/api/v1/users/blockees", me.token)).getAsJsonArray("data").size());
        assertTrue(texts(root).contains(zed.username));
    }

    /** Job 53: Edit Profile from the Me tab saves name and bio (the header follows), an Instagram handle and a new password. */
    @Test
    public void editProfileSavesFieldsHandleAndPassword() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "eve");
        MainActivity main = meTab();
        View header = main.findViewById(android.R.id.content);
        header.findViewById(R.id.buttonProfileEdit).performClick();
        BAEditProfileActivity edit = next(main, BAEditProfileActivity.class);

        edit.findViewById(R.id.layoutInstagramProfile).performClick();
        dialogInputs().get(0).setText("eve.raps");
        dialogText(edit.getString(R.string.btn_confirm)).performClick();
        waitUntil(() -> "eve.raps".equals(((TextView) edit.findViewById(R.id.textViewInstagramId)).getText().toString()));
        assertEquals("eve.raps", profile(me).get("instagram").getAsString());

        edit.findViewById(R.id.layoutPassword).performClick();
        dialogInputs().get(0).setText("secret1");
        dialogInputs().get(1).setText("secret2");
        dialogText("Change").performClick();
        dialogText("Confirm").performClick();
        waitUntil(() -> call("POST", "/api/v1/users/login", null, "emailOrUsername", me.username, "password", "secret2").statusCode() == 200);

        ((EditText) edit.findViewById(R.id.editTextEditProfileFullName)).setText("Eve Stone");
        ((EditText) edit.findViewById(R.id.editTextEditProfileBio)).setText("bars all day");
        edit.findViewById(R.id.buttonDoneEditProfile).performClick();
        waitUntil(edit::isFinishing);
        assertEquals("Eve Stone", profile(me).get("name").getAsString());
        assertEquals("bars all day", profile(me).get("bio").getAsString());
        waitUntil(() -> texts(header).contains("Eve Stone") && header.findViewById(R.id.imageViewInstagramProfile).isShown());
        assertEquals("Eve Stone", new UserPreferences(app).getName());
    }

    /** Job 54: tapping my avatar on the Me tab picks an image, crops it square and uploads it as my picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meTabAvatarUploadsCroppedPicture() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "pia");
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        File picked = new File(app.getCacheDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        MainActivity main = meTab();
        main.findViewById(R.id.imageViewProfile).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).create().get();
        shadowOf(main).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        waitUntil(() -> profile(me).has("profilePictureUrl") && profile(me).get("profilePictureUrl").getAsString()
                .equals(new UserPreferences(app).getProfileUrl()));
        String url = profile(me).get("profilePictureUrl").getAsString();
        System.out.println("New picture: " + url);
        Bitmap stored = android.graphics.BitmapFactory.decodeStream(new java.net.URL(url).openStream());
        assertEquals(320, stored.getWidth());
        assertEquals(320, stored.getHeight());
    }
}
