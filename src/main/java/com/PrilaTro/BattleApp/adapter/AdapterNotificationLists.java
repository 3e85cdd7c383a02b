/*
 * Shows notification-setting rows, each BANotificationEntity drawn by its holder, with a loading
 * footer on the last row while hasMore is set. Tapping a row's status area flips its notified flag
 * at once and sends the matching notify or unnotify request with the entity's follower and
 * following ids.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BANotificationEntity;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.ToastUtils;

import rx.Subscriber;

import java.util.ArrayList;

public class AdapterNotificationLists extends RecyclerView.Adapter {
    private ArrayList<BANotificationEntity> notifications;
    private Context context;
    /**
     * Set through setLoading; when true, only the last row's holder is asked to show its footer.
     */
    private boolean hasMore;
    private final String logTag = AdapterNotificationLists.class.getSimpleName();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindCell((ViewHolderNotificationLists) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCell(parent, viewType);
    }

    public AdapterNotificationLists(ArrayList<BANotificationEntity> items, Context context) {
        notifications = items;
        this.context = context;
    }

    /**
     * The flag says more items are expected, and the full rebind moves the footer onto the current
     * last row.
     */
    public void setLoading(boolean hasMore) {
        this.hasMore = hasMore;
        notifyDataSetChanged();
    }

    /**
     * The viewType argument is not used; every row uses the same layout.
     */
    public ViewHolderNotificationLists createCell(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_recyclerview_notification_lists, parent, false);
        ViewHolderNotificationLists vh = new ViewHolderNotificationLists(v);
        return vh;
    }

    public void bindCell(ViewHolderNotificationLists cell, int position) {
        // For example, with 10 items and hasMore true, only position 9 gets the footer.
        boolean showFooter = hasMore && notifications.size() > 0 && position == (notifications.size()-1);
        final ViewHolderNotificationLists holder = cell;
        final BANotificationEntity entity = notifications.get(position);
        holder.bind(entity,context,showFooter);
        // An entity flagged by isEmtpyDesciption gets only holder.bind; its hint text and status
        // click listener are not set here.
        if(entity.isEmtpyDesciption()) return;
        // The hint text is shown only on the first row.
        holder.hintText.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
        holder.statusLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The local flag and toast change before the server answers, so the row shows the
                // new state at once. onError logs and restores the previous state.
                if (entity.isNotified()) {
                    entity.setNotified(false);
                    ToastUtils.showNotificationStatusToast(context, false /* unnotify */);
                    // Both requests use the entity's follower and following ids with the stored
                    // access token.
                    BattleApiClient.getV1Instance().requestUnNotify(
                        new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleResponse((BAHttpResponse) o);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(logTag, e + "");
                                entity.setNotified(true);
                                ToastUtils.showNotificationStatusToast(context, true);
                                // The row was already redrawn with the flipped flag, so it must be
                                // rebound again to show the restored one.
                                AdapterNotificationLists.this.notifyDataSetChanged();
                            }

                            // A success response needs no work, because the flag was already
                            // changed before the request.
                            public void handleResponse(BAHttpResponse response) {
                            }
                        },
                            entity.getFollowerId(),
                            entity.getFollowingId(),
                            CurrentUserUtils.getAccessToken(context));
                } else {
                    entity.setNotified(true);
                    ToastUtils.showNotificationStatusToast(context, true /* notify */);
                    BattleApiClient.getV1Instance().requestNotify(
                        new Subscriber() {
                            @Override
                            public void onNext(Object o) {
                                handleResponse((BAHttpResponse) o);
                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                Log.d(logTag, e + "");
                                entity.setNotified(false);
                                ToastUtils.showNotificationStatusToast(context, false);
                                AdapterNotificationLists.this.notifyDataSetChanged();
                            }

                            public void handleResponse(BAHttpResponse response) {
                            }
                        },
                            entity.getFollowerId(),
                            entity.getFollowingId(),
                            CurrentUserUtils.getAccessToken(context));
                }
                // Rebinds every row right after the flag flips, before either request has
                // answered.
                notifyDataSetChanged();;
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }
}
