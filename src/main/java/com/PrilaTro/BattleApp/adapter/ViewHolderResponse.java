/*
 * Holds references to a response row's video thumbnail, VIP badge, caption, hour/views text, name
 * and circular avatar. They are looked up once by id so an adapter can fill them through the
 * public fields, and the holder binds no data itself.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;

public class ViewHolderResponse extends RecyclerView.ViewHolder {

    public ImageView videoImage;
    public ImageView vipImage;
    public TextView captionText;
    public TextView hourViewsText;
    public TextView nameText;
    public ImageView circleImage;

    /**
     * Each lookup is cast to a widget type, so the item layout must hold these ids with matching
     * view classes or the cast throws.
     */
    public ViewHolderResponse(View itemView) {
        super(itemView);
        videoImage = (ImageView) itemView.findViewById(R.id.imageViewVideoResponse);
        vipImage = (ImageView) itemView.findViewById(R.id.imageViewVipResponse);
        captionText = (TextView) itemView.findViewById(R.id.textViewCaptionResponse);
        hourViewsText = (TextView) itemView.findViewById(R.id.textViewHourViews);
        nameText = (TextView) itemView.findViewById(R.id.textViewNameResponse);
        circleImage =  (ImageView) itemView.findViewById(R.id.circleImageResponse);
    }
}
