/*
 * Wraps the app's backend HTTP API for the rest of the program. Three lazily created instances
 * share one construction path and differ only in base URL (v1, v2 or v3), each holding a
 * Retrofit-generated BattleService. Instance methods hand their arguments to that service and
 * subscribe the caller's Subscriber, with the request on an IO thread and results on the Android
 * main thread. Static methods use Ion instead, for form posts (signup, login, forgotten password)
 * and for JSON documents fetched from the storage host and parsed with Gson. The discover board
 * flows through three of them: checkDiscoverUpdate compares the remote timestamp with the copy
 * saved through FilePaths, fetchDiscoverBoard downloads and saves a fresh board, and
 * loadSavedBoard reads the saved copy back without any network access.
 */
package com.PrilaTro.BattleApp.net;

import android.content.Context;
import android.util.Log;

import com.PrilaTro.BattleApp.MyApplication;
import com.PrilaTro.BattleApp.entity.BAActivityResult;
import com.PrilaTro.BattleApp.entity.BAArtist;
import com.PrilaTro.BattleApp.entity.BABattleResponses;
import com.PrilaTro.BattleApp.entity.BABattleResult;
import com.PrilaTro.BattleApp.entity.BABlockResult;
import com.PrilaTro.BattleApp.entity.BABlockStatus;
import com.PrilaTro.BattleApp.entity.BABoard;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAChallengeResult;
import com.PrilaTro.BattleApp.entity.BACommentResult;
import com.PrilaTro.BattleApp.entity.BACommentsData;
import com.PrilaTro.BattleApp.entity.BAContactPost;
import com.PrilaTro.BattleApp.entity.BACount;
import com.PrilaTro.BattleApp.entity.BADiscoverTimeStamp;
import com.PrilaTro.BattleApp.entity.BAFacebookLogin;
import com.PrilaTro.BattleApp.entity.BAFeedData;
import com.PrilaTro.BattleApp.entity.BAFollowerResult;
import com.PrilaTro.BattleApp.entity.BAFollowingResult;
import com.PrilaTro.BattleApp.entity.BAFriendMutual;
import com.PrilaTro.BattleApp.entity.BAGroup;
import com.PrilaTro.BattleApp.entity.BAGroupCreation;
import com.PrilaTro.BattleApp.entity.BAGroupMemberResult;
import com.PrilaTro.BattleApp.entity.BAGroupMessage;
import com.PrilaTro.BattleApp.entity.BAGroupMessageResult;
import com.PrilaTro.BattleApp.entity.BAGroupPendingResult;
import com.PrilaTro.BattleApp.entity.BAGroupRegister;
import com.PrilaTro.BattleApp.entity.BAGroupResponse;
import com.PrilaTro.BattleApp.entity.BAGroupResult;
import com.PrilaTro.BattleApp.entity.BAGroupResultData;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAMoodResponse;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.BAMusicResult;
import com.PrilaTro.BattleApp.entity.BANewestFeedID;
import com.PrilaTro.BattleApp.entity.BANotificationEntityResult;
import com.PrilaTro.BattleApp.entity.BAProfile;
import com.PrilaTro.BattleApp.entity.BARecommendedResult;
import com.PrilaTro.BattleApp.entity.BASearchAddResult;
import com.PrilaTro.BattleApp.entity.BAStarStatus;
import com.PrilaTro.BattleApp.entity.BAStarredBeatsResult;
import com.PrilaTro.BattleApp.entity.BAUploadUrlEntity;
import com.PrilaTro.BattleApp.entity.BAUserRecentResult;
import com.PrilaTro.BattleApp.entity.BAVersionCheck;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.User;
import com.PrilaTro.BattleApp.net.retrofit.service.BattleService;
import com.PrilaTro.BattleApp.utils.BoardListener;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Both constructors are private, so only code inside this class can build an instance, and here
 * only the three holder classes do. Every caller therefore shares whichever of the three clients
 * it asks for.
 */
public class BattleApiClient {


    /**
     * Read once, when the class is initialized, from the battle.server system property, with a
     * default host used when the property is unset. Setting the property later does not change
     * this constant. The trailing slash matters: Retrofit rejects a base URL that does not end in
     * "/". With battle.server set to a host H, the value becomes H followed by /api/v1/.
     */
    public static final String apiV1Url = String.format("%s/api/v1/", System.getProperty("battle.server", "https://www.service.example"));

    /**
     * Derived the same way as apiV1Url with a v2 segment, and used as the base URL of the instance
     * from getV2Instance.
     */
    public static final String apiV2Url = String.format("%s/api/v2/", System.getProperty("battle.server", "https://www.service.example"));
    /**
     * Base URL of the getV3Instance client, derived like the other two and also fixed at class
     * initialization.
     */
    public static final String apiV3Url = String.format("%s/api/v3/", System.getProperty("battle.server", "https://www.service.example"));

    /**
     * Assigned once in the constructor and used there to create service.
     */
    private Retrofit retrofit;
    private final String tag = "HttpMethods";
    /**
     * Proxy that Retrofit generates for BattleService, bound to this instance's base URL. Every
     * Rx-based instance method below sends its request through it. An endpoint declared with a
     * relative path therefore resolves under the version prefix of whichever instance is used.
     */
    private BattleService service;


    /**
     * Builds a client for any base URL and is used by the v2 and v3 holders. The argument must end
     * with a slash, or Retrofit.Builder.baseUrl throws IllegalArgumentException while the holder
     * class initializes.
     */
    private BattleApiClient(String baseUrl) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        // Only the connect timeout is shortened, to five seconds. Read and write timeouts keep
        // OkHttp's defaults, so a slow transfer is not cut off by this setting.
        builder.connectTimeout(5, TimeUnit.SECONDS);
        // The Gson converter turns response bodies into the entity classes, and the RxJava adapter
        // lets BattleService methods return Observables. Without the adapter factory, those
        // Observable-returning methods would be rejected when first called.
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
        service = retrofit.create(BattleService.class);
    }

    /**
     * Same setup as the one-argument constructor, but fixed to apiV1Url. Only
     * DefaultInstanceHolder uses it.
     */
    private BattleApiClient() {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.connectTimeout(5, TimeUnit.SECONDS);
        retrofit = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(apiV1Url)
                .build();
        service = retrofit.create(BattleService.class);
    }

    /**
     * Holder idiom: this nested class is initialized, and the v1 client built, only on the first
     * getV1Instance call. The JVM runs that initialization once, even when several threads call at
     * the same moment.
     */
    private static class DefaultInstanceHolder {
        private static final BattleApiClient instance = new BattleApiClient();
    }

    /**
     * Lazy holder for the v2 client. Each constructor builds its own OkHttpClient, so this client
     * does not share a connection pool with v1 or v3.
     */
    private static class V2InstanceHolder {
        private static final BattleApiClient instance = new BattleApiClient(apiV2Url);
    }


    /**
     * Lazy holder for the v3 client; its construction happens on the first getV3Instance call.
     */
    private static class V3InstanceHolder {
        private static final BattleApiClient instance = new BattleApiClient(apiV3Url);
    }


    /**
     * Returns the shared v1 client, building it on first use.
     */
    public static BattleApiClient getV1Instance() {
        return DefaultInstanceHolder.instance;
    }

    /**
     * Returns the shared v2 client. Which endpoints need v2 rather than v1 is left to callers,
     * since every instance exposes the same methods.
     */
    public static BattleApiClient getV2Instance() {
        return V2InstanceHolder.instance;
    }


    /**
     * Returns the shared v3 client; it is built the first time this runs.
     */
    public static BattleApiClient getV3Instance() {
        return BattleApiClient.V3InstanceHolder.instance;
    }

    /**
     * The Observable from the service is cold, so nothing is sent until subscribe. subscribeOn
     * moves the network call to an IO thread, and observeOn delivers onNext, onError and
     * onCompleted on the Android main thread, so the subscriber may touch views. The Subscription
     * that subscribe returns is dropped; a caller cancels by calling unsubscribe on the Subscriber
     * it passed. An HTTP error status arrives in onError as an HttpException rather than as a
     * list. Every Rx method in this class follows this same pattern.
     */
    public void fetchPopular(Subscriber<ArrayList<Feed>> subscriber, String authToken, String countryCode) {


        service.getPopular(
                authToken, countryCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Arguments reach the service in the order given: token, then user, then the activity to hide.
     */
    public void hideUserActivity(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String activityId) {
        service.hideUserActivity(authToken, userId, activityId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * Same shape as hideUserActivity. Which service endpoint it reaches is set only by the
     * BattleService method called.
     */
    public void hideGroupActivity(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String activityId) {
        service.hideGroupActivity(authToken, userId, activityId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * type is passed through as an unchecked string, so the values that are accepted are decided
     * by the server.
     */
    public void getChallengeList(Subscriber<BAChallengeResult> subscriber, String authToken, String userId, String type) {
        service.getChallengeList(authToken, userId, type).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * skip is an int offset while limit is a String. Both are forwarded without conversion or
     * range checks, so a negative skip reaches the service as it is.
     */
    public void searchMusic(Subscriber<BAMusicResult> subscriber, String authToken, int skip, String limit, String sort) {
        service.searchMusicWithTerm(authToken, skip, limit, sort).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Delivers a BACount for one group. getUnreadActivity uses the same result type for a
     * user-wide count.
     */
    public void getUnreadGroupActivity(Subscriber<BACount> subscriber, String authToken, String groupId) {
        service.getUnreadGroupActivity(authToken, groupId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * Takes userId before groupId, the reverse of the membership calls such as unNotifyGroup that
     * take groupId first. All are Strings, so a swap still compiles.
     */
    public void getGroupActivities(Subscriber<BAActivityResult> subscriber, String authToken, String userId, String groupId) {
        service.getGroupActivities(authToken, userId, groupId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * The service receives userId and moodId before authToken and deviceId, an order different
     * from this method's parameters. Keep both orders in mind when editing either signature,
     * because all four are Strings.
     */
    public void postEmojiMood(Subscriber<BAMoodResponse> subscriber, String authToken, String userId, String moodId, String deviceId) {
        service.postEmojiMood(userId, moodId, authToken, deviceId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Counterpart of notifyGroup, with the same argument order and result type.
     */
    public void unNotifyGroup(Subscriber<BAHttpResponse> subscriber, String authToken, String groupId, String userId) {
        service.unNotifyGroup(authToken, groupId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Sends groupId before userId, as unNotifyGroup does, so one Subscriber type can handle both
     * toggles.
     */
    public void notifyGroup(Subscriber<BAHttpResponse> subscriber, String authToken, String groupId, String userId) {
        service.notifyGroup(authToken, groupId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Accepts a pending group entry. It has the same arguments and BAGroupPendingResult type as
     * ignoreGroupPending, which rejects one instead.
     */
    public void joinGroupPending(Subscriber<BAGroupPendingResult> subscriber, String authToken, String groupId, String userId) {
        service.joinGroupPending(authToken, groupId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Mirror of joinGroupPending; only the service method differs.
     */
    public void ignoreGroupPending(Subscriber<BAGroupPendingResult> subscriber, String authToken, String groupId, String userId) {
        service.ignoreGroupPending(authToken, groupId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Returns the same BAGroupResultData type as getGroupPending but needs no userId.
     */
    public void getGroupPendingCount(Subscriber<BAGroupResultData> subscriber, String authToken, String groupId) {
        service.getGroupPendingCount(authToken, groupId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Takes userId before groupId, unlike getGroupPendingCount, which takes only groupId.
     */
    public void getGroupPending(Subscriber<BAGroupResultData> subscriber, String authToken, String userId, String groupId) {
        service.getGroupPending(authToken, userId, groupId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Forwards to the service method spelled retieveGroup, so a text search for one name will not
     * find the other.
     */
    public void retrieveGroup(Subscriber<BAGroupResult> subscriber, String authToken, String userId, String groupId) {
        service.retieveGroup(authToken, userId, groupId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }




    /**
     * Same groupId-then-userId order as the other membership calls. The result carries only the
     * generic response wrapper.
     */
    public void resetUnread(Subscriber<BAHttpResponse> subscriber, String authToken, String groupId, String userId) {
        service.resetUnread(authToken, groupId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Forwards to leaveGroupWithId; the order is groupId, then userId.
     */
    public void leaveGroup(Subscriber<BAHttpResponse> subscriber, String authToken, String groupId, String userId) {
        service.leaveGroupWithId(authToken, groupId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * skip is a String here. Paging offsets in this class are typed as String or int depending on
     * the endpoint, and are always passed through untouched.
     */
    public void getGroupBattles(Subscriber<BABattleResponses> subscriber, String authToken, String groupId, String userId, String skip) {
        service.getGroupBattles(authToken, groupId, userId, skip).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Calls the service method spelled getFriendsMutalFollow. It delivers a bare list rather than
     * a wrapper entity, so there is no paging or status field to read.
     */
    public void getFriendsMutualFollow(Subscriber<ArrayList<BAFriendMutual>> subscriber, String authToken, String groupId) {
        service.getFriendsMutalFollow(authToken, groupId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * sort is forwarded verbatim alongside groupId, with no default applied here.
     */
    public void getGroupMembers(Subscriber<ArrayList<BAGroupMemberResult>> subscriber, String authToken, String groupId, String sort) {
        service.getGroupMembersWithGroupId(authToken, groupId, sort).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Filters only by countryCode. The result is a plain list of BAGroupRegister entries.
     */
    public void getAllGroupIds(Subscriber<ArrayList<BAGroupRegister>> subscriber, String authToken, String countryCode) {
        service.getAllGroupIds(authToken, countryCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * extra is forwarded as the fourth service argument without processing, and this method does
     * not replace a null value.
     */
    public void requestJoinGroup(Subscriber<BAHttpResponse> subscriber, String authToken, String groupId, String userId, String extra) {
        service.requestJoinGroupWithGroupId(authToken, groupId, userId, extra).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Looks the group up by share id rather than group id, and returns a bare BAGroup.
     */
    public void getGroupInfo(Subscriber<BAGroup> subscriber, String authToken, String shareId, String userId) {
        service.getGroupInfoWithGroupShareId(authToken, shareId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The new name goes last; it is neither trimmed nor validated here.
     */
    public void renameGroup(Subscriber<BAHttpResponse> subscriber, String authToken, String groupId, String userId, String newName) {
        service.renameGroupWithGroupId(authToken, groupId, userId, newName).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Fetches one message by its share id. For a page of messages, use getGroupMessages.
     */
    public void getGroupMessage(Subscriber<BAGroupMessage> subscriber, String authToken, String groupMessageShareId, String userId) {
        service.getGroupMessageWithMessageId(authToken, groupMessageShareId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Pages through a group's messages with a String skip; the order is groupId, userId, skip.
     */
    public void getGroupMessages(Subscriber<BAGroupMessageResult> subscriber, String authToken, String groupId, String userId, String skip) {
        service.getGroupMessages(authToken, groupId, userId, skip).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Unlike most methods here, the subscriber receives Retrofit's Response wrapper. HTTP error
     * statuses therefore arrive in onNext, with isSuccessful false and a null body, and only
     * transport or conversion failures reach onError. memberIds is one String, so the caller must
     * already have joined the ids.
     */
    public void createGroup(Subscriber<Response<BAGroupCreation>> subscriber, String authToken, String name, String memberIds) {
        service.createGroupWithMemberIds(authToken, name, memberIds).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same Response-wrapped result as createGroup. The group is addressed by share id, and name
     * travels with the new member ids.
     */
    public void addGroupMembers(Subscriber<Response<BAGroupCreation>> subscriber, String authToken, String groupShareId, String name, String memberIds) {
        service.addGroupMembersWithMemberIds(authToken, groupShareId, name, memberIds).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * groupShareId is a Double, forwarded as it is together with limit and userId.
     */
    public void getGroups(Subscriber<BAGroupResultData> subscriber, String authToken, Double groupShareId, String limit, String userId) {
        service.getGroups(authToken, groupShareId, limit, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * skip is an int here, while getRecentChallenge takes it as a String. Both send userId before
     * skip and challengeId.
     */
    public void getPopularChallenge(Subscriber<BABattleResponses> subscriber, String authToken, String userId, int skip, String challengeId) {
        service.getPopularChallenge(authToken, userId, skip, challengeId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * Same argument order as getPopularChallenge, but with a String skip.
     */
    public void getRecentChallenge(Subscriber<BABattleResponses> subscriber, String authToken, String userId, String skip, String challengeId) {
        service.getRecentChallenge(authToken, userId, skip, challengeId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Fetches one challenge by share id. Paged challenge lists come from getPopularChallenge and
     * getRecentChallenge.
     */
    public void getChallengeInfo(Subscriber<BAChallenge> subscriber, String authToken, String shareId, String userId) {
        service.getChallengeInfo(authToken, shareId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * beforeDate is forwarded as a string; no date parsing or formatting happens in this class.
     */
    public void getMorePostActivities(Subscriber<BAActivityResult> subscriber, String authToken, String userId, String skip, String beforeDate) {
        service.getMorePostActivities(authToken, userId, skip, beforeDate).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Paging uses an int skip and a String limit, as in getStarredBattles and getTimeLine.
     */
    public void getNotificationLists(Subscriber<BANotificationEntityResult> subscriber, String authToken, String userId, int skip, String limit) {
        service.getNotificationLists(authToken, userId, skip, limit).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Identifies the comment by battleId and commentId together. No userId is sent, so the token
     * alone stands for the acting user in this request.
     */
    public void loveComment(Subscriber<BAHttpResponse> subscriber, String authToken, String battleId, String commentId) {
        service.loveComment(authToken, battleId, commentId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * Mirror of loveComment, with the same argument order.
     */
    public void unLoveComment(Subscriber<BAHttpResponse> subscriber, String authToken, String battleId, String commentId) {
        service.unLoveComment(authToken, battleId, commentId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Reads the star state that starBeat and unStarBeat change, using the same userId and musicId
     * pair.
     */
    public void getBeatStarStatus(Subscriber<BAStarStatus> subscriber, String authToken, String userId, String musicId) {
        service.getBeatStarStatus(authToken, userId, musicId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Pages open battles for one beat. getVersusBattlesOfMusic takes the same arguments and
     * returns the same result type.
     */
    public void getOpenBattlesOfMusic(Subscriber<BABattleResponses> subscriber, String authToken, String userId, String skip, String musicId) {
        service.getOpenBattlesOfMusic(authToken, userId, skip, musicId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Same parameters and result type as getOpenBattlesOfMusic; only the service endpoint differs.
     */
    public void getVersusBattlesOfMusic(Subscriber<BABattleResponses> subscriber, String authToken, String userId, String skip, String musicId) {
        service.getVersusBattlesOfMusic(authToken, userId, skip, musicId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Returns BAFeedData, the same feed type used by getTimeLine and getFavorite, so one adapter
     * can render all three.
     */
    public void getStarredBattles(Subscriber<BAFeedData> subscriber, String authToken, String userId, int skip, String limit) {
        service.getStarredBattles(authToken, userId, skip, limit).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Takes only the token and paging values, without a userId.
     */
    public void getStarBeats(Subscriber<BAStarredBeatsResult> subscriber, String authToken, int skip, String limit) {
        service.getStarBeats(authToken, skip, limit).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Counterpart of starBeat; both send userId before musicId.
     */
    public void unStarBeat(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String musicId) {
        service.unStarBeat(authToken, userId, musicId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * Uses the same arguments as unStarBeat. Check the current state first with getBeatStarStatus.
     */
    public void starBeat(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String musicId) {
        service.starBeat(authToken, userId, musicId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * The service receives artistId before authToken, an order different from this method's
     * parameters.
     */
    public void getBeatsFromArtist(Subscriber<ArrayList<BAMusic>> subscriber, String authToken, String artistId, String skip) {
        service.getBeatsFromArtist(artistId, authToken, skip).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Artist profile lookup; userId goes last, after artistId.
     */
    public void getArtistProfile(Subscriber<BAArtist> subscriber, String authToken, String artistId, String userId) {
        service.getArtistProfile(authToken, artistId, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }





    /**
     * Home feed page, with a String skip and no limit argument.
     */
    public void getFeeds(Subscriber<BAFeedData> subscriber, String authToken, String userId, String skip) {
        service.getFeeds(authToken, userId, skip).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }





    /**
     * Calls the service method getFeatureds, filtered by country instead of by user.
     */
    public void getFeaturedFeeds(Subscriber<BAFeedData> subscriber, String authToken, String countryCode, String skip) {
        service.getFeatureds(authToken, countryCode, skip).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }





    /**
     * activityDate is passed through as a string, after skip.
     */
    public void getActivityForMe(Subscriber<BAActivityResult> subscriber, String authToken, String userId, String skip, String activityDate) {
        service.getActivityForMe(authToken, userId, skip, activityDate).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Sends activityDate before beatId, with no skip parameter, unlike getActivityForMe.
     */
    public void getActivities(Subscriber<BAActivityResult> subscriber, String authToken, String userId, String activityDate, String beatId) {
        service.getActivities(authToken, userId, activityDate, beatId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }




    /**
     * Pages comments for one battle; battleId comes last.
     */
    public void getComments(Subscriber<BACommentsData> subscriber, String authToken, String userId, String skip, String battleId) {
        service.getComments(authToken, userId, skip, battleId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * Static and independent of the Retrofit clients. It posts form fields to the v1 signup
     * endpoint through Ion, and the callback receives the raw body as a String together with the
     * Ion response, so parsing is left to the caller.
     */
    public static void signUp(FutureCallback<com.koushikdutta.ion.Response<String>> callback,
          Context context,String email,String username,String password,String name,String profilePictireUrl,String facebookAccessToken,String facebookId,String deviceModel,String countryCode){

        // The profilePictireUrl parameter is sent under the form key profilePictureUrl, and the
        // key is what the server sees. Each setBodyParameter call adds one url-encoded field.
        com.koushikdutta.ion.builder.Builders.Any.U futureBuilder = Ion
                .with(context)
                .load(apiV1Url + "users/signup")
                .setBodyParameter("email", email)
                .setBodyParameter("username", username)
                .setBodyParameter("password", password)
                .setBodyParameter("name", name)
                .setBodyParameter("profilePictureUrl", profilePictireUrl)
                .setBodyParameter("facebookAccessToken", facebookAccessToken)
                .setBodyParameter("facebookId", facebookId)
                .setBodyParameter("deviceModel", deviceModel)
                .setBodyParameter("countryCode", countryCode);




        // asString starts the request. withResponse makes the callback receive Ion's Response, so
        // the caller reads the status from its headers and failures from the exception argument.
        futureBuilder.asString().withResponse().setCallback(callback);

    }



    /**
     * Builds the request as a map. The authToken argument is sent under facebookAccessToken and
     * userId under facebookId, so callers pass the Facebook credentials here, not the app's token.
     */
    public void connectWithFacebook(Subscriber<BAFacebookLogin> subscriber, String authToken, String userId) {

        Map<String, String> params = new HashMap<>();
        params.put("facebookAccessToken", authToken);
        params.put("facebookId", userId);


        service.connectWithFacebook(params).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Same Ion form-post pattern as signUp, but with only two fields. The raw string response goes
     * to callback.
     */
    public static void login(FutureCallback<com.koushikdutta.ion.Response<String>> callback, Context context, String
            emailOrUsername,String password){
        com.koushikdutta.ion.builder.Builders.Any.U futureBuilder = Ion
                .with(context)
                .load(apiV1Url + "users/login")
                .setBodyParameter("emailOrUsername",emailOrUsername)
                .setBodyParameter("password",password);
        futureBuilder.asString().withResponse().setCallback(callback);
    }



    /**
     * Unlike the Retrofit base URLs, this URL is built at call time and sits outside the versioned
     * API path. Changing battle.server after startup therefore affects this request but not the
     * Retrofit clients.
     */
    public static void sendForgotPassword(FutureCallback<com.koushikdutta.ion.Response<String>> callback, Context context, String email){
        final String kForgotPassword = String.format("%s/forgot", System.getProperty("battle.server", "https://www.service.example"));
        com.koushikdutta.ion.builder.Builders.Any.U futureBuilder = Ion
                .with(context)
                .load(kForgotPassword)
                .setBodyParameter("email",email);
        futureBuilder.asString().withResponse().setCallback(callback);
    }




    /**
     * Sends no auth token. limit is an int here, while searchMusic takes it as a String.
     */
    public void getMusic(Subscriber<BAMusicResult> subscriber, int skip, String userId, int limit, String sort) {


        service.getMusic(skip, userId, limit, sort).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The service receives type before authToken. Only the upload URL comes back; this class does
     * not upload anything itself.
     */
    public void getUploadUrlCover(Subscriber<BAUploadUrlEntity> subscriber, String authToken, String type) {


        service.getUploadUrlCover(type, authToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Same shape and argument order as getUploadUrlCover, with a different service endpoint.
     */
    public void getUploadUrlProfileImage(Subscriber<BAUploadUrlEntity> subscriber, String authToken, String type) {


        service.getUploadUrlProfileImage(type, authToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Same pattern as the other upload URL methods: type first, then the token.
     */
    public void getUploadUrlVideo(Subscriber<BAUploadUrlEntity> subscriber, String authToken, String type) {


        service.getUploadUrlVideo(type, authToken)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Loves a battle; the order is userId, then battleId.
     */
    public void love(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.love(authToken, userId, battleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Reverses love, with identical arguments.
     */
    public void unlove(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.unlove(authToken, userId, battleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * The order is option, battleId, userId, deviceId. Because all are Strings, a swapped argument
     * still compiles.
     */
    public void voteWithDeviceId(Subscriber<BAHttpResponse> subscriber, String authToken, String option, String battleId, String userId, String deviceId) {


        service.voteWithDeviceId(authToken, option, battleId, userId, deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * Deletes by commentId with the acting userId. The result is only the response wrapper.
     */
    public void deleteComment(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String commentId) {


        service.deleteComment(authToken, userId, commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * token comes last here, unlike most methods, where the auth token comes first. usernames and
     * hashtags are single strings forwarded unchanged.
     */
    public void postComment(Subscriber<BACommentResult> subscriber, String userId, String battleId, String content, String usernames, String hashtags, String token) {


        service.postComment(userId, battleId, content, usernames, hashtags, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

        // Runs right after subscribe returns, on the calling thread. It therefore logs before the
        // request finishes, whatever the outcome.
        Log.d("Comment","battleId:" + battleId);
    }





    /**
     * All seventeen values after the subscriber go to the service in the order received. Most are
     * adjacent Strings, so a reordering would still compile. duration and startingTime are boxed
     * Floats, and this method does not unbox them.
     */
    public void postBattle(Subscriber<BAHttpResponse> subscriber, String authToken, String option, String profilePictureCaptionRange, String caption, String captionRange, Float duration, Float startingTime, String deviceId, String address, String coverImageUrl, String videoUrl, String musicId, boolean isPublic, String userId, String battleId, boolean isCrop, String cropRatio) {

        service.postBattle(authToken, option, profilePictureCaptionRange, caption , captionRange, duration, startingTime, deviceId, address, coverImageUrl, videoUrl, musicId, isPublic, userId, battleId, isCrop, cropRatio).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }


    /**
     * Same as postBattle with groupId inserted between battleId and isCrop, eighteen values in
     * all. The result type is BAGroupResponse instead of BAHttpResponse.
     */
    public void postGroupBattle(Subscriber<BAGroupResponse> subscriber, String authToken, String option, String profilePictureCaptionRange, String caption, String captionRange, Float duration, Float startingTime, String deviceId, String address, String coverImageUrl, String videoUrl, String musicId, boolean isPublic, String userId, String battleId, String groupId, boolean isCrop, String cropRatio) {

        service.postGroupBattle(authToken, option, profilePictureCaptionRange, caption , captionRange, duration, startingTime, deviceId, address, coverImageUrl, videoUrl, musicId, isPublic, userId, battleId, groupId, isCrop, cropRatio).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);

    }



    /**
     * Delivers a bare List of User, with no paging parameters.
     */
    public void getSearchResults(Subscriber<List<User>> subscriber, String authToken, String query, String userId) {


        service.getSearchResults(authToken, query, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Paged variant with an int skip, returning the BASearchAddResult wrapper.
     */
    public void getSearchAddResults(Subscriber<BASearchAddResult> subscriber, String authToken, String query, int skip, String userId) {


        service.getSearchAddResults(authToken, query, skip, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Needs only the token and userId; there is no paging.
     */
    public void getRecentUsers(Subscriber<BAUserRecentResult> subscriber, String authToken, String userId) {

        service.getRecentUsers(authToken, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * The same four-argument shape is used by getRecentBattlesBetweenTwoUsers; myUserId goes last.
     */
    public void getResponsesForBattle(Subscriber<BABattleResponses> subscriber, String authToken, String userId, String skip, String myUserId) {

        service.getResponsesForBattle(authToken, userId, skip, myUserId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Sends userId, skip and myUserId in that order, matching getResponsesForBattle.
     */
    public void getRecentBattlesBetweenTwoUsers(Subscriber<BABattleResponses> subscriber, String authToken, String userId, String skip, String myUserId) {

        service.getRecentBattlesBetweenTwoUsers(authToken, userId, skip, myUserId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Takes userId before a String skip. getRankedRecommendedUsers reverses that order and uses an
     * int skip.
     */
    public void getRecommendedUsers(Subscriber<BARecommendedResult> subscriber, String authToken, String userId, String skip) {

        service.getRecommendedUsers(authToken, userId, skip).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * skip is an int and comes before userId; the result type matches getRecommendedUsers.
     */
    public void getRankedRecommendedUsers(Subscriber<BARecommendedResult> subscriber, String authToken, int skip, String userId) {

        service.getRankedRecommendedUsers(authToken, skip, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Sends the BAContactPost object and userId to the service, and the subscriber receives a list
     * of User.
     */
    public void postContacts(Subscriber<ArrayList<User>> subscriber, String authToken, BAContactPost contactPost, String userId) {
        service.postContacts(contactPost, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }






    /**
     * Follows targetUserId on behalf of userId.
     */
    public void follow(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId) {


        service.follow(authToken, userId, targetUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Mirror of follow, with the same arguments.
     */
    public void unfollow(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId) {


        service.unfollow(authToken, userId, targetUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * match is forwarded unchanged as the third argument.
     */
    public void getUserProfileByUserId(Subscriber<BAProfile> subscriber, String authToken, String userId, String match) {

        service.getUserProfileByUserId(authToken, userId, match).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Looks the profile up by user name; userId follows as a separate argument.
     */
    public void getUserProfileByUserName(Subscriber<BAProfile> subscriber, String authToken, String userName, String userId) {
        service.getUserProfileByUserName(authToken, userName, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * Timeline page with an int skip and a String limit.
     */
    public void getTimeLine(Subscriber<BAFeedData> subscriber, String authToken, String userId, int skip, String limit) {
        service.getTimeLine(authToken, userId, skip, limit).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * Same paging shape and BAFeedData result as getTimeLine.
     */
    public void getFavorite(Subscriber<BAFeedData> subscriber, String authToken, String userId, int skip, String limit) {
        service.getFavorite(authToken, userId, skip, limit).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * skip and limit are both Strings here, unlike the int skip in getTimeLine.
     */
    public void getFollowers(Subscriber<BAFollowerResult> subscriber, String authToken, String userId, String skip, String limit) {


        service.getFollowers(authToken, userId, skip, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Same parameters as getFollowers, with a BAFollowingResult result.
     */
    public void getFollowing(Subscriber<BAFollowingResult> subscriber, String authToken, String userId, String skip, String limit) {


        service.getFollowing(authToken, userId, skip, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * An instance method that still bypasses service and uses Ion. It sends a PUT with the token
     * in the X-Access-Token header and the profile as form fields.
     */
    public void updateProfile(FutureCallback<com.koushikdutta.ion.Response<String>> callback,
                               Context context, String email, String userId, String name, String username, String profilePictureUrl,

                               String phone , String bio, int show, String deviceModel, String countryCode, String authToken) {

        // show is converted with String.valueOf, so 1 is sent as "1" in showProfileChoice.
        com.koushikdutta.ion.builder.Builders.Any.U futureBuilder = Ion
                .with(context)
                .load("PUT", apiV1Url + "users/profile")
                .setHeader("X-Access-Token", authToken)
                .setBodyParameter("email", email)
                .setBodyParameter("userId", userId)
                .setBodyParameter("name", name)
                .setBodyParameter("username", username)
                .setBodyParameter("profilePictureUrl", profilePictureUrl)
                .setBodyParameter("phone", phone)
                .setBodyParameter("bio", bio)
                .setBodyParameter("showProfileChoice", String.valueOf(show))
                .setBodyParameter("deviceModel", deviceModel)
                .setBodyParameter("countryCode", countryCode);

        // The raw string response and the Ion Response go to callback, as in signUp.
        futureBuilder.asString().withResponse().setCallback(callback);
    }

    /**
     * The service receives password before userId and newPassword.
     */
    public void changePassword(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String password, String newPassword) {


        service.changePassword(authToken, password, userId, newPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Path and path are separate parameters, forwarded second and fourth. The updated BAProfile
     * comes back.
     */
    public void updatePictureProfile(Subscriber<BAProfile> subscriber, String authToken, String Path, String userId,
                                     String path, String profilePictureCaptionRange) {

        service.updatePictureProfile(authToken, Path, userId, path, profilePictureCaptionRange)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Reads the block state between userId and targetUserId. block and unblock change it.
     */
    public void checkBlockStatus(Subscriber<BABlockStatus> subscriber, String authToken, String userId, String targetUserId) {


        service.checkBlockStatus(authToken, userId, targetUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * Same arguments as block.
     */
    public void unblock(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId) {


        service.unblock(authToken, userId, targetUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Blocks targetUserId for userId.
     */
    public void block(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId) {


        service.block(authToken, userId, targetUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }




    /**
     * All seven values go to the service in order. battleId and commentId are both always sent,
     * and either may be null.
     */
    public void report(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId, String message, String battleId,
                       String deviceId, String commentId) {


        service.report(authToken, userId, targetUserId, message, battleId,
                deviceId, commentId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Paged with an int skip and a String limit; no userId is sent.
     */
    public void getBlockList(Subscriber<BABlockResult> subscriber, String authToken, int skip, String limit) {

        service.getBlockList(authToken, skip, limit).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Replaces a battle's caption. The text is forwarded unmodified.
     */
    public void updateCaption(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String battleId,
                              String caption) {


        service.updateCaption(authToken, userId, battleId, caption)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * String skip; no limit parameter.
     */
    public void getOpenBattle(Subscriber<BAFeedData> subscriber, String authToken, String userId, String skip) {
        service.getOpenBattle(authToken, userId, skip).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Same arguments and result type as getOpenBattle.
     */
    public void getRecentBattle(Subscriber<BAFeedData> subscriber, String authToken, String userId, String skip) {
        service.getRecentBattle(authToken, userId, skip).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }






    /**
     * Unlike connectWithFacebook, this sends the app's auth token and userId along with the
     * Facebook credentials and profile fields, as separate arguments.
     */
    public void connectAccountWithFacebook(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String facebookAccessToken,
                                           String facebookId, String username, String name, String email) {

        service.connectAccountWithFacebook(authToken, userId, facebookAccessToken, facebookId, username, name, email)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * The whole list of Facebook ids goes in one call. The result is a list of User.
     */
    public void getUsersFromFacebookMatch(Subscriber<ArrayList<User>> subscriber, String authToken, ArrayList<String> facebookIds, String userID) {
        service.getUsersFromFacebookMatch(authToken, facebookIds, userID).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Makes a battle public; the order is userId, then battleId.
     */
    public void setBattlePublic(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.setBattlePublic(authToken, userId, battleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * The service receives userId before authToken, an order different from this method's
     * parameters.
     */
    public void deleteBattle(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.deleteBattle(userId, authToken, battleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Same argument order as setBattlePublic.
     */
    public void hideBattleFromTimeline(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.hideBattleFromTimeline(authToken, userId, battleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }




    /**
     * User-wide unread count. getUnreadGroupActivity gives the count for one group.
     */
    public void getUnreadActivity(Subscriber<BACount> subscriber, String authToken, String userId) {


        service.getUnreadActivity(authToken, userId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }




    /**
     * The subscriber receives a plain String rather than an entity.
     */
    public void setBattleViewed(Subscriber<String> subscriber, String Path, String userId,
                                int skip, String limit) {

        service.setBattleViewed(Path, userId, skip, limit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * Turns on notifications about targetUserId for userId.
     */
    public void requestNotify(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId) {
        service.requestNotify(authToken, userId, targetUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Mirror of requestNotify.
     */
    public void requestUnNotify(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId) {
        service.requestUnNotify(authToken, userId, targetUserId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * Saves an external account id. saveYoutubeId and saveSoundCloudId have the same shape.
     */
    public void saveInstagramId(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String instagramId) {


        service.saveInstagramId(authToken, userId, instagramId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Same pattern as saveInstagramId.
     */
    public void saveYoutubeId(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String youtubeId) {


        service.saveYoutubeId(authToken, userId, youtubeId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Same pattern as saveInstagramId.
     */
    public void saveSoundCloudId(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String soundCloudId) {


        service.saveSoundCloudId(authToken, userId, soundCloudId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Stars a battle. unStarBattle takes the same arguments.
     */
    public void starBattle(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.starBattle(authToken, userId, battleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }




    /**
     * Mirror of starBattle.
     */
    public void unStarBattle(Subscriber<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.unStarBattle(authToken, userId, battleId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }



    /**
     * The service receives shareId before authToken and userId.
     */
    public void getBattleByShareId(Subscriber<BABattleResult> subscriber, String authToken, String shareId, String userId) {
        service.getBattleByShareId(shareId, authToken, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }


    /**
     * Same argument order as getBattleByShareId, with the same BABattleResult type.
     */
    public void getGroupBattleByShareId(Subscriber<BABattleResult> subscriber, String authToken, String shareId, String userId) {
        service.getGroupBattleByShareId(shareId, authToken, userId).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }




    /**
     * Fetches a small JSON document from the storage host with Ion. The URL is built per call from
     * battle.server, with its own default host. The callback fires only on success; a failed
     * request produces no call at all.
     */
    public static void fetchNewestFeedId(Context context, final BANewestFeedID.BANewestFeedIDCallback callback) {

        com.koushikdutta.ion.builder.Builders.Any.B futureBuilder = Ion.with(context).load(System.getProperty("battle.server", "http://s3-us-west-2.amazonaws.com") + "/example-bucket/featured/featured-most-recent-id.json");
        // noCache bypasses Ion's response cache, so a changed file on the server is seen at once.
        futureBuilder.noCache().asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null && result != null) {
                    BANewestFeedID newestFeedID = new Gson().fromJson(result,BANewestFeedID.class);
                    if (newestFeedID == null) return;

                    // Passes only the id field on; the rest of the parsed object is dropped.
                    callback.onNewestFeedCallback(newestFeedID.getId());
                }
            }
        });
    }


    /**
     * Unlike fetchNewestFeedId, both outcomes call back, so callers always hear a result.
     */
    public static void fetchVersionCheck(Context context, final BAVersionCheck.BAVersionCheckCallBack callBack){

        com.koushikdutta.ion.builder.Builders.Any.B futureBuilder = Ion.with(context).load(System.getProperty("battle.server", "https://s3-us-west-2.amazonaws.com") + "/example-bucket/version-android.json");
        futureBuilder.noCache().asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null && result != null) {
                    BAVersionCheck bavc = new Gson().fromJson(result,BAVersionCheck.class);

                    callBack.onSuccessCallback(bavc);
                }else {
                    // If e is null but result is null, e+"" gives the text null, so the message is
                    // not always an exception description.
                    callBack.onFailureCallback(e+"");
                }
            }
        });

    }


    /**
     * Downloads only the discover timestamp and reports whether the locally saved board is
     * outdated. Every failure counts as no update needed.
     */
    public static void checkDiscoverUpdate(final Context context, final BADiscoverTimeStamp.CallBack callBack){

       com.koushikdutta.ion.builder.Builders.Any.B futureBuilder = Ion.with(context).load(System.getProperty("battle.server", "http://s3-us-west-2.amazonaws.com") + "/example-bucket/discover/discover-timestamp.json");
        futureBuilder.noCache().asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null && result != null) {
                    BADiscoverTimeStamp discoverTimeStamp =  new Gson().fromJson(result,BADiscoverTimeStamp.class);

                    if(discoverTimeStamp == null){
                        callBack.isNeedUpdate(false);

                        return;
                    }

                    // Compares the remote timestamp with what FilePaths stored alongside the last
                    // board saved by fetchDiscoverBoard.
                    boolean isNeed = FilePaths.isLeaderboardOutdated(context,discoverTimeStamp.getTimestamp());

                    callBack.isNeedUpdate(isNeed);
                }else {
                    // A failed request reports false, so callers keep showing the saved board.
                    callBack.isNeedUpdate(false);
                }
            }
        });

    }






    /**
     * Downloads the full discover board, hands the parsed board to listener, then saves the raw
     * JSON. This is what checkDiscoverUpdate and loadSavedBoard later rely on.
     */
    public static void fetchDiscoverBoard(final BoardListener listener, final Context con){



        com.koushikdutta.ion.builder.Builders.Any.B futureBuilder;
        // A null context falls back to the application context for the request.
        if(con == null){

            futureBuilder = Ion.with(MyApplication.getAppContext()).load(System.getProperty("battle.server", "http://s3-us-west-2.amazonaws.com") + "/example-bucket/discover/discover.json");

        }  else {

            futureBuilder = Ion.with(con).load(System.getProperty("battle.server", "http://s3-us-west-2.amazonaws.com") + "/example-bucket/discover/discover.json");

        }

        futureBuilder.noCache().asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (e == null && result != null) {

                    BABoard discoverList = new Gson().fromJson(result,BABoard.class);
                    // The listener receives the board before the file write, so the UI is updated
                    // first.
                    listener.onBoardUpdated(discoverList);

                    // Stores the raw JSON with the board's timestamp. The timestamp is what
                    // isLeaderboardOutdated later compares against.
                    FilePaths.saveLeaderboard(con,result.toString(),discoverList.getTimestamp());

                }else {

                    // Failures reach the listener as the exception's text, not as a board.
                    listener.onMessage(e.toString());

                }
            }
        });


    }

    /**
     * Synchronous and offline: reads the saved JSON on the caller's thread and parses it with
     * Gson.
     */
    public static void loadSavedBoard(final BoardListener listener,final Context con){

        Context mCon = con;

        String jsonString = FilePaths.loadLeaderboard(mCon);
        if(jsonString == null){
            // A null result from loadLeaderboard means nothing has been saved yet, so the listener
            // gets a message instead of a board.
            listener.onMessage("Json is not saved yet");
        } else{
            BABoard discoverList = new Gson().fromJson(jsonString,BABoard.class);
            listener.onBoardUpdated(discoverList);
        }


    }



}
