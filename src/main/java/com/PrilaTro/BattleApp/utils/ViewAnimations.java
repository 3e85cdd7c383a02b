package com.PrilaTro.BattleApp.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * Small animations shared by the screens. The create methods return an animator or animation
 * that the caller starts; the others start at once.
 */
public class ViewAnimations {

    /**
     * Fades freshly set text in.
     */
    public static void animate(TextView textView) {
        AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        fadeIn.setDuration(500);
        textView.startAnimation(fadeIn);
    }

    /**
     * Blinks slowly without end, to draw the eye to an empty state.
     */
    public static Animation create() {
        AlphaAnimation blink = new AlphaAnimation(1f, 0.3f);
        blink.setDuration(800);
        blink.setRepeatMode(Animation.REVERSE);
        blink.setRepeatCount(Animation.INFINITE);
        return blink;
    }

    /**
     * Bobs up and down by 10 px without end.
     */
    public static Animation createFloatAnimation() {
        TranslateAnimation floating = new TranslateAnimation(0, 0, 0, -10);
        floating.setDuration(600);
        floating.setRepeatMode(Animation.REVERSE);
        floating.setRepeatCount(Animation.INFINITE);
        return floating;
    }

    public static ObjectAnimator createBounce(View view) {
        ObjectAnimator bounce = ObjectAnimator.ofFloat(view, "translationY", 0, -20, 0);
        bounce.setDuration(1000);
        return bounce;
    }

    public static ObjectAnimator createPulse(View view) {
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f, 1f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f, 1f));
        pulse.setDuration(300);
        return pulse;
    }

    public static ObjectAnimator createShrink(View view) {
        ObjectAnimator shrink = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 0f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 0f));
        shrink.setDuration(300);
        return shrink;
    }

    public static ObjectAnimator createWobble(View view) {
        ObjectAnimator wobble = ObjectAnimator.ofFloat(view, "rotation", 0, -15, 15, -10, 10, 0);
        wobble.setDuration(500);
        return wobble;
    }

    /**
     * Scrolls a single-line text that does not fit, for as long as it is shown.
     */
    public static void enableMarquee(TextView textView) {
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
    }

    /**
     * Turns an arrow upside down, or back when back is true.
     */
    public static void flip(View view, boolean back) {
        view.animate().rotation(back ? 0 : 180).setDuration(200).start();
    }

    /**
     * Moves a top bar up out of sight.
     */
    public static void slideOut(View view) {
        view.animate().translationY(-view.getHeight()).setDuration(200).start();
    }

    public static void slideIn(View view) {
        view.animate().translationY(0).setDuration(200).start();
    }

    /**
     * Shrinks the logo to ratio while the content above the keyboard moves up by distance; the
     * logo moves down by half that so it stays in view.
     */
    public static void slideUpScale(View view, int distance, float ratio) {
        view.animate().scaleX(ratio).scaleY(ratio).translationY(distance / 2f).setDuration(300).start();
    }

    /**
     * Undoes slideUpScale.
     */
    public static void slideInScale(View view, float ratio) {
        view.animate().scaleX(1f).scaleY(1f).translationY(0).setDuration(300).start();
    }
}
