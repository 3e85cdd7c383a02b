// Stand-in for the app's GPUImage-style preset colour filter number 12 (not served): draws like the base filter; its colours are not applied.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRebelFilter extends GPUImageFilter {
}
