/*
 * A TextureView whose size comes from an AspectRatioMeasurer it owns. The size, sample-aspect and
 * scale-mode setters hand their values to the measurer and then request a layout. onMeasure gives
 * the measure specs to the measurer and takes its width and height as the view's measured size.
 */
package com.example.lansongeditordemo.view;

import android.content.Context;
import android.view.TextureView;
import android.view.View;

/**
 * TextureView that sizes itself to the video through AspectRatioMeasurer.
 */
public class PreviewRenderView extends TextureView {
    private final AspectRatioMeasurer measurer;

    public PreviewRenderView(Context context) {
        super(context);
        measurer = new AspectRatioMeasurer(this);
    }

    public View getView() {
        return this;
    }

    public void setVideoSize(int videoWidth, int videoHeight) {
        // A zero or negative dimension is ignored, so the measurer keeps its previous size and no
        // relayout is requested.
        if (videoWidth > 0 && videoHeight > 0) {
            measurer.setVideoSize(videoWidth, videoHeight);
            requestLayout();
        }
    }

    public void setVideoSampleAspectRatio(int videoSarNum, int videoSarDen) {
        if (videoSarNum > 0 && videoSarDen > 0) {
            measurer.setSampleAspectRatio(videoSarNum, videoSarDen);
            requestLayout();
        }
    }

    /**
     * Unlike the other setters, this one requests no layout: the degree goes to the measurer and
     * also rotates the view itself through setRotation.
     */
    public void setVideoRotation(int degree) {
        measurer.setVideoRotation(degree);
        setRotation(degree);
    }

    /**
     * The scale modes of AspectRatioMeasurer.setScaleMode.
     */
    public void setDispalyRatio(int aspectRatio) {
        measurer.setScaleMode(aspectRatio);
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measurer.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // onMeasure must end with setMeasuredDimension, or View throws an IllegalStateException.
        setMeasuredDimension(measurer.getMeasuredWidth(), measurer.getMeasuredHeight());
    }
}
