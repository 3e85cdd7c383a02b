// Stand-in for the app's GPUImage-style preset colour filter number 1 (not served): draws like the base filter; its colours are not applied.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;

public class GPUImageLitFilter extends GPUImageFilter {

    public GPUImageLitFilter(Context context) {
    }
}
