// Stand-in for ExoPlayer r2.2.0 (com.google.android.exoplayer:exoplayer, not served): nothing is loaded through it.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
