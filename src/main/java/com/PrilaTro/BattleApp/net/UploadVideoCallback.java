/*
 * Logs the outcome of an Ion string request under the uploadVideo tag: the exception text on
 * failure, otherwise the returned body.
 */
package com.PrilaTro.BattleApp.net;

import android.util.Log;

import com.koushikdutta.async.future.FutureCallback;

final class UploadVideoCallback implements FutureCallback<String> {
    @Override
    public void onCompleted(Exception e, String result) {
        if (e != null) {
            Log.d("uploadVideo", "upload failed: " + e.toString());
        } else {
            Log.d("uploadVideo", "upload finished: " + result);
        }
    }
}
