/*
 * Wraps a preview TextureView and a GPU filter renderer drawn onto it. The surface listener
 * records the SurfaceTexture and its size as the system reports them. startFilter builds the
 * renderer from those values plus any encode size set earlier. Until the renderer exists,
 * getSurface returns null and addFilter returns false. setFilterSize must come before startFilter
 * for its encode size to reach the renderer, and stopFilter releases the renderer so startFilter
 * can build a new one.
 */
package com.example.lansongeditordemo.view;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.video.codec.ExternalTextureFilter;
import com.lansosdk.box.onFilterViewSizeChangedListener;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Hosts a PreviewRenderView and, once its SurfaceTexture exists and has a size, an ExternalTextureFilter
 * drawing into it. No renderer exists until startFilter succeeds.
 */
public class FilterView extends FrameLayout{
    private String tag="LanSoSDK";

    /**
     * Pixel size of the SurfaceTexture as reported by the listener, not the size of this layout.
     */
    private int viewWidth,viewHeight; // 具体的像素值
    private PreviewRenderView previewView=null;//预览的控件.
    private SurfaceTexture surfaceTexture =null;
    private int rotation;

    /**
     * These are passed to the renderer as record parameters, but only when filterPath is non-null
     * at startFilter time.
     */
    private int filterWidth=0,filterHeight=0, filterBitrate=0,filterFrameRate=0;
    private String filterPath=null;


    private onFilterViewSizeChangedListener sizeChangedListener=null;
    private ExternalTextureFilter filterRenderer;

    public FilterView(Context context) {
        super(context);initView(context);
    }
    public FilterView(Context context, AttributeSet attrs){
        super(context, attrs);initView(context);
    }
    public FilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);initView(context);
    }

    private void initView(Context context) {
        createPreview();
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }

    /**
     * 创建预览的控件和相关
     */
    private void createPreview(){
        previewView=new PreviewRenderView(getContext());
        previewView.setSurfaceTextureListener(new FilterSurfaceListener());
        // rotation is still its default 0 here, because this runs from the constructor.
        previewView.setDispalyRatio(0);

        View renderUIView = previewView.getView();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.TOP);
        renderUIView.setLayoutParams(layoutParams);
        addView(renderUIView);

        previewView.setVideoRotation(rotation);
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * 获取过滤器的surface, 传给其它模块使用;
     * @return
     */
    public Surface getSurface()
    {
        // Returns null before startFilter has succeeded and again after stopFilter.
        if(filterRenderer!=null) {
            return filterRenderer.getSurface();
        }
        return null;
    }
    /**
     * 添加过滤器;
     * @param filter
     * @return
     */
    public boolean addFilter(GPUImageFilter filter)
    {
        if(filterRenderer!=null) {
            return filterRenderer.addFilter(filter);
        }
        return false;
    }

    /**
     * 设置采集过滤器相关参数
     * @param width, 采集filter后视频的宽度;
     * @param height,采集filter后视频的高度;
     * @param encodeWidth 传给滤镜渲染器的编码宽度, 大于0时才生效
     * @param encodeHeight 传给滤镜渲染器的编码高度, 大于0时才生效
     * @param listener
     */
    public void setFilterSize(int width, int height, int encodeWidth,int encodeHeight,onFilterViewSizeChangedListener listener){
        // The encode size is kept even if the checks below return early. It only reaches a
        // renderer created afterwards by startFilter.
        if(encodeWidth>0&&encodeHeight>0)
        {
            this.encodeWidth=encodeWidth;
            this.encodeHeight=encodeHeight;
        }
        // A zero size or a missing listener leaves the preview size and listener unchanged.
        if(width==0||height==0||listener==null)
            return;
        this.filterWidth =width;
        this.filterHeight =height;
        if(previewView!=null){
            previewView.setVideoSize(width, height);
            previewView.setVideoSampleAspectRatio(1, 1);
            // This listener is called from onSurfaceTextureSizeChanged once the relayout changes
            // the surface size.
            sizeChangedListener=listener;
        }
        requestLayout();
    }

    private class FilterSurfaceListener implements TextureView.SurfaceTextureListener
    {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface ,  int width ,  int height ){
            // Only stores the surface and size; the size listener is notified on later size
            // changes, not here.
            surfaceTexture =surface;
            viewHeight =height;
            viewWidth =width;
        }
        @Override
        public void onSurfaceTextureSizeChanged( SurfaceTexture surface ,  int width ,  int height ){
            surfaceTexture =surface;
            viewHeight =height;
            viewWidth =width;
            if(sizeChangedListener!=null)
                sizeChangedListener.onSizeChanged(viewWidth,viewHeight);
        }
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface ){
            surfaceTexture= null;
            // With no renderer, returning true lets the view release the SurfaceTexture; otherwise
            // releasing it is left to the app. The renderer is not
            // stopped here; stopFilter has to be called for that.
            return filterRenderer==null;
        }
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface){
        }
    }
    /**
     * 开启滤镜渲染;
     */
    public void startFilter()
    {
        // Does nothing while the surface is missing or has a zero size, or while a renderer
        // already runs. Call it after the surface becomes available.
        if(this.filterRenderer==null&& surfaceTexture !=null&&viewHeight>0&&viewWidth>0)
        {
            if(this.filterRenderer==null)
            {
                this.filterRenderer=new ExternalTextureFilter(getContext(),surfaceTexture,viewWidth,viewHeight,
                        encodeWidth,encodeHeight);

                if(filterPath!=null){
                    this.filterRenderer.setRecordParams(filterWidth,filterHeight,filterBitrate,filterFrameRate,filterPath);
                }
                // The renderer draws into the SurfaceTexture captured at this moment; a later
                // replacement surface is not picked up by this renderer.
                this.filterRenderer.start();
            }
        }
    }
    public void stopFilter()
    {
        if(this.filterRenderer!=null)
        {
            // After release the field is cleared, so getSurface and addFilter fall back to null
            // and false, and startFilter may create a new renderer.
            filterRenderer.release();
            filterRenderer=null;
        }
    }
    /**
     * 传给滤镜渲染器的编码宽度, 由setFilterSize设置;
     */
    private int encodeWidth=0;
    /**
     * 传给滤镜渲染器的编码高度, 由setFilterSize设置;
     */
    private int encodeHeight=0;
}
