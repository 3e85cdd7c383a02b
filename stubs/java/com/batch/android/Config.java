// Stand-in for Batch's Config (com.batch.android:batch-sdk, not served; a push service): the API key.
package com.batch.android;

public class Config {

    final String apiKey;

    public Config(String apiKey) {
        this.apiKey = apiKey;
    }
}
