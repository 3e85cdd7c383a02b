package com.PrilaTro.BattleApp.view.gridImageView;

import android.content.Context;
import android.widget.ImageView;

/**
 * Loads one item of a LQRNineGridImageView or BAOverLayImageView into the image view made for it.
 */
public abstract class GridImageAdapter<T> {

    protected abstract void onDisplayImage(Context context, ImageView imageView, T item);
}
