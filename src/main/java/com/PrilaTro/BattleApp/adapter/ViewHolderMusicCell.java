/*
 * Holds the views of one music list cell: title and subtitle, album art with a play button and
 * play-status overlay, a circular download progress bar, artist and star-beat controls, a detail
 * panel and a load-more footer. The constructor looks up each view once and stores the view type
 * it was given; the caller fills them and attaches the handlers. findViewById returns null for ids
 * the inflated layout lacks, so for some view types a field may be null and must be checked before
 * use.
 */
package com.PrilaTro.BattleApp.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.view.HoloCircularProgressBar;

public class ViewHolderMusicCell extends RecyclerView.ViewHolder {

  public TextView titleText;
  public TextView subtitleText;
  public ImageView barListImage;
  public HoloCircularProgressBar downloadProgressBar;
  public ImageButton playButton;
  public ImageView albumImage;
  public View playStatusMask;
  public ImageView playStatusImage;
  public LinearLayout cellLayout;
  public RelativeLayout musicRelativeLayout;
  public ImageView starBeatImage;
  public ImageView profileArtistImage;
  public LinearLayout artistLayout;
  public LinearLayout artistDetailButtonLayout;
  public LinearLayout starBeatButtonLayout;
  public LinearLayout infoButtonLayout;
  public ImageView artistDetailImage;
  public FrameLayout musicDetailLayout;
  public ImageView starBeatRightImage;
  public LinearLayout titleLayout;
  public LinearLayout loadMoreLayout;

  /**
   * The view type passed to the constructor, kept so code holding only the holder can see which
   * layout it wraps.
   */
  public int viewType;

  public ViewHolderMusicCell(View itemView, int viewType) {
    super(itemView);

    this.viewType = viewType;

    titleText = (TextView) itemView.findViewById(R.id.textViewMusicTitle);
    subtitleText = (TextView) itemView.findViewById(R.id.textViewSubtitle);
    barListImage = (ImageView) itemView.findViewById(R.id.imageViewMusicBarListCell);
    playStatusImage = (ImageView) itemView.findViewById(R.id.imageViewPlayStatus);
    playButton = (ImageButton) itemView.findViewById(R.id.imageButtonPlay);
    albumImage = (ImageView) itemView.findViewById(R.id.imageViewAlbum);
    // Looked up as a plain View, so any view class at that id fits the field.
    playStatusMask = (View) itemView.findViewById(R.id.viewPlayStatusMask);
    cellLayout = (LinearLayout) itemView.findViewById(R.id.linearLayoutCellMusic);
    musicRelativeLayout = (RelativeLayout) itemView.findViewById(R.id.relativeLayoutMusic);
    starBeatImage = (ImageView) itemView.findViewById(R.id.imageViewStarBeat);
    profileArtistImage = (ImageView) itemView.findViewById(R.id.imageViewProfileArtist);
    artistLayout = (LinearLayout) itemView.findViewById(R.id.layoutProfileArtist);
    artistDetailImage = (ImageView) itemView.findViewById(R.id.imageViewArtistDetail);
    artistDetailButtonLayout = (LinearLayout) itemView.findViewById(R.id.layoutArtistDetailButton);
    starBeatButtonLayout = (LinearLayout) itemView.findViewById(R.id.layoutStarBeatButton);
    infoButtonLayout = (LinearLayout) itemView.findViewById(R.id.layoutInfoButton);
    musicDetailLayout = (FrameLayout) itemView.findViewById(R.id.layoutMusicDetail);
    starBeatRightImage = (ImageView) itemView.findViewById(R.id.imageViewStarBeatRight);
    titleLayout = (LinearLayout) itemView.findViewById(R.id.layoutTitle);
    loadMoreLayout = (LinearLayout) itemView.findViewById(R.id.layoutLoadMoreMusic);
    // HoloCircularProgressBar is the app's own view; the cast throws ClassCastException if the
    // layout holds a different class at this id.
    downloadProgressBar = (HoloCircularProgressBar) itemView.findViewById(R.id.progressbarDownload);
  }
}
