/*
 * Renders the header of a beat detail screen from a BAMusic: cover art, title, author, the play
 * button area and an arrow. It also exposes the tab texts, underlines, layouts and progress
 * widgets as public fields for the hosting code. The constructor looks every view up once, and
 * bind() then chooses between a freestyle look and a normal one for the private views.
 */
package com.PrilaTro.BattleApp.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.view.HoloCircularProgressBar;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.daimajia.numberprogressbar.NumberProgressBar;

public class ViewHolderHeaderBeatDetail extends RecyclerView.ViewHolder {

    /**
     * Kept so bind() can start Glide loads and read string resources. The cover, arrow, title and
     * author views are private because only bind() writes them.
     */
    private Context context;
    private ImageView coverImage;
    private ImageView arrowImage;
    private TextView titleText;
    private TextView authorText;
    public TextView openBeatsText;
    public TextView versusBeatsText;
    public View openBeatsUnderline;
    public View versusUnderline;
    public LinearLayout authorBeatsLayout;
    public LinearLayout useBeatLayout;
    public LinearLayout openBeatsLayout;
    public LinearLayout versusBeatsLayout;
    public LinearLayout separatorLayout;
    public FrameLayout playButtonLayout;
    public ImageButton playButton;
    public HoloCircularProgressBar downloadProgress;
    public NumberProgressBar beatProgress;

    /**
     * The view parameter is the inflated header row. Each lookup assumes the layout holds the
     * matching id and widget type.
     */
    public ViewHolderHeaderBeatDetail(View upcomingBattleTileView, Context context) {
        super(upcomingBattleTileView);
        this.context = context;
        this.coverImage = (ImageView) upcomingBattleTileView.findViewById(R.id.imageViewCoverMusicDetail);
        this.arrowImage = (ImageView) upcomingBattleTileView.findViewById(R.id.imageViewArrow);
        this.titleText = (TextView) upcomingBattleTileView.findViewById(R.id.textViewTitleMusicDetail);
        this.authorText = (TextView) upcomingBattleTileView.findViewById(R.id.textViewAuthorMusicDetail);
        this.openBeatsText = (TextView) upcomingBattleTileView.findViewById(R.id.textViewOpenBeatsDetail);
        this.versusBeatsText = (TextView) upcomingBattleTileView.findViewById(R.id.textViewVersusBeatsDetail);
        this.openBeatsUnderline = upcomingBattleTileView.findViewById(R.id.viewUnderLineOpenBeatsDetail);
        this.versusUnderline = upcomingBattleTileView.findViewById(R.id.viewUnderLineVersusBeatsDetail);
        this.authorBeatsLayout = (LinearLayout) upcomingBattleTileView.findViewById(R.id.layoutAuthorBeatsDetail);
        this.useBeatLayout = (LinearLayout) upcomingBattleTileView.findViewById(R.id.layoutUseBeat);
        this.openBeatsLayout = (LinearLayout) upcomingBattleTileView.findViewById(R.id.layoutOpenBeatsDetail);
        this.versusBeatsLayout = (LinearLayout) upcomingBattleTileView.findViewById(R.id.layoutVersusBeatsDetail);
        this.separatorLayout = (LinearLayout) upcomingBattleTileView.findViewById(R.id.layoutSeperateHint);
        this.playButtonLayout = (FrameLayout) upcomingBattleTileView.findViewById(R.id.layoutPlayButtonBeatDetail);
        this.playButton = (ImageButton) upcomingBattleTileView.findViewById(R.id.imageButtonPlay);
        this.downloadProgress = (HoloCircularProgressBar) upcomingBattleTileView.findViewById(R.id.progressbarDownloadBeatDetail);
        this.beatProgress = (NumberProgressBar) upcomingBattleTileView.findViewById(R.id.progressBarBeatDetail);
    }

    public void bind(BAMusic music) {
        // A null music returns before any change, so every view keeps what it showed before,
        // including content from an earlier bind of a reused holder.
        if (music == null) {
            return;
        }
        // Freestyle uses a bundled drawable and makes no network load. Otherwise Glide fetches the
        // picture URL, and DiskCacheStrategy.ALL caches both the source and the resized result, so
        // later binds of the same URL can skip the download.
        if (music.isFreeStyle()) {
            coverImage.setImageResource(R.drawable.freestyle);
        } else {
            Glide.with(this.context).load(music.getPictureUrl()).diskCacheStrategy(DiskCacheStrategy.ALL).into(coverImage);
        }
        // Freestyle replaces both title and author with string resources, ignoring getTitle() and
        // getSubtitle().
        titleText.setText(music.isFreeStyle() ? this.context.getString(R.string.acapella) : music.getTitle());
        authorText.setText(music.isFreeStyle() ? this.context.getString(R.string.acapella_30_seconds) : music.getSubtitle());
        // 8 is View.GONE and 0 is View.VISIBLE. For example, isFreeStyle() true gives 8, so the
        // whole play button area drops out of the layout.
        this.playButtonLayout.setVisibility(music.isFreeStyle() ? 8 : 0);
        // The arrow depends only on hasArtistId(), apart from the freestyle choice, so a freestyle
        // item with an artist id still shows it.
        this.arrowImage.setVisibility(music.hasArtistId() ? 0 : 8);
        // A TextView with marquee ellipsizing scrolls only while selected, so if the layout sets
        // marquee, this starts long titles scrolling.
        this.titleText.setSelected(true);
    }
}
