// Stand-in for the Facebook SDK 4's GraphRequest (the Graph service): answers "me" (or the current user's id) with
// {id, name} of the identity the stand-in login minted, and "<me>/friends" with {data: [{id, name}]} for the names in the
// system property facebook.friends (comma-separated, ids minted from the names as at login); anything else, or no
// current login, answers with no JSON, as a Graph error does. The callback runs on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private JSONObject answer() {
        Profile me = Profile.getCurrentProfile();
        if (accessToken == null || me == null || graphPath == null) {
            return null;
        }
        String[] pathAndQuery = graphPath.replaceFirst("^/+", "").split("\\?", 2);
        String[] segments = pathAndQuery[0].split("/");
        if (!"me".equals(segments[0]) && !segments[0].equals(accessToken.getUserId())) {
            return null;
        }
        try {
            if (segments.length == 1) {
                return new JSONObject().put("id", accessToken.getUserId()).put("name", me.getName());
            }
            if (segments.length == 2 && "friends".equals(segments[1])) {
                int limit = Integer.MAX_VALUE;
                if (pathAndQuery.length > 1 && pathAndQuery[1].matches("(.*&)?limit=\\d+(&.*)?")) {
                    limit = Integer.parseInt(pathAndQuery[1].replaceFirst("(.*&)?limit=(\\d+).*", "$2"));
                }
                JSONArray data = new JSONArray();
                for (String name : System.getProperty("facebook.friends", "").split(",")) {
                    name = name.trim();
                    if (name.length() > 0 && data.length() < limit) {
                        String id = Long.toString(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE);
                        data.put(new JSONObject().put("id", id).put("name", name));
                    }
                }
                return new JSONObject().put("data", data);
            }
        } catch (JSONException e) {
            return null;
        }
        return null;
    }
}
