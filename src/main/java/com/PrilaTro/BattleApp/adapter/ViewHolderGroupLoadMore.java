/*
 * Backs the loading footer of a Toro-driven list. It keeps the footer layout and spinner found at
 * construction, plus the Context needed to read a colour resource later.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.PrilaTro.BattleApp.R;

import im.ene.toro.ToroAdapter;

/**
 * Footer row with a progress spinner. onAttachedToWindow(), onDetachedFromWindow() and bind() do
 * nothing, so the footer's look comes only from applyColors().
 */
public class ViewHolderGroupLoadMore extends ToroAdapter.ViewHolder {
    private Context context;
    private LinearLayout loadMoreLayout;
    private ProgressBar footerProgress;

    public ViewHolderGroupLoadMore(Context context, View view) {
        super(view);
        // Stored because applyColors() reads a colour resource after construction, not only here.
        this.context = context;
        loadMoreLayout = (LinearLayout) view.findViewById(R.id.loadMoreBG);
        footerProgress = (ProgressBar) view.findViewById(R.id.progressBarFooter);
    }

    @Override
    public void onAttachedToWindow() {
    }

    @Override
    public void onDetachedFromWindow() {
    }

    @Override
    public void bind(RecyclerView.Adapter adapter, @Nullable Object obj) {
    }

    public void applyColors() {
        // The alpha byte of this ARGB literal is 00, so the background draws fully transparent
        // whatever the RGB digits hold.
        loadMoreLayout.setBackgroundColor(0x00FFF3F4);
        // MULTIPLY tints the spinner's indeterminate drawable with colorPrimary through a colour
        // filter on that drawable, rather than changing the ProgressBar widget.
        footerProgress.getIndeterminateDrawable().setColorFilter(context.getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
    }
}
