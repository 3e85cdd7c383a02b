/*
 * Records camera video in segments onto a TextureRenderView and joins them into one file at the
 * end. The surface listener tracks the SurfaceTexture and its size, and it releases the recorder
 * when the surface is destroyed. startRecord then builds a SegmentRecordRunnable from the stored
 * camera, encoder and listener settings. Each startSegment and stopSegment pair adds one file path
 * to segmentPaths, and finishRecord returns either the single file or a concatenation of all of
 * them. The static cameraOpened flag lets only one successfully started recorder exist across all
 * instances until releaseRecorder runs.
 */
package com.example.lansongeditordemo.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.lansosdk.box.SegmentRecordRunnable;
import com.lansosdk.box.onDrawPadSizeChangedListener;
import com.lansosdk.box.onSegmentRecordViewProgressListener;
import com.lansosdk.box.onSegmentStartListener;
import com.lansosdk.videoeditor.SDKFileUtils;
import com.lansosdk.videoeditor.VideoEditor;
import com.lansosdk.videoplayer.TextureRenderView;

import java.io.File;
import java.util.ArrayList;

public class SegmentRecordView extends FrameLayout {
    private TextureRenderView renderView=null;
    private SurfaceTexture surface=null;
    /**
     * encodeWidth and encodeHeight come from setEncoderEnable and are aligned and used to pick the
     * bitrate. They are separate from encoderWidth and encoderHeight below, which are passed to
     * the recorder's setEncoderParam.
     */
    private int viewWidth,viewHeight,bitRate=0,frameRate,encodeWidth,encodeHeight,rotation;
    private boolean cameraFront=false, mirrorWhenEncode=false;
    private int encoderWidth=0;
    private int encoderHeight=0;
    private SegmentRecordRunnable recorder=null;
    private Surface displaySurface=null;
    /**
     * Static, so it is shared by every instance. It is set by a successful startRecord and cleared
     * only in releaseRecorder.
     */
    private static boolean cameraOpened=false;
    private ViewAvailableListener viewAvailableListener=null;
    private onDrawPadSizeChangedListener sizeChangedListener=null;
    private onSegmentRecordViewProgressListener progressListener=null;

    /**
     * Output file paths of finished segments, in recording order.
     */
    private ArrayList<String> segmentPaths=new ArrayList<>();
    private CameraFocusListener focusListener;
    private float pinchDistance;
    private boolean zooming=false;
    /**
     * When true, startRecord always runs the bitrate selection; otherwise it runs only if bitRate
     * is 0.
     */
    private boolean autoBitRate=true;
    /**
     * When true, startRecord rounds the encode size to multiples of 16 before use.
     */
    private boolean alignSize =true;
    private boolean touchEnabled=true;
    private onSegmentStartListener segmentStartListener=null;

    public SegmentRecordView(Context context) {
        super(context);initView(context);
    }

    public SegmentRecordView(Context context, AttributeSet attrs){
        super(context, attrs);initView(context);
    }

    public SegmentRecordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs,defStyleAttr);initView(context);
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SegmentRecordView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);initView(context);
    }

    private void initView(Context context) {
        createRenderView();
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
    }


    private void createRenderView(){
        this.renderView=new TextureRenderView(getContext());
        renderView.setSurfaceTextureListener(new RecordSurfaceListener());
        renderView.setDispalyRatio(0);
        View ppView = renderView.getView();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        ppView.setLayoutParams(layoutParams);
        addView(ppView);
        renderView.setVideoRotation(rotation);
        // Touches on the render view are routed to this view's onTouchEvent, so pinch tracking
        // sees them.
        renderView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return SegmentRecordView.this.onTouchEvent(event);
            }
        });
    }

    public int getViewWidth() {
        return viewWidth;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    /**
     * The draw pad uses the view's surface size, so these return the same values as getViewWidth
     * and getViewHeight.
     */
    public int getDrawPadWidth() {
        return viewWidth;
    }

    public int getDrawPadHeight() {
        return viewHeight;
    }

    public interface ViewAvailableListener{
        /**
         * drawpad的surface可用了, 这样就可以开启DrawPad线程;
         * 注意:当这个函数被调用时,只表示Surface可用了!并不表示DrawPad线程已经启动.
         */
        void onViewAvailable(SegmentRecordView dv );
    }

    public void setOnViewAvailable(ViewAvailableListener l){
        this.viewAvailableListener=l;
    }

    private class RecordSurfaceListener implements TextureView.SurfaceTextureListener{
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface ,  int width ,  int height ){
            SegmentRecordView.this.surface=surface;
            viewHeight = height;
            viewWidth=width;
            // Unlike size changes, a new surface notifies the availability listener. This is the
            // point where startRecord can succeed.
            if(viewAvailableListener!=null)
                viewAvailableListener.onViewAvailable(SegmentRecordView.this);
        }
        @Override
        public void onSurfaceTextureSizeChanged( SurfaceTexture surface ,  int width ,  int height ){
            SegmentRecordView.this.surface=surface;
            viewHeight = height;
            viewWidth=width;
            if(sizeChangedListener!=null)
                sizeChangedListener.onSizeChanged(viewWidth,viewHeight);
        }
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface ){
            SegmentRecordView.this.surface=null;
            // Zeroing the size makes startRecord refuse until a new surface arrives. The recorder
            // is released before this callback returns true, and true lets the TextureView release
            // the SurfaceTexture itself.
            viewHeight = 0;viewWidth=0;
            releaseRecorder();
            return true;
        }
        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface){
        }
    }

    public boolean isRecording() {
        if(recorder!=null)
            return recorder.isRecording();
        return false;
    }

    public void setCameraParam(boolean cameraFront,boolean mirrorWhenEncode)
    {
        this.cameraFront=cameraFront;
        this.mirrorWhenEncode=mirrorWhenEncode;
    }

    public void setEncoderParam(int width,int height) {
       this.encoderWidth=width;
       this.encoderHeight=height;
    }

    public void setEncoderEnable(int width,int height , int bitRate,int frameRate){
        // All four values must be positive. Otherwise the previous values stay and only a warning
        // is logged.
        if(width>0&&height>0&&bitRate>0&&frameRate>0){
            this.encodeWidth=width;
            this.encodeHeight=height;
            this.bitRate=bitRate;
            this.frameRate=frameRate;
        }else{
            Log.w("DrawPadCOMMONView","enable real encode is error");
        }
    }

    public void setPreviewSize(int width, int height,onDrawPadSizeChangedListener listener){
        // A zero size or a null listener returns before anything is changed.
        if(width==0||height==0||listener==null)
            return;
        float setAcpect=(float)width/(float)height;
        // A view size of 0 makes this float division give Infinity or NaN rather than throw, and
        // then the ratios never compare equal.
        float setViewacpect=(float)viewWidth/(float)viewHeight;
        Log.i("DrawPadCOMMONView","setAcpect="+setAcpect+" setViewacpect:"+setViewacpect+"" +
                "set width:"+width+"x"+height+" view width:"+viewWidth+"x"+viewHeight );
        // Exact float comparison. A 720x1280 request on a 1080x1920 view gives 0.5625 for both, so
        // the listener is called right away with the requested size.
        if(setAcpect==setViewacpect){
            if(listener!=null){
                listener.onSizeChanged(width,height);
            }
        }else{
            // The ratio differs, so the render view is resized and the listener is kept. It then
            // fires from onSurfaceTextureSizeChanged with the new surface size.
            if(renderView!=null){
                renderView.setVideoSize(width, height);
                renderView.setVideoSampleAspectRatio(1, 1);
                sizeChangedListener=listener;
            }
        }
        requestLayout();
    }



    /**
     * 设置ProgressView相对于本视频的进度
     * @param l
     */
    public void setCommonProgressListener(onSegmentRecordViewProgressListener l){
        if(recorder!=null)
           recorder.setCommonProgressListener(l);
         // Stored so a recorder created later by startRecord also receives it.
         this.progressListener=l;
    }

    /**
     * 开启录制
     * @return 录制开启是否成功
     */
    public boolean startRecord(){
        // Any instance's running recorder blocks a new start here until releaseRecorder clears the
        // static flag.
        if(cameraOpened){
            Log.w("DrawPadCOMMONView","DrawPadCameraView is Opened...");
            return false;
        }else if(surface!=null&&recorder==null&&viewWidth>0&&viewHeight>0){
            boolean ret=false;
            recorder=new SegmentRecordRunnable(getContext(),viewWidth,viewHeight);
            if(recorder!=null){
                // The Surface wraps the current SurfaceTexture. It is kept in displaySurface so
                // releaseRecorder can release it.
                displaySurface=new Surface(surface);
                recorder.setDisplaySurface(renderView, displaySurface);
                if(alignSize ){
                    // For example, 544x960 stays 544x960, while 540 would become (548/16)*16 =
                    // 528.
                    encodeWidth=EncodeUtils.align16(encodeWidth);
                    encodeHeight=EncodeUtils.align16(encodeHeight);
                }
                // The pixel count uses the aligned size.
                if(autoBitRate || bitRate==0)
                    bitRate= EncodeUtils.selectBitrate(encodeWidth*encodeHeight,bitRate);
                recorder.setEncoderEnable(encodeWidth,encodeHeight,bitRate,frameRate);
                recorder.setCommonProgressListener(progressListener);
                recorder.setCameraParam(cameraFront);
                recorder.setHMirrorWhenEncode(mirrorWhenEncode);
                recorder.setEncoderParam(encoderWidth,encoderHeight);
                recorder.setOnSegmentStartListener(segmentStartListener);
                ret=recorder.startDrawPad();
                cameraOpened=ret;
                if(ret==false)
                {
                    Log.e("DrawPadCOMMONView","开启 失败, 或许是您之前的没有Stop, 或者传递进去的surface对象已经被系统Destory!!,请检测您 的代码或直接拷贝我们的代码过去,在我们代码基础上修改参数;\n");
                    // Releasing clears the recorder and the static flag, so a later startRecord
                    // can try again.
                    releaseRecorder();
                }else{
                    recorder.setDisplaySurface(renderView, displaySurface);
                }
            }
            return ret;
        }else{
            Log.w("DrawPadCOMMONView","开启失败, 您设置的宽度和高度是:"+viewWidth+" x "+viewHeight);
        }
        return false;
    }
    public int getSegmentCount(){return segmentPaths.size();}

    /**
     * Ignored while a segment is being recorded or before startRecord has created the recorder.
     */
    public void startSegment(boolean isMicMute){
        if (!isRecording() ) {
            String cameraPath = getRecordUri();

            // true selects MediaRecorder.AudioSource.MIC and false selects CAMCORDER. The value is
            // written to a static field of SegmentRecordRunnable before the segment starts.
            if(isMicMute){
                SegmentRecordRunnable.audioSource= MediaRecorder.AudioSource.MIC;
            }else{
                SegmentRecordRunnable.audioSource= MediaRecorder.AudioSource.CAMCORDER;
            }
            if(recorder!=null&&recorder.isRecording()==false)
                recorder.segmentStart(cameraPath);
        }
    }
    public  void stopSegment(){
        if(isRecording()){
            // The path returned by the recorder is appended whether or not it names a usable file.
            String path=recorder.segmentStop();
            segmentPaths.add(path);
        }
    }
    public  String finishRecord(){
        // Stops any running segment first, so its path is included.
        stopSegment();

        Log.i("DrawPadCOMMONView", "segment array is:"+getSegmentCount());
        if(segmentPaths.size()>0){
            // A single segment is returned as is. Two or more are concatenated in order into a new
            // file, and its path is returned. With no segments the result is null.
            if(segmentPaths.size()==1){
                Log.d("Rocky", "on Finish:"+segmentPaths.get(0));
                return segmentPaths.get(0);// 不需要拼接文件了;
            }else{
                String tempPath = SDKFileUtils.createMp4FileInBox();
                VideoEditor editor=new VideoEditor();
                String[] paths=new String[segmentPaths.size()];
                for(int i=0;i<segmentPaths.size();i++){
                    paths[i]=segmentPaths.get(i);
                }
                editor.executeConcatMP4(paths,tempPath);
                Log.d("Rocky", "on Finish:"+tempPath);
                return tempPath;
            }
        }
        return null;
    }

    public boolean isDrawPadRunning() {
        if(recorder!=null)
            return recorder.isRunning();
        return false;
    }

    public void switchCamera() {
        if(recorder!=null)
            recorder.changeCamera();
    }

    /**
     * Safe to call repeatedly. It releases the recorder and then the wrapping Surface, and it
     * clears the static flag even when nothing was running.
     */
    public void releaseRecorder() {
        if(recorder!=null){
            recorder.release();
            recorder=null;
        }
        if(displaySurface!=null){
            displaySurface.release();
            displaySurface=null;
        }
        cameraOpened=false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With touch disabled, events are not consumed. In every other case true is returned, so
        // this view keeps receiving the gesture.
        if(touchEnabled==false)
            return false;

     switch (event.getAction() & MotionEvent.ACTION_MASK) {
         case MotionEvent.ACTION_DOWN:
             zooming=false;
             break;
         // The starting distance is recorded only while the draw pad runs, so zooming stays false
         // otherwise.
         case MotionEvent.ACTION_POINTER_1_DOWN:
             if(isDrawPadRunning()){
                 pinchDistance=getPinchDistance(event);
                 zooming=true;
             }
             break;
         case MotionEvent.ACTION_MOVE:{
             if(zooming)
             {
                 isDrawPadRunning();
             }
         }
             break;
         case MotionEvent.ACTION_UP:
             zooming=false;
             break;
         }
        return true;
    }

    /**
     * 返回两个手指之间的距离
     * @param event
     * @return
     */
    private float getPinchDistance(MotionEvent event){
        // Only called when a second pointer goes down, so pointer index 1 exists. The result is
        // the straight-line distance between the first two pointers.
        if(event==null)
            return 0;
        float x = event.getX(0)-event.getX(1);
        float y = event.getY(0)-event.getY(1);
        return (float)	Math.sqrt(x * x + y * y);
    }

    public interface CameraFocusListener{
    }
    public void setCameraFocusListener(CameraFocusListener l){
        this.focusListener=l;
    }

    public void setEnableTouch(boolean flag){this.touchEnabled=flag;}


    /**
     * Prefers a fixed file in a folder under the public Movies directory. If that folder is not
     * writable, a fixed folder on /sdcard is created instead. Each call returns the same file name
     * in either place.
     */
    public String getRecordUri(){
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "BattleAppRecord");
        String path="";
        Log.d("DrawPadCOMMONView","path="+dir.toString());
        dir.mkdirs();
        if (dir.canWrite()) {
            final File file = new File(dir, "BattleVideo.mp4");
            path=file.getAbsolutePath();
        }else{//获取文件夹失败的话，就在SD根目录下创建文件；
            path="/sdcard/BattleVideo";
            File rootFile=new File(path);
            if (!rootFile.exists()) {
                rootFile.mkdir();
            }
            path = path + "/BattleVideo.mp4";
        }
        return path;
    }

    public void setOnSegmentStartListener(onSegmentStartListener l){
        // Stored as well, so a recorder created later by startRecord receives it.
        if(recorder!=null)
            recorder.setOnSegmentStartListener(l);
        this.segmentStartListener = l;
    }
}
