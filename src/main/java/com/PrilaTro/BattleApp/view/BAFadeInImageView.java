/*
 * An ImageView that reveals its bitmap from the bottom up. fadeIn starts a thread that lowers
 * offsetY one row at a time, sleeping frameDelay ms per row and calling postInvalidate. onDraw
 * paints only the rows from offsetY down. When the loop ends, a Handler message with what 1000
 * calls onFadeComplete on the listener.
 */
package com.PrilaTro.BattleApp.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BAFadeInImageView extends ImageView implements Runnable{
    Bitmap bitmap;
    Rect bounds;
    FadeInCallback listener;

    int frameDelay = 30;
    int offsetY = 0;
    /**
     * Built with no Looper argument, this Handler binds to the thread that creates the view, so
     * onFadeComplete runs there and not on the worker thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1000 && BAFadeInImageView.this.listener != null)
                BAFadeInImageView.this.listener.onFadeComplete();
        }
    };

    public BAFadeInImageView(Context context) {
        super(context);
        initBitmap();
    }

    public BAFadeInImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBitmap();
    }

    public BAFadeInImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBitmap();
    }

    /**
     * Captures the drawable present at construction, such as an XML src, and casts it to
     * BitmapDrawable. fadeIn and run need this bitmap to be non-null.
     */
    void initBitmap() {
        Drawable d = getDrawable();
        if(d != null){
            bitmap = ((BitmapDrawable)d).getBitmap();
            bounds = new Rect(0, offsetY, bitmap.getWidth(), bitmap.getHeight());
        }
    }

    public void fadeIn(FadeInCallback listener, int duration){
        // Integer division spreads the duration over the rows. For 600 ms and a height of 300, the
        // delay is 2 ms per row; a height above the duration gives 0.
        frameDelay = duration / (bitmap.getHeight() / 1);
        new Thread(this).start();
        this.listener = listener;
        setVisibility(VISIBLE);
    }

    @Override
    public void run() {
        // Runs height+1 steps, so the final step sets offsetY to 0 and the whole bitmap shows.
        for(int i = 0; i <= bitmap.getHeight(); i++){
            offsetY = bitmap.getHeight() - i;
            try {
                Thread.sleep(frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            postInvalidate();
        }

        handler.sendEmptyMessage(1000);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(bitmap != null){
            canvas.save();
            // Source and destination share one rect, so the visible rows are drawn unscaled at
            // their own position.
            bounds.top = offsetY;
            canvas.drawBitmap(bitmap, bounds, bounds, null);
            canvas.restore();
        }
    }

    public interface FadeInCallback {
        void onFadeComplete();
    }
}
