// Stand-in for Karumi HeaderRecyclerView 1.0.3's span lookup (not served): header and footer rows take the whole grid row.
package com.karumi.headerrecyclerview;

import android.support.v7.widget.GridLayoutManager;

public class HeaderSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {

    private final HeaderRecyclerViewAdapter adapter;
    private final GridLayoutManager layoutManager;

    public HeaderSpanSizeLookup(HeaderRecyclerViewAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        boolean fullRow = adapter.isHeaderPosition(position) || adapter.isFooterPosition(position);
        return fullRow ? layoutManager.getSpanCount() : 1;
    }
}
