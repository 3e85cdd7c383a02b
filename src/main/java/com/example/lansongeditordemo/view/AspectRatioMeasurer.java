/*
 * Works out the width and height a video view should take inside the parent's measure specs. The
 * setters store the video size, sample aspect ratio, rotation and scale mode, onMeasure combines
 * them with the specs, and the getters return the result. Set those values before onMeasure, and
 * read the getters only after it runs, because nothing is recomputed on demand. The branch taken
 * depends on the two spec modes, and scaleMode matters only when both specs are AT_MOST, or when
 * it is 3.
 */
package com.example.lansongeditordemo.view;

import android.view.View;

import java.lang.ref.WeakReference;

public final class AspectRatioMeasurer {

    /**
     * A weak reference, so this object does not by itself keep the view from being
     * garbage-collected.
     */
    private WeakReference<View> viewRef;
    private int videoWidth;
    private int videoHeight;
    private int sampleAspectWidth;
    private int sampleAspectHeight;

    /**
     * With both specs AT_MOST, modes 0, 4 and 5 fit the content inside the box, mode 1 fills the
     * box along one side, and any other value except 3 fits like 0 but is also capped at the
     * video's own size. Mode 3 skips all of this.
     */
    private int scaleMode  = 0;
    /**
     * Results of the last onMeasure call; both are 0 until it has run once.
     */
    private int measuredWidth;
    private int measuredHeight;
    /**
     * Only 90 and 270 change the measurement; 0, 180 and any other value are measured as
     * unrotated.
     */
    private int rotation;

    public AspectRatioMeasurer(View view){
        this.viewRef=new WeakReference<>(view);
    }
    public void setVideoSize(int videoWidth,int videoHeight){
        this.videoWidth=videoWidth;
        this.videoHeight=videoHeight;
    }
    public void setSampleAspectRatio(int w,int h){
        this.sampleAspectWidth=w;
        this.sampleAspectHeight=h;
    }
    public void setVideoRotation(int rotation){
        this.rotation=rotation;
    }
    public void onMeasure(int widthMeasureSpec,int heightMeasureSpec){
        // For a quarter turn the specs are swapped so the video is measured in its own
        // orientation. The stored width then comes from the original height spec, and the stored
        // height from the original width spec.
        if (this.rotation == 90 || this.rotation == 270) {
            int tempSpec = widthMeasureSpec;
            widthMeasureSpec = heightMeasureSpec;
            heightMeasureSpec = tempSpec;
        }
        // getDefaultSize returns the spec size for AT_MOST and EXACTLY and the video size for
        // UNSPECIFIED. These values are kept whenever no branch below overrides them, for example
        // when the video size is not yet known.
        int width = View.getDefaultSize(videoWidth, widthMeasureSpec);
        int height = View.getDefaultSize(videoHeight, heightMeasureSpec);

        if(scaleMode!=3){
            // without a video size the default sizes are kept
            if (videoWidth > 0 && videoHeight > 0) {
                int widthSpecMode = View.MeasureSpec.getMode(widthMeasureSpec);
                int widthSpecSize = View.MeasureSpec.getSize(widthMeasureSpec);
                int heightSpecMode = View.MeasureSpec.getMode(heightMeasureSpec);
                int heightSpecSize = View.MeasureSpec.getSize(heightMeasureSpec);
                if (widthSpecMode == View.MeasureSpec.AT_MOST && heightSpecMode == View.MeasureSpec.AT_MOST) {
                    // For example, an AT_MOST box of 1080x1920 gives 0.5625.
                    float specAspectRatio = (float)widthSpecSize / (float)heightSpecSize;
                    float displayAspectRatio;
                    switch (scaleMode) {
                        case 4://16比1比9铺满
                            displayAspectRatio = (16.0f / 9.0f);
                            if (rotation == 90 || rotation == 270)
                                displayAspectRatio = 1.0f / displayAspectRatio;
                            break;
                        case 5://4比3铺满
                            displayAspectRatio = (4.0f / 3.0f);
                            if (rotation == 90 || rotation == 270)
                                displayAspectRatio = 1.0f / displayAspectRatio;
                            break;
                        default:
                            // The sample aspect ratio stretches the pixels. A 720x576 video (1.25)
                            // with a 16:15 sample ratio gives 1.25*16/15 = 1.333. The other spec
                            // branches use the plain video ratio.
                            displayAspectRatio = (float)videoWidth / (float)videoHeight;

                            if (this.sampleAspectWidth > 0 && this.sampleAspectHeight > 0) {
                                displayAspectRatio = displayAspectRatio * sampleAspectWidth / sampleAspectHeight;
                            }
                            break;
                    }
                    // True when the content is relatively wider than the box, so width is the
                    // limiting side for a fit.
                    boolean shouldBeWider = displayAspectRatio > specAspectRatio;

                    switch (scaleMode) {
                        case 0:
                        case 4:
                        case 5:
                            // Fit inside the box. A 1280x720 video (1.778) in 1080x1920 is wider,
                            // so the width is 1080 and the height is 1080/1.778 = 607.
                            if (shouldBeWider) {
                                // too wide, fit to width
                                width = widthSpecSize;
                                height = (int)((float)width / displayAspectRatio);
                            }
                            else{
                                height = heightSpecSize;
                                width = (int)((float)height * displayAspectRatio);
                            }
                            break;
                        case 1://竖向铺满
                            // The opposite side is chosen, so the content covers the box along one
                            // side and can overflow the other. The same 1280x720 video in
                            // 1080x1920 gets a height of 1920 and a width of 1920*1.778 = 3413.
                            if (shouldBeWider) {
                                height = heightSpecSize;
                                width = (int)((float)height * displayAspectRatio);
                            }
                            else{
                                width = widthSpecSize;
                                height = (int)((float)width / displayAspectRatio);
                            }
                            break;
                        default:
                            if (shouldBeWider) {
                                // Like the fit case, but the box side is also capped at the
                                // video's size. A 640x360 video in 1080x1920 gets a width of 640
                                // and a height of 360.
                                width = Math.min(videoWidth,widthSpecSize);
                                height = (int)((float)width / displayAspectRatio);
                            }else{
                                height = Math.min(videoHeight,heightSpecSize) ;
                                width = (int)((float)height * displayAspectRatio);
                            }
                            break;
                    }
                }else if (widthSpecMode == View.MeasureSpec.EXACTLY&& heightSpecMode == View.MeasureSpec.EXACTLY) {
                    // Cross-multiplying compares the ratios without division. With a 1280x720
                    // video and exact specs of 1080x1920, 1280*1920 is greater than 1080*720, so
                    // the height becomes 1080*720/1280 = 607 and the width stays 1080.
                    if (videoWidth * heightSpecSize < widthSpecSize * videoHeight) {    //太高,取高度
                            width = videoWidth * heightSpecSize / videoHeight;
                    } else if (videoWidth * heightSpecSize > widthSpecSize * videoHeight) { //太宽,取宽度
                        height = widthSpecSize * videoHeight / videoWidth;
                    }
                    //一样比例的,不用处理
                } else if (widthSpecMode == View.MeasureSpec.EXACTLY) {
                    // only the width is fixed, adjust the height to match aspectRatio
                    width = widthSpecSize;
                    // The height follows the video ratio. If the height spec is AT_MOST and
                    // smaller, the height is clamped to it, and the ratio is then no longer kept.
                    height = width * videoHeight / videoWidth;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        height = heightSpecSize;
                    }
                } else if (heightSpecMode == View.MeasureSpec.EXACTLY) {
                    //only the height is fixed, adjust the width to match aspectRatio
                    height = heightSpecSize;
                    width = height * videoWidth / videoHeight;
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        width = widthSpecSize;
                    }
                } else {
                    //neither the width nor the height are fixed, try to use actual video size

                    width = videoWidth;
                    // Start from the video's own size. Each AT_MOST limit that is exceeded scales
                    // both sides down by the ratio, height first, then width.
                    height = videoHeight;
                    if (heightSpecMode == View.MeasureSpec.AT_MOST && height > heightSpecSize) {
                        //too tall, decrease both width and height
                        height = heightSpecSize;
                        width = height * videoWidth / videoHeight;
                    }
                    if (widthSpecMode == View.MeasureSpec.AT_MOST && width > widthSpecSize) {
                        //too wide, decrease both width and height
                        width = widthSpecSize;
                        height = width * videoHeight / videoWidth;
                    }
                }
            }
        } else {
            // mode 3 keeps the raw measure specs
            width = widthMeasureSpec;
            height = heightMeasureSpec;
        }
         // The result is only stored; the caller is expected to pass these values on to
         // setMeasuredDimension.
         measuredWidth=width;
        measuredHeight=height;
    }
    public int getMeasuredWidth(){
        return measuredWidth;
    }
    public int getMeasuredHeight(){
        return measuredHeight;
    }
    public void setScaleMode(int mode){
        this.scaleMode=mode;
    }
}
