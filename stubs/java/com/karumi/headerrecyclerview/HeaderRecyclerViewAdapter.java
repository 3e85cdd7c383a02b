// Stand-in for Karumi HeaderRecyclerView 1.0.3 (com.karumi:headerrecyclerview, not served): an adapter that places an optional header, the items and an optional footer.
package com.karumi.headerrecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder, H, T, F>
        extends RecyclerView.Adapter<VH> {

    private static final int TYPE_HEADER = -2;
    private static final int TYPE_ITEM = -1;
    private static final int TYPE_FOOTER = -3;

    private H header;
    private List<T> items = Collections.emptyList();
    private F footer;
    private boolean showFooter = true;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent, viewType);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        if (isHeaderPosition(position)) {
            onBindHeaderViewHolder(holder, position);
        } else if (isFooterPosition(position)) {
            onBindFooterViewHolder(holder, position);
        } else {
            onBindItemViewHolder(holder, position);
        }
    }

    /** Items, plus one row for a header that is set and one for a footer that is set and shown. */
    @Override
    public int getItemCount() {
        int size = items.size();
        if (hasHeader()) {
            size++;
        }
        if (hasFooter()) {
            size++;
        }
        return size;
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return TYPE_HEADER;
        } else if (isFooterPosition(position)) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    public H getHeader() {
        return header;
    }

    public void setHeader(H header) {
        this.header = header;
    }

    /** The item at an adapter position: with a header, position 1 is items[0]. */
    public T getItem(int position) {
        if (hasHeader() && !items.isEmpty()) {
            position--;
        }
        return items.get(position);
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public F getFooter() {
        return footer;
    }

    public void setFooter(F footer) {
        this.footer = footer;
    }

    public void showFooter() {
        showFooter = true;
        notifyDataSetChanged();
    }

    public void hideFooter() {
        showFooter = false;
        notifyDataSetChanged();
    }

    protected VH onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected abstract VH onCreateItemViewHolder(ViewGroup parent, int viewType);

    protected VH onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    protected void onBindHeaderViewHolder(VH holder, int position) {
    }

    protected abstract void onBindItemViewHolder(VH holder, int position);

    protected void onBindFooterViewHolder(VH holder, int position) {
    }

    protected boolean isHeaderPosition(int position) {
        return hasHeader() && position == 0;
    }

    /** Package-private, so that a subclass's own isFooterPosition (AdapterGroupFragment's) does not replace it. */
    boolean isFooterPosition(int position) {
        return hasFooter() && position == getItemCount() - 1;
    }

    protected boolean hasHeader() {
        return getHeader() != null;
    }

    protected boolean hasFooter() {
        return getFooter() != null && showFooter;
    }
}
