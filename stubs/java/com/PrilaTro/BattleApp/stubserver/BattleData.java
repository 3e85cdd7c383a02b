// Stands in for the app's backend: its data, kept in memory, and the JSON shapes the app reads (README.md).
package com.PrilaTro.BattleApp.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.function.ToLongFunction;
import java.util.stream.Collectors;

/**
 * Everything users make lives here, made by requests; what only the operators make (beats,
 * artists, challenges, banners, board settings) comes from the data file. Callers hold the lock
 * of this object around every read and write.
 */
class BattleData {

    static final int PER_PAGE = 10;
    static final long DAY = 24L * 3600 * 1000;
    private static final DateTimeFormatter ISO =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    private static final SecureRandom RANDOM = new SecureRandom();

    static final class User {
        long id, createdAt, lastRead, lastReadForMe, lastGroupRead, lastGroupActivityRead;
        String email, username, passwordHash, name, phone, bio, picture, facebookId, youtube, soundcloud, instagram, type;
        int showProfileChoice;
    }

    static final class Battle {
        long id, user1Id, threadId, createdAt, updatedAt;
        Long user2Id, groupId;
        String type, caption1, caption2, videoUrl, thumbnailUrl, musicId, challengeId, shareId;
        float duration1, duration2;
        boolean isPublic, rectangle, deleted;
        int viewsCount;
    }

    static final class Vote {
        long id, battleId, voterId, votedId, createdAt;
        String deviceId;
    }

    static final class Love {
        long id, battleId, userId;
    }

    static final class Comment {
        long id, battleId, userId, createdAt;
        String content;
    }

    static final class CommentLove {
        long id, commentId, userId;
    }

    static final class Follow {
        long id, followerId, followingId, createdAt, updatedAt;
        boolean notified;
    }

    static final class Block {
        long id, blockerId, blockeeId;
    }

    static final class Report {
        long id, userId;
        String battleId, commentId, abuserId, type, description;
    }

    static final class Activity {
        long id, toUserId, fromUserId, createdAt;
        Long battleId, commentId, groupId;
        String type;
        boolean group, hidden;
    }

    static final class Featured {
        long id, battleId;
    }

    static final class Member {
        long id, userId, createdAt, lastRead;
        Long inviterId;
        String role, state;
        boolean notified = true;
        int unread;
    }

    static final class Group {
        long id, lastMessage;
        String shareId, name, type, lastThumbnailUrl;
        final List<Member> members = new ArrayList<>();
        final List<GroupMessage> messages = new ArrayList<>();
    }

    static final class GroupMessage {
        long id, groupId, userId, createdAt;
        Long battleId;
        String type, content;
    }

    static final class MusicStar {
        long id, userId;
        String musicId;
    }

    final JsonObject catalogue;
    final PubNubRelay pubnub;
    private long sequence = 1000;
    long boardChangedAt = System.currentTimeMillis();

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> tokens = new LinkedHashMap<>();
    final Map<Long, Battle> battles = new LinkedHashMap<>();
    final List<Vote> votes = new ArrayList<>();
    final List<Love> loves = new ArrayList<>();
    final Map<Long, Comment> comments = new LinkedHashMap<>();
    final List<CommentLove> commentLoves = new ArrayList<>();
    final List<Follow> follows = new ArrayList<>();
    final List<Block> blocks = new ArrayList<>();
    final List<Report> reports = new ArrayList<>();
    final Map<Long, Activity> activities = new LinkedHashMap<>();
    final List<Featured> featured = new ArrayList<>();
    final Set<String> stars = new HashSet<>();
    final Set<String> hides = new HashSet<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<Long, GroupMessage> groupMessages = new LinkedHashMap<>();
    final List<MusicStar> musicStars = new ArrayList<>();

    BattleData(JsonObject catalogue, PubNubRelay pubnub) {
        this.catalogue = catalogue;
        this.pubnub = pubnub;
    }

    long nextId() {
        return ++sequence;
    }

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    static String randomString(int length) {
        String chars = "abcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < length; i++) {
            result.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return result.toString();
    }

    static String hash(String salt, String password) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest((salt + password).getBytes(StandardCharsets.UTF_8));
            StringBuilder result = new StringBuilder(salt).append('$');
            for (byte b : digest) {
                result.append(String.format("%02x", b));
            }
            return result.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static boolean passwordMatches(User user, String password) {
        if (user.passwordHash == null || password == null) {
            return false;
        }
        String salt = user.passwordHash.substring(0, user.passwordHash.indexOf('$'));
        return hash(salt, password).equals(user.passwordHash);
    }

    String newToken(User user) {
        String token = randomString(40);
        tokens.put(token, user.id);
        return token;
    }

    // ---- lookups

    User tokenUser(String token) {
        Long id = token == null ? null : tokens.get(token);
        return id == null ? null : users.get(id);
    }

    /** A user named by id, e-mail or username. */
    User ref(String value) {
        if (value == null || value.trim().isEmpty()) {
            return null;
        }
        String v = value.trim();
        if (v.matches("\\d{1,18}") && users.containsKey(Long.parseLong(v))) {
            return users.get(Long.parseLong(v));
        }
        for (User user : users.values()) {
            if (v.equalsIgnoreCase(user.email)) {
                return user;
            }
        }
        for (User user : users.values()) {
            if (v.equalsIgnoreCase(user.username)) {
                return user;
            }
        }
        return null;
    }

    Battle battle(String id) {
        Long key = number(id);
        return key == null ? null : battles.get(key);
    }

    Battle battleByShareId(String shareId) {
        for (Battle battle : battles.values()) {
            if (battle.shareId.equals(shareId)) {
                return battle;
            }
        }
        return null;
    }

    Group group(String id) {
        Long key = number(id);
        return key == null ? null : groups.get(key);
    }

    static Long number(String value) {
        try {
            return value == null ? null : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    JsonObject music(String id) {
        return find("music", id);
    }

    JsonObject challenge(String id) {
        return find("challenges", id);
    }

    JsonObject artist(String id) {
        return find("artists", id);
    }

    List<JsonObject> list(String name) {
        List<JsonObject> result = new ArrayList<>();
        if (catalogue.has(name)) {
            for (JsonElement element : catalogue.getAsJsonArray(name)) {
                result.add(element.getAsJsonObject());
            }
        }
        return result;
    }

    private JsonObject find(String name, String id) {
        for (JsonObject item : list(name)) {
            if (item.get("id").getAsString().equals(id)) {
                return item;
            }
        }
        return null;
    }

    int setting(String name, int fallback) {
        return catalogue.has(name) ? catalogue.get(name).getAsInt() : fallback;
    }

    // ---- relations

    boolean blocked(long a, long b) {
        for (Block block : blocks) {
            if ((block.blockerId == a && block.blockeeId == b) || (block.blockerId == b && block.blockeeId == a)) {
                return true;
            }
        }
        return false;
    }

    Follow follow(long followerId, long followingId) {
        for (Follow follow : follows) {
            if (follow.followerId == followerId && follow.followingId == followingId) {
                return follow;
            }
        }
        return null;
    }

    boolean involved(Battle battle, long userId) {
        return battle.user1Id == userId || (battle.user2Id != null && battle.user2Id == userId);
    }

    Member member(Group group, long userId) {
        for (Member member : group.members) {
            if (member.userId == userId) {
                return member;
            }
        }
        return null;
    }

    boolean joined(Group group, long userId) {
        Member member = member(group, userId);
        return member != null && "joined".equals(member.state);
    }

    /** A battle outside groups that the viewer may see. */
    boolean visible(Battle battle, User viewer) {
        if (battle.deleted || battle.groupId != null) {
            return false;
        }
        if (viewer == null) {
            return battle.isPublic;
        }
        if (blocked(viewer.id, battle.user1Id) || (battle.user2Id != null && blocked(viewer.id, battle.user2Id))) {
            return false;
        }
        return battle.isPublic || involved(battle, viewer.id);
    }

    List<Battle> battles(Predicate<Battle> filter) {
        List<Battle> result = battles.values().stream().filter(filter).collect(Collectors.toList());
        result.sort(Comparator.comparingLong((Battle b) -> b.id).reversed());
        return result;
    }

    int votesFor(Battle battle, long userId) {
        int count = 0;
        for (Vote vote : votes) {
            if (vote.battleId == battle.id && vote.votedId == userId) {
                count++;
            }
        }
        return count;
    }

    int votesCount(Battle battle) {
        return (int) votes.stream().filter(v -> v.battleId == battle.id).count();
    }

    int votesReceived(long userId, long since) {
        return (int) votes.stream().filter(v -> v.votedId == userId && v.createdAt >= since
                && !battles.get(v.battleId).deleted).count();
    }

    int followersCount(long userId) {
        return (int) follows.stream().filter(f -> f.followingId == userId).count();
    }

    // ---- paging

    /** Items older than the cursor (exclusive), a page of them, newest first as given. */
    static <T> List<T> before(List<T> newestFirst, ToLongFunction<T> id, String maxId) {
        Long max = number(maxId);
        List<T> result = new ArrayList<>();
        for (T item : newestFirst) {
            if ((max == null || id.applyAsLong(item) < max) && result.size() < PER_PAGE) {
                result.add(item);
            }
        }
        return result;
    }

    /** Page 1 is the first PER_PAGE items. */
    static <T> List<T> page(List<T> items, int page) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * PER_PAGE);
        return from >= items.size() ? new ArrayList<>() : new ArrayList<>(items.subList(from, Math.min(items.size(), from + PER_PAGE)));
    }

    static JsonObject paged(Collection<? extends JsonElement> items) {
        return o("data", items, "perPage", PER_PAGE);
    }

    // ---- making activities, featured picks and group messages

    void activity(String type, long fromUserId, long toUserId, Long battleId, Long commentId, Long groupId) {
        if (fromUserId == toUserId || blocked(fromUserId, toUserId) || !users.containsKey(toUserId)) {
            return;
        }
        Activity activity = new Activity();
        activity.id = nextId();
        activity.type = type;
        activity.fromUserId = fromUserId;
        activity.toUserId = toUserId;
        activity.battleId = battleId;
        activity.commentId = commentId;
        activity.groupId = groupId;
        activity.group = groupId != null;
        activity.createdAt = System.currentTimeMillis();
        activities.put(activity.id, activity);
        if (activity.group) {
            pubnub.publish(userChannel(toUserId), o("type", "activity", "action", type));
        }
    }

    void checkFeatured(Battle battle) {
        boolean picked = featured.stream().anyMatch(f -> f.battleId == battle.id);
        if (!picked && battle.isPublic && !battle.deleted && battle.groupId == null
                && votesCount(battle) >= setting("featuredMinVotes", 1)) {
            Featured pick = new Featured();
            pick.id = nextId();
            pick.battleId = battle.id;
            featured.add(pick);
        }
    }

    GroupMessage groupMessage(Group group, long userId, String type, String content, Long battleId) {
        GroupMessage message = new GroupMessage();
        message.id = nextId();
        message.groupId = group.id;
        message.userId = userId;
        message.type = type;
        message.content = content;
        message.battleId = battleId;
        message.createdAt = System.currentTimeMillis();
        groupMessages.put(message.id, message);
        group.messages.add(message);
        group.lastMessage = message.createdAt;
        if (battleId != null) {
            group.lastThumbnailUrl = battles.get(battleId).thumbnailUrl;
        }
        for (Member member : group.members) {
            if (member.userId != userId && "joined".equals(member.state)) {
                member.unread++;
            }
        }
        pubnub.publish(groupChannel(group), o("type", "message", "data", o("groupId", str(group.id),
                "groupMessageId", str(message.id), "groupMessage", groupMessage(message, null))));
        return message;
    }

    void inviteNotice(Group group, User inviter, long inviteeId) {
        pubnub.publish(userChannel(inviteeId), o("type", "request", "action", "join", "data", o("groupId", str(group.id),
                "groupShareId", group.shareId, "inviter", inviter.name != null ? inviter.name : inviter.username,
                "type", group.type)));
    }

    static String userChannel(long userId) {
        return "user_" + userId;
    }

    static String groupChannel(Group group) {
        return "group_" + group.id + "_" + group.shareId.substring(0, 7);
    }

    // ---- JSON shapes

    static JsonObject o(Object... keysAndValues) {
        JsonObject result = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (keysAndValues[i + 1] != null) {
                result.add((String) keysAndValues[i], json(keysAndValues[i + 1]));
            }
        }
        return result;
    }

    static JsonElement json(Object value) {
        if (value == null) {
            return JsonNull.INSTANCE;
        } else if (value instanceof JsonElement) {
            return (JsonElement) value;
        } else if (value instanceof String) {
            return new JsonPrimitive((String) value);
        } else if (value instanceof Number) {
            return new JsonPrimitive((Number) value);
        } else if (value instanceof Boolean) {
            return new JsonPrimitive((Boolean) value);
        } else if (value instanceof Collection) {
            JsonArray array = new JsonArray();
            for (Object item : (Collection<?>) value) {
                array.add(json(item));
            }
            return array;
        }
        throw new IllegalArgumentException(value.getClass().getName());
    }

    static String str(Long id) {
        return id == null ? null : String.valueOf(id);
    }

    /** Catalogue items with their media paths made absolute on this server. */
    static JsonObject media(JsonObject item) {
        JsonObject result = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : item.entrySet()) {
            JsonElement value = entry.getValue();
            if (value.isJsonPrimitive() && value.getAsString().startsWith("/media/")) {
                result.addProperty(entry.getKey(), BattleServer.base() + value.getAsString());
            } else {
                result.add(entry.getKey(), value.isJsonObject() ? media(value.getAsJsonObject()) : value);
            }
        }
        return result;
    }

    JsonObject user(User user, User viewer) {
        if (user == null) {
            return null;
        }
        List<Battle> own = battles(b -> !b.deleted && b.groupId == null && involved(b, user.id));
        int win = 0, loss = 0, views = 0, lovesCount = 0;
        for (Battle battle : own) {
            views += battle.viewsCount;
            long battleId = battle.id;
            lovesCount += (int) loves.stream().filter(l -> l.battleId == battleId).count();
            if ("battleout".equals(battle.type) && battle.user2Id != null) {
                long other = battle.user1Id == user.id ? battle.user2Id : battle.user1Id;
                int mine = votesFor(battle, user.id), theirs = votesFor(battle, other);
                win += mine > theirs ? 1 : 0;
                loss += mine < theirs ? 1 : 0;
            }
        }
        List<JsonObject> followed = new ArrayList<>();
        Follow follow = viewer == null ? null : follow(viewer.id, user.id);
        if (follow != null) {
            followed.add(o("id", str(follow.id), "followerId", str(follow.followerId), "followingId", str(follow.followingId),
                    "createdAt", iso(follow.createdAt), "updatedAt", iso(follow.updatedAt), "notified", follow.notified,
                    "cancelled", false));
        }
        return o("id", str(user.id), "username", user.username, "name", user.name, "email", user.email,
                "phone", user.phone, "profilePictureUrl", user.picture, "bio", user.bio, "type", user.type,
                "youtube", user.youtube, "soundcloud", user.soundcloud, "instagram", user.instagram,
                "createdAt", iso(user.createdAt), "viewsCount", views, "followersCount", followersCount(user.id),
                "followingsCount", follows.stream().filter(f -> f.followerId == user.id).count(),
                "videosCount", own.size(), "lovesCount", lovesCount, "votesCount", votesReceived(user.id, 0),
                "win", win, "loss", loss, "threshold", setting("threshold", 10),
                "showProfileChoice", user.showProfileChoice, "followed", followed);
    }

    JsonObject userLogin(User user) {
        JsonObject result = user(user, user);
        if (user.facebookId != null) {
            result.addProperty("facebookId", user.facebookId);
        }
        return result;
    }

    static JsonObject groupUser(User user) {
        return user == null ? null : o("id", str(user.id), "username", user.username, "name", user.name,
                "profilePictureUrl", user.picture);
    }

    JsonObject music(String id, User viewer) {
        JsonObject item = music(id);
        if (item == null) {
            item = find("freestyle", id);
        }
        if (item == null) {
            return null;
        }
        JsonObject result = media(item);
        List<JsonObject> star = new ArrayList<>();
        if (viewer != null && musicStars.stream().anyMatch(s -> s.userId == viewer.id && s.musicId.equals(id))) {
            star.add(o("musicId", id, "userId", str(viewer.id)));
        }
        result.add("star", json(star));
        return result;
    }

    JsonObject battle(Battle battle, User viewer) {
        List<JsonObject> vote = new ArrayList<>(), love = new ArrayList<>();
        if (viewer != null) {
            for (Vote v : votes) {
                if (v.battleId == battle.id && v.voterId == viewer.id) {
                    vote.add(o("id", str(v.id), "voterId", str(v.voterId), "votedId", str(v.votedId)));
                }
            }
            for (Love l : loves) {
                if (l.battleId == battle.id && l.userId == viewer.id) {
                    love.add(o("id", str(l.id), "userId", str(l.userId), "battleId", str(l.battleId)));
                }
            }
        }
        JsonObject challenge = battle.challengeId == null || challenge(battle.challengeId) == null ? null : media(challenge(battle.challengeId));
        JsonObject video = o("id", str(battle.id), "thumbnailUrl", battle.thumbnailUrl, "videoUrl", battle.videoUrl,
                "duration1", battle.duration1, "duration2", battle.duration2, "music", music(battle.musicId, viewer),
                "challenge", challenge, "challengeId", battle.challengeId, "isRectangle", battle.rectangle);
        return o("id", str(battle.id), "type", battle.type, "user1Id", str(battle.user1Id), "user2Id", str(battle.user2Id),
                "user1", user(users.get(battle.user1Id), viewer),
                "user2", battle.user2Id == null ? null : user(users.get(battle.user2Id), viewer),
                "caption1", battle.caption1, "caption2", battle.caption2,
                "createdAt", iso(battle.createdAt), "updatedAt", iso(battle.updatedAt),
                "votesCount", votesCount(battle), "user1VotesCount", votesFor(battle, battle.user1Id),
                "user2VotesCount", battle.user2Id == null ? 0 : votesFor(battle, battle.user2Id),
                "viewsCount", battle.viewsCount, "lovesCount", loves.stream().filter(l -> l.battleId == battle.id).count(),
                "commentsCount", comments.values().stream().filter(c -> c.battleId == battle.id).count(),
                "vote", vote, "love", love, "threadId", str(battle.threadId), "videoId", str(battle.id), "video", video,
                "public", battle.isPublic, "shareId", battle.shareId, "deleted", battle.deleted,
                "group", battle.groupId == null ? null : group(groups.get(battle.groupId), false));
    }

    JsonObject feed(long id, Battle battle, User viewer, boolean isFeature) {
        boolean starred = viewer != null && stars.contains(viewer.id + ":" + battle.id);
        return o("id", String.valueOf(id), "battleId", str(battle.id), "battle", battle(battle, viewer),
                "priority", starred ? 1 : 0, "isFeature", isFeature);
    }

    List<JsonObject> feeds(List<Battle> battles, User viewer) {
        List<JsonObject> result = new ArrayList<>();
        for (Battle battle : battles) {
            result.add(feed(battle.id, battle, viewer, featured.stream().anyMatch(f -> f.battleId == battle.id)));
        }
        return result;
    }

    List<JsonObject> battleList(List<Battle> battles, User viewer) {
        return battles.stream().map(b -> battle(b, viewer)).collect(Collectors.toList());
    }

    JsonObject comment(Comment comment, User viewer) {
        List<JsonObject> love = new ArrayList<>();
        int count = 0;
        for (CommentLove l : commentLoves) {
            if (l.commentId == comment.id) {
                count++;
                if (viewer != null && l.userId == viewer.id) {
                    love.add(o("commentId", str(l.commentId), "userId", str(l.userId)));
                }
            }
        }
        return o("id", str(comment.id), "userId", str(comment.userId), "battleId", str(comment.battleId),
                "content", comment.content, "createdAt", iso(comment.createdAt), "updatedAt", iso(comment.createdAt),
                "user", user(users.get(comment.userId), viewer), "love", love, "lovesCount", count);
    }

    static boolean forMe(Activity activity) {
        return !activity.group && !"post".equals(activity.type);
    }

    JsonObject activity(Activity activity, User viewer) {
        Battle battle = activity.battleId == null ? null : battles.get(activity.battleId);
        Comment comment = activity.commentId == null ? null : comments.get(activity.commentId);
        return o("id", str(activity.id), "isForMe", forMe(activity), "type", activity.type,
                "fromUserId", str(activity.fromUserId), "toUserId", str(activity.toUserId),
                "fromUser", user(users.get(activity.fromUserId), viewer), "battleId", str(activity.battleId),
                "battle", battle == null ? null : battle(battle, viewer), "commentId", str(activity.commentId),
                "comment", comment == null ? null : comment(comment, viewer), "groupId", str(activity.groupId),
                "createdAt", iso(activity.createdAt), "updatedAt", iso(activity.createdAt));
    }

    JsonObject group(Group group, boolean withMessage) {
        List<JsonObject> members = new ArrayList<>();
        List<User> joined = new ArrayList<>();
        for (Member member : group.members) {
            if ("joined".equals(member.state)) {
                members.add(o("userId", str(member.userId), "user", groupUser(users.get(member.userId))));
                joined.add(users.get(member.userId));
            }
        }
        List<JsonObject> messages = new ArrayList<>();
        if (withMessage && !group.messages.isEmpty()) {
            messages.add(groupMessage(group.messages.get(group.messages.size() - 1), null));
        }
        boolean oneToOne = "1v1".equals(group.type) && group.members.size() > 1;
        return o("id", str(group.id), "name", group.name, "type", group.type, "shareId", group.shareId,
                "user1", oneToOne ? groupUser(users.get(group.members.get(0).userId)) : null,
                "user2", oneToOne ? groupUser(users.get(group.members.get(1).userId)) : null,
                "members", members, "messages", messages, "lastMessage", iso(group.lastMessage),
                "lastThumbnailUrl", group.lastThumbnailUrl, "usersCount", joined.size());
    }

    JsonObject groupResult(Group group, Member member) {
        List<GroupMessage> messages = group.messages;
        return o("id", str(member.id), "groupId", str(group.id), "group", group(group, true),
                "lastGroupRead", iso(member.lastRead),
                "groupMessage", messages.isEmpty() ? null : groupMessage(messages.get(messages.size() - 1), null),
                "inviter", member.inviterId == null ? null : groupUser(users.get(member.inviterId)),
                "unreadCount", member.unread, "createdAt", iso(member.createdAt), "notified", member.notified);
    }

    JsonObject groupMessage(GroupMessage message, User viewer) {
        Battle battle = message.battleId == null ? null : battles.get(message.battleId);
        return o("id", str(message.id), "groupId", str(message.groupId), "userId", str(message.userId),
                "user", groupUser(users.get(message.userId)), "type", message.type, "content", message.content,
                "battleId", str(message.battleId), "battle", battle == null ? null : battle(battle, viewer),
                "createdAt", iso(message.createdAt), "updatedAt", iso(message.createdAt));
    }

    // ---- the file store's JSON files

    JsonObject newestFeatured() {
        long newest = featured.stream().mapToLong(f -> f.id).max().orElse(0);
        return o("id", String.valueOf(newest));
    }

    JsonObject version() {
        return catalogue.getAsJsonObject("version");
    }

    JsonObject board() {
        JsonObject settings = catalogue.has("board") ? catalogue.getAsJsonObject("board") : new JsonObject();
        int cap = settings.has("votesCap") ? settings.get("votesCap").getAsInt() : 100;
        long since = System.currentTimeMillis() - DAY;
        List<User> ranked = new ArrayList<>(users.values());
        ranked.removeIf(u -> "blocked".equals(u.type));
        ranked.sort(Comparator.comparingInt((User u) -> votesReceived(u.id, since))
                .thenComparingInt(u -> votesReceived(u.id, 0)).reversed().thenComparingLong(u -> u.id));
        List<JsonObject> leaderboard = new ArrayList<>();
        for (User user : ranked.subList(0, Math.min(ranked.size(), settings.has("leaderboardSize") ? settings.get("leaderboardSize").getAsInt() : 10))) {
            leaderboard.add(o("id", str(user.id), "name", user.name, "username", user.username,
                    "profilePictureUrl", user.picture, "bio", user.bio,
                    "cappedYesterdayVotesCount", Math.min(cap, votesReceived(user.id, since))));
        }
        List<JsonObject> beats = list("music");
        Map<String, Long> uses = battles.values().stream().filter(b -> !b.deleted && b.musicId != null)
                .collect(Collectors.groupingBy(b -> b.musicId, Collectors.counting()));
        beats.sort(Comparator.comparingLong((JsonObject m) -> uses.getOrDefault(m.get("id").getAsString(), 0L)).reversed());
        List<JsonObject> music = new ArrayList<>();
        for (JsonObject beat : beats.subList(0, Math.min(beats.size(), settings.has("musicCount") ? settings.get("musicCount").getAsInt() : 5))) {
            music.add(music(beat.get("id").getAsString(), null));
        }
        List<JsonObject> banners = list("banners").stream().map(BattleData::media).collect(Collectors.toList());
        List<JsonObject> challenges = new ArrayList<>();
        for (JsonObject challenge : list("challenges")) {
            if (!challenge.has("active") || challenge.get("active").getAsBoolean()) {
                challenges.add(o("id", challenge.get("id").getAsString(), "title", challenge.get("title").getAsString(),
                        "titleWithEmoji", challenge.has("titleWithEmoji") ? challenge.get("titleWithEmoji").getAsString() : null));
            }
        }
        List<Battle> popular = battles(b -> visible(b, null) && b.thumbnailUrl != null);
        popular.sort(Comparator.comparingInt(this::votesCount).reversed());
        List<JsonObject> thumbnails = new ArrayList<>();
        for (Battle battle : popular.subList(0, Math.min(popular.size(), 4))) {
            thumbnails.add(o("url", battle.thumbnailUrl));
        }
        return o("leaderboard", leaderboard, "music", music, "banner", banners,
                "timestamp", (int) (boardChangedAt / 1000), "track", settings.has("track") && settings.get("track").getAsBoolean(),
                "challenge", settings.has("challenge") ? media(settings.getAsJsonObject("challenge")) : null,
                "challenges", challenges,
                "popular", o("tagline", settings.has("popularTagline") ? settings.get("popularTagline").getAsString() : null,
                        "thumbnails", thumbnails));
    }
}
