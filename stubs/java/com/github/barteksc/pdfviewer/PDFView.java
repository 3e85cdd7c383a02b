// Stand-in for AndroidPdfViewer 2.x's PDFView (com.github.barteksc:android-pdf-viewer, not served): renders a PDF asset's pages with android.graphics.pdf.PdfRenderer, one after the other, and scrolls them by swipe.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseArray;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFView extends View {

    private final Paint paint = new Paint();
    private final SparseArray<Bitmap> pages = new SparseArray<>();
    private final GestureDetector gestures;
    private PdfRenderer renderer;
    private boolean swipeEnabled = true;
    private boolean horizontal;
    private int defaultPage;
    private boolean offsetPending;
    private float offset;
    private int renderedWidth;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFEEEEEE);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            // Only drag scrolling is handled here; a fling stops with the finger, unlike the
            // library, whose views keep moving after a fling.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrollBy(horizontal ? distanceX : distanceY);
                return true;
            }
        });
    }

    public Configurator fromAsset(String assetName) {
        return new Configurator(assetName);
    }

    /**
     * The asset is copied and opened on the calling thread, whereas the library decodes the
     * document in a background task.
     */
    private void load(String assetName) {
        try {
            // PdfRenderer needs a seekable file, so the asset is copied out first.
            File file = new File(getContext().getCacheDir(), "pdfview-" + assetName.replace('/', '_'));
            InputStream in = getContext().getAssets().open(assetName);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                in.close();
                out.close();
            }
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
            offsetPending = true;
        } catch (Throwable e) {
            Log.e("PDFView", "cannot open " + assetName, e);
            renderer = null;
        }
        invalidate();
    }

    /** The page as a bitmap as wide (or, when horizontal, as high) as the view. */
    private Bitmap page(int index) {
        int size = horizontal ? getHeight() : getWidth();
        if (size != renderedWidth) {
            pages.clear();
            renderedWidth = size;
        }
        Bitmap bitmap = pages.get(index);
        if (bitmap == null) {
            PdfRenderer.Page page = renderer.openPage(index);
            float scale = horizontal ? (float) size / page.getHeight() : (float) size / page.getWidth();
            bitmap = Bitmap.createBitmap(Math.max(1, Math.round(page.getWidth() * scale)),
                    Math.max(1, Math.round(page.getHeight() * scale)), Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            page.close();
            pages.put(index, bitmap);
        }
        return bitmap;
    }

    private float pageLength(int index) {
        Bitmap bitmap = page(index);
        return horizontal ? bitmap.getWidth() : bitmap.getHeight();
    }

    private void scrollBy(float delta) {
        if (!swipeEnabled || renderer == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float total = 0;
        for (int i = 0; i < renderer.getPageCount(); i++) {
            total += pageLength(i);
        }
        float visible = horizontal ? getWidth() : getHeight();
        offset = Math.max(0, Math.min(offset + delta, total - visible));
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (renderer == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        if (offsetPending) {
            offsetPending = false;
            offset = 0;
            for (int i = 0; i < Math.min(defaultPage, renderer.getPageCount()); i++) {
                offset += pageLength(i);
            }
        }
        float visible = horizontal ? getWidth() : getHeight();
        float start = 0;
        for (int i = 0; i < renderer.getPageCount() && start < offset + visible; i++) {
            float length = pageLength(i);
            if (start + length > offset) {
                canvas.drawBitmap(page(i), horizontal ? start - offset : 0, horizontal ? 0 : start - offset, paint);
            }
            start += length;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    public class Configurator {
        private final String assetName;

        private Configurator(String assetName) {
            this.assetName = assetName;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            swipeEnabled = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            horizontal = swipeHorizontal;
            return this;
        }

        /** Pages are shown at the view's width; there is no zoom to toggle. */
        public Configurator enableDoubletap(boolean enableDoubletap) {
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** PdfRenderer draws a page's annotations with it in display mode. */
        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            return this;
        }

        /** PdfRenderer opens no encrypted document, so a password has nowhere to go. */
        public Configurator password(String password) {
            return this;
        }

        /**
         * The handle is ignored here, while the library would draw it beside the pages.
         */
        public Configurator scrollHandle(ScrollHandle scrollHandle) {
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            paint.setAntiAlias(antialiasing);
            paint.setFilterBitmap(antialiasing);
            return this;
        }

        public void load() {
            PDFView.this.load(assetName);
        }
    }
}
