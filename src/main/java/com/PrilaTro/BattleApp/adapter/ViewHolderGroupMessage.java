/*
 * Holds the message text, timestamp and arrow image of one group message row for a Toro adapter.
 * The three views are found by id once, in the constructor, and outside code fills them through
 * the public fields.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

import im.ene.toro.ToroAdapter;

public class ViewHolderGroupMessage extends ToroAdapter.ViewHolder {

    public TextView messageText;
    public TextView timestampText;
    public ImageView arrowImage;

    public ViewHolderGroupMessage(View view) {
        super(view);
        this.messageText = (TextView) view.findViewById(R.id.textViewMessageGroup);
        this.timestampText = (TextView) view.findViewById(R.id.textViewTimeStampGroupMessage);
        this.arrowImage = (ImageView) view.findViewById(R.id.imageViewArrowGroupMessage);
    }

    /**
     * The lifecycle callbacks and bind() are overrides that the Toro holder requires, but they are
     * empty, so attaching, detaching or binding this holder changes nothing by itself.
     */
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
