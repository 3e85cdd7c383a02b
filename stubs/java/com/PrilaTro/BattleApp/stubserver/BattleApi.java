// Stands in for the app's backend: every endpoint the app calls under /api/v1, /api/v2 and /api/v3 (README.md), answered from stored data.
package com.PrilaTro.BattleApp.stubserver;

import com.PrilaTro.BattleApp.stubserver.BattleData.Activity;
import com.PrilaTro.BattleApp.stubserver.BattleData.Battle;
import com.PrilaTro.BattleApp.stubserver.BattleData.Block;
import com.PrilaTro.BattleApp.stubserver.BattleData.Comment;
import com.PrilaTro.BattleApp.stubserver.BattleData.CommentLove;
import com.PrilaTro.BattleApp.stubserver.BattleData.Follow;
import com.PrilaTro.BattleApp.stubserver.BattleData.Featured;
import com.PrilaTro.BattleApp.stubserver.BattleData.Group;
import com.PrilaTro.BattleApp.stubserver.BattleData.GroupMessage;
import com.PrilaTro.BattleApp.stubserver.BattleData.Love;
import com.PrilaTro.BattleApp.stubserver.BattleData.Member;
import com.PrilaTro.BattleApp.stubserver.BattleData.MusicStar;
import com.PrilaTro.BattleApp.stubserver.BattleData.Report;
import com.PrilaTro.BattleApp.stubserver.BattleData.User;
import com.PrilaTro.BattleApp.stubserver.BattleData.Vote;
import com.PrilaTro.BattleApp.stubserver.BattleServer.Reply;
import com.PrilaTro.BattleApp.stubserver.BattleServer.Request;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static com.PrilaTro.BattleApp.stubserver.BattleData.PER_PAGE;
import static com.PrilaTro.BattleApp.stubserver.BattleData.before;
import static com.PrilaTro.BattleApp.stubserver.BattleData.iso;
import static com.PrilaTro.BattleApp.stubserver.BattleData.json;
import static com.PrilaTro.BattleApp.stubserver.BattleData.o;
import static com.PrilaTro.BattleApp.stubserver.BattleData.page;
import static com.PrilaTro.BattleApp.stubserver.BattleData.paged;
import static com.PrilaTro.BattleApp.stubserver.BattleData.str;

/**
 * The caller is the user of the X-Access-Token header; parameters naming the caller are not
 * trusted. Lists answer {data, perPage} with full pages while more exist (cursor maxId exclusive,
 * newest first, or 1-based page); successes are 200 with a JSON body, refusals 4xx {message}.
 */
final class BattleApi {

    private static final List<String> TYPES = List.of("startbattle", "battleout", "continuebattle", "requestbattle", "challenge");
    private static final int[] PROFILE_DAYS = {0, 1, 3, 7, 30, 180};

    private BattleApi() {
    }

    static void register(BattleServer s) {
        BattleData d = s.data;
        accounts(s, d);
        battles(s, d);
        social(s, d);
        activities(s, d);
        groups(s, d);
        catalogue(s, d);
    }

    // ---- helpers

    static User me(BattleData d, Request r) {
        User user = d.tokenUser(r.token);
        if (user == null) {
            throw new Reply(401, "Please log in again");
        }
        if ("blocked".equals(user.type)) {
            throw new Reply(403, "This account has been blocked");
        }
        return user;
    }

    static User other(BattleData d, String ref) {
        User user = d.ref(ref);
        if (user == null) {
            throw new Reply(404, "This user does not exist");
        }
        return user;
    }

    /** The profile owner named by searchUserId, else the caller. */
    static User owner(BattleData d, Request r, User viewer) {
        if (empty(r.p("searchUserId"))) {
            if (viewer == null) {
                throw new Reply(401, "Please log in again");
            }
            return viewer;
        }
        return other(d, r.p("searchUserId"));
    }

    /** A battle the caller may see: public, their own, or in one of their groups. */
    static Battle battle(BattleData d, String id, User viewer) {
        Battle battle = d.battle(id);
        if (battle == null || battle.deleted) {
            throw new Reply(404, "This battle does not exist");
        }
        boolean member = battle.groupId != null && viewer != null && d.joined(d.groups.get(battle.groupId), viewer.id);
        if (!member && !d.visible(battle, viewer)) {
            throw new Reply(403, "This battle is private");
        }
        return battle;
    }

    static Reply field(String field, String message) {
        return new Reply(403, o("field", field, "message", message));
    }

    static JsonObject ok(String message) {
        return o("message", message);
    }

    static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }

    static String trim(String value) {
        return empty(value) ? null : value.trim();
    }

    static float number(String value) {
        try {
            return value == null ? 0 : Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Users named in a comma or space separated list of ids or @usernames. */
    static List<User> named(BattleData d, String list) {
        Set<User> result = new LinkedHashSet<>();
        if (list != null) {
            for (String name : list.split("[,\\s]+")) {
                User user = d.ref(name.replaceFirst("^@", ""));
                if (user != null) {
                    result.add(user);
                }
            }
        }
        return new ArrayList<>(result);
    }

    static User byLogin(BattleData d, String emailOrUsername) {
        for (User user : d.users.values()) {
            if (emailOrUsername != null && (emailOrUsername.trim().equalsIgnoreCase(user.email) || emailOrUsername.trim().equalsIgnoreCase(user.username))) {
                return user;
            }
        }
        return null;
    }

    static JsonObject login(BattleData d, User user, String message) {
        return o("exists", true, "message", message, "token", d.newToken(user), "user", d.userLogin(user));
    }

    static JsonObject profile(BattleData d, User owner, User viewer, String message) {
        return o("user", d.user(owner, viewer), "isSelf", viewer != null && viewer.id == owner.id, "isShowVotes", false,
                "message", message);
    }

    static JsonArray array(List<? extends JsonElement> items) {
        return (JsonArray) json(items);
    }

    static Object forgot(BattleServer s, Request r) {
        synchronized (s.data) {
            User user = empty(r.p("email")) ? null : byLogin(s.data, r.p("email"));
            if (user == null || user.email == null) {
                throw new Reply(403, "No account uses this email address");
            }
            return ok("To reset your password, follow the link sent to " + user.email + ".");
        }
    }

    // ---- accounts, profile and uploads

    private static void accounts(BattleServer s, BattleData d) {
        s.route("POST", "users/signup", r -> {
            String email = trim(r.p("email")), username = trim(r.p("username")), facebookId = trim(r.p("facebookId"));
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw field("email", "Please enter a valid email address");
            }
            if (username == null || !username.matches("[A-Za-z0-9_]+")) {
                throw field("username", "A username has only letters, digits and _");
            }
            for (User user : d.users.values()) {
                if (email.equalsIgnoreCase(user.email)) {
                    throw field("email", "This email is already registered");
                }
                if (username.equalsIgnoreCase(user.username)) {
                    throw field("username", "This username is already taken");
                }
                if (facebookId != null && facebookId.equals(user.facebookId)) {
                    throw field("email", "This Facebook account already has an account");
                }
            }
            if (empty(r.p("password")) && facebookId == null) {
                throw new Reply(400, "Please enter a password");
            }
            User user = new User();
            user.id = d.nextId();
            user.email = email;
            user.username = username;
            user.passwordHash = empty(r.p("password")) ? null : BattleData.hash(BattleData.randomString(8), r.p("password"));
            user.name = trim(r.p("name")) != null ? trim(r.p("name")) : username;
            user.picture = String.valueOf(r.p("profilePictureUrl")).startsWith("http") ? r.p("profilePictureUrl") : null;
            user.facebookId = facebookId;
            user.createdAt = System.currentTimeMillis();
            d.users.put(user.id, user);
            return login(d, user, "Welcome, " + user.name + "!");
        });
        s.route("POST", "users/login", r -> {
            User user = byLogin(d, r.p("emailOrUsername"));
            if (user == null || !BattleData.passwordMatches(user, r.p("password"))) {
                throw new Reply(401, "Wrong email, username or password");
            }
            if ("blocked".equals(user.type)) {
                throw new Reply(403, "This account has been blocked");
            }
            return login(d, user, "Welcome back, " + user.name + "!");
        });
        s.route("GET", "users/connect-with-facebook", r -> {
            String facebookId = trim(r.p("facebookId"));
            for (User user : d.users.values()) {
                if (facebookId != null && facebookId.equals(user.facebookId)) {
                    if ("blocked".equals(user.type)) {
                        throw new Reply(403, "This account has been blocked");
                    }
                    return login(d, user, "Welcome back, " + user.name + "!");
                }
            }
            return o("exists", false, "message", "No account uses this Facebook account yet");
        });
        s.route("PUT", "users/connect-account-with-facebook", r -> {
            User me = me(d, r);
            String facebookId = trim(r.p("facebookId"));
            if (facebookId == null) {
                throw new Reply(400, "The Facebook id is missing");
            }
            for (User user : d.users.values()) {
                if (user != me && facebookId.equals(user.facebookId)) {
                    throw new Reply(403, "This Facebook account belongs to another account");
                }
            }
            me.facebookId = facebookId;
            if (me.picture == null && String.valueOf(r.p("profilePictureUrl")).startsWith("http")) {
                me.picture = r.p("profilePictureUrl");
            }
            return ok("Your account is connected to Facebook");
        });
        s.route("PUT", "users/password", r -> {
            User me = me(d, r);
            if (me.passwordHash != null && !BattleData.passwordMatches(me, r.p("oldPassword"))) {
                throw new Reply(403, "Your old password is incorrect");
            }
            if (empty(r.p("newPassword"))) {
                return ok("Please enter a new password");
            }
            me.passwordHash = BattleData.hash(BattleData.randomString(8), r.p("newPassword"));
            return ok("Successfully changed to new password!");
        });

        s.route("GET", "users/profile", r -> {
            User viewer = d.tokenUser(r.token);
            User owner = empty(r.p("searchUserId")) ? viewer : d.ref(r.p("searchUserId"));
            return owner == null ? ok("This user does not exist") : profile(d, owner, viewer, null);
        });
        s.route("GET", "users/profile/{}", r -> {
            User owner = d.ref(r.var(0));
            return owner == null ? ok(r.var(0) + " does not exist") : profile(d, owner, d.tokenUser(r.token), null);
        });
        s.route("PUT", "users/profile", r -> {
            User me = me(d, r);
            String email = trim(r.p("email")), username = trim(r.p("username"));
            if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw field("email", "Please enter a valid email address");
            }
            if (username != null && !username.matches("[A-Za-z0-9_]+")) {
                throw field("username", "A username has only letters, digits and _");
            }
            for (User user : d.users.values()) {
                if (user != me && email != null && email.equalsIgnoreCase(user.email)) {
                    throw field("email", "This email is already registered");
                }
                if (user != me && username != null && username.equalsIgnoreCase(user.username)) {
                    throw field("username", "This username is already taken");
                }
            }
            me.email = email != null ? email : me.email;
            me.username = username != null ? username : me.username;
            me.name = trim(r.p("name")) != null ? trim(r.p("name")) : me.name;
            me.picture = trim(r.p("profilePictureUrl")) != null ? trim(r.p("profilePictureUrl")) : me.picture;
            me.phone = r.p("phone") != null ? r.p("phone").trim() : me.phone;
            me.bio = r.p("bio") != null ? r.p("bio").trim() : me.bio;
            me.showProfileChoice = Math.max(0, Math.min(5, r.i("showProfileChoice", me.showProfileChoice)));
            return profile(d, me, me, "Your profile is saved");
        });
        s.route("PUT", "users/profile-picture", r -> {
            User me = me(d, r);
            if (empty(r.p("profilePictureUrl"))) {
                throw new Reply(400, "The picture is missing");
            }
            me.picture = r.p("profilePictureUrl").trim();
            return profile(d, me, me, "Your picture is saved");
        });
        s.route("PUT", "users/soundcloud", r -> {
            me(d, r).soundcloud = trim(r.p("soundcloud"));
            return ok("SoundCloud saved");
        });
        s.route("PUT", "users/instagram", r -> {
            me(d, r).instagram = trim(r.p("instagram"));
            return ok("Instagram saved");
        });
        s.route("PUT", "users/youtube", r -> {
            me(d, r).youtube = trim(r.p("youtube"));
            return ok("YouTube saved");
        });

        s.route("GET", "get-presigned-url-for-thumbnail-gif", r -> o("url", s.presign("covers", "gif", me(d, r).id)));
        s.route("GET", "get-presigned-url-for-video", r -> o("url", s.presign("videos", "mp4", me(d, r).id)));
        s.route("GET", "get-presigned-url-for-profile-picture", r -> o("url", s.presign("pictures", "png", me(d, r).id)));
    }

    // ---- battles, feeds, votes, loves and comments

    private static void battles(BattleServer s, BattleData d) {
        s.route("POST", "battles/post", r -> {
            User me = me(d, r);
            long now = System.currentTimeMillis();
            if (!TYPES.contains(r.p("type"))) {
                throw new Reply(400, "Unknown battle type");
            }
            if (empty(r.p("videoUrl"))) {
                throw new Reply(400, "The video is missing");
            }
            Battle battle = new Battle();
            battle.id = d.nextId();
            battle.type = r.p("type");
            battle.createdAt = battle.updatedAt = now;
            battle.videoUrl = r.p("videoUrl").trim();
            battle.thumbnailUrl = trim(r.p("thumbnailUrl"));
            battle.duration1 = number(r.p("duration1"));
            battle.duration2 = number(r.p("duration2"));
            battle.caption1 = r.p("caption1");
            battle.caption2 = r.p("caption2");
            battle.musicId = trim(r.p("musicId"));
            battle.challengeId = trim(r.p("challengeId"));
            battle.rectangle = "true".equals(r.p("isRectangle"));
            battle.isPublic = "true".equals(r.p("public"));
            do {
                battle.shareId = BattleData.randomString(8);
            } while (d.battleByShareId(battle.shareId) != null);
            Group group = empty(r.p("groupId")) ? null : d.group(r.p("groupId"));
            if (!empty(r.p("groupId"))) {
                if (group == null || !d.joined(group, me.id)) {
                    throw new Reply(403, "You are not in this group");
                }
                battle.groupId = group.id;
                battle.isPublic = false;
            }
            if ("battleout".equals(battle.type)) {
                Battle original = empty(r.p("shareId")) ? null : d.battleByShareId(r.p("shareId").trim());
                if (original == null || original.deleted) {
                    throw new Reply(404, "The battle you answer does not exist");
                }
                if (original.user1Id == me.id) {
                    throw new Reply(400, "You can't battle yourself");
                }
                if (d.blocked(me.id, original.user1Id)) {
                    throw new Reply(403, "You can't battle this user");
                }
                battle.user1Id = original.user1Id;
                battle.user2Id = me.id;
                battle.threadId = original.threadId;
                battle.caption1 = battle.caption1 != null ? battle.caption1 : original.caption1;
                battle.musicId = battle.musicId != null ? battle.musicId : original.musicId;
            } else {
                battle.user1Id = me.id;
                battle.threadId = battle.id;
            }
            if ("challenge".equals(battle.type) && (battle.challengeId == null || d.challenge(battle.challengeId) == null)) {
                throw new Reply(400, "This challenge does not exist");
            }
            d.battles.put(battle.id, battle);
            d.boardChangedAt = now;
            if (group != null) {
                GroupMessage message = d.groupMessage(group, me.id, "battle", null, battle.id);
                return o("groupMessageId", str(message.id), "groupMessage", d.groupMessage(message, me));
            }
            if ("battleout".equals(battle.type)) {
                d.activity("fight", me.id, battle.user1Id, battle.id, null, null);
            }
            for (User user : named(d, r.p("people"))) {
                if ("startbattle".equals(battle.type) || "requestbattle".equals(battle.type)) {
                    d.activity("startbattle".equals(battle.type) ? "start" : "request", me.id, user.id, battle.id, null, null);
                }
            }
            for (User user : named(d, r.p("usernames"))) {
                d.activity("mentioninbattle", me.id, user.id, battle.id, null, null);
            }
            if (battle.isPublic) {
                for (Follow follow : new ArrayList<>(d.follows)) {
                    if (follow.followingId == me.id) {
                        d.activity("post", me.id, follow.followerId, battle.id, null, null);
                    }
                }
            }
            return o("message", "Battle posted", "shareId", battle.shareId, "public", battle.isPublic);
        });
        s.route("GET", "battles/{}", r -> {
            User viewer = d.tokenUser(r.token);
            Battle battle = d.battleByShareId(r.var(0));
            if (battle == null) {
                throw new Reply(404, "This battle does not exist");
            }
            if (battle.deleted) {
                return ok("This battle was deleted");
            }
            boolean member = battle.groupId != null && viewer != null && d.joined(d.groups.get(battle.groupId), viewer.id);
            if (!member && !d.visible(battle, viewer)) {
                return ok("This battle is private");
            }
            return o("battle", d.battle(battle, viewer));
        });
        s.route("PUT", "battles/set-public", r -> {
            User me = me(d, r);
            Battle battle = battle(d, r.p("battleId"), me);
            if (!d.involved(battle, me.id) || battle.groupId != null) {
                throw new Reply(403, "Only its battlers can make this battle public");
            }
            battle.isPublic = true;
            d.checkFeatured(battle);
            return o("message", "The battle is public", "shareId", battle.shareId, "public", true);
        });
        s.route("DELETE", "battles/delete", r -> {
            User me = me(d, r);
            Battle battle = battle(d, r.p("battleId"), me);
            if (!d.involved(battle, me.id)) {
                throw new Reply(403, "Only its battlers can delete this battle");
            }
            battle.deleted = true;
            d.boardChangedAt = System.currentTimeMillis();
            return ok("Battle deleted");
        });
        s.route("POST", "battles/view", r -> {
            battle(d, r.p("battleId"), d.tokenUser(r.token)).viewsCount++;
            return new JsonPrimitive("ok");
        });
        s.route("PUT", "battles/edit-caption", r -> {
            User me = me(d, r);
            Battle battle = battle(d, r.p("battleId"), me);
            if (battle.user1Id == me.id) {
                battle.caption1 = r.p("caption");
            } else if (battle.user2Id != null && battle.user2Id == me.id) {
                battle.caption2 = r.p("caption");
            } else {
                throw new Reply(403, "Only its battlers can edit this battle");
            }
            battle.updatedAt = System.currentTimeMillis();
            return ok("Caption saved");
        });
        s.route("GET", "battles/list-responses", r -> {
            User viewer = d.tokenUser(r.token);
            Long thread = BattleData.number(r.p("threadId"));
            List<Battle> list = d.battles(b -> thread != null && b.threadId == thread && "battleout".equals(b.type) && d.visible(b, viewer));
            if ("votes".equals(r.p("orderBy"))) {
                list.sort(Comparator.comparingInt(d::votesCount).reversed());
            } else if ("views".equals(r.p("orderBy"))) {
                list.sort(Comparator.comparingInt((Battle b) -> b.viewsCount).reversed());
            }
            return paged(d.battleList(list, viewer));
        });
        s.route("GET", "battles/list-recent-battles", r -> {
            User viewer = d.tokenUser(r.token);
            User one = other(d, r.p("user1Id")), two = other(d, r.p("user2Id"));
            return paged(d.battleList(d.battles(b -> d.visible(b, viewer) && b.user2Id != null
                    && ((b.user1Id == one.id && b.user2Id == two.id) || (b.user1Id == two.id && b.user2Id == one.id))), viewer));
        });
        s.route("PUT", "users/timeline/hide", r -> {
            User me = me(d, r);
            d.hides.add(me.id + ":" + battle(d, r.p("battleId"), me).id);
            return ok("Hidden from your timeline");
        });
        s.route("PUT", "users/timeline/star", r -> {
            User me = me(d, r);
            d.stars.add(me.id + ":" + battle(d, r.p("battleId"), me).id);
            return ok("Starred");
        });
        s.route("PUT", "users/timeline/unstar", r -> {
            User me = me(d, r);
            d.stars.remove(me.id + ":" + battle(d, r.p("battleId"), me).id);
            return ok("Unstarred");
        });

        s.route("GET", "users/feed", r -> {
            User me = me(d, r);
            Set<Long> followed = d.follows.stream().filter(f -> f.followerId == me.id).map(f -> f.followingId).collect(Collectors.toSet());
            List<Battle> list = d.battles(b -> d.visible(b, me) && !d.hides.contains(me.id + ":" + b.id)
                    && (d.involved(b, me.id) || followed.contains(b.user1Id) || (b.user2Id != null && followed.contains(b.user2Id))));
            return paged(d.feeds(before(list, b -> b.id, r.p("maxId")), me));
        });
        s.route("GET", "featureds/list", r -> {
            User viewer = d.tokenUser(r.token);
            return paged(featured(d, before(picks(d, viewer), f -> f.id, r.p("maxId")), viewer));
        });
        s.route("GET", "battles/list-public-open-battles", r -> {
            User viewer = d.tokenUser(r.token);
            return paged(d.feeds(before(d.battles(open(d, viewer, null)), b -> b.id, r.p("maxId")), viewer));
        });
        s.route("GET", "battles/list-public-versus-battles", r -> {
            User viewer = d.tokenUser(r.token);
            return paged(d.feeds(before(d.battles(versus(d, viewer, null)), b -> b.id, r.p("maxId")), viewer));
        });
        s.route("GET", "battles/list-popular", r -> {
            User viewer = d.tokenUser(r.token);
            List<Battle> list = d.battles(b -> b.isPublic && d.visible(b, viewer));
            list.sort(Comparator.comparingInt(d::votesCount).reversed());
            return array(d.feeds(list.subList(0, Math.min(PER_PAGE, list.size())), viewer));
        });
        s.route("GET", "users/timeline", r -> {
            User viewer = d.tokenUser(r.token);
            User owner = owner(d, r, viewer);
            boolean self = viewer != null && viewer.id == owner.id;
            long since = owner.showProfileChoice == 0 ? 0 : System.currentTimeMillis() - PROFILE_DAYS[owner.showProfileChoice] * BattleData.DAY;
            List<Battle> list = d.battles(b -> d.involved(b, owner.id) && !d.hides.contains(owner.id + ":" + b.id)
                    && (self ? !b.deleted && b.groupId == null : d.visible(b, viewer) && b.isPublic && b.createdAt >= since));
            list.sort(Comparator.comparing((Battle b) -> !d.stars.contains(owner.id + ":" + b.id)));
            return paged(d.feeds(page(list, r.i("page", 1)), viewer));
        });
        s.route("GET", "users/favorite", r -> {
            User viewer = d.tokenUser(r.token);
            User owner = owner(d, r, viewer);
            List<Battle> list = new ArrayList<>();
            for (int i = d.loves.size() - 1; i >= 0; i--) {
                Battle battle = d.battles.get(d.loves.get(i).battleId);
                if (d.loves.get(i).userId == owner.id && d.visible(battle, viewer)) {
                    list.add(battle);
                }
            }
            return paged(d.feeds(page(list, r.i("page", 1)), viewer));
        });
        s.route("GET", "users/starred-timeline", r -> {
            User viewer = d.tokenUser(r.token);
            User owner = owner(d, r, viewer);
            return paged(d.feeds(page(d.battles(b -> d.stars.contains(owner.id + ":" + b.id) && d.visible(b, viewer)), r.i("page", 1)), viewer));
        });

        BattleServer.Handler vote = r -> {
            User me = me(d, r);
            Battle battle = battle(d, r.p("battleId"), me);
            User voted = other(d, r.p("votedId"));
            if (!d.involved(battle, voted.id)) {
                throw new Reply(400, "Vote for one of the battlers");
            }
            if (voted.id == me.id) {
                throw new Reply(403, "You can't vote for yourself");
            }
            String deviceId = trim(r.p("deviceId"));
            for (Vote v : d.votes) {
                if (v.battleId == battle.id && (v.voterId == me.id || (deviceId != null && deviceId.equals(v.deviceId)))) {
                    throw new Reply(403, "You already voted on this battle");
                }
            }
            Vote v = new Vote();
            v.id = d.nextId();
            v.battleId = battle.id;
            v.voterId = me.id;
            v.votedId = voted.id;
            v.deviceId = deviceId;
            v.createdAt = System.currentTimeMillis();
            d.votes.add(v);
            d.boardChangedAt = v.createdAt;
            d.activity("vote", me.id, voted.id, battle.id, null, null);
            d.checkFeatured(battle);
            return ok("Voted for " + voted.name);
        };
        s.route("POST", "battles/vote", vote);
        s.route("POST", "loves", r -> {
            User me = me(d, r);
            Battle battle = battle(d, r.p("battleId"), me);
            if (d.loves.stream().noneMatch(l -> l.battleId == battle.id && l.userId == me.id)) {
                Love love = new Love();
                love.id = d.nextId();
                love.battleId = battle.id;
                love.userId = me.id;
                d.loves.add(love);
                d.activity("love", me.id, battle.user1Id, battle.id, null, null);
                if (battle.user2Id != null) {
                    d.activity("love", me.id, battle.user2Id, battle.id, null, null);
                }
            }
            return ok("Loved");
        });
        s.route("DELETE", "loves", r -> {
            User me = me(d, r);
            Battle battle = battle(d, r.p("battleId"), me);
            d.loves.removeIf(l -> l.battleId == battle.id && l.userId == me.id);
            return ok("Unloved");
        });

        s.route("GET", "battles/{}/comments", r -> {
            User viewer = d.tokenUser(r.token);
            Battle battle = battle(d, r.var(0), viewer);
            List<Comment> list = d.comments.values().stream().filter(c -> c.battleId == battle.id)
                    .sorted(Comparator.comparingLong((Comment c) -> c.id).reversed()).collect(Collectors.toList());
            List<Comment> page = before(list, c -> c.id, r.p("maxId"));
            Collections.reverse(page);
            return paged(page.stream().map(c -> d.comment(c, viewer)).collect(Collectors.toList()));
        });
        s.route("POST", "comments", r -> {
            User me = me(d, r);
            Battle battle = battle(d, r.p("battleId"), me);
            if (empty(r.p("content"))) {
                throw new Reply(400, "Please write a comment");
            }
            Comment comment = new Comment();
            comment.id = d.nextId();
            comment.battleId = battle.id;
            comment.userId = me.id;
            comment.content = r.p("content").trim();
            comment.createdAt = System.currentTimeMillis();
            d.comments.put(comment.id, comment);
            d.activity("comment", me.id, battle.user1Id, battle.id, comment.id, battle.groupId);
            if (battle.user2Id != null) {
                d.activity("comment", me.id, battle.user2Id, battle.id, comment.id, battle.groupId);
            }
            for (User user : named(d, r.p("usernames"))) {
                if (battle.groupId == null || d.joined(d.groups.get(battle.groupId), user.id)) {
                    d.activity("mentionincomment", me.id, user.id, battle.id, comment.id, battle.groupId);
                }
            }
            return o("commentId", str(comment.id), "message", "Comment posted");
        });
        s.route("DELETE", "comments", r -> {
            User me = me(d, r);
            Comment comment = comment(d, r.p("commentId"));
            if (comment.userId != me.id && !d.involved(d.battles.get(comment.battleId), me.id)) {
                throw new Reply(403, "You can't delete this comment");
            }
            d.comments.remove(comment.id);
            d.commentLoves.removeIf(l -> l.commentId == comment.id);
            return ok("Comment deleted");
        });
        s.route("POST", "comments/love", r -> {
            User me = me(d, r);
            Comment comment = comment(d, r.p("commentId"));
            battle(d, String.valueOf(comment.battleId), me);
            if (d.commentLoves.stream().noneMatch(l -> l.commentId == comment.id && l.userId == me.id)) {
                CommentLove love = new CommentLove();
                love.id = d.nextId();
                love.commentId = comment.id;
                love.userId = me.id;
                d.commentLoves.add(love);
                d.activity("lovecomment", me.id, comment.userId, comment.battleId, comment.id, d.battles.get(comment.battleId).groupId);
            }
            return ok("Loved");
        });
        s.route("DELETE", "comments/unlove", r -> {
            User me = me(d, r);
            Comment comment = comment(d, r.p("commentId"));
            d.commentLoves.removeIf(l -> l.commentId == comment.id && l.userId == me.id);
            return ok("Unloved");
        });
    }

    static Comment comment(BattleData d, String id) {
        Long key = BattleData.number(id);
        Comment comment = key == null ? null : d.comments.get(key);
        if (comment == null) {
            throw new Reply(404, "This comment does not exist");
        }
        return comment;
    }

    static List<Featured> picks(BattleData d, User viewer) {
        List<Featured> list = new ArrayList<>();
        for (int i = d.featured.size() - 1; i >= 0; i--) {
            Battle battle = d.battles.get(d.featured.get(i).battleId);
            if (d.visible(battle, viewer) && battle.isPublic && (viewer == null || !d.hides.contains(viewer.id + ":" + battle.id))) {
                list.add(d.featured.get(i));
            }
        }
        return list;
    }

    static List<JsonObject> featured(BattleData d, List<Featured> picks, User viewer) {
        return picks.stream().map(f -> d.feed(f.id, d.battles.get(f.battleId), viewer, true)).collect(Collectors.toList());
    }

    static Predicate<Battle> open(BattleData d, User viewer, String musicId) {
        return b -> b.isPublic && d.visible(b, viewer) && b.user2Id == null && !"battleout".equals(b.type)
                && (musicId == null || musicId.equals(b.musicId));
    }

    static Predicate<Battle> versus(BattleData d, User viewer, String musicId) {
        return b -> b.isPublic && d.visible(b, viewer) && "battleout".equals(b.type)
                && (musicId == null || musicId.equals(b.musicId));
    }

    // ---- follows, blocks, reports, search, recommendations and contacts

    private static void social(BattleServer s, BattleData d) {
        s.route("POST", "follows", r -> {
            User me = me(d, r);
            User user = other(d, r.p("followingId"));
            if (user.id == me.id) {
                throw new Reply(400, "You can't follow yourself");
            }
            if (d.blocked(me.id, user.id)) {
                throw new Reply(403, "You can't follow this user");
            }
            if (d.follow(me.id, user.id) == null) {
                Follow follow = new Follow();
                follow.id = d.nextId();
                follow.followerId = me.id;
                follow.followingId = user.id;
                follow.createdAt = follow.updatedAt = System.currentTimeMillis();
                d.follows.add(follow);
                d.activity("follow", me.id, user.id, null, null, null);
            }
            return ok("You follow " + user.name);
        });
        s.route("DELETE", "follows", r -> {
            User me = me(d, r);
            User user = other(d, r.p("followingId"));
            d.follows.removeIf(f -> f.followerId == me.id && f.followingId == user.id);
            return ok("You no longer follow " + user.name);
        });
        for (String path : new String[] {"notified", "unnotified"}) {
            s.route("PUT", path, r -> {
                User me = me(d, r);
                Follow follow = d.follow(me.id, other(d, r.p("followingId")).id);
                if (follow == null) {
                    throw new Reply(404, "You don't follow this user");
                }
                follow.notified = path.equals("notified");
                follow.updatedAt = System.currentTimeMillis();
                return ok(follow.notified ? "Notifications on" : "Notifications off");
            });
        }
        s.route("GET", "users/followers", r -> {
            User viewer = d.tokenUser(r.token);
            User owner = owner(d, r, viewer);
            List<Follow> list = follows(d, f -> f.followingId == owner.id);
            return paged(before(list, f -> f.id, r.p("maxId")).stream()
                    .map(f -> o("id", str(f.id), "follower", d.user(d.users.get(f.followerId), viewer))).collect(Collectors.toList()));
        });
        s.route("GET", "users/following", r -> {
            User viewer = d.tokenUser(r.token);
            User owner = owner(d, r, viewer);
            List<Follow> list = follows(d, f -> f.followerId == owner.id);
            return paged(before(list, f -> f.id, r.p("maxId")).stream()
                    .map(f -> o("id", str(f.id), "following", d.user(d.users.get(f.followingId), viewer))).collect(Collectors.toList()));
        });
        s.route("GET", "users/notified-following", r -> {
            User me = me(d, r);
            User owner = empty(r.p("searchUserId")) || d.ref(r.p("searchUserId")) == null ? me : d.ref(r.p("searchUserId"));
            List<Follow> list = follows(d, f -> f.followerId == owner.id);
            return paged(page(list, r.i("page", 1)).stream().map(f -> o("id", str(f.id), "followerId", str(f.followerId),
                    "followingId", str(f.followingId), "notified", f.notified, "following", d.user(d.users.get(f.followingId), me)))
                    .collect(Collectors.toList()));
        });
        s.route("GET", "users/friends", r -> {
            User me = me(d, r);
            return array(follows(d, f -> f.followerId == me.id && d.follow(f.followingId, me.id) != null).stream()
                    .map(f -> o("following", BattleData.groupUser(d.users.get(f.followingId)))).collect(Collectors.toList()));
        });

        s.route("POST", "blocks", r -> {
            User me = me(d, r);
            User user = other(d, r.p("blockeeId"));
            if (user.id == me.id) {
                throw new Reply(400, "You can't block yourself");
            }
            if (d.blocks.stream().noneMatch(b -> b.blockerId == me.id && b.blockeeId == user.id)) {
                Block block = new Block();
                block.id = d.nextId();
                block.blockerId = me.id;
                block.blockeeId = user.id;
                d.blocks.add(block);
                d.follows.removeIf(f -> (f.followerId == me.id && f.followingId == user.id) || (f.followerId == user.id && f.followingId == me.id));
            }
            return ok("You blocked " + user.name);
        });
        s.route("DELETE", "blocks", r -> {
            User me = me(d, r);
            User user = other(d, r.p("blockeeId"));
            d.blocks.removeIf(b -> b.blockerId == me.id && b.blockeeId == user.id);
            return ok("You unblocked " + user.name);
        });
        s.route("GET", "users/blockees", r -> {
            User me = me(d, r);
            List<Block> list = d.blocks.stream().filter(b -> b.blockerId == me.id)
                    .sorted(Comparator.comparingLong((Block b) -> b.id).reversed()).collect(Collectors.toList());
            return paged(page(list, r.i("page", 1)).stream().map(b -> o("id", str(b.id), "blockerId", str(b.blockerId),
                    "blockeeId", str(b.blockeeId), "blockee", d.user(d.users.get(b.blockeeId), me))).collect(Collectors.toList()));
        });
        s.route("GET", "users/check-block-status", r -> {
            User me = me(d, r);
            User blocker = empty(r.p("blockerId")) ? me : other(d, r.p("blockerId"));
            User blockee = empty(r.p("blockeeId")) ? me : other(d, r.p("blockeeId"));
            return o("blocked", d.blocks.stream().anyMatch(b -> b.blockerId == blocker.id && b.blockeeId == blockee.id));
        });
        s.route("POST", "reports", r -> {
            User me = me(d, r);
            Report report = new Report();
            report.id = d.nextId();
            report.userId = me.id;
            report.battleId = r.p("battleId");
            report.commentId = r.p("commentId");
            report.abuserId = r.p("abuserId");
            report.type = r.p("type");
            report.description = r.p("description");
            d.reports.add(report);
            User abuser = d.ref(report.abuserId);
            if (abuser != null && d.reports.stream().filter(p -> abuser == d.ref(p.abuserId)).map(p -> p.userId).distinct().count()
                    >= d.setting("blockAfterReports", 3)) {
                abuser.type = "blocked";
            }
            return ok("Thanks, we will look into it");
        });

        s.route("GET", "users/search", r -> {
            User viewer = d.tokenUser(r.token);
            List<User> list = search(d, r.p("searchTerm"), viewer);
            return array(list.subList(0, Math.min(20, list.size())).stream().map(u -> d.user(u, viewer)).collect(Collectors.toList()));
        });
        s.route("GET", "users/search-to-add-friends", r -> {
            User viewer = d.tokenUser(r.token);
            return paged(page(search(d, r.p("searchTerm"), viewer), r.i("page", 1)).stream().map(u -> d.user(u, viewer)).collect(Collectors.toList()));
        });
        s.route("GET", "users/recent", r -> {
            User me = me(d, r);
            Set<Long> recent = new LinkedHashSet<>();
            for (Battle battle : d.battles(b -> !b.deleted && b.user2Id != null && d.involved(b, me.id))) {
                recent.add(battle.user1Id == me.id ? battle.user2Id : battle.user1Id);
            }
            List<Activity> sent = new ArrayList<>(d.activities.values());
            Collections.reverse(sent);
            for (Activity activity : sent) {
                if (activity.fromUserId == me.id && List.of("start", "request", "mentioninbattle", "mentionincomment").contains(activity.type)) {
                    recent.add(activity.toUserId);
                }
            }
            return paged(recent.stream().filter(id -> !d.blocked(me.id, id)).limit(PER_PAGE)
                    .map(id -> o("id", str(id), "user", d.user(d.users.get(id), me))).collect(Collectors.toList()));
        });
        s.route("GET", "recommends", r -> {
            User me = me(d, r);
            List<User> list = d.users.values().stream().filter(u -> u != me && !d.blocked(me.id, u.id) && !"blocked".equals(u.type)
                    && d.follow(me.id, u.id) == null).sorted(Comparator.comparingInt((User u) -> d.followersCount(u.id)).reversed())
                    .collect(Collectors.toList());
            return paged(recommended(d, list, r.i("page", 1), me));
        });
        s.route("GET", "ranked-recommends", r -> {
            User me = me(d, r);
            List<User> list = d.users.values().stream().filter(u -> u != me && !d.blocked(me.id, u.id) && !"blocked".equals(u.type))
                    .sorted(Comparator.comparingInt((User u) -> d.votesReceived(u.id, 0)).thenComparingInt(u -> d.followersCount(u.id)).reversed())
                    .collect(Collectors.toList());
            return paged(recommended(d, list, r.i("page", 1), me));
        });
        s.route("POST", "contacts/match", r -> {
            User me = me(d, r);
            List<String> values = new ArrayList<>();
            if (r.json != null && r.json.isJsonObject() && r.json.getAsJsonObject().has("contacts")) {
                for (JsonElement contact : r.json.getAsJsonObject().getAsJsonArray("contacts")) {
                    for (String key : contact.getAsJsonObject().keySet()) {
                        JsonElement value = contact.getAsJsonObject().get(key);
                        if (value.isJsonPrimitive()) {
                            values.add(value.getAsString().trim());
                        }
                    }
                }
            }
            return array(d.users.values().stream().filter(u -> u != me && !d.blocked(me.id, u.id)
                    && values.stream().anyMatch(v -> v.equalsIgnoreCase(u.email) || samePhone(v, u.phone)))
                    .map(u -> d.user(u, me)).collect(Collectors.toList()));
        });
        s.route("POST", "users/match-facebook", r -> {
            User me = me(d, r);
            List<String> ids = r.all("facebookIds");
            return array(d.users.values().stream().filter(u -> u != me && u.facebookId != null && ids.contains(u.facebookId)
                    && !d.blocked(me.id, u.id)).map(u -> d.user(u, me)).collect(Collectors.toList()));
        });
    }

    static List<Follow> follows(BattleData d, Predicate<Follow> filter) {
        return d.follows.stream().filter(filter).sorted(Comparator.comparingLong((Follow f) -> f.id).reversed()).collect(Collectors.toList());
    }

    static List<User> search(BattleData d, String term, User viewer) {
        if (empty(term)) {
            return new ArrayList<>();
        }
        String t = term.trim().replaceFirst("^@", "").toLowerCase();
        return d.users.values().stream().filter(u -> u != viewer && !"blocked".equals(u.type)
                && (viewer == null || !d.blocked(viewer.id, u.id))
                && (u.username.toLowerCase().contains(t) || (u.name != null && u.name.toLowerCase().contains(t))))
                .sorted(Comparator.comparing((User u) -> !u.username.toLowerCase().startsWith(t)).thenComparing(u -> u.username.toLowerCase()))
                .collect(Collectors.toList());
    }

    static List<JsonObject> recommended(BattleData d, List<User> ranked, int page, User viewer) {
        List<JsonObject> result = new ArrayList<>();
        int rank = (Math.max(page, 1) - 1) * PER_PAGE;
        for (User user : page(ranked, page)) {
            result.add(o("id", str(user.id), "userId", str(user.id), "rank", ++rank, "user", d.user(user, viewer),
                    "isFollowed", d.follow(viewer.id, user.id) != null));
        }
        return result;
    }

    static boolean samePhone(String a, String b) {
        String x = a == null ? "" : a.replaceAll("\\D", ""), y = b == null ? "" : b.replaceAll("\\D", "");
        return x.length() >= 7 && y.length() >= 7 && (x.endsWith(y) || y.endsWith(x));
    }

    // ---- activities

    private static final List<String> BATTLE = List.of("start", "fight", "continue", "request", "mentioninbattle");

    static boolean inCategory(Activity activity, String category) {
        switch (category == null ? "all" : category) {
            case "battle":
                return BATTLE.contains(activity.type);
            case "friend":
                return activity.type.equals("follow");
            case "love":
                return activity.type.equals("love") || activity.type.equals("lovecomment");
            case "vote":
                return activity.type.equals("vote");
            case "comment":
                return activity.type.equals("comment");
            case "mention":
                return activity.type.startsWith("mention");
            default:
                return true;
        }
    }

    static List<Activity> activities(BattleData d, User me, boolean group, Predicate<Activity> filter) {
        List<Activity> list = d.activities.values().stream().filter(a -> a.toUserId == me.id && a.group == group && !a.hidden && filter.test(a))
                .collect(Collectors.toList());
        Collections.reverse(list);
        return list;
    }

    static JsonObject activityPage(BattleData d, User me, List<Activity> items, long lastRead, int unreadForMe) {
        return o("data", items.stream().map(a -> d.activity(a, me)).collect(Collectors.toList()), "perPage", PER_PAGE,
                "lastRead", iso(lastRead), "unreadForMe", unreadForMe);
    }

    private static void activities(BattleServer s, BattleData d) {
        s.route("GET", "users/activity", r -> {
            User me = me(d, r);
            List<Activity> items = new ArrayList<>();
            long lastRead = me.lastRead;
            if (empty(r.p("maxId"))) {
                items.addAll(activities(d, me, false, BattleData::forMe).stream().limit(3).collect(Collectors.toList()));
                me.lastRead = System.currentTimeMillis();
            }
            items.addAll(before(activities(d, me, false, a -> !BattleData.forMe(a)), a -> a.id, r.p("maxId")));
            return activityPage(d, me, items, lastRead, (int) activities(d, me, false, a -> BattleData.forMe(a) && a.createdAt > me.lastReadForMe).size());
        });
        s.route("GET", "users/activity/for-me", r -> {
            User me = me(d, r);
            long lastRead = me.lastReadForMe;
            List<Activity> items = before(activities(d, me, false, a -> BattleData.forMe(a) && inCategory(a, r.p("category"))), a -> a.id, r.p("maxId"));
            if (empty(r.p("maxId"))) {
                me.lastReadForMe = System.currentTimeMillis();
            }
            return activityPage(d, me, items, lastRead, (int) activities(d, me, false, a -> BattleData.forMe(a) && a.createdAt > me.lastReadForMe).size());
        });
        s.route("GET", "users/activity/posts", r -> {
            User me = me(d, r);
            User from = other(d, r.p("fromUserId"));
            return activityPage(d, me, before(activities(d, me, false, a -> a.type.equals("post") && a.fromUserId == from.id), a -> a.id, r.p("maxId")),
                    me.lastRead, 0);
        });
        s.route("PUT", "users/activity/hide", r -> {
            hide(d, me(d, r), r.p("activityId"));
            return ok("Hidden");
        });
        s.route("GET", "users/activity/count-unread", r -> {
            User me = me(d, r);
            int count = activities(d, me, false, a -> a.createdAt > me.lastRead).size();
            return o("count", count, "hasNew", count > 0);
        });
        s.route("GET", "groups/activity", r -> {
            User me = me(d, r);
            long lastRead = me.lastGroupActivityRead;
            if (empty(r.p("maxId"))) {
                me.lastGroupActivityRead = System.currentTimeMillis();
            }
            return activityPage(d, me, before(activities(d, me, true, a -> true), a -> a.id, r.p("maxId")), lastRead,
                    activities(d, me, true, a -> a.createdAt > lastRead).size());
        });
        s.route("PUT", "groups/activity/hide", r -> {
            hide(d, me(d, r), r.p("groupActivityId"));
            return ok("Hidden");
        });
        s.route("GET", "groups/activity/count-unread", r -> {
            User me = me(d, r);
            int count = activities(d, me, true, a -> a.createdAt > me.lastGroupActivityRead).size();
            return o("count", count, "hasNew", count > 0);
        });
    }

    static void hide(BattleData d, User me, String id) {
        Long key = BattleData.number(id);
        Activity activity = key == null ? null : d.activities.get(key);
        if (activity == null || activity.toUserId != me.id) {
            throw new Reply(404, "This activity does not exist");
        }
        activity.hidden = true;
    }

    // ---- groups

    static void read(Member member) {
        member.unread = 0;
        member.lastRead = System.currentTimeMillis();
    }

    static Group group(BattleData d, String id, User me, boolean joinedOnly) {
        Group group = d.group(id);
        if (group == null) {
            throw new Reply(404, "This group does not exist");
        }
        Member member = d.member(group, me.id);
        if (member == null || (joinedOnly && !"joined".equals(member.state))) {
            throw new Reply(403, "You are not in this group");
        }
        return group;
    }

    static Member addMember(BattleData d, Group group, long userId, String role, String state, Long inviterId) {
        Member member = new Member();
        member.id = d.nextId();
        member.userId = userId;
        member.role = role;
        member.state = state;
        member.inviterId = inviterId;
        member.createdAt = member.lastRead = System.currentTimeMillis();
        group.members.add(member);
        return member;
    }

    /** Invites the named users who are not yet in the group and have not blocked the inviter. */
    static void invite(BattleData d, Group group, User me, String members) {
        for (User user : named(d, members)) {
            if (user.id != me.id && d.member(group, user.id) == null && !d.blocked(me.id, user.id)) {
                addMember(d, group, user.id, "member", "pending", me.id);
                d.inviteNotice(group, me, user.id);
            }
        }
    }

    static boolean matchesShareId(Group group, String shareId) {
        return shareId != null && (group.shareId.equals(shareId.trim()) || (shareId.trim().length() == 7 && group.shareId.startsWith(shareId.trim())));
    }

    private static void groups(BattleServer s, BattleData d) {
        s.route("GET", "groups", r -> {
            User me = me(d, r);
            Double timestamp = null;
            try {
                timestamp = r.p("timestamp") == null ? null : Double.valueOf(r.p("timestamp"));
            } catch (NumberFormatException e) {
                timestamp = null;
            }
            long key = timestamp == null ? Long.MAX_VALUE : Math.round(timestamp * 1000);
            Long recentId = BattleData.number(r.p("recentId"));
            List<Group> list = d.groups.values().stream().filter(g -> d.joined(g, me.id)
                    && (g.lastMessage < key || (g.lastMessage == key && recentId != null && g.id < recentId)))
                    .sorted(Comparator.comparingLong((Group g) -> g.lastMessage).thenComparingLong(g -> g.id).reversed())
                    .limit(PER_PAGE).collect(Collectors.toList());
            long lastRead = me.lastGroupRead;
            if (timestamp == null) {
                me.lastGroupRead = System.currentTimeMillis();
            }
            return o("data", list.stream().map(g -> d.groupResult(g, d.member(g, me.id))).collect(Collectors.toList()),
                    "perPage", PER_PAGE, "lastRead", iso(lastRead));
        });
        s.route("POST", "groups", r -> {
            User me = me(d, r);
            List<User> others = named(d, r.p("members")).stream().filter(u -> u.id != me.id && !d.blocked(me.id, u.id)).collect(Collectors.toList());
            if (others.isEmpty()) {
                throw new Reply(400, "Pick someone to add");
            }
            if (others.size() == 1) {
                for (Group group : d.groups.values()) {
                    if ("1v1".equals(group.type) && d.member(group, me.id) != null && d.member(group, others.get(0).id) != null) {
                        return new Reply(200, creation(d, group, me, "You already have this group"));
                    }
                }
            }
            Group group = new Group();
            group.id = d.nextId();
            group.type = others.size() == 1 ? "1v1" : "group";
            do {
                group.shareId = BattleData.randomString(10);
            } while (d.groups.values().stream().anyMatch(g -> g.shareId.startsWith(group.shareId.substring(0, 7))));
            if (others.size() > 1) {
                List<String> names = new ArrayList<>();
                names.add(me.name);
                others.stream().limit(2).forEach(u -> names.add(u.name));
                group.name = String.join(", ", names);
            }
            group.lastMessage = System.currentTimeMillis();
            d.groups.put(group.id, group);
            addMember(d, group, me.id, "admin", "joined", null);
            d.groupMessage(group, me.id, "create", null, null);
            invite(d, group, me, others.stream().map(u -> String.valueOf(u.id)).collect(Collectors.joining(",")));
            return new Reply("1v1".equals(group.type) ? 201 : 200, creation(d, group, me, "Group created"));
        });
        s.route("GET", "groupids", r -> {
            User me = me(d, r);
            return array(d.groups.values().stream().filter(g -> d.joined(g, me.id))
                    .map(g -> o("group", o("id", str(g.id), "shareId", g.shareId))).collect(Collectors.toList()));
        });
        s.route("GET", "groups/pending", r -> {
            User me = me(d, r);
            List<Member> list = pending(d, me);
            return o("data", before(list, m -> m.id, r.p("maxId")).stream().map(m -> d.groupResult(group(d, m), m)).collect(Collectors.toList()),
                    "perPage", PER_PAGE, "lastRead", iso(me.lastGroupRead));
        });
        s.route("GET", "groups/pending/count", r -> {
            User me = me(d, r);
            return o("data", pending(d, me).stream().map(m -> d.groupResult(group(d, m), m)).collect(Collectors.toList()),
                    "perPage", PER_PAGE, "lastRead", iso(me.lastGroupRead));
        });
        s.route("GET", "groups/{}/retrieve", r -> {
            User me = me(d, r);
            Group group = group(d, r.var(0), me, false);
            return d.groupResult(group, d.member(group, me.id));
        });
        s.route("GET", "groups/{}/info", r -> {
            me(d, r);
            for (Group group : d.groups.values()) {
                if (matchesShareId(group, r.var(0))) {
                    return d.group(group, true);
                }
            }
            throw new Reply(404, "No group has this code");
        });
        s.route("PUT", "groups/{}/join", r -> {
            User me = me(d, r);
            Group group = d.group(r.var(0));
            if (group == null) {
                throw new Reply(404, "This group does not exist");
            }
            Member member = d.member(group, me.id);
            if (r.p("shareId") != null) {
                if (!matchesShareId(group, r.p("shareId"))) {
                    throw new Reply(403, "This code does not open this group");
                }
                member = member != null ? member : addMember(d, group, me.id, "member", "pending", null);
            } else if (member == null) {
                throw new Reply(403, "You are not invited to this group");
            }
            if (!"joined".equals(member.state)) {
                member.state = "joined";
                d.groupMessage(group, me.id, "join", null, null);
            }
            return r.p("shareId") != null ? ok("You joined the group") : o("groupId", str(group.id), "groupShareId", group.shareId);
        });
        s.route("PUT", "groups/{}/ignore", r -> {
            User me = me(d, r);
            Group group = group(d, r.var(0), me, false);
            Member member = d.member(group, me.id);
            if ("pending".equals(member.state)) {
                group.members.remove(member);
            }
            return o("groupId", str(group.id), "groupShareId", group.shareId);
        });
        s.route("PUT", "groups/{}/rename", r -> {
            User me = me(d, r);
            Group group = group(d, r.var(0), me, true);
            if (empty(r.p("name"))) {
                throw new Reply(400, "Please enter a name");
            }
            group.name = r.p("name").trim();
            d.groupMessage(group, me.id, "rename", group.name, null);
            return ok("Group renamed");
        });
        s.route("PUT", "groups/{}/leave", r -> {
            User me = me(d, r);
            Group group = group(d, r.var(0), me, false);
            group.members.remove(d.member(group, me.id));
            return ok("You left the group");
        });
        s.route("PUT", "groups/{}/reset-unread", r -> {
            User me = me(d, r);
            read(d.member(group(d, r.var(0), me, false), me.id));
            return ok("Read");
        });
        for (String path : new String[] {"notified", "unnotified"}) {
            s.route("PUT", "groups/{}/" + path, r -> {
                User me = me(d, r);
                d.member(group(d, r.var(0), me, false), me.id).notified = path.equals("notified");
                return ok(path.equals("notified") ? "Notifications on" : "Notifications off");
            });
        }
        s.route("GET", "groups/{}/members", r -> {
            User me = me(d, r);
            Group group = group(d, r.var(0), me, false);
            return array(group.members.stream().filter(m -> "joined".equals(m.state))
                    .map(m -> o("role", m.role, "user", BattleData.groupUser(d.users.get(m.userId)))).collect(Collectors.toList()));
        });
        s.route("POST", "groups/{}/members", r -> {
            User me = me(d, r);
            Group group = group(d, r.var(0), me, true);
            invite(d, group, me, r.p("members"));
            return creation(d, group, me, "Invited");
        });
        s.route("GET", "groups/{}/messages", r -> {
            User me = me(d, r);
            Group group = group(d, r.var(0), me, false);
            // The app treats opening a group as reading it: a member who loads its messages has read them.
            read(d.member(group, me.id));
            List<GroupMessage> list = new ArrayList<>(group.messages);
            Collections.reverse(list);
            List<GroupMessage> page = before(list, m -> m.id, r.p("maxId"));
            Collections.reverse(page);
            return paged(page.stream().map(m -> d.groupMessage(m, me)).collect(Collectors.toList()));
        });
        s.route("GET", "messages/{}", r -> {
            User me = me(d, r);
            Long key = BattleData.number(r.var(0));
            GroupMessage message = key == null ? null : d.groupMessages.get(key);
            if (message == null) {
                throw new Reply(404, "This message does not exist");
            }
            group(d, String.valueOf(message.groupId), me, false);
            return d.groupMessage(message, me);
        });
        s.route("POST", "groups/{}/mood", r -> {
            User me = me(d, r);
            Group group = group(d, r.var(0), me, true);
            if (empty(r.p("content"))) {
                throw new Reply(400, "The mood is missing");
            }
            return o("groupMessageId", str(d.groupMessage(group, me.id, "mood", r.p("content").trim(), null).id));
        });
        s.route("GET", "groups/{}/battles", r -> {
            User me = me(d, r);
            Group group = group(d, r.var(0), me, false);
            return paged(d.battleList(before(d.battles(b -> !b.deleted && b.groupId != null && b.groupId == group.id), b -> b.id, r.p("maxId")), me));
        });
        s.route("GET", "groups/battles/{}", r -> {
            User me = me(d, r);
            Battle battle = d.battleByShareId(r.var(0));
            if (battle == null || battle.groupId == null) {
                throw new Reply(404, "This battle does not exist");
            }
            group(d, String.valueOf(battle.groupId), me, false);
            return battle.deleted ? ok("This battle was deleted") : o("battle", d.battle(battle, me));
        });
    }

    static List<Member> pending(BattleData d, User me) {
        List<Member> list = new ArrayList<>();
        for (Group group : d.groups.values()) {
            Member member = d.member(group, me.id);
            if (member != null && "pending".equals(member.state)) {
                list.add(member);
            }
        }
        list.sort(Comparator.comparingLong((Member m) -> m.id).reversed());
        return list;
    }

    static Group group(BattleData d, Member member) {
        return d.groups.values().stream().filter(g -> g.members.contains(member)).findFirst().orElseThrow();
    }

    static JsonObject creation(BattleData d, Group group, User me, String message) {
        return o("message", message, "groupId", str(group.id), "groupShareId", group.shareId,
                "group", d.groupResult(group, d.member(group, me.id)));
    }

    // ---- music, artists and challenges

    private static void catalogue(BattleServer s, BattleData d) {
        s.route("GET", "music/{}", r -> {
            User viewer = d.tokenUser(r.token);
            List<JsonObject> list = d.list("music").stream().filter(m -> m.has("category") && m.get("category").getAsString().equals(r.var(0)))
                    .collect(Collectors.toList());
            return paged(music(d, page(list, r.i("page", 1)), viewer));
        });
        s.route("GET", "music/search", r -> {
            User viewer = d.tokenUser(r.token);
            String term = String.valueOf(trim(r.p("searchTerm"))).toLowerCase();
            List<JsonObject> list = d.list("music").stream().filter(m -> {
                JsonObject artist = m.has("artistId") ? d.artist(m.get("artistId").getAsString()) : null;
                String text = (m.get("title") + " " + m.get("subtitle") + " " + m.get("genre") + " " + (artist == null ? "" : artist.get("name"))).toLowerCase();
                return text.contains(term);
            }).collect(Collectors.toList());
            return paged(music(d, page(list, r.i("page", 1)), viewer));
        });
        s.route("GET", "music/check-starred-status", r -> {
            User me = me(d, r);
            return o("starred", d.musicStars.stream().anyMatch(m -> m.userId == me.id && m.musicId.equals(r.p("musicId"))));
        });
        s.route("POST", "music/star", r -> {
            User me = me(d, r);
            String musicId = beat(d, r.p("musicId"));
            if (d.musicStars.stream().noneMatch(m -> m.userId == me.id && m.musicId.equals(musicId))) {
                MusicStar star = new MusicStar();
                star.id = d.nextId();
                star.userId = me.id;
                star.musicId = musicId;
                d.musicStars.add(star);
            }
            return ok("Beat starred");
        });
        s.route("DELETE", "music/unstar", r -> {
            User me = me(d, r);
            d.musicStars.removeIf(m -> m.userId == me.id && m.musicId.equals(r.p("musicId")));
            return ok("Beat unstarred");
        });
        s.route("GET", "starred-music", r -> {
            User me = me(d, r);
            List<MusicStar> list = d.musicStars.stream().filter(m -> m.userId == me.id)
                    .sorted(Comparator.comparingLong((MusicStar m) -> m.id).reversed()).collect(Collectors.toList());
            return paged(page(list, r.i("page", 1)).stream().map(m -> o("id", str(m.id), "music", d.music(m.musicId, me)))
                    .collect(Collectors.toList()));
        });
        s.route("GET", "artists/info", r -> {
            JsonObject artist = d.artist(String.valueOf(r.p("artistId")));
            if (artist == null) {
                throw new Reply(404, "This artist does not exist");
            }
            return BattleData.media(artist);
        });
        s.route("GET", "artists/{}/music", r -> array(music(d, d.list("music").stream()
                .filter(m -> m.has("artistId") && m.get("artistId").getAsString().equals(r.var(0))).collect(Collectors.toList()), d.tokenUser(r.token))));
        s.route("GET", "battles/list-public-open-battles-of-music", r -> {
            User viewer = d.tokenUser(r.token);
            return paged(d.battleList(before(d.battles(open(d, viewer, String.valueOf(r.p("musicId")))), b -> b.id, r.p("maxId")), viewer));
        });
        s.route("GET", "battles/list-public-versus-battles-of-music", r -> {
            User viewer = d.tokenUser(r.token);
            return paged(d.battleList(before(d.battles(versus(d, viewer, String.valueOf(r.p("musicId")))), b -> b.id, r.p("maxId")), viewer));
        });

        s.route("GET", "challenges", r -> {
            List<JsonObject> list = d.list("challenges");
            list.sort(Comparator.comparingLong((JsonObject c) -> c.get("id").getAsLong()).reversed());
            return paged(before(list, c -> c.get("id").getAsLong(), r.p("maxId")).stream().map(BattleData::media).collect(Collectors.toList()));
        });
        s.route("GET", "challenges/info", r -> BattleData.media(challenge(d, r.p("challengeId"))));
        s.route("GET", "battles/list-public-popular-battles-of-challenge", r -> {
            User viewer = d.tokenUser(r.token);
            String id = challenge(d, r.p("challengeId")).get("id").getAsString();
            List<Battle> list = d.battles(b -> b.isPublic && d.visible(b, viewer) && id.equals(b.challengeId));
            list.sort(Comparator.comparingInt(d::votesCount).reversed());
            return paged(d.battleList(page(list, r.i("page", 1)), viewer));
        });
        s.route("GET", "battles/list-public-recent-battles-of-challenge", r -> {
            User viewer = d.tokenUser(r.token);
            String id = challenge(d, r.p("challengeId")).get("id").getAsString();
            return paged(d.battleList(before(d.battles(b -> b.isPublic && d.visible(b, viewer) && id.equals(b.challengeId)), b -> b.id, r.p("maxId")), viewer));
        });
    }

    static List<JsonObject> music(BattleData d, List<JsonObject> items, User viewer) {
        return items.stream().map(m -> d.music(m.get("id").getAsString(), viewer)).collect(Collectors.toList());
    }

    static String beat(BattleData d, String musicId) {
        if (musicId == null || d.music(musicId) == null) {
            throw new Reply(404, "This beat does not exist");
        }
        return musicId;
    }

    static JsonObject challenge(BattleData d, String id) {
        JsonObject challenge = id == null ? null : d.challenge(id);
        if (challenge == null) {
            throw new Reply(404, "This challenge does not exist");
        }
        return challenge;
    }
}
