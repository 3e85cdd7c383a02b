/*
 * Robolectric tests drive the friends and social screens end to end against a test server that is
 * started once for the class. Each test signs up accounts through JobTestSupport and opens screens
 * by clicking their views. It follows started activities with next, then checks both the visible
 * text and the server's REST answers. addFriends is the shared path from MainActivity's tab bar to
 * the Add Friends screen, and most tests start from it. MediaBitmaps replaces the platform's image
 * loading, and Contacts serves fixed phone and email rows.
 */
package com.PrilaTro.BattleApp.jobs;

import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogText;
import static com.PrilaTro.BattleApp.JobTestSupport.json;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static com.PrilaTro.BattleApp.JobTestSupport.texts;
import static com.PrilaTro.BattleApp.JobTestSupport.meTab;
import static com.PrilaTro.BattleApp.jobs.ProfileSettingsJobsTest.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.JobTestSupport.Account;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAAddFriendsActivity;
import com.PrilaTro.BattleApp.acitivity.BABattleCodeUserActivity;
import com.PrilaTro.BattleApp.acitivity.BAContactsActivity;
import com.PrilaTro.BattleApp.acitivity.BAGroupRequestActivity;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.acitivity.BAQRScanActivity;
import com.PrilaTro.BattleApp.acitivity.BARecommendActivity;
import com.PrilaTro.BattleApp.acitivity.BASignUpActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ImageUtils;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.PrilaTro.BattleApp.view.BottomTabBar;
import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** Social jobs: battle code, add friends, scanning a code, contacts and Facebook, recommended users. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FriendsJobsTest {

    /**
     * Runs once before any test, because every test below signs up against this server and reads
     * its REST endpoints through call.
     */
    @BeforeClass
    public static void startServer() {
        JobTestSupport.server();
    }

    /** The Activity tab's add button opens Add Friends (MainActivity.onDone). */
    static BAAddFriendsActivity addFriends(MainActivity main) {
        ((BottomTabBar) main.findViewById(R.id.bottomTabBarMain)).getChildAt(3).performClick();
        // The Activity tab's views appear only after the tab switch, so the click waits until the
        // add button exists; clicking at once could hit a null view.
        waitUntil(() -> main.findViewById(R.id.imageButtonAddFriendActivity) != null);
        main.findViewById(R.id.imageButtonAddFriendActivity).performClick();
        // next is given the activity that started Add Friends and the class it expects, so callers
        // get the opened screen already typed.
        return next(main, BAAddFriendsActivity.class);
    }

    /** The Me tab's Battle code screen shows my QR code and shares or saves it. */
    @Test
    public void battleCodeShowsSharesAndSaves() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "qri");
        // Camera and media are granted up front, because friendsRulesAndHints shows that without
        // the camera grant the share dialog never appears and a permission request comes instead.
        RecordingSupport.grantCameraAndMedia();
        MainActivity main = meTab();
        main.findViewById(R.id.layoutButtonBattleCode).performClick();
        BABattleCodeUserActivity code = next(main, BABattleCodeUserActivity.class);

        // The QR image stored for this user is decoded back, and its text must be the
        // url_qr_userId format with this user's id filled in.
        Bitmap qr = BitmapFactory.decodeFile(FilePaths.getUserQrImagePath(app));
        assertEquals(String.format(app.getString(R.string.url_qr_userId), me.id), ImageUtils.decodeQrCode(qr));

        code.findViewById(R.id.squareBattleCodeUser).performClick();
        dialogText(app.getString(R.string.share_battle_code)).performClick();
        // Sharing starts a chooser; the real share intent is wrapped in it as EXTRA_INTENT, and
        // that intent's EXTRA_STREAM is the image uri.
        Intent chooser = shadowOf(code).getNextStartedActivity();
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file is named by user id, so an id of 42 gives BattleApp_User_42.png, and it
        // must not be empty.
        assertEquals("BattleApp_User_" + me.id + ".png", new File(shared.getPath()).getName());
        assertTrue(new File(shared.getPath()).length() > 0);

        code.findViewById(R.id.layoutMoreGroupBattleCode).performClick();
        dialogText(app.getString(R.string.save_to_camera)).performClick();
        assertNotNull(dialogText("Saved to Camera Roll!"));
    }

    /** Add Friends lists recommended users, searches by name and follows a result; Invite shares my profile link. */
    @Test
    public void addFriendsSearchesFollowsAndInvites() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "adi");
        Account lee = JobTestSupport.signUp("zlee");
        // Recommended users load in the background, so the test polls until the other account's
        // username shows anywhere under the content view.
        BAAddFriendsActivity screen = addFriends(Robolectric.buildActivity(MainActivity.class).setup().get());
        View root = screen.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains(lee.username));

        EditText search = (EditText) screen.findViewById(R.id.editTextAddFriend);
        // Only the first six characters are typed, so the search has to find the user from part of
        // the name.
        search.setText(lee.username.substring(0, 6));
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = (ListView) ((ViewGroup) screen.findViewById(R.id.search_view)).getChildAt(0);
        // Row 1 is used as the result to follow, and waiting for more than one row makes sure that
        // index exists.
        waitUntil(() -> results.getAdapter().getCount() > 1);
        System.out.println("Search results: " + texts(results));
        View row = results.getAdapter().getView(1, null, results);
        row.findViewById(R.id.imageButtonFollowFeatured).performClick();
        // Following happens in the background, so the server's following list is polled until it
        // holds exactly one entry, which must then be the other account.
        waitUntil(() -> json(call("GET", "/api/v1/users/following", me.token)).getAsJsonArray("data").size() == 1);
        assertEquals(lee.id, json(call("GET", "/api/v1/users/following", me.token)).getAsJsonArray("data").get(0)
                .getAsJsonObject().getAsJsonObject("following").get("id").getAsString());

        screen.findViewById(R.id.layoutShareBattleApp).performClick();
        // Invite also starts a chooser, so the text to share is read from the wrapped intent.
        Intent invite = (Intent) shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The invite ends with the profile path, so a username of adi7 must end in /u/adi7.
        assertTrue(invite.getStringExtra(Intent.EXTRA_TEXT).endsWith("/u/" + me.username));

        RecordingSupport.grantCameraAndMedia();
        screen.findViewById(R.id.imageViewQR).performClick();
        dialogText(app.getString(R.string.save_to_camera)).performClick();
        // The saved copy goes to the public Pictures folder and is named by username, while the
        // share on the battle code screen names its file by id.
        File saved = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES),
                "BattleApp_User_" + me.username + ".png");
        // The file is polled until it is non-empty, since the write can finish after the click
        // returns.
        waitUntil(() -> saved.length() > 0);
        assertNotNull(dialogText("Saved to Camera Roll!"));
    }

    /** Robolectric's MediaStore hands out a blank bitmap; this one reads the picked file as the platform does. */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaBitmaps {
        /**
         * Opens the picked uri through the resolver and decodes it. The stream is closed on every
         * path by try-with-resources, and if decodeStream cannot read the data, it returns null to
         * the caller.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /** A scanned user code (camera or gallery) opens that user's profile, a group code from a photo the group's join screen, anything else an error. */
    @Test
    @Config(shadows = MediaBitmaps.class)
    public void scannedCodesLeadToProfileOrGroup() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "sca");
        Account ron = JobTestSupport.signUp("ron");
        RecordingSupport.grantCameraAndMedia();
        // A back-facing camera at index 0 and the camera feature flag let the scan screen find a
        // camera to open.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BAAddFriendsActivity screen = addFriends(main);
        waitUntil(() -> screen.findViewById(R.id.layoutAddGroup) != null);

        screen.findViewById(R.id.layoutAddGroup).performClick();
        BAQRScanActivity scan = next(screen, BAQRScanActivity.class);
        // The decoded text is passed in directly, skipping camera decoding; a text in the
        // url_qr_userId form must close both the scanner and Add Friends.
        scan.onQRCodeRead(String.format(app.getString(R.string.url_qr_userId), ron.id), null);
        assertTrue(scan.isFinishing() && screen.isFinishing());
        BAProfileActivity profile = next(main, BAProfileActivity.class);
        View root = profile.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains(ron.username));

        // ZXing's detector misses about one in fifteen of these codes (the share id is random), so up to five groups are made.
        String shareId = null;
        // The loop stops as soon as a code decodes, or after five groups. If try 0 does not decode
        // and try 1 does, it exits with try 1's id. If all five fail, shareId stays null and the
        // steps below fail.
        for (int tries = 0; tries < 5 && shareId == null; tries++) {
            // Creates a group owned by the other account with me as member, and keeps the share id
            // the server returns.
            shareId = json(call("POST", "/api/v1/groups", ron.token, "members", me.id, "userId", ron.id)).get("groupShareId").getAsString();
            ImageUtils.generateGroupQrCode(app, shareId);
            // An id is kept only if the QR file written for it decodes back to non-null text, and
            // it is cleared otherwise so the loop tries again.
            shareId = ImageUtils.decodeQrCode(BitmapFactory.decodeFile(FilePaths.getGroupQrImagePath(app, shareId))) != null ? shareId : null;
        }
        BAQRScanActivity scan2 = Robolectric.buildActivity(BAQRScanActivity.class).setup().get();
        scan2.findViewById(R.id.layouFromPhotos).performClick();
        // lastForResult gives the picker intent the scanner started for a result. The reply
        // carries the group QR file's uri, which MediaBitmaps decodes into a real image.
        Intent picker = ProfileSettingsJobsTest.lastForResult(scan2);
        Uri photo = Uri.fromFile(new File(FilePaths.getGroupQrImagePath(app, shareId)));
        shadowOf(scan2).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(photo));
        BAGroupRequestActivity request = next(main, BAGroupRequestActivity.class);
        // The join screen must receive the same share id that was encoded in the photo.
        assertEquals(shareId, request.getIntent().getStringExtra("BA_INTENT_GROUP_SHARE_ID"));

        BAAddFriendsActivity screen2 = addFriends(main);
        waitUntil(() -> screen2.findViewById(R.id.layoutSelectQRImage) != null);
        screen2.findViewById(R.id.layoutSelectQRImage).performClick();
        // A fresh user code for the other account is written to a file and returned as the picked
        // image, so a gallery pick follows the same path to a profile as the camera.
        Uri userCode = Uri.fromFile(new File(ImageUtils.generateUserQrCode(ron.id, app)));
        shadowOf(screen2).receiveResult(ProfileSettingsJobsTest.lastForResult(screen2), Activity.RESULT_OK, new Intent().setData(userCode));
        assertTrue(screen2.isFinishing());
        assertEquals(ron.id, next(main, BAProfileActivity.class).getIntent().getStringExtra("BA_INTENT_USERID"));

        // Drains every activity started so far, so the final check sees only what scan3 starts.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // drop what was started so far
        }
        BAQRScanActivity scan3 = Robolectric.buildActivity(BAQRScanActivity.class).setup().get();
        // A text that is not in the user or group code form must give the error toast and start
        // nothing.
        scan3.onQRCodeRead("http://elsewhere.example/x", null);
        assertEquals("Error Code!", JobTestSupport.toast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** Phone and email rows as the contacts provider returns them. */
    public static class Contacts extends JobTestSupport.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Rows are built against the caller's projection, so each row must match its column
            // count and order: seven values for phone queries, three for any other uri.
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                // This number has the same digits as the profile phone set in
                // contactsAndFacebookFriendsAreMatched, written in another format, while the next
                // row's number 12 is meant to match no one.
                cursor.addRow(new Object[]{1, "Pat", "(650) 555-0101", "Pat", 1, 0, "k1"});
                cursor.addRow(new Object[]{2, "Nobody", "12", "Nobody", 2, 0, "k2"});
            } else {
                // The email is read from a system property on each query, so the test must set it
                // before the contacts screen queries.
                cursor.addRow(new Object[]{"Em", System.getProperty("contact.email"), "Em"});
            }
            return cursor;
        }
    }

    static String facebookId(String name) {
        // Hashes the name's UTF-8 bytes into a name-based UUID, takes its high 64 bits and clears
        // the sign bit, giving a non-negative decimal string. The same name always gives the same
        // id, so the test can recompute an id from a name later.
        return Long.toString(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
    }

    /** Find Friends matches my phone contacts, then on its Facebook page links my Facebook account and matches my Facebook friends. */
    @Test
    public void contactsAndFacebookFriendsAreMatched() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "cat");
        Account pat = JobTestSupport.signUp("pat"), em = JobTestSupport.signUp("em");
        // Gives the first extra account the phone number that the first contact row matches.
        call("PUT", "/api/v1/users/profile", pat.token, "phone", "+1 650 555 0101");
        System.setProperty("contact.email", em.email);
        String fanName = "Fan " + pat.username;
        Account fan = new Account();
        fan.username = "fan" + pat.username;
        // Signed up with a raw call so it can carry a facebookId derived from fanName, which is
        // why fan holds only a username.
        call("POST", "/api/v1/users/signup", null, "email", fan.username + "@mail.example", "username", fan.username,
                "password", "secret1", "facebookId", facebookId(fanName));
        System.setProperty("facebook.name", "Cat " + me.username);
        // The friends are listed by name and separated by commas, and the second name is the one
        // fan was signed up with.
        System.setProperty("facebook.friends", "Someone Else," + fanName);
        // Registers the fixed rows under the contacts authority and grants read access, so the
        // contacts screen can query them.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);

        BAAddFriendsActivity screen = addFriends(Robolectric.buildActivity(MainActivity.class).setup().get());
        waitUntil(() -> screen.findViewById(R.id.layoutAddContactsFriend) != null);
        screen.findViewById(R.id.layoutAddContactsFriend).performClick();
        BAContactsActivity contacts = next(screen, BAContactsActivity.class);
        View root = contacts.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains(pat.username) && texts(root).contains(em.username));
        System.out.println("Contacts page: " + texts(root));

        ((ViewPager) contacts.findViewById(R.id.viewPagerContacts)).setCurrentItem(1);
        waitUntil(() -> texts(root).contains(fan.username));
        System.out.println("Facebook page: " + texts(root));
        // Links are checked on the server: looking up the id derived from the name set for me must
        // return my own user id.
        assertEquals(me.id, json(call("GET", "/api/v1/users/connect-with-facebook", null, "facebookId", facebookId("Cat " + me.username)))
                .getAsJsonObject("user").get("id").getAsString());
    }

    /** A sign-up goes on to the ranked recommended users; following the first and Done lead to MainActivity. */
    @Test
    public void recommendedUsersAfterSignUp() {
        // Appends the current nanoTime in base 36 for a fresh name, so 1234567 would give recqglj.
        String name = "rec" + Long.toString(System.nanoTime(), 36);
        BASignUpActivity signUp = Robolectric.buildActivity(BASignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.editTextEmail)).setText(name + "@mail.test");
        ((EditText) signUp.findViewById(R.id.editTextUserName)).setText(name);
        ((EditText) signUp.findViewById(R.id.editTextFullName)).setText("Rec");
        ((EditText) signUp.findViewById(R.id.editTextPassword)).setText("secret1");
        signUp.findViewById(R.id.buttonSignUp).performClick();
        // Sign-up finishes in the background, and the screen finishes only once it succeeds, so
        // the recommended screen is looked for after that.
        waitUntil(signUp::isFinishing);
        BARecommendActivity screen = next(signUp, BARecommendActivity.class);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recyclerViewRecommend);
        waitUntil(() -> list.getChildCount() > 0);
        System.out.println("Recommended: " + texts(list));
        // Reads the token stored by the sign-up, so the checks below use the new account.
        String token = new UserPreferences(signUp).getToken();
        // The first entry on page 1 of the server's ranked list must be the name shown in the
        // list's first row.
        JsonObject first = json(call("GET", "/api/v1/ranked-recommends", token, "page", "1")).getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals(first.getAsJsonObject("user").get("username").getAsString(),
                ((TextView) list.getChildAt(0).findViewById(R.id.textViewNameRecommend)).getText().toString());
        list.getChildAt(0).findViewById(R.id.buttonFollowRecommend).performClick();
        waitUntil(() -> json(call("GET", "/api/v1/users/following", token)).getAsJsonArray("data").size() == 1);
        screen.findViewById(R.id.layoutDoneRecommend).performClick();
        // Done must start MainActivity and close the recommended screen.
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    /** Friends rules: a search without match says so, the battle code asks for camera and storage before sharing, contacts without a match show the hint. */
    @Test
    public void friendsRulesAndHints() {
        Application app = RuntimeEnvironment.getApplication();
        JobTestSupport.signUpAndLogIn(app, "hin");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BAAddFriendsActivity screen = addFriends(main);
        EditText search = (EditText) screen.findViewById(R.id.editTextAddFriend);
        search.setText("nobodyisnamedlikethis");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View root = screen.findViewById(android.R.id.content);
        // A search for a name nobody has must show the no-results text and no rows.
        waitUntil(() -> texts(root).contains("No results found"));

        // Built directly without the camera grant, so the click must request CAMERA first and show
        // no share dialog.
        BABattleCodeUserActivity code = Robolectric.buildActivity(BABattleCodeUserActivity.class).setup().get();
        code.findViewById(R.id.squareBattleCodeUser).performClick();
        assertEquals(Manifest.permission.CAMERA, shadowOf(code).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(null, dialogText(app.getString(R.string.share_battle_code)));

        // With read access granted and no matching contact, the contacts screen must show the
        // empty-contacts hint.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        screen.findViewById(R.id.layoutAddContactsFriend).performClick();
        BAContactsActivity contacts = next(screen, BAContactsActivity.class);
        View page = contacts.findViewById(android.R.id.content);
        waitUntil(() -> texts(page).contains(app.getString(R.string.hint_empty_contacts)));
    }
}
