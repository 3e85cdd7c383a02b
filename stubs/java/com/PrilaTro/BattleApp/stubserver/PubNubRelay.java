// Stands in for PubNub's realtime service: the part of its HTTP protocol the app's PubNub client (SDK 4.6.5) uses.
package com.PrilaTro.BattleApp.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Set;

/**
 * Keeps the recent messages of every channel. A subscribe with timetoken 0 answers at once with the
 * current timetoken; a subscribe with a timetoken waits (at most waitMillis) for messages published
 * after it on one of its channels. Timetokens count 100 ns steps and grow with every message.
 */
class PubNubRelay {

    private static final int KEEP = 1000;

    static final class Message {
        final String channel;
        final JsonElement payload;
        final long timetoken;

        Message(String channel, JsonElement payload, long timetoken) {
            this.channel = channel;
            this.payload = payload;
            this.timetoken = timetoken;
        }
    }

    private final Deque<Message> messages = new ArrayDeque<>();
    private long lastTimetoken;
    private static final long waitMillis = 20000;

    synchronized long now() {
        lastTimetoken = Math.max(lastTimetoken, System.currentTimeMillis() * 10000L);
        return lastTimetoken;
    }

    synchronized void publish(String channel, JsonElement payload) {
        long timetoken = Math.max(lastTimetoken + 1, System.currentTimeMillis() * 10000L);
        lastTimetoken = timetoken;
        messages.addLast(new Message(channel, payload, timetoken));
        if (messages.size() > KEEP) {
            messages.removeFirst();
        }
        notifyAll();
    }

    /** The body of a subscribe answer: {"t":{"t":timetoken,"r":1},"m":[...]}. */
    synchronized JsonObject subscribe(Set<String> channels, long since, String subscribeKey) throws InterruptedException {
        long deadline = System.currentTimeMillis() + waitMillis;
        JsonArray found = new JsonArray();
        if (since != 0) {
            while (true) {
                for (Message message : messages) {
                    if (message.timetoken > since && channels.contains(message.channel)) {
                        found.add(envelope(message, subscribeKey));
                    }
                }
                long left = deadline - System.currentTimeMillis();
                if (found.size() > 0 || left <= 0) {
                    break;
                }
                wait(left);
            }
        }
        JsonObject cursor = new JsonObject();
        cursor.addProperty("t", String.valueOf(since == 0 ? now() : Math.max(since, lastTimetoken)));
        cursor.addProperty("r", 1);
        JsonObject result = new JsonObject();
        result.add("t", cursor);
        result.add("m", found);
        return result;
    }

    private static JsonObject envelope(Message message, String subscribeKey) {
        JsonObject published = new JsonObject();
        published.addProperty("t", String.valueOf(message.timetoken));
        published.addProperty("r", 1);
        JsonObject result = new JsonObject();
        result.addProperty("a", "1");
        result.addProperty("f", 0);
        result.addProperty("k", subscribeKey);
        result.addProperty("c", message.channel);
        result.add("d", message.payload);
        result.add("p", published);
        return result;
    }
}
