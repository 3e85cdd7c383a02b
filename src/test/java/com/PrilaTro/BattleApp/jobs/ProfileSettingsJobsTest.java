/*
 * Robolectric tests drive the app's profile and settings screens, then check each outcome on
 * screen and through HTTP calls to the server that JobTestSupport.server() starts for the class.
 * Every test signs up fresh accounts, opens an activity, clicks its views, and uses waitUntil to
 * poll until asynchronous work shows up on screen or at the server. next() and lastForResult()
 * take intents from the shadow's started-activity queues so the test can build the follow-up
 * screen itself. The avatar tests all use the same path: pickAndCropPicture answers the image
 * picker and the crop with a generated PNG, then uploadedPicture polls until the server and
 * UserPreferences hold the same picture URL.
 */
package com.PrilaTro.BattleApp.jobs;

import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogInputs;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogText;
import static com.PrilaTro.BattleApp.JobTestSupport.json;
import static com.PrilaTro.BattleApp.JobTestSupport.meTab;
import static com.PrilaTro.BattleApp.JobTestSupport.settings;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static com.PrilaTro.BattleApp.JobTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import com.PrilaTro.BattleApp.acitivity.BACommentActivity;
import com.PrilaTro.BattleApp.acitivity.BAEditProfileActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupBattleActivity;
import com.PrilaTro.BattleApp.acitivity.BANotificationActivity;
import com.PrilaTro.BattleApp.acitivity.BASettingActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.adapter.ViewHolderNotificationLists;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/** Profile settings jobs: notifications list, block list, edit profile and profile picture. */
@RunWith(RobolectricTestRunner.class)
public class ProfileSettingsJobsTest {

    /**
     * Runs once before any test in the class; every test sends its requests to this server.
     */
    @BeforeClass
    public static void startServer() {
        JobTestSupport.server();
    }

    /** Starts MainActivity on the Me tab and waits for the own profile. */
    /** Starts the next activity of this type that was started (Robolectric keeps one queue for all activities), with its intent. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent;
        // Each call takes one intent off the queue, so intents for other activity types are used
        // up here and a later next() call cannot find them.
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())));
        assertNotNull(type.getSimpleName() + " was not started", intent);
        // setup() takes the activity through create, start and resume, so its views can be found
        // and clicked right away.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The intent of the latest startActivityForResult (Robolectric hands out the most recent first). */
    static Intent lastForResult(Activity from) {
        // Each call takes one entry off the for-result queue, so two calls in a row in
        // pickAndCropPicture return the chooser first and then the crop intent.
        return shadowOf(from).getNextStartedActivityForResult().intent;
    }

    static JsonObject profile(Account account) {
        // Each call is a new GET, so assertions always see the server's current state rather than
        // a cached copy.
        return json(call("GET", "/api/v1/users/profile", account.token)).getAsJsonObject("user");
    }

    /** Settings copies my profile link; Manage notifications lists the users I follow; tapping a bell turns it on at the server. */
    @Test
    public void manageNotificationsTurnsBellOn() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "nia");
        Account kai = JobTestSupport.signUp("kai");
        // The follow is created directly over the API, so kai is listed before the screen opens.
        call("POST", "/api/v1/follows", me.token, "followerId", me.id, "followingId", kai.id);

        BASettingActivity settings = settings(meTab());
        settings.findViewById(R.id.layoutShareProfileUrl).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://www.videoduel.example/u/" + me.username, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        settings.findViewById(R.id.layoutManageNotifications).performClick();
        BANotificationActivity screen = next(settings, BANotificationActivity.class);
        View root = screen.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains(kai.username));
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerViewNotifications);
        ((ViewHolderNotificationLists) list.findViewHolderForAdapterPosition(1)).statusLayout.performClick();
        // The click sends its request asynchronously, so this polls until the first entry's
        // "notified" flag reads true at the server.
        waitUntil(() -> json(call("GET", "/api/v1/users/notified-following", me.token)).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("notified").getAsBoolean());
    }

    /** Settings, Block list shows the users I blocked; in edit mode a tap unblocks the user. */
    @Test
    public void blockListUnblocks() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "ben");
        Account zed = JobTestSupport.signUp("zed"), amy = JobTestSupport.signUp("amy");
        // Two users are blocked, so after one unblock exactly one blockee should remain.
        call("POST", "/api/v1/blocks", me.token, "blockerId", me.id, "blockeeId", zed.id);
        call("POST", "/api/v1/blocks", me.token, "blockerId", me.id, "blockeeId", amy.id);

        BASettingActivity settings = settings(meTab());
        settings.findViewById(R.id.layoutSettingBlockList).performClick();
        BABlockListActivity screen = next(settings, BABlockListActivity.class);
        View root = screen.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains(zed.username) && texts(root).contains(amy.username));

        // The edit action has to be turned on first; only in that mode does a tap on a row
        // unblock.
        screen.findViewById(R.id.action_edit_block).performClick();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerViewBlock);
        // The holder is null until the list has laid out its rows, so this waits before clicking.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layoutBlock).performClick();
        // The final assertion expects zed to remain, so the test relies on amy being the row at
        // position 0.
        waitUntil(() -> list.getAdapter().getItemCount() == 1);
        System.out.println("Block list after unblock: " + texts(root));
        assertEquals(1, json(call("GET", "/api/v1/users/blockees", me.token)).getAsJsonArray("data").size());
        assertTrue(texts(root).contains(zed.username));
    }

    /** Edit Profile from the Me tab saves an Instagram handle, a new password, and with Done name, bio and a new picture (the header follows). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfileSavesFieldsHandleAndPassword() throws Exception {
        // Native graphics mode lets Bitmap creation, PNG compression and decoding work with real
        // pixels, which the cropped upload needs.
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "eve");
        MainActivity main = meTab();
        // The Me tab's content root serves as the profile header whose name, Instagram icon and
        // bio are checked at the end.
        View header = main.findViewById(android.R.id.content);
        header.findViewById(R.id.buttonProfileEdit).performClick();
        BAEditProfileActivity edit = next(main, BAEditProfileActivity.class);

        edit.findViewById(R.id.layoutInstagramProfile).performClick();
        // The Instagram dialog has one text input, reached as the first of dialogInputs().
        dialogInputs().get(0).setText("eve.raps");
        dialogText(edit.getString(R.string.btn_confirm)).performClick();
        waitUntil(() -> "eve.raps".equals(((TextView) edit.findViewById(R.id.textViewInstagramId)).getText().toString()));
        assertEquals("eve.raps", profile(me).get("instagram").getAsString());

        edit.findViewById(R.id.layoutPassword).performClick();
        // Accounts are created with password "secret1"; logging in with "secret2" afterwards
        // proves the change reached the server.
        JobTestSupport.changePassword("secret1", "secret2");
        waitUntil(() -> dialogText("Password Chaged!") != null);
        assertEquals(200, call("POST", "/api/v1/users/login", null, "emailOrUsername", me.username, "password", "secret2").statusCode());

        pickAndCropPicture(edit, edit.findViewById(R.id.circleImageProfileEdit));
        // Waits until the "updating..." dialog has appeared and the latest dialog is no longer
        // showing, so the upload is finished before Done is tapped.
        waitUntil(() -> dialogText("updating...") != null && !ShadowDialog.getLatestDialog().isShowing());
        ((EditText) edit.findViewById(R.id.editTextEditProfileFullName)).setText("Eve Stone");
        ((EditText) edit.findViewById(R.id.editTextEditProfileBio)).setText("bars all day");
        edit.findViewById(R.id.buttonDoneEditProfile).performClick();
        // The edit screen finishes only after its save succeeds, so the server checks below see
        // the new name and bio.
        waitUntil(edit::isFinishing);
        assertEquals("Eve Stone", profile(me).get("name").getAsString());
        assertEquals("bars all day", profile(me).get("bio").getAsString());
        // The Me tab header updates after the edit screen closes; the Instagram icon and bio are
        // shown only now that both have values.
        waitUntil(() -> texts(header).contains("Eve Stone") && header.findViewById(R.id.imageViewInstagramProfile).isShown()
                && header.findViewById(R.id.textViewProfileBio).isShown());
        assertEquals("Eve Stone", new UserPreferences(app).getName());
        String picture = profile(me).get("profilePictureUrl").getAsString();
        // The stored URL must be under the uploads path and match the one UserPreferences keeps.
        assertTrue(picture.contains("/media/uploads/pictures/") && picture.equals(new UserPreferences(app).getProfileUrl()));
    }

    /** Edit profile rules: empty name and bad email are refused on the screen, a handle with a space is refused, a new username asks first and a taken one shows the server's answer, a wrong old password is named. */
    @Test
    public void editProfileChecks() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "chk");
        Account taken = JobTestSupport.signUp("tak");
        MainActivity main = meTab();
        main.findViewById(R.id.buttonProfileEdit).performClick();
        BAEditProfileActivity edit = next(main, BAEditProfileActivity.class);
        EditText name = (EditText) edit.findViewById(R.id.editTextEditProfileFullName);
        EditText email = (EditText) edit.findViewById(R.id.editTextEditProfileEmail);
        EditText username = (EditText) edit.findViewById(R.id.editTextEditProfileUserName);

        // A name of only spaces counts as empty, so Done stops with the full-name dialog.
        name.setText("  ");
        edit.findViewById(R.id.buttonDoneEditProfile).performClick();
        assertNotNull(dialogText("Please enter your full name!"));
        name.setText("Chk");
        email.setText("not-an-email");
        edit.findViewById(R.id.buttonDoneEditProfile).performClick();
        assertNotNull(dialogText("Email is not valid!"));
        // Email is set back to a valid value so the later Done tap gets past the email check.
        email.setText(me.email);

        edit.findViewById(R.id.layoutInstagramProfile).performClick();
        dialogInputs().get(0).setText("my insta");
        dialogText(edit.getString(R.string.btn_confirm)).performClick();
        assertEquals("Please input your Instagram handle without empty space!",
                JobTestSupport.toast());
        // A refused handle is never sent, so the field is either missing or JSON null.
        assertTrue(profile(me).get("instagram") == null || profile(me).get("instagram").isJsonNull());

        // A changed username first raises a confirmation dialog; only Confirm sends it, and the
        // server's refusal is shown as a dialog.
        username.setText(taken.username);
        edit.findViewById(R.id.buttonDoneEditProfile).performClick();
        assertNotNull(dialogText(edit.getString(R.string.title_change_user_name)));
        dialogText(edit.getString(R.string.btn_confirm)).performClick();
        waitUntil(() -> dialogText("This username is already taken") != null);
        assertEquals(me.username, profile(me).get("username").getAsString());
        // A refused username keeps the edit screen open.
        assertFalse(edit.isFinishing());

        edit.findViewById(R.id.layoutPassword).performClick();
        // A wrong old password is refused, and "secret1" still logs in afterwards.
        JobTestSupport.changePassword("wrong-one", "secret3");
        waitUntil(() -> dialogText(edit.getString(R.string.msg_old_password_incorrect)) != null);
        assertEquals(200, call("POST", "/api/v1/users/login", null, "emailOrUsername", me.username, "password", "secret1").statusCode());
    }

    /** Taps the avatar, answers the image picker with an 800x600 photo and the crop with what CropImageActivity returns. */
    static void pickAndCropPicture(Activity host, View avatar) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Camera and media permissions are granted before the tap, so the avatar click goes
        // straight to the picker.
        RecordingSupport.grantCameraAndMedia();
        File picked = new File(app.getCacheDir(), "picked.png");
        // The 800x600 red PNG is written to the cache dir; the tests expect it back as a 320x320
        // square.
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        avatar.performClick();
        Intent chooser = lastForResult(host);
        // Answering the chooser with the file's URI makes the host start the crop for a result.
        shadowOf(host).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent cropIntent = lastForResult(host);
        // The crop activity is only created; its result code and intent are read from its shadow
        // and handed back to the host as its onActivityResult.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).create().get();
        shadowOf(host).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    /** Waits until the server holds the uploaded picture as mine, and the app stored the same URL; returns the image. */
    static Bitmap uploadedPicture(Account me) throws Exception {
        // The has() check comes first, so getAsString is never called on a missing field while the
        // upload is pending.
        waitUntil(() -> profile(me).has("profilePictureUrl") && profile(me).get("profilePictureUrl").getAsString()
                .equals(new UserPreferences(RuntimeEnvironment.getApplication()).getProfileUrl()));
        // The picture is downloaded from the server URL, so its size is the stored image's size.
        return BitmapFactory.decodeStream(new URL(profile(me).get("profilePictureUrl").getAsString()).openStream());
    }

    /** Tapping my avatar on the Me tab picks an image, crops it square and uploads it as my picture. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meTabAvatarUploadsCroppedPicture() throws Exception {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "pia");
        MainActivity main = meTab();
        pickAndCropPicture(main, main.findViewById(R.id.imageViewProfile));
        Bitmap stored = uploadedPicture(me);
        // The 800x600 source comes back as a 320x320 square.
        assertEquals(320, stored.getWidth());
        assertEquals(320, stored.getHeight());
    }

    /** The avatar next to the comment field of a battle's comments changes my picture the same way. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void commentsAvatarUploadsCroppedPicture() throws Exception {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "coa");
        OtherJobsTest.post(me, "startbattle", "my bars", null);
        // The first timeline entry is the battle just posted, and its id opens the comments
        // screen.
        String battleId = json(call("GET", "/api/v1/users/timeline", me.token, "page", "1")).getAsJsonArray("data")
                .get(0).getAsJsonObject().getAsJsonObject("battle").get("id").getAsString();
        // These extras are what the comments screen reads for the user, battle and start-battle
        // state.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BACommentActivity.class)
                .putExtra("BA_INTENT_USERID", me.id).putExtra("BA_INTENT_BATTLEID", battleId)
                .putExtra("BA_INTENT_IS_START_BATTLE", true).putExtra("BA_INTENT_USER1_ID", me.id);
        BACommentActivity comments = Robolectric.buildActivity(BACommentActivity.class, intent).setup().get();
        pickAndCropPicture(comments, comments.findViewById(R.id.circleImageUserComment));
        assertEquals(320, uploadedPicture(me).getWidth());
    }

    /** The avatar of a group battle's comment field (opened as a group battle push opens it) changes my picture too. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void groupBattleAvatarUploadsCroppedPicture() throws Exception {
        Account me = JobTestSupport.signUpAndLogIn(RuntimeEnvironment.getApplication(), "gba");
        Account bo = JobTestSupport.signUp("bo");
        String groupId = GroupJobsTest.createGroup(me, bo);
        // The group battle is found by its share id, the same extra a group battle push passes.
        String shareId = ActivityJobsTest.postBattle(me, "group bars", groupId).get("shareId").getAsString();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BAGroupBattleActivity.class).putExtra("BA_INTENT_BATTLE_SHAREID", shareId);
        BAGroupBattleActivity battle = Robolectric.buildActivity(BAGroupBattleActivity.class, intent).setup().get();
        pickAndCropPicture(battle, battle.findViewById(R.id.circleImageUserComment));
        assertEquals(320, uploadedPicture(me).getHeight());
    }
}
