/*
 * Thins out lists of feed items before display. Thread ids of "battleout" items are remembered in
 * an instance list, and later non-starred items from those threads are dropped; this memory lasts
 * across calls until cleared. A run of four leading starred items can be merged into one compound
 * item carrying all four thumbnails. A static helper caps how many battles per user1Id a page
 * keeps, counting through a map the caller supplies.
 */
package com.PrilaTro.BattleApp.utils;

import com.PrilaTro.BattleApp.entity.Battle;
import com.PrilaTro.BattleApp.entity.Feed;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance keeps its recorded thread ids between calls. Use the same instance for every page
 * of one feed, and clear it when that feed restarts.
 */
public class FeedFilter {
    // we need to filter repeated thread id except battleout
    private ArrayList<String> clearThreadIds = new ArrayList<String>();

    /**
     * Call this when a feed is reloaded from the start. Otherwise thread ids recorded from the old
     * pages keep hiding items in the new one.
     */
    public void clearThreadIds() {
        clearThreadIds.clear();
    }

    /**
     * The result depends on input order. A non-battleout item is dropped only if a battleout of
     * its thread came earlier in this list or in an earlier call. Example: [battleout T1, normal
     * T1, starred normal T1, normal T2] keeps the 1st, 3rd and 4th items.
     */
    public ArrayList<Feed> filterRepeatedThreads(List<Feed> feeds) {
        ArrayList<Feed> filterResult = new ArrayList<Feed>();
        for (Feed feed : feeds) {
            Battle battle = feed.getBattle();
            // Every feed must carry a battle, because getThreadId is called on it unchecked.
            String threadId = battle.getThreadId();
            if ("battleout".equals(battle.getType())) {
                // The contains check keeps one entry per thread id, so this list grows with
                // distinct threads, not with items.
                if(!clearThreadIds.contains(threadId))
                    clearThreadIds.add(threadId);
                // Battleout items are always kept, even when several share one thread.
                filterResult.add(feed);
            } else {
                // Starred items are exempt from the repeat rule, so a starred item of an
                // already-seen thread is still shown.
                if (clearThreadIds.contains(threadId) && !feed.isStaredBattle())
                    continue;
                filterResult.add(feed);
            }
        }
        return filterResult;
    }

    /**
     * The compound form applies only when items 0 to 3 are all starred. With fewer than four
     * items, or any of the first four unstarred, the whole list goes through filterRepeatedThreads
     * instead.
     */
    public ArrayList<Feed> compoundStarBattles(ArrayList<Feed> feeds) {
        if (feeds.size() >= 4 && feeds.get(0).isStaredBattle() &&
                feeds.get(1).isStaredBattle()  &&
                feeds.get(2).isStaredBattle() &&
                feeds.get(3).isStaredBattle()) {
            ArrayList<Feed> result = new ArrayList<Feed>();
            // The first feed object itself is mutated and reused as the compound item, so the
            // caller's list also sees the change.
            Feed compound = feeds.get(0);
            compound.setThumbnailUrl0(feeds.get(0).getBattle().getVideo().getThumbnailUrl());
            compound.setThumbnailUrl1(feeds.get(1).getBattle().getVideo().getThumbnailUrl());
            compound.setThumbnailUrl2(feeds.get(2).getBattle().getVideo().getThumbnailUrl());
            compound.setThumbnailUrl3(feeds.get(3).getBattle().getVideo().getThumbnailUrl());
            // These four starred items skip filterRepeatedThreads, so their thread ids are never
            // recorded and cannot hide later items.
            compound.setCompoundStarBattle();
            result.add(compound);
            if (feeds.size() > 4) {
                // Example: with 7 items, subList(4, 7) passes items 4 to 6 through the repeat
                // filter, and the result holds 1 compound item plus whatever of those three
                // survives.
                List<Feed> rest = feeds.subList(4, feeds.size());
                ArrayList<Feed> list = filterRepeatedThreads(rest);
                result.addAll(list);
            }
            return result;
        } else {
            return filterRepeatedThreads(feeds);
        }
    }

    /**
     * Returns true for exactly three fixed id strings and false for anything else, including null.
     */
    public static boolean isSpecialUserId(String userId) {
        return "1".equals(userId) || "45195".equals(userId) || "45245".equals(userId);
    }

    /**
     * userCount is read and updated in place, so passing the same map across calls keeps the cap
     * across pages. The user whose id matches userId is never limited or counted. Example: with an
     * empty map and four battles whose user1Id is A, the first three are kept, A maps to 3 and the
     * fourth is dropped.
     */
    public static ArrayList<Battle> limitBattlesPerUser(Map<String, Integer> userCount, String userId, List<Battle> battles) {
        ArrayList<Battle> filterResult = new ArrayList<Battle>();
        for (Battle battle : battles) {
            boolean pickBattle = false;
            if (userId != null && userId.equals(battle.getUser1Id())) {
                pickBattle = true;
            }
            else if (userCount.containsKey(battle.getUser1Id())) {
                final int userCountValue = userCount.get(battle.getUser1Id());
                if (userCountValue < 3) {
                    userCount.put(battle.getUser1Id(), (userCountValue + 1));
                    pickBattle = true;
                }
            } else {
                // The first battle seen for a user starts that user's count at 1.
                userCount.put(battle.getUser1Id(), 1);
                pickBattle = true;
            }
            if (pickBattle) {
                filterResult.add(battle);
            }
        }
        return filterResult;
    }
}
