// Stand-in for KProgressHUD 1.1.0 (com.kaopiz:kprogresshud, not served): a real Dialog with an indicator or custom view and labels.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, ANNULAR_DETERMINATE, BAR_DETERMINATE
    }

    private final Context context;
    private final Dialog dialog;
    private final GradientDrawable background = new GradientDrawable();
    private final FrameLayout indicatorFrame;
    private final TextView labelText;
    private final TextView detailsText;
    private View indicator;
    private int maxProgress = 100;
    private int progress;
    private boolean autoDismiss = true;

    private KProgressHUD(Context context) {
        this.context = context;
        float density = context.getResources().getDisplayMetrics().density;
        int pad = (int) (16 * density);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(pad, pad, pad, pad);
        box.setMinimumWidth((int) (100 * density));
        box.setMinimumHeight((int) (100 * density));
        background.setColor(0xB0000000);
        background.setCornerRadius(10 * density);
        box.setBackground(background);
        indicatorFrame = new FrameLayout(context);
        box.addView(indicatorFrame, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        labelText = newLabel(box, 14);
        detailsText = newLabel(box, 12);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(box);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
        }
        setStyle(Style.SPIN_INDETERMINATE);
    }

    private TextView newLabel(LinearLayout box, int sp) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setTextSize(sp);
        text.setGravity(Gravity.CENTER);
        text.setVisibility(View.GONE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        box.addView(text, params);
        return text;
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    /**
     * Each style here uses the platform's ProgressBar (spinning for the spin style, horizontal for
     * the bar style) or the ring ArcView below. KProgressHUD itself draws its own spinning-image
     * and bar views for these styles.
     */
    public KProgressHUD setStyle(Style style) {
        if (style == Style.SPIN_INDETERMINATE) {
            setIndicator(new ProgressBar(context));
        } else if (style == Style.BAR_DETERMINATE) {
            ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            bar.setMinimumWidth((int) (100 * context.getResources().getDisplayMetrics().density));
            setIndicator(bar);
        } else {
            setIndicator(new ArcView(context));
        }
        return this;
    }

    public KProgressHUD setCustomView(View view) {
        setIndicator(view);
        return this;
    }

    private void setIndicator(View view) {
        indicatorFrame.removeAllViews();
        indicator = view;
        if (view != null) {
            indicatorFrame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        updateProgress();
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.dimAmount = dimAmount;
            window.setAttributes(attributes);
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return this;
    }

    public KProgressHUD setWindowColor(int color) {
        background.setColor(color);
        return this;
    }

    public KProgressHUD setCornerRadius(float radius) {
        background.setCornerRadius(radius * context.getResources().getDisplayMetrics().density);
        return this;
    }

    public KProgressHUD setLabel(String label) {
        labelText.setText(label);
        labelText.setVisibility(label != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public KProgressHUD setDetailsLabel(String label) {
        detailsText.setText(label);
        detailsText.setVisibility(label != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public KProgressHUD setCancellable(boolean cancellable) {
        dialog.setCancelable(cancellable);
        dialog.setCanceledOnTouchOutside(cancellable);
        return this;
    }

    public KProgressHUD setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public void setMaxProgress(int maxProgress) {
        this.maxProgress = maxProgress;
        updateProgress();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        updateProgress();
        if (autoDismiss && maxProgress > 0 && progress >= maxProgress) {
            dismiss();
        }
    }

    /**
     * Max and progress reach only the horizontal bar and the ring, so a custom view set through
     * setCustomView never gets them here. KProgressHUD instead passes them to a custom view that
     * implements its Determinate interface.
     */
    private void updateProgress() {
        if (indicator instanceof ProgressBar && !((ProgressBar) indicator).isIndeterminate()) {
            ((ProgressBar) indicator).setMax(maxProgress);
            ((ProgressBar) indicator).setProgress(progress);
        } else if (indicator instanceof ArcView) {
            indicator.invalidate();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public KProgressHUD show() {
        if (!isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /** The annular indicator: a ring filled for the share progress/max. */
    private class ArcView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();

        ArcView(Context context) {
            super(context);
            paint.setColor(Color.WHITE);
            paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int size = (int) (40 * getResources().getDisplayMetrics().density);
            setMeasuredDimension(size, size);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float inset = paint.getStrokeWidth();
            oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
            float sweep = maxProgress > 0 ? 360f * Math.min(progress, maxProgress) / maxProgress : 0;
            paint.setStyle(Paint.Style.STROKE);
            paint.setAlpha(80);
            canvas.drawOval(oval, paint);
            paint.setAlpha(255);
            canvas.drawArc(oval, -90, sweep, false, paint);
        }
    }
}
