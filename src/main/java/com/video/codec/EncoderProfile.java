/*
 * Runs a whole video transcode on its own thread. run decodes inputPath onto a
 * SurfaceTextureInput, draws each frame with the optional filter and bitmap overlay into the
 * encoder's input surface, and encodes the result to outputPath. Progress and completion are
 * posted as messages to a ProgressHandler, and notifyProgress and notifyCompleted pass events to
 * whichever listener is set at that moment. Settings are read when run starts, except the pending
 * bitmap, which the render loop polls under this object's monitor. awaitFinish stops the loop and
 * blocks on lock until run calls signalFinished.
 */
package com.video.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import java.io.IOException;

public class EncoderProfile extends Thread {
    public static int defaultWidth = -1;
    public static int defaultHeight = -1;
    public static boolean debugEnabled = false;
    public CompletionListener completionListener = null;
    public ProgressListener progressListener = null;
    private int bitrate = 1000000;
    private volatile boolean finished = false;
    private GPUImageFilter filter = null;
    private int frameRate = 25;
    private final String inputPath;
    private final Object lock = new Object();
    private boolean mirror = false;
    private boolean noAudio = false;
    private int overlayX = 0;
    private int overlayY = 0;
    private ProgressHandler progressHandler;
    private volatile boolean running = false;
    private int srcWidth;
    private int srcHeight;
    private final String outputPath;
    private int width = -1;
    private int height = -1;
    private int rotation;
    private Bitmap overlayBitmap = null;

    public EncoderProfile(Context context, String inputPath, int outWidth, int outHeight, int outFrameRate,
                          int rotation, int srcWidth, int srcHeight, int bitrate, String outputPath) {
        this.inputPath = inputPath;
        this.srcWidth = srcWidth;
        this.srcHeight = srcHeight;
        this.outputPath = outputPath;
        this.bitrate = bitrate;
        this.width = outWidth;
        this.height = outHeight;
        this.frameRate = outFrameRate;
        this.rotation = rotation;
        // Messages are handled on the looper of the thread that creates this object, falling back
        // to the main looper; with neither, no progress or completion message is sent.
        if (Looper.myLooper() != null) {
            this.progressHandler = new ProgressHandler(this, this, Looper.myLooper());
        } else if (Looper.getMainLooper() != null) {
            this.progressHandler = new ProgressHandler(this, this, Looper.getMainLooper());
        } else {
            this.progressHandler = null;
        }
    }

    static void notifyCompleted(EncoderProfile profile) {
        if (profile.completionListener != null) {
            profile.completionListener.onCompleted(profile);
        }
    }

    static void notifyProgress(EncoderProfile profile, long pts) {
        if (profile.progressListener != null) {
            profile.progressListener.onProgress(profile, pts);
        }
    }

    /**
     * Setting finished under lock before notifying wakes a waiting awaitFinish, and the flag also
     * covers a call that arrives after run has already ended.
     */
    private void signalFinished() {
        synchronized (this.lock) {
            this.finished = true;
            this.lock.notify();
        }
    }

    /**
     * Clearing running makes the loop in run exit after its current step and suppresses the
     * completion message; the caller then blocks until finished is set. Interrupts are ignored and
     * the wait resumes. If running is already false it returns at once.
     */
    public void awaitFinish() {
        if (this.running) {
            this.running = false;
            synchronized (this.lock) {
                while (!this.finished) {
                    try {
                        this.lock.wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
        this.running = false;
    }

    /**
     * The render loop takes the bitmap after its next decoder step and hands it to the overlay
     * renderer, which recycles it; a second call before pickup replaces the first. It has effect
     * only when an overlay was set.
     */
    public void setPendingBitmap(Bitmap bitmap) {
        synchronized (this) {
            pendingBitmap = bitmap;
            onBitmapPending = true;
        }
    }

    private boolean onBitmapPending = false;
    private Bitmap pendingBitmap = null;

    /**
     * Used only if set before run starts and both offsets are non-negative; the offsets are passed
     * on as the overlay's padding.
     */
    public void setOverlay(Bitmap bitmap, int x, int y) {
        overlayBitmap = bitmap;
        this.overlayX = x;
        this.overlayY = y;
    }

    public void setCompletionListener(CompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * Returns false only when a filter is already stored and glFilter is null, keeping the old
     * filter; every other call stores glFilter, including null when none was set. run reads the
     * filter once, so a change during encoding has no effect.
     */
    public boolean setFilter(GPUImageFilter glFilter) {
        if (this.filter == null || (glFilter != null && !this.filter.getClass().equals(glFilter.getClass()))) {
            synchronized (this) {
                this.filter = glFilter;
            }
            return true;
        } else if (glFilter == null) {
            return false;
        } else {
            synchronized (this) {
                this.filter = glFilter;
            }
            return true;
        }
    }

    @Override
    public void run() {
        super.run();
        // A second run on the same object while one is active logs and returns without encoding.
        if (this.running) {
            Log.w("FilterExecute", "Filter execute is Running....do nothing, return;");
            return;
        }
        this.running = true;
        // For 90 or 270 degrees the output size is swapped, so 1280x720 becomes width 720 and
        // height 1280.
        if (this.rotation == 90 || this.rotation == 270) {
            int tmp = this.width;
            this.width = this.height;
            this.height = tmp;
        }
        if (this.inputPath == null || this.outputPath == null) {
            Log.e("FilterExecute", "mvideoPath or outputpath is null! error");
            this.running = false;
            signalFinished();
        } else if (this.width == 0 || this.height == 0) {
            Log.e("FilterExecute", "width or height is zero! error");
            this.running = false;
            signalFinished();
        } else {
            try { //多线程处理视频编辑，完成解码-绘制-编码的流程.
                VideoEncoder videoEncoder = new VideoEncoder();
                videoEncoder.configure(srcWidth, srcHeight, bitrate, frameRate, outputPath);//配置编码器.
                EncoderSurface encoderSurface = new EncoderSurface(videoEncoder.getInputSurface());//基于编码器的输入surface创建绘制用的surface.
                // The encoder surface is made current before SurfaceTextureInput is built, because
                // its GL texture creation needs a current context.
                encoderSurface.makeCurrent();//置当前活跃的显示surface.
                SurfaceTextureInput surfaceInput = new SurfaceTextureInput(srcWidth, srcHeight,
                        this.width, this.height);//解码输出用的surfacetexture.
                if (filter != null) {
                    surfaceInput.setFilter(filter);//设置指定的Filter.
                }
                if (overlayBitmap != null && overlayX >= 0 && overlayY >= 0) {
                    surfaceInput.setOverlay(overlayBitmap, overlayX, overlayY);//设置目标位图.
                }
                VideoDecoder videoDecoder = new VideoDecoder(surfaceInput.getSurface(), inputPath);//解码至绘制window关联的surface
                videoDecoder.prepare();//初始化好解码器.
                videoDecoder.start();
                if (noAudio) {
                    videoEncoder.startDefault();
                } else {
                    videoEncoder.start(rotation);
                }
                PtsChecker ptsChecker = new PtsChecker("FilterExecute");//校验每帧的时间点.
                // Each step feeds input to the decoder and polls one output timestamp; a negative
                // value means no frame this step, and PtsChecker skips frames whose timestamp does
                // not increase.
                while (!videoDecoder.isEndOfStream() && running) {
                    videoDecoder.feedInput();
                    long databufNativePts = videoDecoder.pollOutputPts();
                    if (databufNativePts >= 0) {
                        if (ptsChecker.acceptPts(databufNativePts)) {
                            // awaitFrame throws after a 500 ms wait without a frame, which ends in
                            // the catch block below.
                            surfaceInput.awaitFrame();//等待这帧解码后绘制.
                            surfaceInput.flipped = mirror;
                            surfaceInput.draw();//完成这帧的绘制.
                            videoDecoder.isEndOfStream();
                            videoEncoder.drainEncoder();//drain一下
                            // The decoder timestamp is scaled by 1000 for the nanosecond
                            // presentation time, and it must be set before swapBuffers2 publishes
                            // the frame.
                            encoderSurface.setPresentationTime(databufNativePts * 1000);//设置这帧的显示时间.
                            encoderSurface.swapBuffers2();//显示绘制
                            if (progressHandler != null) {//回调当前时间.
                                // The 64-bit timestamp is split across the two int arguments, high
                                // half in arg1 and low half in arg2; 40000 gives 0 and 40000.
                                Message progMsg = progressHandler.obtainMessage(
                                        203, (int) (databufNativePts >> 32), (int) databufNativePts);
                                progressHandler.sendMessage(progMsg);
                            }
                        }
                    }
                    synchronized (this) {
                        if (onBitmapPending) {
                            onBitmapPending = false;
                            surfaceInput.updateBitmap(pendingBitmap);
                        }
                    }
                }
                videoEncoder.drainEncoder();//drain
                surfaceInput.release();//资源释放.
                encoderSurface.release();
                videoEncoder.stop();//stop.
                videoEncoder.release();
                videoDecoder.release();
                // The completion message is sent only when the loop ended by end of stream rather
                // than through awaitFinish.
                if (progressHandler != null && running) {//全部完成.
                    Message completedMsg = progressHandler.obtainMessage(204);
                    progressHandler.sendMessage(completedMsg);
                }
                running = false;
                signalFinished();//解锁多线程.
                Log.d("FilterExecute", "VideoColorFilterEdit is completed");
            } catch (IOException | RuntimeException e) {
                e.printStackTrace();
                running = false;
                signalFinished();
            }
        }
    }


}
