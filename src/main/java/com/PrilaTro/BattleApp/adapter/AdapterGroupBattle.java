/*
 * Deprecated adapter for one battle's detail list: row 0 is the battle feed header and rows 1 to n
 * are its comments. Each comment holder gets both battle users' ids, which are read from the feed
 * once at construction. getItem and getItemViewType both account for the header row, so a row's
 * comment index is its position minus 1.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAComment;
import com.PrilaTro.BattleApp.entity.Feed;

import im.ene.toro.BaseAdapter;
import im.ene.toro.ToroAdapter;

import java.util.List;

@Deprecated
public class AdapterGroupBattle extends BaseAdapter {

    private Feed feed;
    private List<BAComment> comments;
    private Context context;
    private String user1Id;
    private String user2Id;
    private boolean commentsLoaded;

    /**
     * The feed must contain a battle, because both user ids are read from it right away; a null
     * battle throws here.
     */
    public AdapterGroupBattle(Feed feed, List<BAComment> comments, Context context, boolean commentsLoaded) {
        this.feed = feed;
        this.comments = comments;
        this.context = context;
        this.user1Id = feed.getBattle().getUser1Id();
        this.user2Id = feed.getBattle().getUser2Id();
        this.commentsLoaded = commentsLoaded;
    }

    /**
     * Returns the battle feed for the first position and the matching comment for the others.
     *
     * @param position Adapter's current position
     */
    @Nullable
    @Override
    protected Object getItem(int position) {

        // Example: 3 comments give 4 rows, and position 2 returns comments.get(1).
        if (position == 0) {
            return feed;
        }
        // comments start after the battle header
        int commentPosition = position - 1;
        if (commentPosition < 0) {
            return null;
        }
        return comments.get(commentPosition);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createItemViewHolder(parent, i);
    }

    /**
     * Type 1 inflates the battle header. Every other code, including the 3 that getItemViewType
     * returns for comments, gets a comment holder.
     */
    public ToroAdapter.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        //Battle holder
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout
                            .cell_recyclerview_group_battle, parent, false);
            return new ViewHolderGroupBattle(view,  context);
        }
        //Comment holder

        if (2 == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_view_comment, parent , false);
            return new ViewHolderCommentCellGroupBattle(context, view, user1Id, user2Id);
        }

        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_view_comment, parent , false);
            return new ViewHolderCommentCellGroupBattle(context, view, user1Id, user2Id);
        }

    }

    @Override
    public int getItemCount() {
        // The header plus one row per comment, so an empty comment list still shows the header.
        return comments.size() + 1;
    }

    /**
     * Returns the flag passed to the constructor; nothing in this class changes it afterwards.
     */
    public boolean isCommentsLoaded() {
        return commentsLoaded;
    }

    /*
     * battle header at the first position, comments after it
     * */
    @Override
    public int getItemViewType(int position) {
        //Battle position
        if (position == 0) {
            return 1;
        }
        return 3;

    }
}
