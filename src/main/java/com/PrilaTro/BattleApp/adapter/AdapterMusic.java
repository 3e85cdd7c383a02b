/*
 * Binds a list of BAMusic beats into recycler cells and picks one of three layouts from listType,
 * artist, locked and forceSimpleMode. Each cell's click handlers are wired at bind time. Pressing
 * play toggles the adapter-wide playingId and sends a local play broadcast. If the beat's file is
 * not on disk yet, the tap also starts a download to a temporary path, which is renamed into place
 * on success and reported by a download broadcast. Download callbacks find the cell now showing a
 * beat through idPositions, cellPositions and cellHolders, which every bind refreshes. Star and
 * unstar requests go to the API and update the cell and the BAMusic in place.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BABeatDetailActivity;
import com.PrilaTro.BattleApp.acitivity.BABeatsActivity;
import com.PrilaTro.BattleApp.acitivity.BAMusicActivity;
import com.PrilaTro.BattleApp.entity.BAArtist;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.BARecordMessage;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.ToastUtils;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ProgressCallback;
import com.orhanobut.logger.Logger;

import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterMusic extends RecyclerView.Adapter{
    /**
     * Holds the caller's list by reference, and getItemCount and every bind read it directly, so
     * changes to it show only after a notify call.
     */
    private final List<BAMusic> musics;
    private Context context;
    /**
     * Ids of beats whose download has been started. The completion callback here does not remove
     * an id; only removeDownloading does.
     */
    private ArrayList<String> downloadingIds;
    private MusicCellListener listener;
    private boolean footerVisible;
    /**
     * Compared through music.getId().equals(playingId), so a null value marks no row as playing.
     */
    private String playingId;
    /**
     * Set by lockSelection and never cleared here; it selects the locked layout and makes the
     * long-press handler return false.
     */
    private boolean locked;
    /**
     * Set by enableSimpleMode and never cleared here; it forces the simple layout whatever
     * listType and artist are.
     */
    private boolean forceSimpleMode;
    private BARecordMessage recordMessage;
    /**
     * Copied from the listener in setMusicCellListener and forwarded to BABeatsActivity;
     * isDefaultMode compares it with this same starting value 513.
     */
    private int battleType = 513;
    private int listType;
    /**
     * Handed to each new holder and then incremented, so the n-th holder created gets n and also
     * sits at index n in cellHolders, which is what lets cellHolders.get(viewType) find it.
     */
    private int cellCount = 0;
    /* adapter position -> index of the bound cell in cellHolders */
    private SparseArray<Integer> cellPositions= new SparseArray<Integer>();
    /**
     * Every holder this adapter has created, in creation order, kept so that download callbacks
     * can reach a cell after the click that started them has returned.
     */
    private ArrayList<ViewHolderMusicCell> cellHolders = new ArrayList<ViewHolderMusicCell>();

    /* maps a beat id to its adapter position */
    private HashMap<String, Integer> idPositions = new HashMap<String, Integer>();
    /**
     * When non-null, the full layout is used, row 0 can show this artist's picture, and long-press
     * starring is off.
     */
    private BAArtist artist;

    private final String logTag = AdapterMusic.class.getSimpleName();

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The adapter extends the raw RecyclerView.Adapter type, so the holder is cast to the only
        // type createCell returns.
        bindCell((ViewHolderMusicCell) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createCell(parent, viewType);
    }

    public AdapterMusic(Context context, List<BAMusic> items, int listType, BAArtist artist) {
        downloadingIds = new ArrayList<String>();
        musics = items;
        this.context = context;
        this.listType = listType;
        this.artist = artist;
    }

    /**
     * Only bindCell decides whether the load-more row shows, so every row is rebound.
     */
    public void setFooterVisible(boolean visible) {
        footerVisible = visible;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so pause icons, masks and progress bars go back to the idle look.
     */
    public void stopPlaying() {
        playingId = "";
        notifyDataSetChanged();
    }

    /**
     * Once the id is removed, the next play tap on this beat can start a new download if its file
     * is still not on disk.
     */
    public void removeDownloading(String id) {
        if (downloadingIds.contains(id)) {
            downloadingIds.remove(id);
        }
    }

    public void lockSelection() {
        locked = true;
    }

    public void enableSimpleMode() {
        forceSimpleMode = true;
    }

    /**
     * Unlike stopPlaying this does not notify, so rows already on screen keep their playing look
     * until they are next bound.
     */
    public void resetPlayingId() {
        playingId = null;
    }

    public void setMusicCellListener(MusicCellListener listener) {
        // battleType is taken once here. A later change in the listener isn't seen until
        // setMusicCellListener is called again.
        this.listener = listener;
        if (listener != null) {
            battleType = listener.getBattleType();
        }
    }

    public void setRecordMessage(BARecordMessage message) {
        recordMessage = message;
    }

    /**
     * The viewType argument is not used, because this adapter has one cell layout. The holder's
     * number comes from cellCount and matches its index in cellHolders.
     */
    public ViewHolderMusicCell createCell(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_view_music, parent, false);
        ViewHolderMusicCell vh = new ViewHolderMusicCell(v, cellCount ++);
        cellHolders.add(vh);
        return vh;
    }

    /**
     * Fills one row and attaches all its handlers. It first records which holder shows this
     * position, then picks a layout and sets the play state and listeners. Last, it decides
     * whether the load-more row shows.
     */
    public void bindCell(final ViewHolderMusicCell cell, final int position) {
        // Each bind overwrites the entry, so it names the holder that most recently bound this
        // position.
        cellPositions.put(position, cell.viewType);
        final BAMusic music = musics.get(position);
        // Simple layout: used when listType is below 3 with no artist, or when simple mode is
        // forced. For example, listType 2 with no artist lands here, while listType 3 goes to one
        // of the branches below.
        if ((listType < 3 && artist == null) || forceSimpleMode) {
            // Index 0 is still read and its id recorded, but its picture, title and play controls
            // are replaced by the fixed acapella entry.
            if (position == 0) {
                if (isDefaultMode()) {
                    cell.musicDetailLayout.setVisibility(View.VISIBLE);
                    setCellState(STATE_SELECTED, cell);
                } else{
                    cell.musicDetailLayout.setVisibility(View.GONE);
                    setCellState(STATE_SELECTED, cell);
                }
                cell.albumImage.setImageResource(R.drawable.freestyle);
                cell.titleText.setText(R.string.acapella);
                cell.subtitleText.setText(R.string.acapella_30_seconds);
                cell.playStatusMask.setVisibility(View.GONE);
                cell.playStatusImage.setVisibility(View.GONE);
                cell.downloadProgressBar.setVisibility(View.GONE);
                cell.playButton.setVisibility(View.GONE);
                cell.artistLayout.setVisibility(View.GONE);
                cell.starBeatImage.setVisibility(View.GONE);
            } else {
                // With listType 2 the detail area shows only for the playing beat or in forced
                // simple mode; any other listType shows it on every row.
                cell.musicDetailLayout.setVisibility(
                        (listType != 2 || music.getId().equals(playingId) || forceSimpleMode) ?
                                View.VISIBLE : View.GONE);
                // The playing beat gets the info button only when isDefaultMode holds. Other rows
                // get STATE_UNSELECTED, which shows the artist button instead.
                if ((music.getId().equals(playingId)) && isDefaultMode()) {
                    setCellState(STATE_SELECTED, cell);
                } else {
                    setCellState(STATE_UNSELECTED, cell);
                }
                Glide.with(context)
                        .load(music.getPictureUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(cell.albumImage);
                cell.titleText.setText(music.getTitle());
                cell.subtitleText.setText(music.getSubtitle());
                cell.artistLayout.setVisibility(View.GONE);
                cell.playStatusImage.setVisibility(View.VISIBLE);
                cell.playButton.setVisibility(View.VISIBLE);
                cell.starBeatImage.setVisibility(music.hasStar() ? View.VISIBLE : View.GONE);
            }
        } else if (locked) {
            {
                // In the locked layout the star is shown on the right-hand button image rather
                // than the overlay star, and every row gets the detail area.
                cell.musicDetailLayout.setVisibility(View.VISIBLE);
                if (music.getId().equals(playingId) && isDefaultMode()) {
                    setCellState(STATE_SELECTED, cell);
                } else {
                    setCellState(STATE_BTN_UNSELECTED, cell);
                }
                Glide.with(context)
                        .load(music.getPictureUrl())
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(cell.albumImage);
                cell.titleText.setText(music.getTitle());
                cell.subtitleText.setText(music.getSubtitle());
                cell.artistLayout.setVisibility(View.GONE);
                cell.playStatusImage.setVisibility(View.VISIBLE);
                cell.playButton.setVisibility(View.VISIBLE);
                cell.starBeatImage.setVisibility(View.GONE);
                cell.starBeatRightImage.setBackgroundResource(
                        music.hasStar() ?
                                R.mipmap.ico_star :
                                R.mipmap.ico_unstar);
            }
        } else {
            // Full layout, reached only when the list is neither simple nor locked, which means
            // listType is 3 or more or an artist is set.
            cell.musicDetailLayout.setVisibility(View.VISIBLE);
            cell.playStatusImage.setVisibility(View.VISIBLE);
            cell.playButton.setVisibility(View.VISIBLE);
            if ((music.getId().equals(playingId)) && isDefaultMode()) {
                setCellState(STATE_SELECTED, cell);
            } else {
                setCellState(STATE_BTN_UNSELECTED, cell);
            }
            // Row 0 also shows the artist's picture when one exists. The picture is cropped and
            // drawn as a circle.
            if (position == 0 && artist.getPictureUrl() != null) {
                cell.artistLayout.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(artist.getPictureUrl())
                        .asBitmap()
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new BitmapImageViewTarget(cell.profileArtistImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // Overrides Glide's default setResource so the bitmap is wrapped
                                // in a circular drawable before it is shown.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                cell.profileArtistImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } else {
                cell.artistLayout.setVisibility(View.GONE);
            }
            Glide.with(context)
                    .load(music.getPictureUrl())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(cell.albumImage);

            cell.titleText.setText(music.getTitle());
            cell.subtitleText.setText(music.getSubtitle());
            cell.starBeatRightImage.setBackgroundResource(
                    music.hasStar() ?
                            R.mipmap.ico_star :
                            R.mipmap.ico_unstar);
            cell.starBeatImage.setVisibility(View.GONE);
        }
        cell.musicRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null)
                    return;
                // Reads musics.get(position) at click time rather than the bound music, so it gets
                // whatever sits at that index when tapped.
                listener.onMusicClicked(musics.get(position));
            }
        });
        // Binding null clears any click listener that a recycled holder still carries on the outer
        // layout.
        cell.cellLayout.setOnClickListener(null);
        // The pause icon and mask mark the playing beat; every other row shows the play icon with
        // no mask.
        if (music.getId().equals(playingId)) {
            cell.playStatusImage.setBackgroundResource(R.mipmap.ico_pause);
            cell.playStatusMask.setVisibility(View.VISIBLE);
        } else{
            cell.playStatusImage.setBackgroundResource(R.mipmap.ico_play);
            cell.playStatusMask.setVisibility(View.GONE);
        }
        // If the same beat id appears at two positions, the position bound last is the one the
        // download callbacks find.
        idPositions.put(music.getId(), position);
        // The only row left without a long-press listener is row 0 of a list whose listType is
        // below 3 and which has no artist, which is the acapella entry unless simple mode is
        // forced.
        if (listType >= 3 || artist != null || position != 0) {
            cell.musicRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The listener can still refuse: starring by long press needs an unlocked
                    // list, no artist, a row past 0 and a listType other than 2. Returning false
                    // leaves the long press unconsumed.
                    if (!locked && artist == null && position > 0) {
                        if (listType != 2) {
                            if (music.hasStar()) {
                                unstarMusic(cell, music, position);
                            } else {
                                starMusic(cell, music, position);
                            }
                            return true;
                        }
                    }
                    return false;
                }
            });
        } else{
            cell.musicRelativeLayout.setOnLongClickListener(null);
        }
        cell.infoButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BABeatDetailActivity.class);
                intent.putExtra("BA_INTENT_MUSIC", music);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
            }
        });
        cell.starBeatButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is read when tapped, so after a successful request flips it, the next
                // tap does the opposite. A failed request leaves the flag and icon unchanged.
                if (music.hasStar())
                    unstarMusic(cell, music, position);
                else
                    starMusic(cell, music, position);
            }
        });
        cell.artistDetailButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BABeatsActivity.class);
                intent.putExtra("BA_INTENT_SEARCH_USERID", music.getArtistId());
                intent.putExtra("BA_INTENT_BATTLE_TYPE", battleType);
                intent.putExtra("BA_INTENT_RECORD_MESSAGE", recordMessage);
                // Without a listener the next screen receives only the artist id, battleType and
                // record message; the group and challenge extras are skipped.
                if (listener != null) {
                    intent.putExtra("BA_INTENT_GROUP_ID", listener.getGroupId());
                    intent.putExtra("BA_INTENT_GROUP_NAME", listener.getGroupName());
                    intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", listener.getGroupProfileUrl());
                    intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", listener.getProfileUrls());
                    intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", listener.isOneVsOne());
                    intent.putExtra("BA_INTENT_CHALLENGE", listener.getChallenge());
                }
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
            }
        });
        // The bar shows only for a beat that is both downloading and playing, so a download still
        // running for a beat the user switched away from shows no bar.
        cell.downloadProgressBar.setVisibility(
                downloadingIds.contains(music.getId()) && music.getId().equals(playingId)
                        ? View.VISIBLE : View.GONE);
        cell.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without storage permission the tap only asks the listener to open its tab.
                // Nothing plays or downloads.
                if (!PermissionUtils.hasStoragePermission(context)) {
                    if (listener != null) {
                        listener.onOpenTabSelected();
                    }
                    return;
                }
                final String id = music.getId();
                // Tapping the playing beat stops it: playingId is cleared, a broadcast with a null
                // id goes out, and in listType 2 the detail area collapses again.
                if (id.equals(playingId)) {
                    playingId = null;
                    sendPlayBroadcast(null, true, listType, position);
                    cell.downloadProgressBar.setVisibility(View.GONE);
                    if (listType == 2) {
                        cell.musicDetailLayout.setVisibility(View.GONE);
                    }
                } else {
                    // Tapping another beat selects it. The downloading flag in the broadcast is
                    // true only when a download for this id is already running.
                    cell.musicDetailLayout.setVisibility(View.VISIBLE);
                    setCellState(STATE_SELECTED, cell);
                    if (downloadingIds.contains(id)) {
                        sendPlayBroadcast(id, true, listType, position);
                        cell.downloadProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        sendPlayBroadcast(id, false, listType, position);
                    }
                    // playingId changes only after the broadcast, and the rebind that follows
                    // moves the pause icon and mask from the old row to this one.
                    playingId = id;
                }
                notifyDataSetChanged();
                // This step also runs after a stop tap. It returns when the file already exists or
                // a download for this id is running, so taps made during a download start nothing
                // new.
                if (isDownloaded(id)) {
                    return;
                }
                if (downloadingIds.contains(id)) {
                    return;
                }
                downloadingIds.add(id);
                cell.downloadProgressBar.setVisibility(View.VISIBLE);
                Logger.d("Start downloading music");
                // The data is written to tempPath and moved to realPath only when the download
                // succeeds.
                final String tempPath = FilePaths.getMusicTempPath(context, id);
                final String realPath = FilePaths.getMusicPath(context, id);
                ShareHelper.downloadFile(context, music.getMusicUrl(), tempPath, new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Position, holder index and holder are looked up again on each callback,
                        // because the row that started the download may have been recycled or
                        // rebound since.
                        Integer position = idPositions.get(music.getId());
                        if (listener != null && listener.isPositionVisible(position)) {
                            Integer viewType = cellPositions.get(position);
                            final ViewHolderMusicCell cell = cellHolders.get(viewType);
                            if (cell != null && cell.downloadProgressBar != null) {
                                if (music.getId().equals(playingId)) {
                                    // A bar that is hidden, for example after a stop tap, is left
                                    // alone. Progress is a fraction, so 250 of 1000 bytes gives
                                    // 0.25.
                                    if (cell.downloadProgressBar.getVisibility() == View.GONE)
                                        return;
                                    cell.downloadProgressBar.setProgress((float) downloaded / total);
                                }
                            }
                        }
                    }
                }, new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception exception, File file) {
                        // Hides the bar on the visible row. If that row's holder or bar is
                        // missing, it returns before the broadcast and the file handling below.
                        Integer position = idPositions.get(music.getId());
                        if (listener != null && listener.isPositionVisible(position)) {
                            Integer viewType = cellPositions.get(position);
                            final ViewHolderMusicCell cell = cellHolders.get(viewType);
                            if (cell == null || cell.downloadProgressBar == null) {
                                return;
                            }
                            cell.downloadProgressBar.setVisibility(View.GONE);
                        }
                        // The broadcast is sent whether or not the row is visible and carries the
                        // beat id and a success flag.
                        Intent intent = new Intent("BA_LOCAL_BROADCAST_MUSIC_DOWNLOAD");
                        intent.putExtra("BA_INTENT_MUSIC_ID", music.getId());
                        if (exception == null && file != null){
                            new File(tempPath).renameTo(new File(realPath));
                            intent.putExtra("BA_INTENT_DOWNLOADING_SUCCEED", true);
                        } else {
                            // On failure any temp file left behind is deleted before the failure
                            // is reported.
                            File tempFile = new File(tempPath);
                            if (tempFile.exists()) {
                                tempFile.delete();
                                Logger.d("Okay, the file exists even not finished, have to be deleted!");
                            }
                            intent.putExtra("BA_INTENT_DOWNLOADING_SUCCEED", false);
                        }
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                    }
                });
            }
        });
        // The load-more row appears only on the last item and only while footerVisible is set. For
        // example, with 20 beats only position 19 can show it.
        cell.loadMoreLayout.setVisibility(
                musics.size() != 0 && 
                position == musics.size() -1 && 
                footerVisible ? View.VISIBLE : View.GONE);
    }
    public void onMusicDownloaded(String music) {}

    /**
     * Cell states for setCellState; each one shows exactly one of the artist, info and star button
     * layouts.
     */
    private static final int STATE_UNSELECTED = 0;
    private static final int STATE_BTN_UNSELECTED = 1;
    private static final int STATE_SELECTED = 2;

    /**
     * Any other state value leaves all three button layouts as they were.
     */
    private void setCellState(int state, ViewHolderMusicCell cell) {
        if(state == STATE_UNSELECTED) {
            cell.artistDetailButtonLayout.setVisibility(View.VISIBLE);
            cell.infoButtonLayout.setVisibility(View.GONE);
            cell.starBeatButtonLayout.setVisibility(View.GONE);
        }
        else if (STATE_BTN_UNSELECTED == state) {
            cell.artistDetailButtonLayout.setVisibility(View.GONE);
            cell.infoButtonLayout.setVisibility(View.GONE);
            cell.starBeatButtonLayout.setVisibility(View.VISIBLE);
        }
        else if (STATE_SELECTED == state) {
            cell.artistDetailButtonLayout.setVisibility(View.GONE);
            cell.infoButtonLayout.setVisibility(View.VISIBLE);
            cell.starBeatButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sends a star request for the current user and this beat. A response sets the star icon and
     * marks the BAMusic starred; an error only shows a toast.
     */
    public void starMusic(final ViewHolderMusicCell cell, final BAMusic music, final int position) {
        BattleApiClient.getV1Instance().starBeat(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((BAHttpResponse) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showNotifyToast(context, "Could not star beat");
            }

            public void handleResponse(BAHttpResponse response) {
                cell.starBeatRightImage.setBackgroundResource(R.mipmap.ico_star);
                music.star(CurrentUserUtils.getUserId(context));
                // This is the exact negation of the long-press condition. Lists where long press
                // can star show the overlay star and a toast; all others call
                // BroadcastSender.sendUnstarBeat with true.
                if (locked || artist != null || position <= 0 || listType == 2) {
                    BroadcastSender.sendUnstarBeat(context, music.getId(), true);
                } else {
                    cell.starBeatImage.setVisibility(View.VISIBLE);
                    ToastUtils.showNotifyToast(context, "Beat Starred!");
                }
            }
        }, CurrentUserUtils.getUserId(context),
                music.getId(),
                CurrentUserUtils.getAccessToken(context));
    }

    /**
     * Works like starMusic in reverse. It clears the star icon and the BAMusic flag, then either
     * calls BroadcastSender.sendUnstarBeat with false or hides the overlay star and shows a toast,
     * by the same condition.
     */
    public void unstarMusic(final ViewHolderMusicCell cell, final BAMusic music, final int position) {
        BattleApiClient.getV1Instance().unStarBeat(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleResponse((BAHttpResponse) o);
            }

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.showNotifyToast(context, "Could not unstar beat");
            }

            public void handleResponse(BAHttpResponse response) {
                cell.starBeatRightImage.setBackgroundResource(R.mipmap.ico_unstar);
                music.unStar();
                if (locked || artist != null || position <= 0 || listType == 2) {
                    BroadcastSender.sendUnstarBeat(context, music.getId(), false);
                } else {
                    cell.starBeatImage.setVisibility(View.GONE);
                    ToastUtils.showColoredNotifyToast(context, "Beat Unstarred!");
                }
            }
        }, CurrentUserUtils.getUserId(context),
                music.getId(),
                CurrentUserUtils.getAccessToken(context));
    }

    /**
     * A beat counts as downloaded as soon as its file exists; size and completeness are not
     * checked.
     */
    private boolean isDownloaded(String musicId){
        File musicFile = FilePaths.getMusicFile(context, musicId);
        return musicFile.exists();
    }

    private void sendPlayBroadcast(String playMusicId, boolean isRequestPlay, int listType, int musicPosition){
        Intent playIntent;
        // One broadcast action is used when the context is a BAMusicActivity and another
        // otherwise. listType travels under the index key and the row under the position key.
        if(context instanceof BAMusicActivity){
            playIntent = new Intent("BA_LOCAL_BROADCAST_MUSIC_PLAY");
        }else{
            playIntent = new Intent("BA_LOCAL_BROADCAST_MUSIC_PLAY2");
        }
        playIntent.putExtra("BA_INTENT_MUSIC_ID", playMusicId);
        playIntent.putExtra("BA_INTENT_DOWNLOADING", isRequestPlay);
        playIntent.putExtra("BA_INTENT_MUSIC_INDEX", listType);
        playIntent.putExtra("BA_INTENT_MUSIC_POSITION", musicPosition);
        LocalBroadcastManager.getInstance(context).sendBroadcast(playIntent);
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    /**
     * True only when a listener is set and its battle type equals the starting value 513. Without
     * a listener, playing beats never get the selected state from play status.
     */
    private boolean isDefaultMode(){
        return listener != null && battleType == 513;
    }

    /**
     * Implemented by the host screen. getBattleType is read once in setMusicCellListener,
     * isPositionVisible gates the download UI updates, and the group getters fill the
     * artist-detail intent.
     */
    public interface MusicCellListener {
        public void onOpenTabSelected();
        public void onMusicClicked(BAMusic music);
        public boolean isPositionVisible(int position);
        public int getBattleType();
        public ArrayList<String> getProfileUrls();
        public String getGroupId();
        public String getGroupProfileUrl();
        public String getGroupName();
        public boolean isOneVsOne();
        public BAChallenge getChallenge();
    }
}
