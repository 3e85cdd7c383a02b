/*
 * Declares the HTTP endpoints of the battle app's backend as a Retrofit interface. Retrofit
 * generates the implementation, and each method builds its request from its annotations and the
 * arguments passed in. Each call returns an RxJava 1 Observable that, with the Rx call adapter,
 * sends the request only when it is subscribed and then emits the decoded entity. Every other call
 * sends the session token as the X-Access-Token header and the acting user's id in a userId-style
 * field. The exceptions are signUpAfterFacebook, signUpDirectly, connectWithFacebook and login,
 * which send no token, so they can run before a session exists. List calls page either by an int
 * page number or by a maxId string cursor.
 */
package com.PrilaTro.BattleApp.net.retrofit.service;

import com.PrilaTro.BattleApp.entity.BAActivityResult;
import com.PrilaTro.BattleApp.entity.BAArtist;
import com.PrilaTro.BattleApp.entity.BABattleResponses;
import com.PrilaTro.BattleApp.entity.BABattleResult;
import com.PrilaTro.BattleApp.entity.BABlockResult;
import com.PrilaTro.BattleApp.entity.BABlockStatus;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAChallengeResult;
import com.PrilaTro.BattleApp.entity.BACommentResult;
import com.PrilaTro.BattleApp.entity.BACommentsData;
import com.PrilaTro.BattleApp.entity.BAContactPost;
import com.PrilaTro.BattleApp.entity.BACount;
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
import com.PrilaTro.BattleApp.entity.BANotificationEntityResult;
import com.PrilaTro.BattleApp.entity.BAProfile;
import com.PrilaTro.BattleApp.entity.BARecommendedResult;
import com.PrilaTro.BattleApp.entity.BASearchAddResult;
import com.PrilaTro.BattleApp.entity.BAStarStatus;
import com.PrilaTro.BattleApp.entity.BAStarredBeatsResult;
import com.PrilaTro.BattleApp.entity.BAUploadUrlEntity;
import com.PrilaTro.BattleApp.entity.BAUserRecentResult;
import com.PrilaTro.BattleApp.entity.Feed;
import com.PrilaTro.BattleApp.entity.User;

import rx.Observable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface BattleService {
    /**
     * Posts the sign-up form with the Facebook token, id and picture URL added. It shares
     * users/signup with signUpDirectly, so the request differs from a direct sign-up only by which
     * fields arrive. Any null argument drops its field from the form.
     */
    @POST("users/signup")
    @FormUrlEncoded
    Observable<BAFacebookLogin> signUpAfterFacebook(
        @Field("email") String email,
        @Field("username") String username,
        @Field("password") String password,
        @Field("name") String name,
        @Field("profilePictureUrl") String profilePictureUrl,
        @Field("facebookAccessToken") String facebookAccessToken,
        @Field("facebookId") String facebookId,
        @Field("deviceModel") String deviceModel,
        @Field("countryCode") String countryCode
    );

    /**
     * Hits the same endpoint as signUpAfterFacebook but without the Facebook fields. It decodes
     * into BAFacebookLogin, the same type that login returns, so one handler can read the result
     * of either call.
     */
    @POST("users/signup")
    @FormUrlEncoded
    Observable<BAFacebookLogin> signUpDirectly(
        @Field("email") String email,
        @Field("username") String username,
        @Field("password") String password,
        @Field("name") String name,
        @Field("deviceModel") String deviceModel,
        @Field("countryCode") String countryCode
    );

    /**
     * Each map entry becomes one query parameter. Retrofit rejects a null key or a null value with
     * an IllegalArgumentException when it builds the request, instead of skipping that entry.
     */
    @GET("users/connect-with-facebook")
    Observable<BAFacebookLogin> connectWithFacebook(
            @QueryMap Map<String, String> data
    );

    /**
     * Links the account given by userId to Facebook. Unlike connectWithFacebook, this runs under
     * the caller's token and sends its values as a PUT form body rather than in the query.
     */
    @PUT("users/connect-account-with-facebook")
    @FormUrlEncoded
    Observable<BAHttpResponse> connectAccountWithFacebook(
            @Field("facebookId") String facebookId,
            @Field("facebookAccessToken") String facebookAccessToken,
            @Field("profilePictureUrl") String profilePictureUrl,
            @Field("userId") String userId,
            @Field("deviceModel") String deviceModel,
            @Field("countryCode") String countryCode,
            @Header("X-Access-Token") String token
    );

    /**
     * Fields passed as null are left out of the form, so a caller can send only the ids among
     * battleId, commentId and abuserId that apply to the chosen type.
     */
    @POST("reports")
    @FormUrlEncoded
    Observable<BAHttpResponse> report(
            @Field("userId") String userId,
            @Field("battleId") String battleId,
            @Field("commentId") String commentId,
            @Field("abuserId") String abuserId,
            @Field("type") String type,
            @Field("description") String description,
            @Header("X-Access-Token") String token
    );

    /**
     * Loving and unloving a comment are paired. This POST sends the ids in a form body, while
     * unLoveComment sends the same ids as query parameters because a DELETE here has no body.
     */
    @POST("comments/love")
    @FormUrlEncoded
    Observable<BAHttpResponse> loveComment(
            @Field("userId") String userId,
            @Field("commentId") String commentId,
            @Header("X-Access-Token") String token
    );

    /**
     * DELETE calls in this interface carry no body, so their ids travel in the URL query. The same
     * pattern recurs in unfollow, unlove, unblock, deleteBattle, deleteComment and unStarBeat.
     */
    @DELETE("comments/unlove")
    Observable<BAHttpResponse> unLoveComment(
            @Query("userId") String userId,
            @Query("commentId") String commentId,
            @Header("X-Access-Token") String token
    );

    /**
     * usernames and hashtags are each a single string field, so several values must be joined into
     * one string before the call. The created comment is decoded as BACommentResult.
     */
    @POST("comments")
    @FormUrlEncoded
    Observable<BACommentResult> postComment(
        @Field("userId") String userId,
        @Field("battleId") String battleId,
        @Field("content") String content,
        @Field("usernames") String usernames,
        @Field("hashtags") String hashtags,
        @Header("X-Access-Token") String token
    );

    /**
     * battleId fills the path segment and must not be null. maxId is the paging cursor, and
     * passing null leaves it out of the query.
     */
    @GET("battles/{battleId}/comments")
    Observable<BACommentsData> getComments(
            @Path(value="battleId") String battleId,
            @Query("userId") String userId,
            @Query("maxId") String maxId,
            @Header("X-Access-Token") String token
    );

    /**
     * The share id becomes the single segment after battles/, and Retrofit percent-encodes it.
     * Note that getGroupBattleByShareId uses groups/battles/ instead.
     */
    @GET("battles/{shareId}")
    Observable<BABattleResult> getBattleByShareId(
            @Path(value="shareId") String shareId,
            @Query("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * getFeatureds has two overloads, and Java picks between them by the type of the second
     * argument. An int selects this page-numbered featureds endpoint; a String selects
     * featureds/list with a maxId cursor.
     */
    @GET("featureds")
    Observable<BAFeedData> getFeatureds(
            @Query("userId") String userId,
            @Query("page") int page,
            @Header("X-Access-Token") String token
    );

    /**
     * A literal null as the second argument compiles and selects this overload, because null
     * cannot convert to int. The maxId parameter is then omitted from the URL.
     */
    @GET("featureds/list")
    Observable<BAFeedData> getFeatureds(
            @Query("userId") String userId,
            @Query("maxId") String maxid,
            @Header("X-Access-Token") String token
    );

    /**
     * Passing null for category or maxid removes that parameter from the query. The argument list
     * and result type match getActivityForMe exactly.
     */
    @GET("users/activity")
    Observable<BAActivityResult> getActivities(
            @Query("userId") String userId,
            @Query("category") String category,
            @Query("maxId") String maxid,
            @Header("X-Access-Token") String token
    );

    /**
     * Takes the same arguments as getActivities and returns the same BAActivityResult, so both can
     * share the same paging and parsing code.
     */
    @GET("users/activity/for-me")
    Observable<BAActivityResult> getActivityForMe(
            @Query("userId") String userId,
            @Query("category") String category,
            @Query("maxId") String maxid,
            @Header("X-Access-Token") String token
    );

    /**
     * Sends fromUserId beside the caller's userId, pages by maxId, and decodes into the same
     * BAActivityResult as the other activity calls.
     */
    @GET("users/activity/posts")
    Observable<BAActivityResult> getMorePostActivities(
            @Query("userId") String userId,
            @Query("fromUserId") String fromUserId,
            @Query("maxId") String maxId,
            @Header("X-Access-Token") String token
    );

    /**
     * page is a String here, whereas getRankedRecommendedUsers sends an int. The value is written
     * into the query as given, and null leaves it out.
     */
    @GET("recommends")
    Observable<BARecommendedResult> getRecommendedUsers(
            @Query("userId") String userId,
            @Query("page") String page,
            @Header("X-Access-Token") String token
    );

    /**
     * Takes three user ids. userId identifies the caller, while user1Id and user2Id name the pair
     * whose battles are listed. All three go in the query.
     */
    @GET("battles/list-recent-battles")
    Observable<BABattleResponses> getRecentBattlesBetweenTwoUsers(
            @Query("userId") String userId,
            @Query("user1Id") String user1Id,
            @Query("user2Id") String user2Id,
            @Header("X-Access-Token") String token
    );

    /**
     * Sends battleId and userId as a PUT form. The change applies to the timeline of the user
     * given by userId.
     */
    @PUT("users/timeline/hide")
    @FormUrlEncoded
    Observable<BAHttpResponse> hideBattleFromTimeline(
            @Field("battleId") String battleId,
            @Field("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * Does for an activity entry, identified by activityId, what hideBattleFromTimeline does for a
     * battle.
     */
    @PUT("users/activity/hide")
    @FormUrlEncoded
    Observable<BAHttpResponse> hideUserActivity(
            @Field("activityId") String activityId,
            @Field("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * Returns the same type as getRecommendedUsers, but page is a primitive int, so it is always
     * sent, including zero.
     */
    @GET("ranked-recommends")
    Observable<BARecommendedResult> getRankedRecommendedUsers(
            @Query("userId") String userId,
            @Query("page") int page,
            @Header("X-Access-Token") String token
    );

    /**
     * follow and unfollow take the same followerId and followingId pair. follow puts the pair in a
     * form body; unfollow puts it in the query of a DELETE.
     */
    @POST("follows")
    @FormUrlEncoded
    Observable<BAHttpResponse> follow(
            @Field("followerId") String followerId,
            @Field("followingId") String followingId,
            @Header("X-Access-Token") String token
    );

    /**
     * To undo a follow, pass the same followerId and followingId that the follow call used.
     */
    @DELETE("follows")
    Observable<BAHttpResponse> unfollow(
            @Query("followerId") String followerId,
            @Query("followingId") String followingId,
            @Header("X-Access-Token") String token
    );

    /**
     * requestNotify and requestUnNotify are both PUTs with the same follower and following pair,
     * and they differ only in path.
     */
    @PUT("notified")
    @FormUrlEncoded
    Observable<BAHttpResponse> requestNotify(
            @Field("followerId") String followerId,
            @Field("followingId") String followingId,
            @Header("X-Access-Token") String token
    );

    @PUT("unnotified")
    @FormUrlEncoded
    Observable<BAHttpResponse> requestUnNotify(
            @Field("followerId") String followerId,
            @Field("followingId") String followingId,
            @Header("X-Access-Token") String token
    );

    /**
     * Loves on battles follow the same pattern as loves on comments: a POST with form fields sets
     * the love, and a DELETE with query parameters clears it.
     */
    @POST("loves")
    @FormUrlEncoded
    Observable<BAHttpResponse> love(
            @Field("userId") String userId,
            @Field("battleId") String battleId,
            @Header("X-Access-Token") String token
    );

    /**
     * Uses the same loves path as love, so only the HTTP method tells the server to remove the
     * love rather than add it.
     */
    @DELETE("loves")
    Observable<BAHttpResponse> unlove(
            @Query("userId") String userId,
            @Query("battleId") String battleId,
            @Header("X-Access-Token") String token
    );

    /**
     * Starring a battle uses PUT on two separate paths. Starring music instead uses POST and
     * DELETE on music/star and music/unstar.
     */
    @PUT("users/timeline/star")
    @FormUrlEncoded
    Observable<BAHttpResponse> starBattle(
            @Field("userId") String userId,
            @Field("battleId") String battleId,
            @Header("X-Access-Token") String token
    );

    /**
     * Sends the same userId and battleId fields as starBattle, on the unstar path.
     */
    @PUT("users/timeline/unstar")
    @FormUrlEncoded
    Observable<BAHttpResponse> unStarBattle(
            @Field("userId") String userId,
            @Field("battleId") String battleId,
            @Header("X-Access-Token") String token
    );

    /**
     * voterId and votedId are separate fields, so swapping the two arguments changes whose side
     * receives the vote.
     */
    @POST("votes")
    @FormUrlEncoded
    Observable<BAHttpResponse> vote(
            @Field("voterId") String voterId,
            @Field("battleId") String battleId,
            @Field("votedId") String votedId,
            @Header("X-Access-Token") String token
    );

    /**
     * Adds deviceId to the vote form and posts it to battles/vote instead of votes.
     */
    @POST("battles/vote")
    @FormUrlEncoded
    Observable<BAHttpResponse> voteWithDeviceId(
            @Field("voterId") String voterId,
            @Field("battleId") String battleId,
            @Field("votedId") String votedId,
            @Field("deviceId") String deviceId,
            @Header("X-Access-Token") String token
    );

    /**
     * Retrofit URL-encodes searchTerm, so the caller need not escape spaces or symbols. page is a
     * primitive int and is always included.
     */
    @GET("users/search-to-add-friends")
    Observable<BASearchAddResult> getSearchAddResults(
            @Query("userId") String userId,
            @Query("searchTerm") String searchTerm,
            @Query("page") int page,
            @Header("X-Access-Token") String token
    );

    /**
     * Decodes straight into an ArrayList rather than a wrapper entity, so the response body must
     * decode as a list of BAFriendMutual.
     */
    @GET("users/friends")
    Observable<ArrayList<BAFriendMutual>> getFriendsMutalFollow(
            @Query("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * Sends only the caller's id and the token; the result is wrapped in BAUserRecentResult.
     */
    @GET("users/recent")
    Observable<BAUserRecentResult> getRecentUsers(
            @Query("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * Returns a plain List of User with no page argument, unlike getSearchAddResults, which pages
     * and wraps its results.
     */
    @GET("users/search")
    Observable<List<User>> getSearchResults(
            @Query("userId") String userId,
            @Query("searchTerm") String searchTerm,
            @Header("X-Access-Token") String token
    );

    /**
     * block and unblock identify the pair as blockerId and blockeeId rather than userId. The
     * DELETE form sends that pair in the query.
     */
    @POST("blocks")
    @FormUrlEncoded
    Observable<BAHttpResponse> block(
            @Field("blockerId") String blockerId,
            @Field("blockeeId") String blockeeId,
            @Header("X-Access-Token") String token
    );

    @DELETE("blocks")
    Observable<BAHttpResponse> unblock(
            @Query("blockerId") String blockerId,
            @Query("blockeeId") String blockeeId,
            @Header("X-Access-Token") String token
    );

    /**
     * Pages the blockees of blockerId by an int page number. The caller is identified as
     * blockerId, not userId.
     */
    @GET("users/blockees")
    Observable<BABlockResult> getBlockList(
            @Query("blockerId") String blockerId,
            @Query("page") int page,
            @Header("X-Access-Token") String token
    );

    /**
     * Checks a single blocker and blockee pair and decodes the answer into BABlockStatus.
     */
    @GET("users/check-block-status")
    Observable<BABlockStatus> checkBlockStatus(
            @Query("blockerId") String blockerId,
            @Query("blockeeId") String blockeeId,
            @Header("X-Access-Token") String token
    );

    /**
     * The looked-up user name becomes a path segment, which Retrofit percent-encodes. The viewer's
     * own id is sent separately as userId.
     */
    @GET("users/profile/{userName}")
    Observable<BAProfile> getUserProfileByUserName(
            @Path(value="userName") String userName,
            @Query("userId") String currentUserId,
            @Header("X-Access-Token") String token
    );

    /**
     * The viewer goes in userId and the artist being viewed goes in artistId, both as query
     * parameters.
     */
    @GET("artists/info")
    Observable<BAArtist> getArtistProfile(
            @Query("userId") String userId,
            @Query("artistId") String artistId,
            @Header("X-Access-Token") String token
    );

    /**
     * Returns the same BAProfile as getUserProfileByUserName, but here the looked-up user is given
     * by id in searchUserId.
     */
    @GET("users/profile")
    Observable<BAProfile> getUserProfileByUserId(
            @Query("userId") String userId,
            @Query("searchUserId") String searchUserId,
            @Header("X-Access-Token") String token
    );

    /**
     * threadId and orderBy are passed through unchanged. A null orderBy omits the parameter,
     * leaving the ordering to the server's default.
     */
    @GET("battles/list-responses")
    Observable<BABattleResponses> getResponsesForBattle(
            @Query("userId") String userId,
            @Query("threadId") String threadId,
            @Query("orderBy") String orderBy,
            @Header("X-Access-Token") String token
    );

    /**
     * The versus and open lists differ only in path. Both page by a maxId cursor and decode into
     * BAFeedData.
     */
    @GET("battles/list-public-versus-battles")
    Observable<BAFeedData> getRecentBattle(
            @Query("userId") String userId,
            @Query("maxId") String maxId,
            @Header("X-Access-Token") String token
    );

    @GET("battles/list-public-open-battles")
    Observable<BAFeedData> getOpenBattle(
            @Query("userId") String userId,
            @Query("maxId") String maxId,
            @Header("X-Access-Token") String token
    );

    /**
     * The music-filtered lists add musicId and decode into BABattleResponses, rather than the
     * BAFeedData that the unfiltered lists return.
     */
    @GET("battles/list-public-versus-battles-of-music")
    Observable<BABattleResponses> getVersusBattlesOfMusic(
            @Query("userId") String userId,
            @Query("maxId") String maxId,
            @Query("musicId") String musicId,
            @Header("X-Access-Token") String token
    );

    /**
     * Takes the same arguments as getVersusBattlesOfMusic, on the open-battles path.
     */
    @GET("battles/list-public-open-battles-of-music")
    Observable<BABattleResponses> getOpenBattlesOfMusic(
            @Query("userId") String userId,
            @Query("maxId") String maxId,
            @Query("musicId") String musicId,
            @Header("X-Access-Token") String token
    );

    /**
     * Takes no paging argument, so the whole list arrives in one response as an ArrayList of Feed.
     */
    @GET("battles/list-popular")
    Observable<ArrayList<Feed>> getPopular(
            @Query("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * Popular challenge battles page by an int page, while getRecentChallenge pages the same
     * challenge by a maxId cursor.
     */
    @GET("battles/list-public-popular-battles-of-challenge")
    Observable<BABattleResponses> getPopularChallenge(
            @Query("userId") String userId,
            @Query("challengeId") String challengeId,
            @Query("page") int page,
            @Header("X-Access-Token") String token
    );

    /**
     * The recent list for a challenge is paged by maxId. Passing null omits the cursor, which
     * requests the list from its start.
     */
    @GET("battles/list-public-recent-battles-of-challenge")
    Observable<BABattleResponses> getRecentChallenge(
            @Query("userId") String userId,
            @Query("challengeId") String challengeId,
            @Query("maxId") String maxId,
            @Header("X-Access-Token") String token
    );

    /**
     * getFollowing and getFollowers take identical arguments. userId is the viewer, searchUserId
     * is the profile being viewed, and maxId is the cursor.
     */
    @GET("users/following")
    Observable<BAFollowingResult> getFollowing(
            @Query("userId") String userId,
            @Query("searchUserId") String searchUserId,
            @Query("maxId") String maxId,
            @Header("X-Access-Token") String token
    );

    /**
     * Has the same shape as getFollowing but decodes into BAFollowerResult.
     */
    @GET("users/followers")
    Observable<BAFollowerResult> getFollowers(
            @Query("userId") String userId,
            @Query("searchUserId") String searchUserId,
            @Query("maxId") String maxId,
            @Header("X-Access-Token") String token
    );

    /**
     * getTimeLine, getFavorite and getStarredBattles share the argument shape of userId,
     * searchUserId and an int page, and all return BAFeedData.
     */
    @GET("users/timeline")
    Observable<BAFeedData> getTimeLine(
            @Query("userId") String userId,
            @Query("searchUserId") String searchUserId,
            @Query("page") int page,
            @Header("X-Access-Token") String token
    );

    @GET("users/favorite")
    Observable<BAFeedData> getFavorite(
            @Query("userId") String userId,
            @Query("searchUserId") String searchUserId,
            @Query("page") int page,
            @Header("X-Access-Token") String token
    );

    /**
     * The caller's own feed pages by a maxId cursor, unlike the timeline calls, which use page
     * numbers.
     */
    @GET("users/feed")
    Observable<BAFeedData> getFeeds(
            @Query("userId") String userId,
            @Query("maxId") String maxId,
            @Header("X-Access-Token") String token
    );

    /**
     * timestamp is a boxed Double, so null drops it. Otherwise Retrofit writes it with
     * Double.toString, which turns a value such as 1500000000.0 into 1.5E9.
     */
    @GET("groups")
    Observable<BAGroupResultData> getGroups(
            @Query("recentId") String recentId,
            @Query("timestamp") Double timestamp,
            @Query("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * Follows the same page-numbered pattern as getTimeLine, on the starred-timeline path.
     */
    @GET("users/starred-timeline")
    Observable<BAFeedData> getStarredBattles(
            @Query("userId") String userId,
            @Query("searchUserId") String searchUserId,
            @Query("page") int page,
            @Header("X-Access-Token") String token
    );

    /**
     * Pages by int page and returns the notified-following list wrapped in
     * BANotificationEntityResult.
     */
    @GET("users/notified-following")
    Observable<BANotificationEntityResult> getNotificationLists(
            @Query("userId") String userId,
            @Query("searchUserId") String searchUserId,
            @Query("page") int page,
            @Header("X-Access-Token") String token
    );

    /**
     * Only the picture URL is sent; the image bytes are not part of this request. The updated
     * profile comes back as BAProfile.
     */
    @PUT("users/profile-picture")
    @FormUrlEncoded
    Observable<BAProfile> updatePictureProfile(
            @Field("userId") String userId,
            @Field("profilePictureUrl") String profilePictureUrl,
            @Field("deviceModel") String deviceModel,
            @Field("countryCode") String countryCode,
            @Header("X-Access-Token") String token
    );

    /**
     * Returns Response of BAProfile, so an error status still arrives through onNext rather than
     * onError, and the caller must check isSuccessful and read errorBody. showProfileChoice is an
     * int and is always sent.
     */
    @PUT("users/profile")
    @FormUrlEncoded
    Observable<Response<BAProfile>> updateProfile(
            @Field("email") String email,
            @Field("userId") String userId,
            @Field("name") String fullname,
            @Field("username") String username,
            @Field("profilePictureUrl") String profilePictureUrl,
            @Field("phone") String phone,
            @Field("bio") String bio,
            @Field("showProfileChoice") int showProfileChoice,
            @Field("deviceModel") String deviceModel,
            @Field("countryCode") String countryCode,
            @Header("X-Access-Token") String token
    );

    /**
     * groupId fills the path and must not be null. maxId pages the group's battles.
     */
    @GET("groups/{groupId}/battles")
    Observable<BABattleResponses> getGroupBattles(
        @Path(value="groupId") String groupId,
        @Query("maxId") String maxId,
        @Query("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * Sends battleId and userId as a PUT form on battles/set-public.
     */
    @PUT("battles/set-public")
    @FormUrlEncoded
    Observable<BAHttpResponse> setBattlePublic(
            @Field("battleId") String battleId,
            @Field("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * The response is decoded as a plain String rather than an entity. viewsCount is a primitive
     * int and is always included.
     */
    @POST("battles/view")
    @FormUrlEncoded
    Observable<String> setBattleViewed(
            @Field("userId") String userId,
            @Field("battleId") String battleId,
            @Field("viewsCount") int viewsCount,
            @Header("X-Access-Token") String token
    );

    /**
     * duration1 and duration2 are boxed Floats, so null omits them. The public and isRectangle
     * booleans are always sent, written as true or false.
     */
    @POST("battles/post")
    @FormUrlEncoded
    Observable<BAHttpResponse> postBattle(
            @Field("userId") String userId,
            @Field("caption1") String caption1,
            @Field("caption2") String caption2,
            @Field("type") String type,
            @Field("videoUrl") String videoUrl,
            @Field("duration1") Float duration1,
            @Field("duration2") Float duration2,
            @Field("thumbnailUrl") String thumbnailUrl,
            @Field("musicId") String musicId,
            @Field("usernames") String usernames,
            @Field("hashtags") String hashtags,
            @Field("people") String people,
            @Field("public") boolean isPublic,
            @Field("shareId") String shareId,
            @Field("challengeId") String challengeId,
            @Field("isRectangle") boolean isRectangle,
            @Header("X-Access-Token") String token
    );

    /**
     * Posts to the same endpoint with the same fields as postBattle, plus groupId. The result is
     * decoded as BAGroupResponse instead of BAHttpResponse.
     */
    @POST("battles/post")
    @FormUrlEncoded
    Observable<BAGroupResponse> postGroupBattle(
            @Field("userId") String userId,
            @Field("caption1") String caption1,
            @Field("caption2") String caption2,
            @Field("type") String type,
            @Field("videoUrl") String videoUrl,
            @Field("duration1") Float duration1,
            @Field("duration2") Float duration2,
            @Field("thumbnailUrl") String thumbnailUrl,
            @Field("musicId") String musicId,
            @Field("usernames") String usernames,
            @Field("hashtags") String hashtags,
            @Field("people") String people,
            @Field("public") boolean isPublic,
            @Field("shareId") String shareId,
            @Field("challengeId") String challengeId,
            @Field("groupId") String groupId,
            @Field("isRectangle") boolean isRectangle,
            @Header("X-Access-Token") String token
    );

    /**
     * This call and the next two differ only in path. Each takes the user id and returns a
     * BAUploadUrlEntity; the upload itself is not made through this interface.
     */
    @GET("get-presigned-url-for-thumbnail-gif")
    Observable<BAUploadUrlEntity> getUploadUrlCover(
            @Query("userId") String userId,
            @Header("X-Access-Token") String token
    );

    @GET("get-presigned-url-for-video")
    Observable<BAUploadUrlEntity> getUploadUrlVideo(
            @Query("userId") String userId,
            @Header("X-Access-Token") String token
    );

    @GET("get-presigned-url-for-profile-picture")
    Observable<BAUploadUrlEntity> getUploadUrlProfileImage(
            @Query("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * Sends a single caption field, whereas postBattle sends caption1 and caption2.
     */
    @PUT("battles/edit-caption")
    @FormUrlEncoded
    Observable<BAHttpResponse> updateCaption(
            @Field("userId") String userId,
            @Field("battleId") String battleId,
            @Field("caption") String caption,
            @Header("X-Access-Token") String token
    );

    @POST("contacts/match")
    Observable<ArrayList<User>> postContacts(
            @Body BAContactPost user,
            @Header("X-Access-Token") String token
    );

    /**
     * notifyGroup and unNotifyGroup take the same groupId path and userId field and differ only in
     * the final path segment.
     */
    @PUT("groups/{groupId}/unnotified")
    @FormUrlEncoded
    Observable<BAHttpResponse> unNotifyGroup(
            @Path(value="groupId") String groupId,
            @Field("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * Both passwords go in the form body of the PUT, not in the URL.
     */
    @PUT("users/password")
    @FormUrlEncoded
    Observable<BAHttpResponse> changePassword(
            @Field("userId") String userId,
            @Field("oldPassword") String oldPassword,
            @Field("newPassword") String newPassword,
            @Header("X-Access-Token") String token
    );

    /**
     * Needs no token. The result has the same type as the sign-up calls, so the session data can
     * be read the same way after either call.
     */
    @POST("users/login")
    @FormUrlEncoded
    Observable<BAFacebookLogin> login(
            @Field("emailOrUsername") String emailOrUsername,
            @Field("password") String password
    );

    // GROUP

    @GET("groups/{groupId}/retrieve")
    Observable<BAGroupResult> retieveGroup(
        @Path(value="groupId") String battleId,
        @Query("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * Two methods PUT to groups/{groupId}/join. This one sends only userId and decodes
     * BAGroupPendingResult; requestJoinGroupWithGroupId also sends shareId and decodes
     * BAHttpResponse.
     */
    @PUT("groups/{groupId}/join")
    @FormUrlEncoded
    Observable<BAGroupPendingResult> joinGroupPending(
        @Path(value="groupId") String groupId,
        @Field("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * Takes the same arguments and returns the same result type as joinGroupPending, on the ignore
     * path.
     */
    @PUT("groups/{groupId}/ignore")
    @FormUrlEncoded
    Observable<BAGroupPendingResult> ignoreGroupPending(
        @Path(value="groupId") String groupId,
        @Field("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * The new name travels as a form field, and the group is identified by its path segment.
     */
    @PUT("groups/{groupId}/rename")
    @FormUrlEncoded
    Observable<BAHttpResponse> renameGroupWithGroupId(
        @Path(value="groupId") String groupId,
        @Field("name") String name,
        @Field("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * Lists the caller's pending groups, paged by a maxId cursor.
     */
    @GET("groups/pending")
    Observable<BAGroupResultData> getGroupPending(
        @Query("maxId") String maxId,
        @Query("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * Returns the same BAGroupResultData type as getGroupPending, while sending no cursor.
     */
    @GET("groups/pending/count")
    Observable<BAGroupResultData> getGroupPendingCount(
        @Query("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * Returns BACount, the same type as getUnreadGroupActivity.
     */
    @GET("users/activity/count-unread")
    Observable<BACount> getUnreadActivity(
        @Query("userId") String userId,
        @Header("X-Access-Token") String token
    );

    @GET("groups/activity/count-unread")
    Observable<BACount> getUnreadGroupActivity(
        @Query("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * Group battles are looked up under groups/battles/ rather than battles/, but decode into the
     * same BABattleResult.
     */
    @GET("groups/battles/{shareId}")
    Observable<BABattleResult> getGroupBattleByShareId(
        @Path(value="shareId") String shareId,
        @Query("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * The share id fills the path, and the group info decodes into BAGroup.
     */
    @GET("groups/{shareId}/info")
    Observable<BAGroup> getGroupInfoWithGroupShareId(
        @Path(value="shareId") String shareId,
        @Query("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * Unlike getActivities, this call has no category parameter; it pages only by maxid.
     */
    @GET("groups/activity")
    Observable<BAActivityResult> getGroupActivities(
            @Query("userId") String userId,
            @Query("maxId") String maxid,
            @Header("X-Access-Token") String token
    );

    @PUT("groups/{groupId}/leave")
    @FormUrlEncoded
    Observable<BAHttpResponse> leaveGroupWithId(
        @Path(value="groupId") String groupId,
        @Field("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * groupdId fills the path. This call and leaveGroupWithId send only userId in the form.
     */
    @PUT("groups/{groupId}/reset-unread")
    @FormUrlEncoded
    Observable<BAHttpResponse> resetUnread(
            @Path(value="groupId") String groupdId,
            @Field("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * The value passed as groupId is sent under the form name groupActivityId, and uesrId is sent
     * as userId.
     */
    @PUT("groups/activity/hide")
    @FormUrlEncoded
    Observable<BAHttpResponse> hideGroupActivity(
            @Field("groupActivityId") String groupId,
            @Field("userId") String uesrId,
            @Header("X-Access-Token") String token
    );

    /**
     * Shares its path with joinGroupPending, and adds shareId to the form.
     */
    @PUT("groups/{groupId}/join")
    @FormUrlEncoded
    Observable<BAHttpResponse> requestJoinGroupWithGroupId(
        @Path(value="groupId") String groupId,
        @Field("shareId") String shareId,
        @Field("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * Decodes directly into an ArrayList of BAGroupMemberResult.
     */
    @GET("groups/{groupId}/members")
    Observable<ArrayList<BAGroupMemberResult>> getGroupMembersWithGroupId(
        @Path(value="groupId") String groupId,
        @Query("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * The message id fills the path. The caller's id goes in the query.
     */
    @GET("messages/{groupMessageId}")
    Observable<BAGroupMessage> getGroupMessageWithMessageId(
        @Path(value="groupMessageId") String groupMessageId,
        @Query("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * The content string is sent as a form field. The reply decodes into BAMoodResponse.
     */
    @POST("groups/{groupId}/mood")
    @FormUrlEncoded
    Observable<BAMoodResponse> postEmojiMood(
        @Path(value="groupId") String groupId,
        @Field("content") String content,
        @Field("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * members is one string field, so several ids must be joined before the call. Because the
     * result is wrapped in Response, error statuses reach onNext and must be checked with
     * isSuccessful.
     */
    @POST("groups/{groupId}/members")
    @FormUrlEncoded
    Observable<Response<BAGroupCreation>> addGroupMembersWithMemberIds(
        @Path(value="groupId") String groupId,
        @Field("members") String members,
        @Field("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * The counterpart of unNotifyGroup, on the notified path.
     */
    @PUT("groups/{groupId}/notified")
    @FormUrlEncoded
    Observable<BAHttpResponse> notifyGroup(
            @Path(value="groupId") String groupId,
            @Field("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * Returns every group id for the user in one list, with no paging.
     */
    @GET("groupids")
    Observable<ArrayList<BAGroupRegister>> getAllGroupIds(
        @Query("userId") String userId,
        @Header("X-Access-Token") String token
    );

    /**
     * Follows the same members format and Response handling as addGroupMembersWithMemberIds, but
     * posts to groups to create a new group.
     */
    @POST("groups")
    @FormUrlEncoded
    Observable<Response<BAGroupCreation>> createGroupWithMemberIds(
        @Field("members") String members,
        @Field("userId") String userId,
        @Header("X-Access-Token") String token
    );

    // USER

    @FormUrlEncoded
    @PUT("users/soundcloud")
    Observable<BAHttpResponse> saveSoundCloudId(@Field("soundcloud") String soundCloud, @Field("userId") String userId, @Header("X-Access-Token") String token);

    /**
     * Has the same shape as saveSoundCloudId, storing the instagram field.
     */
    @FormUrlEncoded
    @PUT("users/instagram")
    Observable<BAHttpResponse> saveInstagramId(@Field("instagram") String instagram, @Field("userId") String userId, @Header("X-Access-Token") String token);

    /**
     * Has the same shape as saveSoundCloudId, storing the youtube field.
     */
    @FormUrlEncoded
    @PUT("users/youtube")
    Observable<BAHttpResponse> saveYoutubeId(@Field("youtube") String youtube, @Field("userId") String userId, @Header("X-Access-Token") String token);

    /**
     * Retrofit writes one facebookIds field per list element, so two ids produce
     * facebookIds=a&facebookIds=b. An empty list sends no facebookIds field at all.
     */
    @POST("users/match-facebook")
    @FormUrlEncoded
    Observable<ArrayList<User>> getUsersFromFacebookMatch(@Field("userId") String userId, @Field("facebookIds") ArrayList<String> strings, @Header("X-Access-Token") String token);

    /**
     * A DELETE with both ids in the query.
     */
    @DELETE("battles/delete")
    Observable<BAHttpResponse> deleteBattle(
            @Query("userId") String userId,
            @Query("battleId") String battleId,
            @Header("X-Access-Token") String token
    );

    /**
     * Mirrors deleteBattle, removing a comment by commentId.
     */
    @DELETE("comments")
    Observable<BAHttpResponse> deleteComment(
            @Query("userId") String userId,
            @Query("commentId") String commentId,
            @Header("X-Access-Token") String token
    );

    /**
     * searchTerm is URL-encoded by Retrofit, and page is always sent.
     */
    @GET("music/search")
    Observable<BAMusicResult> searchMusicWithTerm(
            @Query("searchTerm") String searchTerm,
            @Query("page") int page,
            @Query("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * Checks the star state of a single musicId for the user and decodes it into BAStarStatus.
     */
    @GET("music/check-starred-status")
    Observable<BAStarStatus> getBeatStarStatus(
            @Query("userId") String userId,
            @Query("musicId") String musicId,
            @Header("X-Access-Token") String token
    );

    /**
     * Music unstarring is a DELETE with query ids, whereas starBeat is a POST with form fields.
     */
    @DELETE("music/unstar")
    Observable<BAHttpResponse> unStarBeat(
            @Query("userId") String userId,
            @Query("musicId") String musicId,
            @Header("X-Access-Token") String token
    );

    /**
     * The form holds the same userId and musicId pair that unStarBeat sends in its query.
     */
    @POST("music/star")
    @FormUrlEncoded
    Observable<BAHttpResponse> starBeat(
            @Field("userId") String userId,
            @Field("musicId") String musicId,
            @Header("X-Access-Token") String token
    );

    /**
     * Pages the user's starred music by an int page.
     */
    @GET("starred-music")
    Observable<BAStarredBeatsResult> getStarBeats(
            @Query("userId") String userId,
            @Query("page") int page,
            @Header("X-Access-Token") String token
    );

    /**
     * getMusic is overloaded. This version puts the int index into the path, so 3 requests
     * music/3, and pages with page. The other version, which takes only userId, returns a plain
     * list.
     */
    @GET("music/{index}")
    Observable<BAMusicResult> getMusic(
            @Path(value="index")  int index,
            @Query("userId") String userId,
            @Query("page") int page,
            @Header("X-Access-Token") String token
    );

    /**
     * Takes no paging argument, and the whole list decodes into a List of BAMusic.
     */
    @GET("music")
    Observable<List<BAMusic>> getMusic(
            @Query("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * The artist id fills the path. The result decodes directly into an ArrayList of BAMusic.
     */
    @GET("artists/{artistId}/music")
    Observable<ArrayList<BAMusic>> getBeatsFromArtist(
            @Path(value="artistId")  String artistId,
            @Query("userId")   String userId,
            @Header("X-Access-Token")   String token
    );

    /**
     * Fetches a single challenge by challengeId and returns BAChallenge.
     */
    @GET("challenges/info")
    Observable<BAChallenge> getChallengeInfo(
            @Query("userId")   String userId,
            @Query("challengeId")   String challengeId,
            @Header("X-Access-Token")   String token
    );

    /**
     * Pages the challenge list by a maxId cursor.
     */
    @GET("challenges")
    Observable<BAChallengeResult> getChallengeList(
            @Query("maxId") String maxId,
            @Query("userId") String userId,
            @Header("X-Access-Token") String token
    );

    /**
     * groupdId fills the path, and maxId pages the group's messages into BAGroupMessageResult.
     */
    @GET("groups/{groupId}/messages")
    Observable<BAGroupMessageResult> getGroupMessages(
            @Path(value="groupId") String groupdId,
            @Query("userId") String userId,
            @Query("maxId") String maxId,
            @Header("X-Access-Token") String token
    );

}
