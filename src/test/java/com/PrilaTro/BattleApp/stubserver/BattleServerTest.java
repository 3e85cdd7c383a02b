package com.PrilaTro.BattleApp.stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CompletableFuture;

/** The replacement backend, spoken to over plain HTTP as the app speaks to it. */
public class BattleServerTest {

    private final HttpClient client = HttpClient.newHttpClient();
    private String base;

    private HttpResponse<String> call(String method, String path, String token, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], StandardCharsets.UTF_8));
        }
        boolean query = method.equals("GET") || method.equals("DELETE");
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path + (query && form.length > 0 ? "?" + body : "")))
                .method(method, query ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body.toString()))
                .header("Content-Type", "application/x-www-form-urlencoded; charset=utf8");
        if (token != null) {
            request.header("X-Access-Token", token);
        }
        return client.send(request.build(), HttpResponse.BodyHandlers.ofString());
    }

    private static JsonObject json(HttpResponse<String> response) {
        return new JsonParser().parse(response.body()).getAsJsonObject();
    }

    @Test
    public void signUpLogInPostVoteAndRelay() throws Exception {
        base = BattleServer.shared().url();
        String tag = Long.toString(System.nanoTime(), 36);
        JsonObject ann = json(call("POST", "/api/v1/users/signup", null, "email", "ann" + tag + "@x.example",
                "username", "ann" + tag, "password", "secret1", "name", "Ann"));
        call("POST", "/api/v1/users/signup", null, "email", "bo" + tag + "@x.example", "username", "bo" + tag, "password", "secret2", "name", "Bo");
        assertEquals(401, call("POST", "/api/v1/users/login", null, "emailOrUsername", "ann" + tag, "password", "wrong").statusCode());
        HttpResponse<String> login = call("POST", "/api/v1/users/login", null, "emailOrUsername", "bo" + tag, "password", "secret2");
        assertEquals(200, login.statusCode());
        String annToken = ann.get("token").getAsString(), boToken = json(login).get("token").getAsString();

        String upload = json(call("GET", "/api/v1/get-presigned-url-for-video", annToken)).get("url").getAsString();
        client.send(HttpRequest.newBuilder(URI.create(upload)).PUT(HttpRequest.BodyPublishers.ofByteArray(new byte[1234]))
                .header("Content-Type", "video/mp4").build(), HttpResponse.BodyHandlers.discarding());
        String video = upload.substring(0, upload.indexOf('?'));
        HttpResponse<byte[]> served = client.send(HttpRequest.newBuilder(URI.create(video)).build(), HttpResponse.BodyHandlers.ofByteArray());
        assertEquals("1234", served.headers().firstValue("Content-Length").get());

        String shareId = json(call("POST", "/api/v1/battles/post", annToken, "type", "startbattle", "caption1", "first bars",
                "videoUrl", video, "musicId", "2", "public", "true")).get("shareId").getAsString();
        JsonObject battle = json(call("GET", "/api/v1/battles/" + shareId, boToken)).getAsJsonObject("battle");
        assertEquals(0, battle.get("votesCount").getAsInt());
        assertEquals(200, call("POST", "/api/v1/battles/vote", boToken, "battleId", battle.get("id").getAsString(),
                "votedId", battle.get("user1Id").getAsString(), "deviceId", tag).statusCode());
        battle = json(call("GET", "/api/v1/battles/" + shareId, boToken)).getAsJsonObject("battle");
        assertEquals(1, battle.get("votesCount").getAsInt());
        assertEquals(1, battle.get("user1VotesCount").getAsInt());

        String channels = "/v2/subscribe/demo/group_1_" + tag + ",user_" + tag + "/0";
        String timetoken = json(call("GET", channels, null, "tt", "0")).getAsJsonObject("t").get("t").getAsString();
        CompletableFuture<JsonObject> received = CompletableFuture.supplyAsync(() -> {
            try {
                return json(call("GET", channels, null, "tt", timetoken, "tr", "1"));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        call("GET", "/publish/demo/demo/0/user_" + tag + "/0/" + URLEncoder.encode("{\"type\":\"hello\"}", StandardCharsets.UTF_8), null);
        JsonObject message = received.get().getAsJsonArray("m").get(0).getAsJsonObject();
        assertEquals("user_" + tag, message.get("c").getAsString());
        assertTrue(message.getAsJsonObject("d").get("type").getAsString().equals("hello"));
    }
}
