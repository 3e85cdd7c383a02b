/*
 * An Animation that moves a NumberProgressBar from a start to an end progress, with
 * accelerate-decelerate easing. Each frame writes the eased value to the bar.
 */
package com.PrilaTro.BattleApp.utils;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.daimajia.numberprogressbar.NumberProgressBar;

public class ProgressBarAnimation extends Animation {
  private NumberProgressBar progressBar;
  private float startProgress;
  private float endProgress;

  public ProgressBarAnimation(NumberProgressBar progressBar, float startProgress, float endProgress) {
    this.progressBar = progressBar;
    this.startProgress = startProgress;
    this.endProgress = endProgress;
    setInterpolator(new AccelerateDecelerateInterpolator());
  }

  @Override
  protected void applyTransformation(float interpolatedTime, Transformation t) {
    super.applyTransformation(interpolatedTime, t);
    // Linear blend over the eased time, cut to an int. Start 20, end 80 at time 0.5 gives 50. At
    // time 0.01 it gives 20.6, which becomes 20.
    float value = startProgress + (endProgress - startProgress) * interpolatedTime;
    progressBar.setProgress((int) value);
  }
}
