/*
 * Draws a heart that fits the smaller padded side, rebuilding its path on every draw. A click goes
 * through performClick, which flips the state, redraws, tells the listener, then runs the normal
 * click handling.
 */
package com.PrilaTro.BattleApp.view.likebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * Heart button: a white outline when not liked, filled with the theme's primary colour when liked.
 * A click toggles it and reports the new state to the listener; setLiked only changes what is
 * shown.
 */
public class LikeButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heart = new Path();
    /**
     * Resolved once in the constructor, so a later theme change is not picked up.
     */
    private final int likedColor;
    private boolean liked;
    private LikeListener listener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        TypedValue primary = new TypedValue();
        // Uses the theme's colorPrimary only when it resolves to a plain colour value. Otherwise,
        // for example when the attribute is missing, a fixed fallback colour is used.
        likedColor = context.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true)
                && primary.type >= TypedValue.TYPE_FIRST_COLOR_INT && primary.type <= TypedValue.TYPE_LAST_COLOR_INT
                ? primary.data : 0xFFE91E63;
        // A 2dp stroke. onDraw also uses this width as an inset, so the outline is not clipped at
        // the edges.
        paint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics()));
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
        invalidate();
    }

    public void setOnLikeListener(LikeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        // The state flips before the listener runs, so onLike means the button is now liked and
        // onUnlike means it is not.
        setLiked(!liked);
        if (listener != null) {
            if (liked) {
                listener.onLike(this);
            } else {
                listener.onUnlike(this);
            }
        }
        // Runs any OnClickListener and the usual accessibility handling after the like listener.
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth();
        // Takes the stroke width off each side, e.g. a 48px view with no padding and a 6px stroke
        // gives 36.
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom()) - 2 * inset;
        // Nothing is drawn when the view is too small to hold the heart.
        if (size <= 0) {
            return;
        }
        // Centres the heart in the whole view, not within the padded area.
        float left = (getWidth() - size) / 2;
        float top = (getHeight() - size) / 2;
        float right = left + size;
        float centerX = left + size / 2;
        heart.reset();
        // Starts at the dip in the top centre, draws the left lobe down to the point at the bottom
        // centre, then mirrors it for the right lobe back up to the dip.
        heart.moveTo(centerX, top + size * 0.3f);
        heart.cubicTo(centerX, top, left, top, left, top + size * 0.35f);
        heart.cubicTo(left, top + size * 0.65f, centerX, top + size * 0.8f, centerX, top + size);
        heart.cubicTo(centerX, top + size * 0.8f, right, top + size * 0.65f, right, top + size * 0.35f);
        heart.cubicTo(right, top, centerX, top, centerX, top + size * 0.3f);
        heart.close();
        // The same path is filled when liked and outlined in white otherwise.
        paint.setStyle(liked ? Paint.Style.FILL : Paint.Style.STROKE);
        paint.setColor(liked ? likedColor : Color.WHITE);
        canvas.drawPath(heart, paint);
    }
}
