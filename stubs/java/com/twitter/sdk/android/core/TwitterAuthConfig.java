// Stand-in for Twitter Kit's TwitterAuthConfig (com.twitter.sdk.android:twitter-core, not served): the app only builds it.
package com.twitter.sdk.android.core;

public class TwitterAuthConfig {

    public TwitterAuthConfig(String consumerKey, String consumerSecret) {
    }
}
