// Stand-in for the app's GPUImage-style preset colour filter number 2 (not served): draws like the base filter; its colours are not applied.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class GPUImageDopeFilter extends GPUImageFilter {

    public GPUImageDopeFilter(Context context) {
    }
}
