/*
 * Maps a media URL onto the HTTPS CDN host. It tests three prefixes in turn: storage over HTTPS,
 * storage over HTTP, then the CDN itself. It cuts the matched prefix and prepends the CDN prefix,
 * keeping the rest of the URL. Null or any other URL comes back unchanged.
 */
package com.PrilaTro.BattleApp.utils;

public class CdnUrlHelper {
    private static final String TAG = "z";

    // Rewrites storage and CDN URLs to the HTTPS CDN host.
    public static String toCdnUrl(String fullUrl) {
        if (fullUrl != null && fullUrl.startsWith("https://media-bucket.storage.example")) {
            String filePath = fullUrl.substring("https://media-bucket.storage.example".length());
            return "https://cdn.media.example" + filePath;
        } else if (fullUrl != null && fullUrl.startsWith("http://media-bucket.storage.example")) {
            String filePath = fullUrl.substring("http://media-bucket.storage.example".length());
            return "https://cdn.media.example" + filePath;
        } else if (fullUrl != null && fullUrl.startsWith("https://cdn.media.example")) {
            String filePath = fullUrl.substring("https://cdn.media.example".length());
            return "https://cdn.media.example" + filePath;
        } else {
            return fullUrl;
        }
    }
}
