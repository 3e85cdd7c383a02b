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
import com.d.a.b.f;
import com.d.b.j;
import com.d.b.x;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.y;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BattleApiClient {


    public static final String apiV1Url = String.format("%s/api/v1/", "https://www.service.example");

    public static final String apiV2Url = String.format("%s/api/v2/", "https://www.service.example");
    public static final String apiV3Url = String.format("%s/api/v3/", "https://www.service.example");

    private Retrofit retrofit;
    private final String tag = "HttpMethods";
    private BattleService service;


    private BattleApiClient(String baseUrl) {
        final y.a_2 builder = new y.a_2();

        builder.a(5, TimeUnit.SECONDS);
        retrofit = new Retrofit.Builder()
                .client(builder.a())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(baseUrl)
                .build();
        service = retrofit.create(BattleService.class);
    }

    private BattleApiClient() {
        final y.a_2 builder = new y.a_2();

        builder.a(5, TimeUnit.SECONDS);
        retrofit = new Retrofit.Builder()
                .client(builder.a())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(apiV1Url)
                .build();
        service = retrofit.create(BattleService.class);
    }

    private static class DefaultInstanceHolder {
        private static final BattleApiClient instance = new BattleApiClient();
    }

    private static class V2InstanceHolder {
        private static final BattleApiClient instance = new BattleApiClient(apiV2Url);
    }


    private static class V3InstanceHolder {
        private static final BattleApiClient instance = new BattleApiClient(apiV3Url);
    }


    public static BattleApiClient getV1Instance() {
        return DefaultInstanceHolder.instance;
    }

    public static BattleApiClient getV2Instance() {
        return V2InstanceHolder.instance;
    }


    public static BattleApiClient getV3Instance() {
        return BattleApiClient.V3InstanceHolder.instance;
    }

    public void fetchPopular(d.j<ArrayList<Feed>> subscriber, String authToken, String countryCode) {


        service.getPopular(
                authToken, countryCode)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void hideUserActivity(d.j<BAHttpResponse> subscriber, String authToken, String userId, String activityId) {
        service.hideUserActivity(authToken, userId, activityId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public void hideGroupActivity(d.j<BAHttpResponse> subscriber, String authToken, String userId, String activityId) {
        service.hideGroupActivity(authToken, userId, activityId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getChallengeList(d.j<BAChallengeResult> subscriber, String authToken, String userId, String type) {
        service.getChallengeList(authToken, userId, type).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void searchMusic(d.j<BAMusicResult> subscriber, String authToken, int skip, String limit, String sort) {
        service.searchMusicWithTerm(authToken, skip, limit, sort).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getUnreadGroupActivity(d.j<BACount> subscriber, String authToken, String groupId) {
        service.getUnreadGroupActivity(authToken, groupId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public void getGroupActivities(d.j<BAActivityResult> subscriber, String authToken, String userId, String groupId) {
        service.getGroupActivities(authToken, userId, groupId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void postEmojiMood(d.j<BAMoodResponse> subscriber, String authToken, String userId, String moodId, String deviceId) {
        service.postEmojiMood(userId, moodId, authToken, deviceId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void unNotifyGroup(d.j<BAHttpResponse> subscriber, String authToken, String groupId, String userId) {
        service.unNotifyGroup(authToken, groupId, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void notifyGroup(d.j<BAHttpResponse> subscriber, String authToken, String groupId, String userId) {
        service.notifyGroup(authToken, groupId, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void joinGroupPending(d.j<BAGroupPendingResult> subscriber, String authToken, String groupId, String userId) {
        service.joinGroupPending(authToken, groupId, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void ignoreGroupPending(d.j<BAGroupPendingResult> subscriber, String authToken, String groupId, String userId) {
        service.ignoreGroupPending(authToken, groupId, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void getGroupPendingCount(d.j<BAGroupResultData> subscriber, String authToken, String groupId) {
        service.getGroupPendingCount(authToken, groupId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getGroupPending(d.j<BAGroupResultData> subscriber, String authToken, String userId, String groupId) {
        service.getGroupPending(authToken, userId, groupId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void retrieveGroup(d.j<BAGroupResult> subscriber, String authToken, String userId, String groupId) {
        service.retieveGroup(authToken, userId, groupId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }




    public void resetUnread(d.j<BAHttpResponse> subscriber, String authToken, String groupId, String userId) {
        service.resetUnread(authToken, groupId, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void leaveGroup(d.j<BAHttpResponse> subscriber, String authToken, String groupId, String userId) {
        service.leaveGroupWithId(authToken, groupId, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public void getGroupBattles(d.j<BABattleResponses> subscriber, String authToken, String groupId, String userId, String skip) {
        service.getGroupBattles(authToken, groupId, userId, skip).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getFriendsMutualFollow(d.j<ArrayList<BAFriendMutual>> subscriber, String authToken, String groupId) {
        service.getFriendsMutalFollow(authToken, groupId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getGroupMembers(d.j<ArrayList<BAGroupMemberResult>> subscriber, String authToken, String groupId, String sort) {
        service.getGroupMembersWithGroupId(authToken, groupId, sort).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void getAllGroupIds(d.j<ArrayList<BAGroupRegister>> subscriber, String authToken, String countryCode) {
        service.getAllGroupIds(authToken, countryCode).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void requestJoinGroup(d.j<BAHttpResponse> subscriber, String authToken, String groupId, String userId, String extra) {
        service.requestJoinGroupWithGroupId(authToken, groupId, userId, extra).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void getGroupInfo(d.j<BAGroup> subscriber, String authToken, String shareId, String userId) {
        service.getGroupInfoWithGroupShareId(authToken, shareId, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void renameGroup(d.j<BAHttpResponse> subscriber, String authToken, String groupId, String userId, String newName) {
        service.renameGroupWithGroupId(authToken, groupId, userId, newName).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getGroupMessage(d.j<BAGroupMessage> subscriber, String authToken, String groupMessageShareId, String userId) {
        service.getGroupMessageWithMessageId(authToken, groupMessageShareId, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getGroupMessages(d.j<BAGroupMessageResult> subscriber, String authToken, String groupId, String userId, String skip) {
        service.getGroupMessages(authToken, groupId, userId, skip).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void createGroup(d.j<Response<BAGroupCreation>> subscriber, String authToken, String name, String memberIds) {
        service.createGroupWithMemberIds(authToken, name, memberIds).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void addGroupMembers(d.j<Response<BAGroupCreation>> subscriber, String authToken, String groupShareId, String name, String memberIds) {
        service.addGroupMembersWithMemberIds(authToken, groupShareId, name, memberIds).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getGroups(d.j<BAGroupResultData> subscriber, String authToken, Double groupShareId, String limit, String userId) {
        service.getGroups(authToken, groupShareId, limit, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getPopularChallenge(d.j<BABattleResponses> subscriber, String authToken, String userId, int skip, String challengeId) {
        service.getPopularChallenge(authToken, userId, skip, challengeId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public void getRecentChallenge(d.j<BABattleResponses> subscriber, String authToken, String userId, String skip, String challengeId) {
        service.getRecentChallenge(authToken, userId, skip, challengeId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getChallengeInfo(d.j<BAChallenge> subscriber, String authToken, String shareId, String userId) {
        service.getChallengeInfo(authToken, shareId, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getMorePostActivities(d.j<BAActivityResult> subscriber, String authToken, String userId, String skip, String beforeDate) {
        service.getMorePostActivities(authToken, userId, skip, beforeDate).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void getNotificationLists(d.j<BANotificationEntityResult> subscriber, String authToken, String userId, int skip, String limit) {
        service.getNotificationLists(authToken, userId, skip, limit).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void loveComment(d.j<BAHttpResponse> subscriber, String authToken, String battleId, String commentId) {
        service.loveComment(authToken, battleId, commentId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public void unLoveComment(d.j<BAHttpResponse> subscriber, String authToken, String battleId, String commentId) {
        service.unLoveComment(authToken, battleId, commentId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getBeatStarStatus(d.j<BAStarStatus> subscriber, String authToken, String userId, String musicId) {
        service.getBeatStarStatus(authToken, userId, musicId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getOpenBattlesOfMusic(d.j<BABattleResponses> subscriber, String authToken, String userId, String skip, String musicId) {
        service.getOpenBattlesOfMusic(authToken, userId, skip, musicId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getVersusBattlesOfMusic(d.j<BABattleResponses> subscriber, String authToken, String userId, String skip, String musicId) {
        service.getVersusBattlesOfMusic(authToken, userId, skip, musicId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getStarredBattles(d.j<BAFeedData> subscriber, String authToken, String userId, int skip, String limit) {
        service.getStarredBattles(authToken, userId, skip, limit).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getStarBeats(d.j<BAStarredBeatsResult> subscriber, String authToken, int skip, String limit) {
        service.getStarBeats(authToken, skip, limit).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void unStarBeat(d.j<BAHttpResponse> subscriber, String authToken, String userId, String musicId) {
        service.unStarBeat(authToken, userId, musicId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public void starBeat(d.j<BAHttpResponse> subscriber, String authToken, String userId, String musicId) {
        service.starBeat(authToken, userId, musicId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getBeatsFromArtist(d.j<ArrayList<BAMusic>> subscriber, String authToken, String artistId, String skip) {
        service.getBeatsFromArtist(artistId, authToken, skip).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getArtistProfile(d.j<BAArtist> subscriber, String authToken, String artistId, String userId) {
        service.getArtistProfile(authToken, artistId, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }





    public void getFeeds(d.j<BAFeedData> subscriber, String authToken, String userId, String skip) {
        service.getFeeds(authToken, userId, skip).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }





    public void getFeaturedFeeds(d.j<BAFeedData> subscriber, String authToken, String countryCode, String skip) {
        service.getFeatureds(authToken, countryCode, skip).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }





    public void getActivityForMe(d.j<BAActivityResult> subscriber, String authToken, String userId, String skip, String activityDate) {
        service.getActivityForMe(authToken, userId, skip, activityDate).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getActivities(d.j<BAActivityResult> subscriber, String authToken, String userId, String activityDate, String beatId) {
        service.getActivities(authToken, userId, activityDate, beatId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }




    public void getComments(d.j<BACommentsData> subscriber, String authToken, String userId, String skip, String battleId) {
        service.getComments(authToken, userId, skip, battleId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public static void signUp(f<x<String>> callback,
          Context context,String email,String username,String password,String name,String profilePictireUrl,String facebookAccessToken,String facebookId,String deviceModel,String countryCode){

        com.d.b.b.b_2.a_2.f futureBuilder = j
                .a(context)
                .b(apiV1Url + "users/signup")
                .e("email", email)
                .e("username", username)
                .e("password", password)
                .e("name", name)
                .e("profilePictureUrl", profilePictireUrl)
                .e("facebookAccessToken", facebookAccessToken)
                .e("facebookId", facebookId)
                .e("deviceModel", deviceModel)
                .e("countryCode", countryCode);




        futureBuilder.c().n().a(callback);

    }



    public void connectWithFacebook(d.j<BAFacebookLogin> subscriber, String authToken, String userId) {

        Map<String, String> params = new HashMap<>();
        params.put("facebookAccessToken", authToken);
        params.put("facebookId", userId);


        service.connectWithFacebook(params).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public static void login(f<x<String>> callback, Context context, String
            emailOrUsername,String password){
        com.d.b.b.b_2.a_2.f futureBuilder = j
                .a(context)
                .b(apiV1Url + "users/login")
                .e("emailOrUsername",emailOrUsername)
                .e("password",password);
        futureBuilder.c().n().a(callback);
    }



    public static void sendForgotPassword(f<x<String>> callback, Context context, String email){
        final String kForgotPassword = String.format("%sforgot", "https://www.service.example/");
        com.d.b.b.b_2.a_2.f futureBuilder = j
                .a(context)
                .b(kForgotPassword)
                .e("email",email);
        futureBuilder.c().n().a(callback);
    }




    public void getMusic(d.j<BAMusicResult> subscriber, int skip, String userId, int limit, String sort) {


        service.getMusic(skip, userId, limit, sort).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void getUploadUrlCover(d.j<BAUploadUrlEntity> subscriber, String authToken, String type) {


        service.getUploadUrlCover(type, authToken)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void getUploadUrlProfileImage(d.j<BAUploadUrlEntity> subscriber, String authToken, String type) {


        service.getUploadUrlProfileImage(type, authToken)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getUploadUrlVideo(d.j<BAUploadUrlEntity> subscriber, String authToken, String type) {


        service.getUploadUrlVideo(type, authToken)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void love(d.j<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.love(authToken, userId, battleId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void unlove(d.j<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.unlove(authToken, userId, battleId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void voteWithDeviceId(d.j<BAHttpResponse> subscriber, String authToken, String option, String battleId, String userId, String deviceId) {


        service.voteWithDeviceId(authToken, option, battleId, userId, deviceId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public void deleteComment(d.j<BAHttpResponse> subscriber, String authToken, String userId, String commentId) {


        service.deleteComment(authToken, userId, commentId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void postComment(d.j<BACommentResult> subscriber, String authToken, String battleId, String userId, String message, String captionRange, String deviceId) {


        service.postComment(authToken, battleId, userId, message, captionRange, deviceId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);

        Log.d("Comment","battleId:" + battleId);
    }





    public void postBattle(d.j<BAHttpResponse> subscriber, String authToken, String option, String profilePictureCaptionRange, String caption, String captionRange, Float duration, Float startingTime, String deviceId, String address, String coverImageUrl, String videoUrl, String musicId, boolean isPublic, String userId, String battleId, boolean isCrop, String cropRatio) {

        service.postBattle(authToken, option, profilePictureCaptionRange, caption , captionRange, duration, startingTime, deviceId, address, coverImageUrl, videoUrl, musicId, isPublic, userId, battleId, isCrop, cropRatio).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);

    }


    public void postGroupBattle(d.j<BAGroupResponse> subscriber, String authToken, String option, String profilePictureCaptionRange, String caption, String captionRange, Float duration, Float startingTime, String deviceId, String address, String coverImageUrl, String videoUrl, String musicId, boolean isPublic, String userId, String battleId, String groupId, boolean isCrop, String cropRatio) {

        service.postGroupBattle(authToken, option, profilePictureCaptionRange, caption , captionRange, duration, startingTime, deviceId, address, coverImageUrl, videoUrl, musicId, isPublic, userId, battleId, groupId, isCrop, cropRatio).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);

    }



    public void getSearchResults(d.j<List<User>> subscriber, String authToken, String query, String userId) {


        service.getSearchResults(authToken, query, userId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getSearchAddResults(d.j<BASearchAddResult> subscriber, String authToken, String query, int skip, String userId) {


        service.getSearchAddResults(authToken, query, skip, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void getRecentUsers(d.j<BAUserRecentResult> subscriber, String authToken, String userId) {

        service.getRecentUsers(authToken, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getResponsesForBattle(d.j<BABattleResponses> subscriber, String authToken, String userId, String skip, String myUserId) {

        service.getResponsesForBattle(authToken, userId, skip, myUserId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getRecentBattlesBetweenTwoUsers(d.j<BABattleResponses> subscriber, String authToken, String userId, String skip, String myUserId) {

        service.getRecentBattlesBetweenTwoUsers(authToken, userId, skip, myUserId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getRecommendedUsers(d.j<BARecommendedResult> subscriber, String authToken, String userId, String skip) {

        service.getRecommendedUsers(authToken, userId, skip).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getRankedRecommendedUsers(d.j<BARecommendedResult> subscriber, String authToken, int skip, String userId) {

        service.getRankedRecommendedUsers(authToken, skip, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void postContacts(d.j<ArrayList<User>> subscriber, String authToken, BAContactPost contactPost, String userId) {
        service.postContacts(contactPost, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }






    public void follow(d.j<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId) {


        service.follow(authToken, userId, targetUserId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void unfollow(d.j<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId) {


        service.unfollow(authToken, userId, targetUserId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getUserProfileByUserId(d.j<BAProfile> subscriber, String authToken, String userId, String match) {

        service.getUserProfileByUserId(authToken, userId, match).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getUserProfileByUserName(d.j<BAProfile> subscriber, String authToken, String userName, String userId) {
        service.getUserProfileByUserName(authToken, userName, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public void getTimeLine(d.j<BAFeedData> subscriber, String authToken, String userId, int skip, String limit) {
        service.getTimeLine(authToken, userId, skip, limit).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public void getFavorite(d.j<BAFeedData> subscriber, String authToken, String userId, int skip, String limit) {
        service.getFavorite(authToken, userId, skip, limit).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getFollowers(d.j<BAFollowerResult> subscriber, String authToken, String userId, String skip, String limit) {


        service.getFollowers(authToken, userId, skip, limit)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getFollowing(d.j<BAFollowingResult> subscriber, String authToken, String userId, String skip, String limit) {


        service.getFollowing(authToken, userId, skip, limit)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void updateProfile(f<x<String>> callback,
                               Context context, String email, String userId, String name, String username, String profilePictureUrl,

                               String phone , String bio, int show, String deviceModel, String countryCode, String authToken) {

        com.d.b.b.b_2.a_2.f futureBuilder = j
                .a(context)
                .f("PUT", apiV1Url + "users/profile")
                .d("X-Access-Token", authToken)
                .e("email", email)
                .e("userId", userId)
                .e("name", name)
                .e("username", username)
                .e("profilePictureUrl", profilePictureUrl)
                .e("phone", phone)
                .e("bio", bio)
                .e("showProfileChoice", String.valueOf(show))
                .e("deviceModel", deviceModel)
                .e("countryCode", countryCode);

        futureBuilder.c().n().a(callback);
    }

    public void changePassword(d.j<BAHttpResponse> subscriber, String authToken, String userId, String password, String newPassword) {


        service.changePassword(authToken, password, userId, newPassword)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void updatePictureProfile(d.j<BAProfile> subscriber, String authToken, String Path, String userId,
                                     String path, String profilePictureCaptionRange) {

        service.updatePictureProfile(authToken, Path, userId, path, profilePictureCaptionRange)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void checkBlockStatus(d.j<BABlockStatus> subscriber, String authToken, String userId, String targetUserId) {


        service.checkBlockStatus(authToken, userId, targetUserId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public void unblock(d.j<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId) {


        service.unblock(authToken, userId, targetUserId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void block(d.j<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId) {


        service.block(authToken, userId, targetUserId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }




    public void report(d.j<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId, String message, String battleId,
                       String deviceId, String commentId) {


        service.report(authToken, userId, targetUserId, message, battleId,
                deviceId, commentId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getBlockList(d.j<BABlockResult> subscriber, String authToken, int skip, String limit) {

        service.getBlockList(authToken, skip, limit).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void updateCaption(d.j<BAHttpResponse> subscriber, String authToken, String userId, String battleId,
                              String caption) {


        service.updateCaption(authToken, userId, battleId, caption)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getOpenBattle(d.j<BAFeedData> subscriber, String authToken, String userId, String skip) {
        service.getOpenBattle(authToken, userId, skip).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getRecentBattle(d.j<BAFeedData> subscriber, String authToken, String userId, String skip) {
        service.getRecentBattle(authToken, userId, skip).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }






    public void connectAccountWithFacebook(d.j<BAHttpResponse> subscriber, String authToken, String userId, String facebookAccessToken,
                                           String facebookId, String username, String name, String email) {

        service.connectAccountWithFacebook(authToken, userId, facebookAccessToken, facebookId, username, name, email)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getUsersFromFacebookMatch(d.j<ArrayList<User>> subscriber, String authToken, ArrayList<String> facebookIds, String userID) {
        service.getUsersFromFacebookMatch(authToken, facebookIds, userID).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void setBattlePublic(d.j<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.setBattlePublic(authToken, userId, battleId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void deleteBattle(d.j<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.deleteBattle(userId, authToken, battleId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void hideBattleFromTimeline(d.j<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.hideBattleFromTimeline(authToken, userId, battleId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }




    public void getUnreadActivity(d.j<BACount> subscriber, String authToken, String userId) {


        service.getUnreadActivity(authToken, userId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }




    public void setBattleViewed(d.j<String> subscriber, String Path, String userId,
                                int skip, String limit) {

        service.setBattleViewed(Path, userId, skip, limit)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }

    public void requestNotify(d.j<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId) {
        service.requestNotify(authToken, userId, targetUserId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void requestUnNotify(d.j<BAHttpResponse> subscriber, String authToken, String userId, String targetUserId) {
        service.requestUnNotify(authToken, userId, targetUserId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public void saveInstagramId(d.j<BAHttpResponse> subscriber, String authToken, String userId, String instagramId) {


        service.saveInstagramId(authToken, userId, instagramId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void saveYoutubeId(d.j<BAHttpResponse> subscriber, String authToken, String userId, String youtubeId) {


        service.saveYoutubeId(authToken, userId, youtubeId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void saveSoundCloudId(d.j<BAHttpResponse> subscriber, String authToken, String userId, String soundCloudId) {


        service.saveSoundCloudId(authToken, userId, soundCloudId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void starBattle(d.j<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.starBattle(authToken, userId, battleId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }




    public void unStarBattle(d.j<BAHttpResponse> subscriber, String authToken, String userId, String battleId) {


        service.unStarBattle(authToken, userId, battleId)
                .b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }



    public void getBattleByShareId(d.j<BABattleResult> subscriber, String authToken, String shareId, String userId) {
        service.getBattleByShareId(shareId, authToken, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }


    public void getGroupBattleByShareId(d.j<BABattleResult> subscriber, String authToken, String shareId, String userId) {
        service.getGroupBattleByShareId(shareId, authToken, userId).b(d.g.a_2.a())
                .a(d.a.b.a_2.a())
                .b(subscriber);
    }




    public static void fetchNewestFeedId(Context context, final BANewestFeedID.BANewestFeedIDCallback callback) {

        com.d.b.b.b_2.a_2.a_3 futureBuilder = j.a(context).b("http://s3-us-west-2.amazonaws.com/example-bucket/featured/featured-most-recent-id.json");
        futureBuilder.d().b().a(new f<JsonObject>() {
            @Override
            public void a(Exception e, JsonObject result) {
                if (e == null && result != null) {
                    BANewestFeedID newestFeedID = new Gson().fromJson(result,BANewestFeedID.class);
                    if (newestFeedID == null) return;

                    callback.onNewestFeedCallback(newestFeedID.getId());
                }
            }
        });
    }


    public static void fetchVersionCheck(Context context, final BAVersionCheck.BAVersionCheckCallBack callBack){

        com.d.b.b.b_2.a_2.a_3 futureBuilder = j.a(context).b("https://s3-us-west-2.amazonaws.com/example-bucket/version-android.json");
        futureBuilder.d().b().a(new f<JsonObject>() {
            @Override
            public void a(Exception e, JsonObject result) {
                if (e == null && result != null) {
                    BAVersionCheck bavc = new Gson().fromJson(result,BAVersionCheck.class);

                    callBack.onSuccessCallback(bavc);
                }else {
                    callBack.onFailureCallback(e+"");
                }
            }
        });

    }


    public static void checkDiscoverUpdate(final Context context, final BADiscoverTimeStamp.CallBack callBack){

       com.d.b.b.b_2.a_2.a_3 futureBuilder = j.a(context).b("http://s3-us-west-2.amazonaws.com/example-bucket/discover/discover-timestamp.json");
        futureBuilder.d().b().a(new f<JsonObject>() {
            @Override
            public void a(Exception e, JsonObject result) {
                if (e == null && result != null) {
                    BADiscoverTimeStamp discoverTimeStamp =  new Gson().fromJson(result,BADiscoverTimeStamp.class);

                    if(discoverTimeStamp == null){
                        callBack.isNeedUpdate(false);

                        return;
                    }

                    boolean isNeed = FilePaths.isLeaderboardOutdated(context,discoverTimeStamp.getTimestamp());

                    callBack.isNeedUpdate(isNeed);
                }else {
                    callBack.isNeedUpdate(false);
                }
            }
        });

    }






    public static void fetchDiscoverBoard(final BoardListener listener, final Context con){



        com.d.b.b.b_2.a_2.a_3 futureBuilder;
        if(con == null){

            futureBuilder = j.a(MyApplication.getAppContext()).b("http://s3-us-west-2.amazonaws.com/example-bucket/discover/discover.json");

        }  else {

            futureBuilder = j.a(con).b("http://s3-us-west-2.amazonaws.com/example-bucket/discover/discover.json");

        }

        futureBuilder.d().b().a(new f<JsonObject>() {
            @Override
            public void a(Exception e, JsonObject result) {
                if (e == null && result != null) {

                    BABoard discoverList = new Gson().fromJson(result,BABoard.class);
                    listener.onBoardUpdated(discoverList);

                    FilePaths.saveLeaderboard(con,result.toString(),discoverList.getTimestamp());

                }else {

                    listener.onMessage(e.toString());

                }
            }
        });


    }

    public static void loadSavedBoard(final BoardListener listener,final Context con){

        Context mCon = con;

        String jsonString = FilePaths.loadLeaderboard(mCon);
        if(jsonString == null){
            listener.onMessage("Json is not saved yet");
        } else{
            BABoard discoverList = new Gson().fromJson(jsonString,BABoard.class);
            listener.onBoardUpdated(discoverList);
        }


    }



}
