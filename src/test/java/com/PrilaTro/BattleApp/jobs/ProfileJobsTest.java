/*
 * Exercises the profile screens: the Me tab, another user's profile and its menu, follower lists,
 * social links, and error and empty cases. Data is seeded through stub server calls and
 * OtherJobsTest.post. Screens are reached as the app reaches them, through meTab or
 * HashTagHelper.openProfile from a MainActivity. The intent each click starts is popped from the
 * Robolectric shadow and built into the next activity. shownItems and waitForStart let tests wait
 * on asynchronous loads and starts, and server state after a click is checked by polling the same
 * REST endpoints.
 */
package com.PrilaTro.BattleApp.jobs;

import static com.PrilaTro.BattleApp.JobTestSupport.texts;
import static com.PrilaTro.BattleApp.JobTestSupport.call;
import static com.PrilaTro.BattleApp.JobTestSupport.dialogText;
import static com.PrilaTro.BattleApp.JobTestSupport.json;
import static com.PrilaTro.BattleApp.JobTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.PrilaTro.BattleApp.JobTestSupport;
import com.PrilaTro.BattleApp.JobTestSupport.Account;
import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BAFeedsActivity;
import com.PrilaTro.BattleApp.acitivity.BAFollowActivity;
import com.PrilaTro.BattleApp.acitivity.BAMusicActivity;
import com.PrilaTro.BattleApp.acitivity.BAProfileActivity;
import com.PrilaTro.BattleApp.acitivity.MainActivity;
import com.PrilaTro.BattleApp.utils.HashTagHelper;

import com.google.gson.JsonObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** Profile jobs, run from the app's own screens against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Runs once before any test, so the stub server exists before the first signUp call.
     */
    @BeforeClass
    public static void startServer() {
        JobTestSupport.server();
    }

    /** Items of the shown profile list (header plus battles), -1 while it is hidden. */
    static int shownItems(View root) {
        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerViewProfile);
        // Returns -1 when the list is missing or hidden, unlike an empty adapter. The header
        // counts as an item, so a profile with two battles gives 3.
        return list == null || !list.isShown() ? -1 : list.getAdapter().getItemCount();
    }

    /** The Me tab shows my own profile (name, counts, Edit Profile instead of Follow) with my battles, which open in the feed, and my favorites. */
    @Test
    public void meTabShowsOwnProfile() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "meg");
        OtherJobsTest.post(me, "startbattle", "first bars", null);
        OtherJobsTest.post(me, "startbattle", "second bars", null);

        MainActivity main = JobTestSupport.meTab();
        View root = main.findViewById(android.R.id.content);
        // Two posted battles plus the header make 3 items.
        waitUntil(() -> shownItems(root) == 3);
        System.out.println("Me tab: " + texts(root));
        assertTrue(texts(root).contains("Edit Profile"));
        assertTrue(!texts(root).contains("Request Battle") && !texts(root).contains("FOLLOW"));
        assertEquals(me.username, ((TextView) root.findViewById(R.id.textViewTitleProfile)).getText().toString());

        RecyclerView list = (RecyclerView) root.findViewById(R.id.recyclerViewProfile);
        // Position 0 is the header, so position 1 is the first battle row.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutProfile).performClick();
        BAFeedsActivity feeds = Robolectric.buildActivity(BAFeedsActivity.class, waitForStart(main, BAFeedsActivity.class)).setup().get();
        assertEquals("TIMELINE", feeds.getIntent().getStringExtra("BA_INTENT_TITLE_ACTIVITY"));
        waitUntil(() -> texts(feeds.findViewById(android.R.id.content)).stream().anyMatch(t -> t.contains("second bars")));

        Account ava = JobTestSupport.signUp("ava");
        OtherJobsTest.post(ava, "startbattle", "loved bars", null);
        // Takes the first battle of ava's timeline as the one to love; ava's only post is "loved
        // bars".
        String loved = json(call("GET", "/api/v1/users/timeline", ava.token, "page", "1")).getAsJsonArray("data").get(0)
                .getAsJsonObject().getAsJsonObject("battle").get("id").getAsString();
        call("POST", "/api/v1/loves", me.token, "userId", me.id, "battleId", loved);
        // The favourites list holds the header plus the one loved battle, hence 2.
        root.findViewById(R.id.layoutFavorite).performClick();
        waitUntil(() -> shownItems(root) == 2);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.layoutProfile).performClick();
        assertEquals("FAVORITE", waitForStart(main, BAFeedsActivity.class).getStringExtra("BA_INTENT_TITLE_ACTIVITY"));

        // The loved battle is deleted (the feed screen's broadcast): it leaves the favourites, and the timeline keeps both of mine.
        LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent("BA_LOCAL_BROADCAST_UPDATE_TIMELINE").putExtra("BA_INTENT_BATTLEID", loved));
        waitUntil(() -> shownItems(root) == 1);
        root.findViewById(R.id.layoutTimeLine).performClick();
        // Waits for more than the header before asserting, since switching tabs reloads the list;
        // my two battles are untouched by the delete.
        waitUntil(() -> shownItems(root) > 1);
        assertEquals(3, shownItems(root));
    }

    /** Opens a user's profile as the app's name links do (HashTagHelper.openProfile) and starts the intent it sends. */
    static BAProfileActivity openProfile(Account account) {
        // A fresh MainActivity serves only as the context from which the name link starts the
        // profile.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HashTagHelper.openProfile(main, account.username);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(BAProfileActivity.class, intent).setup().get();
    }

    /** Waits until the activity has started one of this type and returns its intent. */
    static Intent waitForStart(Activity from, Class<?> type) {
        // A one-element array lets the lambda store the match, since it cannot assign a local
        // variable.
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            // Each poll pops one started intent. Intents for other activity types are dropped, and
            // once a match is held the wait ends with it.
            Intent next = shadowOf(from).getNextStartedActivity();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                started[0] = next;
            }
            return started[0] != null;
        });
        return started[0];
    }

    /** Another user's profile shows Follow and Request Battle, which follows and opens the beats; the bell turns notifications on and off. */
    @Test
    public void otherProfileFollowAndBell() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "mia");
        Account ron = JobTestSupport.signUp("ron");
        OtherJobsTest.post(ron, "startbattle", "ron bars", null);

        BAProfileActivity profile = openProfile(ron);
        View root = profile.findViewById(android.R.id.content);
        // Waits for the header plus ron's battle and for the follow button, since the follow state
        // loads separately.
        waitUntil(() -> shownItems(root) == 2 && texts(root).contains("FOLLOW"));
        System.out.println("Profile of ron: " + texts(root));
        assertTrue(texts(root).contains("Request Battle") && !texts(root).contains("Edit Profile"));
        assertEquals(ron.username, ((TextView) profile.findViewById(R.id.textViewTitleProfile)).getText().toString());

        root.findViewById(R.id.buttonRequestBattle).performClick();
        // Request Battle opens the beat picker with ron as the first user; the wait below shows it
        // also follows him.
        Intent music = waitForStart(profile, BAMusicActivity.class);
        assertEquals(ron.id, music.getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1ID"));
        assertEquals(ron.username, music.getStringExtra("BA_INTENT_RECORDING_VIDEO_USER1USERNAME"));
        waitUntil(() -> texts(root).contains("FOLLOWING"));

        profile.findViewById(R.id.menu_notify).performClick();
        // The first entry is read before the wait but only its followingId is checked; ron is the
        // only followed user, so he is first.
        JsonObject notified = json(call("GET", "/api/v1/users/notified-following", me.token)).getAsJsonArray("data").get(0).getAsJsonObject();
        // Polls the server until the bell's tap has turned the notified flag on.
        waitUntil(() -> json(call("GET", "/api/v1/users/notified-following", me.token)).getAsJsonArray("data").get(0).getAsJsonObject().get("notified").getAsBoolean());
        assertEquals(ron.id, notified.get("followingId").getAsString());

        // Turning off asks first, so the dialog's turn-off button must be tapped.
        profile.findViewById(R.id.menu_notify).performClick();
        dialogText(app.getString(R.string.btn_turn_off_push_notification)).performClick();
        waitUntil(() -> !json(call("GET", "/api/v1/users/notified-following", me.token)).getAsJsonArray("data").get(0).getAsJsonObject().get("notified").getAsBoolean());
    }

    /** The profile menu copies the profile link, blocks the user (after a confirmation) and unblocks again. */
    @Test
    public void profileMenuCopiesLinkBlocksAndUnblocks() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "max");
        Account ted = JobTestSupport.signUp("ted");
        // Following ted first makes the profile show FOLLOWING, and the wait also holds until the
        // menu is shown.
        call("POST", "/api/v1/follows", me.token, "followerId", me.id, "followingId", ted.id);

        BAProfileActivity profile = openProfile(ted);
        View root = profile.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("FOLLOWING") && profile.findViewById(R.id.menu_profile).isShown());

        profile.findViewById(R.id.menu_profile).performClick();
        dialogText(profile.getString(R.string.copy_profile_url)).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the public profile address ending in /u/ and ted's name.
        assertEquals("http://www.videoduel.example/u/" + ted.username, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        profile.findViewById(R.id.menu_profile).performClick();
        // The first "Block" is the menu choice and the second confirms it.
        dialogText("Block").performClick();
        dialogText("Block").performClick();
        waitUntil(() -> dialogText(profile.getString(R.string.tile_block_success)) != null);
        assertTrue(json(call("GET", "/api/v1/users/check-block-status", me.token, "blockeeId", ted.id)).get("blocked").getAsBoolean());
        // Blocking also removes my follow of ted, leaving the following list empty.
        assertEquals(0, json(call("GET", "/api/v1/users/following", me.token)).getAsJsonArray("data").size());

        profile.findViewById(R.id.menu_profile).performClick();
        // Unblocking needs no confirmation; one tap is enough.
        dialogText("Unblock").performClick();
        waitUntil(() -> dialogText(profile.getString(R.string.tile_unblock_success)) != null);
        assertFalse(json(call("GET", "/api/v1/users/check-block-status", me.token, "blockeeId", ted.id)).get("blocked").getAsBoolean());
    }

    /** The followers count of the Me tab opens the followers list, where I follow one back; the following count opens the following list. */
    @Test
    public void followersAndFollowingLists() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "fay");
        Account ann = JobTestSupport.signUp("ann"), bob = JobTestSupport.signUp("bob");
        call("POST", "/api/v1/follows", ann.token, "followerId", ann.id, "followingId", me.id);
        call("POST", "/api/v1/follows", bob.token, "followerId", bob.id, "followingId", me.id);
        call("POST", "/api/v1/follows", me.token, "followerId", me.id, "followingId", bob.id);

        MainActivity main = JobTestSupport.meTab();
        View root = main.findViewById(android.R.id.content);
        waitUntil(() -> shownItems(root) == 1);
        assertEquals("2", ((TextView) root.findViewById(R.id.textViewProfileFollowersNum)).getText().toString());

        root.findViewById(R.id.layoutFollowers).performClick();
        BAFollowActivity followers = Robolectric.buildActivity(BAFollowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View list = followers.findViewById(android.R.id.content);
        waitUntil(() -> texts(list).contains(ann.username) && texts(list).contains(bob.username));
        System.out.println("Followers: " + texts(list));
        assertTrue(texts(list).contains("FOLLOWERS"));
        RecyclerView rows = (RecyclerView) followers.findViewById(R.id.recyclerViewFollow);
        // Walks the laid-out child rows rather than adapter positions and taps the follow button
        // on ann's row.
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(ann.username)) {
                rows.getChildAt(i).findViewById(R.id.imageButtonFollow).performClick();
            }
        }
        // Polls the server until following ann raises my following count to 2.
        waitUntil(() -> json(call("GET", "/api/v1/users/following", me.token)).getAsJsonArray("data").size() == 2);

        root.findViewById(R.id.layoutFollowing).performClick();
        BAFollowActivity following = Robolectric.buildActivity(BAFollowActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View list2 = following.findViewById(android.R.id.content);
        waitUntil(() -> texts(list2).contains(bob.username) && texts(list2).contains(ann.username));
        assertTrue(texts(list2).contains("FOLLOWING"));
    }

    /** The profile's Instagram, SoundCloud and YouTube icons open the user's pages (the app, or the web when it is missing). */
    @Test
    public void socialIconsOpenTheUsersPages() {
        Application app = RuntimeEnvironment.getApplication();
        JobTestSupport.signUpAndLogIn(app, "sol");
        Account dj = JobTestSupport.signUp("dj");
        // Dj sets Instagram and SoundCloud names but no YouTube one, so the YouTube icon must stay
        // hidden.
        call("PUT", "/api/v1/users/instagram", dj.token, "instagram", "dj.insta");
        call("PUT", "/api/v1/users/soundcloud", dj.token, "soundcloud", "djsounds");
        PackageInfo instagram = new PackageInfo();
        instagram.packageName = app.getString(R.string.package_instagram);
        // Registers a package under the app's Instagram package name, so the icon takes the in-app
        // path and the intent names that package.
        shadowOf(app.getPackageManager()).installPackage(instagram);

        BAProfileActivity profile = openProfile(dj);
        View root = profile.findViewById(android.R.id.content);
        waitUntil(() -> shownItems(root) == 1);
        assertFalse(root.findViewById(R.id.imageViewYouTubeProfile).isShown());

        root.findViewById(R.id.imageViewInstagramProfile).performClick();
        Intent app1 = shadowOf(profile).getNextStartedActivity();
        assertEquals("http://instagram.com/_u/dj.insta", app1.getDataString());
        assertEquals(instagram.packageName, app1.getPackage());

        root.findViewById(R.id.imageViewSoundCloudProfile).performClick();
        Intent web = shadowOf(profile).getNextStartedActivity();
        // SoundCloud is not installed, so the link opens in the web view with the address passed
        // as the "url" extra.
        assertEquals("http://soundcloud.com/djsounds", web.getStringExtra("url"));
    }

    /** Profile rules: an unknown name ends in an error that closes the screen; my own name opens my profile without menu; empty lists show their hints; unfollow asks first. */
    @Test
    public void profileRulesAndHints() {
        Application app = RuntimeEnvironment.getApplication();
        Account me = JobTestSupport.signUpAndLogIn(app, "rul");
        Account kim = JobTestSupport.signUp("kim");
        Account ghost = new Account();
        // Derived from kim's name, so the name is unique per run and belongs to no account.
        ghost.username = "ghost" + kim.username;

        BAProfileActivity missing = openProfile(ghost);
        // The error dialog joins the string resource, the name and " does not exist!"; its "Lol"
        // button closes the profile.
        waitUntil(() -> dialogText(app.getString(R.string.msg_shit_happened) + ghost.username + " does not exist!") != null);
        dialogText("Lol").performClick();
        assertTrue(missing.isFinishing());

        BAProfileActivity own = openProfile(me);
        View ownRoot = own.findViewById(android.R.id.content);
        waitUntil(() -> shownItems(ownRoot) == 1);
        assertTrue(texts(ownRoot).contains("Edit Profile") && !texts(ownRoot).contains("FOLLOW"));
        // My own profile hides the menu that other profiles show.
        assertFalse(own.findViewById(R.id.ll_menu).isShown());
        waitUntil(() -> texts(ownRoot).contains(app.getString(R.string.hint_empty_timeline_other)));
        ownRoot.findViewById(R.id.layoutFavorite).performClick();
        // Switching to favourites with none loved shows the empty-favourites hint.
        waitUntil(() -> texts(ownRoot).contains(app.getString(R.string.hint_empty_favorite)));

        call("POST", "/api/v1/follows", me.token, "followerId", me.id, "followingId", kim.id);
        BAProfileActivity other = openProfile(kim);
        View root = other.findViewById(android.R.id.content);
        waitUntil(() -> texts(root).contains("FOLLOWING") && texts(root).contains(app.getString(R.string.hint_empty_timeline_other)));
        // Tapping FOLLOWING only asks, so the follow stays until "Unfollow" is confirmed.
        root.findViewById(R.id.layoutFollowProfile).performClick();
        assertEquals(1, json(call("GET", "/api/v1/users/following", me.token)).getAsJsonArray("data").size());
        dialogText("Unfollow").performClick();
        waitUntil(() -> json(call("GET", "/api/v1/users/following", me.token)).getAsJsonArray("data").size() == 0);
        // After the unfollow the button reads FOLLOW again.
        assertTrue(texts(root).contains("FOLLOW"));
    }
}
