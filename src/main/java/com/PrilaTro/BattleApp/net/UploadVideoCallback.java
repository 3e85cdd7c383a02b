package com.PrilaTro.BattleApp.net;

import android.util.Log;

import com.d.a.b.f;

final class UploadVideoCallback implements f<String> {
    @Override
    public void a(Exception e, String result) {
        if (e != null) {
            Log.d("uploadVideo", "upload failed: " + e.toString());
        } else {
            Log.d("uploadVideo", "upload finished: " + result);
        }
    }
}
