/*
 * Shows a grid of selectable moods, preceded by a "recent" section when any recent moods exist.
 * Positions are split into a recent title, the recent cells, a mood title and then the mood cells;
 * toMoodIndex and toRecentIndex map positions back into the lists. Tapping a cell plays a pulse
 * animation. When the pulse ends, the mood is posted on the event bus and moved to the front of
 * the recent lists, which are capped and then saved. The recent id and name lists are parallel and
 * are always changed together so that index i refers to the same mood in both.
 */
package com.PrilaTro.BattleApp.adapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventMood;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.IdListSaveTask;
import com.PrilaTro.BattleApp.utils.ViewAnimations;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AdapterMoodFragment extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final String tag = AdapterMoodFragment.class.getSimpleName();

    /**
     * Layout order: the recent title at 0, recents at 1..n, the mood title at n+1 and the moods
     * after it. With no recents, every position is a mood.
     */
    private final int recentTitleViewType = 1;
    private final int moodTitleViewType = 2;
    private final int moodViewType = 3;
    private final int recentViewType = 4;

    /**
     * Each recentIds entry pairs with the recentNames entry at the same index. Both lists are
     * reordered together after every pick.
     */
    private List<Integer> recentIds = new ArrayList<>();

    private ArrayList<Integer> moodIds;
    private List<String> recentNames;
    private ArrayList<String> moodNames;

    /**
     * Maximum number of recent moods kept after a pick moves one to the front.
     */
    private final int maxRecent = 16;

    /**
     * Holders whose pulse is still running. A holder is added on tap and removed when its
     * animation ends, so repeated taps on one cell are ignored until then.
     */
    private final Set<RecyclerView.ViewHolder> pulsingHolders = new HashSet<>();

    public AdapterMoodFragment(ArrayList<String> recentNames,
                               ArrayList<Integer> recentIds,
                               ArrayList<String> moodNames,
                               ArrayList<Integer> moodIds) {
        this.moodNames = moodNames;
        this.recentNames = recentNames;
        this.moodIds = moodIds;
        this.recentIds = recentIds;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 recents: 0 is the recent title, 1 to 3 are recents, 4 is the mood title and 5
        // onward are moods.
        if (recentIds.size() > 0) {
            if (position == 0)
                return recentTitleViewType;

            if (position <= recentIds.size())
                return recentViewType;

            if (position == recentIds.size() + 1)
                return moodTitleViewType;

            return moodViewType;
        } else
            return moodViewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Recent and mood cells use the same layout but different holder classes, so
        // onBindViewHolder can tell them apart by instanceof.
        switch (viewType) {
            case recentTitleViewType:
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_recyclerview_title_recent_mood, parent, false);
                return new ViewHolderTitleRecentMood(view);
            case moodTitleViewType:
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_recyclerview_title_mood, parent, false);
                return new ViewHolderTitleMood(v);
            case moodViewType:
                View mView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_recyclerview_mood_fragment, parent, false);
                return new ViewHolderMoodFragment(mView);
            case recentViewType:
                View rView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.cell_recyclerview_mood_fragment, parent, false);
                return new ViewHolderMoodRecent(rView);

        }

        View moodView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cell_recyclerview_mood_fragment, parent, false);
        return new ViewHolderMoodFragment(moodView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHolderMoodFragment) {
            final ViewHolderMoodFragment moodHolder = (ViewHolderMoodFragment) holder;
            // The row position is converted to a moodIds index once at bind time, and the click
            // and end-of-pulse code below reuse it.
            final int moodIndex = toMoodIndex(position);

            moodHolder.setImage(moodIds.get(moodIndex));
            moodHolder.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Set.add returns false when the holder is already pulsing, which drops a
                    // second tap made before the animation ends.
                    if (!pulsingHolders.add(moodHolder))
                        return;
                    moodHolder.cellLayout.setClickable(false);
                    ObjectAnimator pulse = ViewAnimations.createPulse(moodHolder.imageView);
                    pulse.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            moodHolder.cellLayout.setClickable(true);
                            pulsingHolders.remove(moodHolder);

                            // The mood event is posted only when the pulse finishes, not at tap
                            // time.
                            EventBusPoster.post(new BAEventMood(moodNames.get(moodIndex), moodIds.get(moodIndex)));

                            // Passing an Integer selects List.remove(Object), so the matching
                            // value is removed rather than an index. The mood then moves to the
                            // front instead of appearing twice.
                            if (recentIds.contains(moodIds.get(moodIndex))) {
                                recentIds.remove(moodIds.get(moodIndex));
                                recentNames.remove(moodNames.get(moodIndex));
                            }
                            recentIds.add(0, moodIds.get(moodIndex));
                            recentNames.add(0, moodNames.get(moodIndex));
                            // subList keeps the first 16 entries as a view backed by the previous
                            // list. Both lists are trimmed at the same length so the pairs stay
                            // aligned.
                            if (recentIds.size() > maxRecent) {
                                recentIds = recentIds.subList(0, maxRecent);
                                recentNames = recentNames.subList(0, maxRecent);
                            }

                            // The current recent lists are handed to IdListSaveTask to be saved
                            // after every pick.
                            new IdListSaveTask(recentIds, recentNames).execute("", "");

                            // A whole-list refresh is needed because moving a mood to the front
                            // shifts every recent position. The first pick also inserts the two
                            // title rows.
                            notifyDataSetChanged();
                        }
                    });
                    pulse.setRepeatCount(0);
                    pulse.start();
                }
            });
        } else if (holder instanceof ViewHolderMoodRecent) {
            final ViewHolderMoodRecent recentHolder = (ViewHolderMoodRecent) holder;
            final int recentIndex = toRecentIndex(position);
            recentHolder.setImage(recentIds.get(recentIndex));
            recentHolder.cellLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!pulsingHolders.add(recentHolder))
                        return;
                    recentHolder.cellLayout.setClickable(false);
                    // The id and name are read at tap time, because another pulse ending first
                    // can reorder the recents and shift the indexes.
                    final Integer savedId = recentIds.get(recentIndex);
                    final String savedName = recentNames.get(recentIndex);
                    ObjectAnimator pulse = ViewAnimations.createPulse(recentHolder.imageView);
                    pulse.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            recentHolder.cellLayout.setClickable(true);
                            pulsingHolders.remove(recentHolder);

                            EventBusPoster.post(new BAEventMood(savedName, savedId));

                            // The stored id and name are removed by value, so the earlier list
                            // position does not matter here.
                            recentIds.remove(savedId);
                            recentNames.remove(savedName);

                            recentIds.add(0, savedId);
                            recentNames.add(0, savedName);

                            if (recentIds.size() > maxRecent) {
                                recentIds = recentIds.subList(0, maxRecent);
                                recentNames = recentNames.subList(0, maxRecent);
                            }

                            new IdListSaveTask(recentIds, recentNames).execute("", "");

                            notifyDataSetChanged();
                        }
                    });
                    pulse.setRepeatCount(0);
                    pulse.start();
                }
            });
        }
    }

    /**
     * Skips the recent title, the recents and the mood title. With 3 recents, position 5 gives 5 -
     * 3 - 1 - 1 = 0, the first mood.
     */
    private int toMoodIndex(int position) {
        if (recentIds.size() > 0)
            return position - recentIds.size() - 1 - 1;
        return position;
    }

    /**
     * Skips the recent title at 0. Position 1 maps to index 0, and a negative result is clamped to
     * 0.
     */
    private int toRecentIndex(int position) {
        position = position - 1;
        return (position < 0) ? 0 : position;
    }

    @Override
    public int getItemCount() {
        // With 3 recents and 20 moods the count is 20 + 2 + 3 = 25. With no recents both title
        // rows are dropped and the count is 20.
        return (recentIds.size() > 0) ? moodIds.size() + 2 + recentIds.size() : moodIds.size();
    }

    /**
     * These helpers mirror the position split in getItemViewType and return false for every
     * position when there are no recents.
     */
    public boolean isRecentTitle(int position) {
        if (recentIds.size() > 0)
            return position == 0;
        return false;
    }

    public boolean isRecentItem(int position) {
        // The check also returns true for position 0, the recent title, because 0 is at most the
        // recent count.
        if (recentIds.size() > 0)
            return position <= recentIds.size();
        return false;
    }

    public boolean isMoodTitle(int position) {
        if (recentIds.size() > 0)
            return position == recentIds.size() + 1;
        return false;
    }
}
