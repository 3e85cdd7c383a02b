// Stand-in for the app's GPUImage-style preset colour filter number 7 (not served): draws like the base filter; its colours are not applied.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class GPUImageChillFilter extends GPUImageFilter {

    public GPUImageChillFilter(Context context) {
    }
}
