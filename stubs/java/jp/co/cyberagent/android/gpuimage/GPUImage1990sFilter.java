// Stand-in for the app's GPUImage-style preset colour filter number 8 (not served): draws like the base filter; its colours are not applied.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class GPUImage1990sFilter extends GPUImageFilter {

    public GPUImage1990sFilter(Context context) {
    }
}
