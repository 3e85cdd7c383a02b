/*
 * Holds direct references to the child views of one comment row, found once by id when the holder
 * is built. Binding code then reads and writes the public fields to fill in the avatar, name, age,
 * text and love count, and to switch the load-more area, without looking views up again. The
 * holder itself has no binding logic.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

public class ViewHolderCommentCell extends RecyclerView.ViewHolder {
    public ImageView avatarImage;
    public ImageView loveIcon;
    public TextView nameText;
    public TextView timeText;
    public TextView contentText;
    public TextView loveCountText;
    public LinearLayout cellLayout;
    public LinearLayout contentLayout;
    public LinearLayout loadMoreLayout;
    public LinearLayout loveLayout;
    public ProgressBar loadMoreProgress;

    public ViewHolderCommentCell(View itemView) {
        super(itemView);



        // Each lookup is cast to the expected widget type. If the inflated layout lacks an id, the
        // field is null. If the id belongs to another widget type, the constructor throws
        // ClassCastException.
        avatarImage = (ImageView) itemView.findViewById(R.id.circleImageLeftComment);
        loveIcon = (ImageView) itemView.findViewById(R.id.imageViewLoveComment);
        nameText = (TextView) itemView.findViewById(R.id.textViewNameComment);
        timeText = (TextView) itemView.findViewById(R.id.textViewTimeAgoComment);
        contentText = (TextView) itemView.findViewById(R.id.textViewComment);
        loveCountText = (TextView) itemView.findViewById(R.id.textViewLoveCountComment);
        cellLayout = (LinearLayout) itemView.findViewById(R.id.layoutCellComment);
        contentLayout = (LinearLayout) itemView.findViewById(R.id.layoutCommentText);
        loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.layoutLoadMore);
        loveLayout = (LinearLayout) itemView.findViewById(R.id.layoutLoveComment);
        loadMoreProgress = (ProgressBar) itemView.findViewById(R.id.progressBarLoadMore);
    }
}
