/*
 * Shows a strip of filter thumbnails, each labeled from its index and loaded from the path
 * FilePaths returns for that index. The list stays empty until loadFilterNames fills the path
 * table and sets the count. Tapping a thumbnail stores its position as selected, tells the
 * listener, and rebinds every row. After that, only the chosen row has the primary text color and
 * a visible white border.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class AdapterVideoFilter extends RecyclerView.Adapter<ViewHolderVideoFilterCell> {

    private final String TAG = AdapterVideoFilter.class.getSimpleName();
    private Context context;
    private int thumbnailSize;
    private VideoFilterListener listener;
    /**
     * Index of the highlighted filter; starts on the first entry.
     */
    private int selectedPosition = 0;
    private SparseArray<String> filterNames = new SparseArray<>();
    /**
     * Stays 0 until loadFilterNames runs, so no rows show before then.
     */
    private int filterCount;


    public interface VideoFilterListener {
        void onFilterSelected(int position);
    }

    public AdapterVideoFilter(Context context, int thunbnailSize) {
        this.context = context;
        this.thumbnailSize = thunbnailSize;
    }

    public void loadFilterNames() {
        // 13 matches the labels filterLabel defines for indexes 0 through 12.
        filterCount = 13;
        for (int i = 0; i < 13; i++) {
            String filterPath = FilePaths.getGpuImagePath(context, i);
            filterNames.put(i, filterPath);
        }
        notifyDataSetChanged();
    }

    public String getFilterName(int index) {
        return filterNames.get(index);
    }

    public void setVideoFilterListener(VideoFilterListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolderVideoFilterCell onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_recyclerview_video, parent, false);
        FrameLayout frameLayout = (FrameLayout) view.findViewById(R.id.frameLayoutPhoto);
        ViewGroup.LayoutParams params = frameLayout.getLayoutParams();
        // Width is copied from height, making each cell a square of thumbnailSize pixels.
        params.height = thumbnailSize;
        params.width = params.height;
        frameLayout.setLayoutParams(params);
        return new ViewHolderVideoFilterCell(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderVideoFilterCell holder, final int position) {
        holder.numberText.setText(filterLabel(position));
        holder.numberText.setTextColor(
                (selectedPosition == position)
                        ? context.getResources().getColor(R.color.colorPrimary)
                        : context.getResources().getColor(R.color.colorLightGray));
        // INVISIBLE keeps the border's space, so selected and unselected cells lay out the same.
        holder.whiteBorder.setVisibility((selectedPosition == position) ? View.VISIBLE : View.INVISIBLE);

        holder.photoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the position captured at bind time; notifyDataSetChanged rebinds all rows,
                // which clears the old highlight and draws the new one.
                selectedPosition = position;
                listener.onFilterSelected(position);
                notifyDataSetChanged();
            }
        });
        if (filterNames.get(position) != null) {
            // Only indexes with a stored path load an image, and caching is off on disk and in
            // memory, so each bind reads the file at that path again.
            Glide
                    .with(context)
                    .load(filterNames.get(position))
                    .asBitmap()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into(holder.photo);
        }
    }

    @Override
    public int getItemCount() {
        return filterCount;
    }

    /**
     * Any index outside 0 to 12 falls back to the same label as index 0.
     */
    private String filterLabel(int index) {
        switch (index) {
            case 0: return "AS IS";
            case 1: return "LIT";
            case 2: return "DOPE";
            case 3: return "TGOD";
            case 4: return "COOKIE";
            case 5: return "FAM";
            case 6: return "HOMIE";
            case 7: return "CHILL";
            case 8: return "1990S";
            case 9: return "HUNAN";
            case 10: return "DREAM";
            case 11: return "MARS";
            case 12: return "REBEL";
            default: return "AS IS";
        }
    }
}
