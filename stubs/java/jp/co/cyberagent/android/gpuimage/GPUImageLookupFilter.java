// Stand-in for GPUImage's GPUImageLookupFilter (the app's GPUImage-style filter family, not served in its form): takes its colour lookup bitmap; the colours are not changed.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

public class GPUImageLookupFilter extends GPUImageFilter {

    public void setBitmap(Bitmap bitmap) {
    }
}
