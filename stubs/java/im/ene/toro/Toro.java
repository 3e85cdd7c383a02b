// Stand-in for Toro 2.2.0's Toro (im.ene.toro2:toro, not served): watches registered lists and, whenever one comes to rest, plays the cell most on screen and pauses the one before.
package im.ene.toro;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

public final class Toro {

    private static final Map<RecyclerView, Watcher> watchers = new HashMap<>();

    private Toro() {
    }

    /** Lists are registered one by one, so nothing is needed from the application. */
    public static void init(Application application) {
    }

    public static void register(RecyclerView view) {
        if (view == null || watchers.containsKey(view)) {
            return;
        }
        Watcher watcher = new Watcher(view);
        watchers.put(view, watcher);
        view.addOnScrollListener(watcher);
        view.addOnChildAttachStateChangeListener(watcher);
        watcher.settleLater();
    }

    /** Stops the list's player and frees it; it stays the manager's player for a later register. */
    public static void unregister(RecyclerView view) {
        Watcher watcher = watchers.remove(view);
        if (watcher == null) {
            return;
        }
        view.removeOnScrollListener(watcher);
        view.removeOnChildAttachStateChangeListener(watcher);
        view.removeCallbacks(watcher);
        if (view.getAdapter() instanceof PlayerManager) {
            ToroPlayer player = ((PlayerManager) view.getAdapter()).getPlayer();
            if (player != null) {
                player.pause();
                player.releasePlayer();
            }
        }
    }

    private static final class Watcher extends RecyclerView.OnScrollListener
            implements RecyclerView.OnChildAttachStateChangeListener, Runnable {
        private final RecyclerView view;

        Watcher(RecyclerView view) {
            this.view = view;
        }

        void settleLater() {
            view.removeCallbacks(this);
            view.post(this);
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                settleLater();
            }
        }

        @Override
        public void onChildViewAttachedToWindow(View child) {
            if (view.getScrollState() == RecyclerView.SCROLL_STATE_IDLE) {
                settleLater();
            }
        }

        @Override
        public void onChildViewDetachedFromWindow(View child) {
        }

        /** Picks the cell that wants to play with the most of it on screen; the upper one on a tie. */
        @Override
        public void run() {
            if (watchers.get(view) != this || !(view.getAdapter() instanceof PlayerManager)) {
                return;
            }
            PlayerManager manager = (PlayerManager) view.getAdapter();
            ToroPlayer best = null;
            float bestOffset = 0;
            for (int i = 0; i < view.getChildCount(); i++) {
                RecyclerView.ViewHolder holder = view.getChildViewHolder(view.getChildAt(i));
                if (holder instanceof ToroPlayer && ((ToroPlayer) holder).wantsToPlay()) {
                    float offset = ((ToroPlayer) holder).visibleAreaOffset();
                    if (best == null || offset > bestOffset) {
                        best = (ToroPlayer) holder;
                        bestOffset = offset;
                    }
                }
            }
            ToroPlayer current = manager.getPlayer();
            if (current != null && current != best && current.isPlaying()) {
                current.pause();
            }
            if (best == null) {
                return;
            }
            if (best != current) {
                manager.setPlayer(best);
                best.onSettled(manager);
            }
            if (!best.isPlaying()) {
                best.preparePlayer(true);
            }
        }
    }
}
