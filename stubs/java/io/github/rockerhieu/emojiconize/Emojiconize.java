// Stand-in for Emojiconize (io.github.rockerhieu:emojiconize, not served): does nothing, the platform's own emoji font draws emoji in text views.
package io.github.rockerhieu.emojiconize;

import android.app.Activity;

public final class Emojiconize {

    private Emojiconize() {
    }

    public static Builder activity(Activity activity) {
        return new Builder();
    }

    public static final class Builder {

        public Builder size(int size) {
            return this;
        }

        public void go() {
        }
    }
}
