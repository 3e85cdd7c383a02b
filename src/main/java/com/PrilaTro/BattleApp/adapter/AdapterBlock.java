/*
 * Shows blocked-user entries in a RecyclerView, drawing each row through ViewHolderBlock. A long
 * press on any row turns on selection mode, redraws every row and tells the host context through
 * BlockSelectionListener, so that context must implement the interface or the cast fails. In
 * selection mode a tap sends an unblock request with the current user id, the blockee's id and the
 * access token, and shows a spinner while it runs. On success it removes that entry from the list.
 * The constructor stores the caller's list itself, so the removal also changes the caller's list.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BABlock;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.kaopiz.kprogresshud.KProgressHUD;

import rx.Subscriber;

import java.util.ArrayList;

public class AdapterBlock extends RecyclerView.Adapter {

    private Context context;
    private ArrayList<BABlock> blocks;
    private boolean lastItemOnly;
    private boolean selectionMode;
    private KProgressHUD spinnerHud;

    /**
     * Redraws every row, because only the final row's flag depends on this value.
     */
    public void setLastItemOnly(boolean lastItemOnly) {
        this.lastItemOnly = lastItemOnly;
        notifyDataSetChanged();
    }

    /**
     * Toggles whether a tap unblocks, then rebinds all rows so each holder can show the new mode.
     */
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        notifyDataSetChanged();
    }

    public AdapterBlock(Context context, ArrayList<BABlock> blocks) {
        this.context = context;
        this.blocks = blocks;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateBlockHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBlock((ViewHolderBlock) holder, position);
    }

    @Override
    public int getItemCount() {
        return blocks.size();
    }

    public ViewHolderBlock inflateBlockHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.cell_recyclerview_block,
                        viewGroup,
                        false);
        ViewHolderBlock ViewHolderBlock = new ViewHolderBlock(v);
        return ViewHolderBlock;
    }

    public void bindBlock(final ViewHolderBlock holder, final int position) {
        final BABlock block = blocks.get(position);

        // True only for the final row while lastItemOnly is set; with three blocks, only position
        // 2 gets true.
        boolean showLastItem = lastItemOnly && (blocks.size() > 0 && position == blocks.size() - 1);

        holder.bind(context, block, selectionMode, showLastItem);

        holder.blockLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    // The spinner lives in a field so that onStart, onError and handleResponse can
                    // share it; onStart creates it before any result arrives.
                    BattleApiClient.getV1Instance().unblock(new Subscriber() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            spinnerHud.dismiss();
                            ProgressHudUtils.createErrorDialog(context, "Unblock failed!").show();
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((BAHttpResponse) o);
                        }

                        @Override
                        public void onStart() {
                            super.onStart();

                            spinnerHud = ProgressHudUtils.createSpinnerHud(context);
                            spinnerHud.show();
                        }

                        public void handleResponse(BAHttpResponse response) {
                            spinnerHud.dismiss();
                            // Earlier removals may have shifted the bound position
                            int index = blocks.indexOf(block);
                            // indexOf returns -1 when the entry is already gone, and then the list
                            // and the adapter are left untouched.
                            if (index >= 0) {
                                blocks.remove(index);

                                // Notifying only the removed index lets the other rows keep their
                                // views and animate into place.
                                notifyItemRemoved(index);
                            }
                        }
                    }, CurrentUserUtils.getUserId(context), block.getBlockee().getId(), CurrentUserUtils.getAccessToken(context));
                }
            }
        });
        holder.blockLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed when selection mode is already
                // on.
                if (selectionMode) {
                    return false;
                } else {
                    // Set before notifyDataSetChanged so every rebound row already sees selection
                    // mode.
                    selectionMode = true;
                    notifyDataSetChanged();

                    ((BlockSelectionListener) context).onSelectionModeChanged(true);
                }
                return true;
            }
        });
    }

    /**
     * Implemented by the host context, which gets true when a long press starts selection mode.
     */
    public interface BlockSelectionListener {
        void onSelectionModeChanged(boolean selectionMode);
    }

}
