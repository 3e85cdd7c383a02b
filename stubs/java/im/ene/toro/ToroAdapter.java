// Stand-in for Toro 2.2.0's ToroAdapter (im.ene.toro2:toro, not served): binds each holder to its item and tells it when it enters and leaves the window.
package im.ene.toro;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ToroAdapter<VH extends ToroAdapter.ViewHolder> extends RecyclerView.Adapter<VH> {

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.bind(this, getItem(position));
    }

    protected abstract Object getItem(int position);

    @Override
    public void onViewAttachedToWindow(VH holder) {
        holder.onAttachedToWindow();
    }

    @Override
    public void onViewDetachedFromWindow(VH holder) {
        holder.onDetachedFromWindow();
    }

    public abstract static class ViewHolder extends RecyclerView.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }

        public abstract void bind(RecyclerView.Adapter adapter, Object item);

        public void onAttachedToWindow() {
        }

        public void onDetachedFromWindow() {
        }
    }
}
