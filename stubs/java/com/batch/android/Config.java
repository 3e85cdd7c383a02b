// Stand-in for Batch's Config (com.batch.android:batch-sdk, not served; a push service): takes the API key.
package com.batch.android;

public class Config {

    public Config(String apiKey) {
    }
}
