/*
 * Mirrors the image list in child ImageViews: displayImages adds or removes children until their
 * count matches the list, then has the adapter load each one. Measuring and layout both work from
 * the child count through columns() and cellSize(). BAOverLayImageView reuses this child handling
 * and replaces only measuring and layout. Existing children are reused, so new data loads into the
 * same ImageViews.
 */
package com.PrilaTro.BattleApp.view.gridImageView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Group avatar made of up to nine square images (further ones are dropped), laid out like WeChat
 * group avatars: one image fills the view, two to four use two columns, five to nine three columns.
 * Rows are centred vertically and the first row holds the remainder, centred. Each image is loaded
 * through the adapter.
 */
public class LQRNineGridImageView extends ViewGroup {

    /**
     * setImagesData keeps at most this many items and drops the rest.
     */
    static final int MAX_IMAGES = 9;

    GridImageAdapter<String> adapter;
    /**
     * Holds at most MAX_IMAGES entries, and the child count matches it after each displayImages().
     */
    final List<String> images = new ArrayList<>();
    int gap;

    public LQRNineGridImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(GridImageAdapter<String> adapter) {
        this.adapter = adapter;
        displayImages();
    }

    public void setImagesData(List<String> data) {
        images.clear();
        if (data != null) {
            // addAll copies the items, so later changes to the caller's list do not affect this
            // view.
            images.addAll(data.subList(0, Math.min(data.size(), MAX_IMAGES)));
        }
        displayImages();
    }

    /**
     * Space between images, in pixels.
     */
    public void setGap(int gap) {
        this.gap = gap;
        requestLayout();
    }

    void displayImages() {
        // Trims children from the end and appends new ones, so existing ImageViews keep their
        // positions.
        while (getChildCount() > images.size()) {
            removeViewAt(getChildCount() - 1);
        }
        while (getChildCount() < images.size()) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(imageView);
        }
        // Without an adapter the children stay blank; setAdapter later loads them all.
        if (adapter != null) {
            for (int i = 0; i < images.size(); i++) {
                adapter.onDisplayImage(getContext(), (ImageView) getChildAt(i), images.get(i));
            }
        }
        requestLayout();
    }

    int columns() {
        int count = getChildCount();
        // For example, 1 image gives 1 column, 3 images give 2, and 5 images give 3. Zero children
        // also give 1.
        return count < 2 ? 1 : count <= 4 ? 2 : 3;
    }

    int cellSize(int width, int height) {
        int columns = columns();
        int side = Math.min(width - getPaddingLeft() - getPaddingRight(), height - getPaddingTop() - getPaddingBottom());
        // Fits the cells and the gaps between them into the smaller padded side, e.g. side 100,
        // gap 4, 3 columns: (100 - 8) / 3 = 30. A negative result becomes 0.
        return Math.max(0, (side - gap * (columns - 1)) / columns);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        // With no height limit the view is made square.
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
                : getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int cell = MeasureSpec.makeMeasureSpec(cellSize(width, height), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(cell, cell);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        int width = r - l;
        int height = b - t;
        int columns = columns();
        // Ceiling division, e.g. 5 images in 3 columns need 2 rows.
        int rows = (count + columns - 1) / columns;
        int cell = cellSize(width, height);
        // The first row takes the remainder, e.g. 5 images in 3 columns put 2 in the first row and
        // 3 in the second. When the count fills every row, this equals columns.
        int firstRow = count - (rows - 1) * columns;
        // Offsets the block of rows so it is centred vertically within the padding.
        int top = getPaddingTop() + (height - getPaddingTop() - getPaddingBottom() - rows * cell - (rows - 1) * gap) / 2;
        int index = 0;
        for (int row = 0; row < rows; row++) {
            int inRow = row == 0 ? firstRow : columns;
            // Centres each row on its own, which is how a short first row ends up centred.
            int left = getPaddingLeft() + (width - getPaddingLeft() - getPaddingRight() - inRow * cell - (inRow - 1) * gap) / 2;
            for (int column = 0; column < inRow; column++) {
                View child = getChildAt(index++);
                int x = left + column * (cell + gap);
                int y = top + row * (cell + gap);
                child.layout(x, y, x + cell, y + cell);
            }
        }
    }
}
