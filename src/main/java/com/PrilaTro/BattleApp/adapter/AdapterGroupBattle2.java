/*
 * Lists one battle on a plain RecyclerView.Adapter: the battle feed header at row 0 and its
 * comments from row 1 onward. Holders do their own binding: the header binds the feed, and each
 * comment holder binds its comment together with a WeakReference to this adapter, which on its own
 * does not keep the adapter alive. Both battle user ids are read from the feed once at
 * construction and passed to every comment holder.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAComment;
import com.PrilaTro.BattleApp.entity.Feed;

import java.lang.ref.WeakReference;
import java.util.List;

public class AdapterGroupBattle2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

    /**
     * View-type codes used by onCreateViewHolder. getItemViewType returns the same values as the
     * literals 1 and 3.
     */
    private final int viewTypeHeader = 1;
    private final int viewTypeComment = 3;
    private final String tag = AdapterGroupBattle2.class.getSimpleName();

    private final Feed feed;
    private final List<BAComment> comments;
    private Context context;
    private String user1Id;
    private String user2Id;
    private boolean commentsLoaded;

    /**
     * The feed must contain a battle; both user ids are captured here, once, for the comment
     * holders.
     */
    public AdapterGroupBattle2(Feed feed, List<BAComment> comments, Context context, boolean commentsLoaded) {
        this.feed = feed;
        this.comments = comments;
        this.context = context;
        this.user1Id = feed.getBattle().getUser1Id();
        this.user2Id = feed.getBattle().getUser2Id();
        this.commentsLoaded = commentsLoaded;
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        //Battle holder
        if (viewTypeHeader == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout
                            .cell_recyclerview_group_battle2, parent, false);
            return new ViewHolderGroupBattle2(view,  context);
        }

        //Comment holder
        if (viewTypeComment == viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_view_comment, parent , false);
            return new ViewHolderCommentCellGroupBattle2(context, view, user1Id, user2Id);
        }

        // default
        else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_view_comment, parent , false);
            return new ViewHolderCommentCellGroupBattle2(context, view, user1Id, user2Id);
        }

    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // Dispatches on holder class rather than position. getItemViewType guarantees that
        // position 0, and only position 0, gets the header holder.
        if (h instanceof ViewHolderGroupBattle2) {
            ((ViewHolderGroupBattle2) h).bind(feed);
        }
        else if (h instanceof ViewHolderCommentCellGroupBattle2) {
            ((ViewHolderCommentCellGroupBattle2) h).bind(getComment(position), new WeakReference<>(this));
        }
    }

    protected BAComment getComment(int position) {

        // comments start after the battle header
        position = position - 1;
        // Position 1 maps to comments.get(0), and position 0 (the header) yields null.
        if (position < 0) {
            return null;
        }

        BAComment comment = comments.get(position);
        return comment;
    }

    @Override
    public int getItemCount() {
        // Logs the row count each time RecyclerView asks for it, which can be many times during
        // layout.
        Log.d(tag, "item count:" + (1 + this.comments.size()));
        return this.comments.size() + 1;
    }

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
            // Example: with 2 comments, position 0 gives 1 (header), and positions 1 and 2 give 3
            // (comment).
            return 1;
        }
        return 3;

    }
}
