/*
 * Holds one grid cell's image and the layout around it; setImage swaps the picture by resource id.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.PrilaTro.BattleApp.R;

public class ViewHolderMoodFragment extends RecyclerView.ViewHolder {

  public ImageView imageView;
  public LinearLayout cellLayout;

  public ViewHolderMoodFragment(View itemView) {
    super(itemView);

    imageView = (ImageView) itemView.findViewById(R.id.imageViewMoodFragment);
    cellLayout = (LinearLayout) itemView.findViewById(R.id.layoutEmojiCell);
  }

  /**
   * Takes a drawable or mipmap resource id, as the rest of the app uses.
   */
  public void setImage(int resId) {

    imageView.setImageResource(resId);
  }
}
