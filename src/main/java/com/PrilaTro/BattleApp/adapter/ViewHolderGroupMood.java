/*
 * Caches the views of one mood row in a Toro-driven list, looking each one up by id once in the
 * constructor so binding code can reach it as a field.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

import im.ene.toro.ToroAdapter;

/**
 * Mood row with left and right images and spacer views. onAttachedToWindow(),
 * onDetachedFromWindow() and bind() are empty, so all content comes from the adapter through these
 * public fields.
 */
public class ViewHolderGroupMood extends ToroAdapter.ViewHolder {
    public ImageView moodImage;
    public ImageView leftImage;
    public ImageView rightImage;
    public TextView timestampText;
    /**
     * These two are typed as plain View, so their lookups need no cast and accept whatever widget
     * the layout declares under those ids.
     */
    public View leftMargin;
    public View rightMargin;

    public ViewHolderGroupMood(View view) {
        super(view);
        // findViewById returns null for an id absent from the inflated layout. That null then
        // stays in the field for the holder's whole life, since nothing here looks the view up
        // again.
        this.moodImage = (ImageView) view.findViewById(R.id.imageViewMood);
        this.leftImage = (ImageView) view.findViewById(R.id.imageViewLeftGroup);
        this.rightImage = (ImageView) view.findViewById(R.id.imageViewRightGroup);
        this.timestampText = (TextView) view.findViewById(R.id.textViewTimeStampMood);
        this.leftMargin = view.findViewById(R.id.viewMarginMoodLeft);
        this.rightMargin = view.findViewById(R.id.viewMarginMoodRight);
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
}
