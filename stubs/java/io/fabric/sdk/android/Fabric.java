// Stand-in for Fabric (io.fabric.sdk.android:fabric, not served; a crash-report service): starts no kit.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        return new Fabric();
    }
}
