// Stand-in for Fresco 1.3.0's Fresco (com.facebook.fresco:fresco): served, but its pipeline needs
// com.android.internal.util.Predicate, which Android 35 no longer has; the app uses no Fresco view, so nothing to set up.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public final class Fresco {

    private Fresco() {
    }

    public static void initialize(Context context) {
    }
}
