package com.video.codec;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Delivers EncoderProfile's progress (203, pts split into arg1 high and arg2 low) and completion
 * (204) messages to the listeners on its looper.
 */
final class ProgressHandler extends Handler {
    private final EncoderProfile profile;

    /** EncoderProfile passes itself twice: as the one that owns the handler and as the one reported on. */
    ProgressHandler(EncoderProfile owner, EncoderProfile profile, Looper looper) {
        super(looper);
        this.profile = profile;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 203) {
            long pts = ((long) msg.arg1 << 32) | (msg.arg2 & 0xFFFFFFFFL);
            EncoderProfile.notifyProgress(this.profile, pts);
        } else if (msg.what == 204) {
            EncoderProfile.notifyCompleted(this.profile);
        }
    }
}
