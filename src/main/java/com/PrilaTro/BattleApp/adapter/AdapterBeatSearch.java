/*
 * Lists beats (BAMusic), tracks which beat is selected through currentId, and tracks which beats
 * are downloading. A play tap toggles the selection, posts BAEventPrepareToPlay on the event bus
 * and, if the beat file is not stored yet, downloads it to a temp path and renames it to the final
 * path. It then posts BAEventDownloadBeat. Download callbacks find the holder now showing the beat
 * through three lookups: indexById (beat id to position), positionsByIndex (position to the
 * holder's viewType) and cells (holders in creation order). Star and unstar call BattleApiClient,
 * then either update the cell or send a broadcast. The listener supplies the mode, handles row
 * selection and handles missing storage permission.
 */
package com.PrilaTro.BattleApp.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BABeatDetailActivity;
import com.PrilaTro.BattleApp.entity.BAArtist;
import com.PrilaTro.BattleApp.entity.BAHttpResponse;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventDownloadBeat;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventPrepareToPlay;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventShowArtistFromSearchBeat;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.BroadcastSender;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.PermissionUtils;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.PrilaTro.BattleApp.utils.ToastUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.ProgressCallback;
import com.orhanobut.logger.Logger;

import rx.Subscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter that displays music
 */
public class AdapterBeatSearch extends RecyclerView.Adapter<ViewHolderMusicCell> {

    /**
     * With no listener, row taps and progress updates are ignored, and isDefaultMode is false.
     */
    private OnBeatSearchListener listener;

    public interface OnBeatSearchListener {
        void onMusicSelected(BAMusic music);
        /**
         * Download progress is drawn only for positions this reports as playing.
         */
        boolean isCellPlaying(int index);
        void registerReceivers();
        /**
         * Read once in setOnBeatSearchListener into tabType; later mode changes are seen only if
         * the listener is set again.
         */
        int getMode();
    }

    private final String tag = AdapterBeatSearch.class.getSimpleName();
    private Context context;
    private final List<BAMusic> musics;
    /**
     * Id of the selected beat. clearPlaying sets it to an empty string and a deselecting play tap
     * sets it to null; both mean no beat matches.
     */
    private String currentId;
    private BAArtist artist;
    private boolean showFooter;
    /**
     * Value 2 collapses the detail row of every beat except the selected one and turns off
     * long-press starring.
     */
    private int listType;
    /**
     * Compared with the same 513 in isDefaultMode; setOnBeatSearchListener replaces it with the
     * listener's mode.
     */
    private int tabType = 513;

    public AdapterBeatSearch(Context context, List<BAMusic> musics, int listType, BAArtist artist) {
        this.musics = musics;
        this.context = context;
        this.listType = listType;
        this.artist = artist;
    }

    public void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
        notifyDataSetChanged();
    }

    /**
     * Rebinds every row so no cell keeps a pause icon or an open detail row.
     */
    public void clearPlaying() {
        currentId = "";
        notifyDataSetChanged();
    }

    /**
     * Called at the end of each download whether it worked or not, so the same beat can be
     * downloaded again later.
     */
    public void removeDownloading(String id) {
        if (downloadingIds.contains(id)) {
            downloadingIds.remove(id);
        }
    }

    public void setOnBeatSearchListener(OnBeatSearchListener listener) {
        this.listener = listener;
        if (listener != null) {
            tabType = listener.getMode();
        }
    }

    private boolean canStar;
    /**
     * When true, listType 2 rows keep their detail row open even when they are not selected.
     */
    private boolean keepVisible;
    /**
     * Running count of created holders, passed to each new holder.
     */
    private int cellCount = 0;
    /**
     * Maps an adapter position to the viewType of the holder last bound there, which the download
     * callbacks use as an index into cells.
     */
    private SparseArray<Integer> positionsByIndex = new SparseArray<>();
    /**
     * Every holder ever created, in creation order; holders are never removed.
     */
    private ArrayList<ViewHolderMusicCell> cells = new ArrayList<>();
    /**
     * Beat id to the position where it was last bound, so async callbacks can find the beat's
     * current row.
     */
    private HashMap<String, Integer> indexById = new HashMap<>();
    /**
     * Ids with a download in progress. This keeps a second play tap from starting a duplicate
     * download.
     */
    private ArrayList<String> downloadingIds = new ArrayList<>();

    @Override
    public ViewHolderMusicCell onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_list_view_music, parent, false);
        // The holder gets the next count and is appended to cells, so its creation number matches
        // its place in cells.
        ViewHolderMusicCell cell = new ViewHolderMusicCell(view, cellCount++);
        cells.add(cell);
        return cell;
    }

    @Override
    public void onBindViewHolder(final ViewHolderMusicCell cell, final int position) {
        // Rebinding overwrites the entry, so a recycled holder is found from the position it shows
        // now.
        positionsByIndex.put(position, cell.viewType);

        final BAMusic music = musics.get(position);
        // In listType 2 the detail row shows only for the selected beat, unless keepVisible is
        // set.
        cell.musicDetailLayout.setVisibility(listType == 2 &&
                !music.getId().equals(currentId) && !keepVisible ? View.GONE : View.VISIBLE);

        // The info button (state 2) appears only for the selected beat in default mode; all other
        // rows show the artist button (state 0).
        if (music.getId().equals(currentId) && isDefaultMode()) {
            setPlayState(2, cell);
        } else {
            setPlayState(0, cell);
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


        cell.musicRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) return;
                listener.onMusicSelected(musics.get(position));
            }
        });
        cell.cellLayout.setOnClickListener(null);

        // Unlike the buttons above, the pause icon and mask follow the selection in every mode.
        if (music.getId().equals(currentId)) {
            cell.playStatusImage.setBackgroundResource(R.mipmap.ico_pause);
            cell.playStatusMask.setVisibility(View.VISIBLE);
        } else {
            cell.playStatusImage.setBackgroundResource(R.mipmap.ico_play);
            cell.playStatusMask.setVisibility(View.GONE);
        }

        indexById.put(music.getId(), position);

        // No long-press listener is set only on the first row of a list with listType below 3 and
        // no artist.
        if (this.listType >= 3 || this.artist != null || position != 0) {
            cell.musicRelativeLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Even where the listener is set, it declines under these conditions. For
                    // example, with listType 2 at position 5 it returns false and nothing is
                    // starred.
                    if (canStar || artist != null || position <= 0 || listType == 2) {
                        return false;
                    }
                    if (music.hasStar()) {
                        unstarBeat(cell, music, position);
                    } else {
                        starBeat(cell, music, position);
                    }
                    return true;
                }
            });
        } else {
            cell.musicRelativeLayout.setOnLongClickListener(null);
        }

        cell.infoButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, BABeatDetailActivity.class);
                intent.putExtra("BA_INTENT_MUSIC", music);
                // The context must be an Activity for the transition override that follows.
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.in_from_left, R.anim.hold);
            }
        });

        cell.starBeatButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (music.hasStar()) {
                    unstarBeat(cell, music, position);
                } else {
                    starBeat(cell, music, position);
                }
            }
        });

        cell.artistDetailButtonLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBusPoster.post(new BAEventShowArtistFromSearchBeat(music.getArtistId()));
            }
        });

        // The bar shows only for a beat that is both selected and still downloading.
        cell.downloadProgressBar.setVisibility(downloadingIds.contains(music.getId()) && music.getId().equals(currentId) ? View.VISIBLE : View.GONE);

        cell.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission, nothing is selected or downloaded; the listener is
                // asked to react instead.
                if (!PermissionUtils.hasStoragePermission(context)) {
                    if (listener != null) {
                        listener.registerReceivers();
                    }
                    return;
                }
                final String id = music.getId();
                if (id.equals(currentId)) {
                    // A tap on the selected beat deselects it and posts a prepare event with a
                    // null id.
                    currentId = null;
                    postPrepareToPlay(null, true);
                    cell.downloadProgressBar.setVisibility(View.GONE);
                    if (listType == 2) {
                        cell.musicDetailLayout.setVisibility(View.GONE);
                    }
                } else {
                    cell.musicDetailLayout.setVisibility(View.VISIBLE);
                    setPlayState(2, cell);
                    // Auto-play is requested only when a download for the beat is already running;
                    // otherwise the prepare event has auto-play off.
                    if (downloadingIds.contains(id)) {
                        postPrepareToPlay(id, true);
                        cell.downloadProgressBar.setVisibility(View.VISIBLE);
                    } else {
                        postPrepareToPlay(id, false);
                    }
                    currentId = id;
                }
                // Rebinding every row resets the cell that was selected before.
                notifyDataSetChanged();
                // The checks below run for both select and deselect taps. A download starts only
                // if the final file is missing and none is running.
                if (isDownloaded(id)) return;
                if (downloadingIds.contains(id)) return;

                // The id is marked before the async call so that a quick second tap returns at the
                // check above.
                downloadingIds.add(id);
                cell.downloadProgressBar.setVisibility(View.VISIBLE);



                Logger.d("Start downloading music");

                // Downloading to a temp path means isDownloaded, which checks only the final path,
                // sees the file only after the rename succeeds.
                final String tempPath = FilePaths.getMusicTempPath(context, id);
                final String finalPath = FilePaths.getMusicPath(context, id);
                ShareHelper.downloadFile(context, music.getMusicUrl(), tempPath, new ProgressCallback() {
                    @Override
                    public void onProgress(long downloaded, long total) {
                        // Looks up the beat's current position and then its holder, and draws only
                        // if the listener reports that row playing, the beat is still selected and
                        // the bar is visible.
                        final int cellPosition = indexById.get(music.getId());
                        if (listener == null || !listener.isCellPlaying(cellPosition)) return;
                        // find the holder currently bound to this beat's position
                        ViewHolderMusicCell boundCell = cells.get(positionsByIndex.get(cellPosition));
                        if (boundCell == null || boundCell.downloadProgressBar == null) return;
                        if (!music.getId().equals(currentId)) return;
                        if (boundCell.downloadProgressBar.getVisibility() == View.GONE) return;
                        // Fraction of bytes received: 512 of 2048 gives 0.25.
                        float percentage = (float) downloaded / (float) total;
                        boundCell.downloadProgressBar.setProgress(percentage);
                    }
                }, new FutureCallback<File>() {
                    @Override
                    public void onCompleted(Exception e, File file) {
                        // The bar is hidden only when the listener reports the beat's row as
                        // playing.
                        final int cellPosition = indexById.get(music.getId());
                        if (listener != null && listener.isCellPlaying(cellPosition)) {
                            // find the holder currently bound to this beat's position
                            ViewHolderMusicCell boundCell = cells.get(positionsByIndex.get(cellPosition));
                            if (boundCell == null || boundCell.downloadProgressBar == null) return;
                            boundCell.downloadProgressBar.setVisibility(View.GONE);
                        }
                        BAEventDownloadBeat event = new BAEventDownloadBeat(music.getId());
                        // On failure any partial temp file is deleted and the event reports
                        // failure; on success the temp file is renamed to the final path.
                        if (e != null || file == null) {
                            File temp = new File(tempPath);
                            if (temp.exists()) {
                                temp.delete();
                            }
                            event.setDownloadSuccess(false);
                        } else {
                            File from = new File(tempPath);
                            File to = new File(finalPath);
                            from.renameTo(to);
                            event.setDownloadSuccess(true);
                        }
                        EventBusPoster.post(event);
                        removeDownloading(music.getId());
                    }
                });
            }
        });

        // The load-more row shows only on the last row, and only while showFooter is true.
        cell.loadMoreLayout.setVisibility(musics.size() == 0 ||
                position != musics.size() - 1 || !showFooter ? View.GONE : View.VISIBLE);
    }

    /**
     * 0 shows the artist button, 1 the star button and 2 the info button; any other value leaves
     * the buttons as they are.
     */
    private void setPlayState(int state, ViewHolderMusicCell holder){
        if(state == 0){
            holder.artistDetailButtonLayout.setVisibility(View.VISIBLE);
            holder.infoButtonLayout.setVisibility(View.GONE);
            holder.starBeatButtonLayout.setVisibility(View.GONE);
        } else if(1 == state){
            holder.artistDetailButtonLayout.setVisibility(View.GONE);
            holder.infoButtonLayout.setVisibility(View.GONE);
            holder.starBeatButtonLayout.setVisibility(View.VISIBLE);
        } else if(2 == state){
            holder.artistDetailButtonLayout.setVisibility(View.GONE);
            holder.infoButtonLayout.setVisibility(View.VISIBLE);
            holder.starBeatButtonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * onNext updates the UI and errors show a toast; completion is ignored. Sends user id, beat id and
     * access token.
     */
    public void starBeat(final ViewHolderMusicCell cell, final BAMusic music, final int position) {
        BattleApiClient.getV1Instance().starBeat(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable error) {
                ToastUtils.showNotifyToast(context, "Could not star beat");
            }

            @Override
            public void onNext(Object value) {
                onSuccess((BAHttpResponse) value);
            }

            // Marks the beat starred for the current user. In the cases where long-press is turned
            // off, it sends a broadcast with true instead of showing the star and a toast.
            public void onSuccess(BAHttpResponse baHttpResponse) {
                cell.starBeatRightImage.setBackgroundResource(R.mipmap.ico_star);
                music.star(CurrentUserUtils.getUserId(context));
                if (canStar || artist != null || position <= 0 ||
                        listType == 2) {
                    BroadcastSender.sendUnstarBeat(context, music.getId(), true);
                } else {
                    cell.starBeatImage.setVisibility(View.VISIBLE);
                    ToastUtils.showNotifyToast(context, "Beat Starred!");
                }
            }
        }, CurrentUserUtils.getUserId(context), music.getId(),
                CurrentUserUtils.getAccessToken(context));
    }

    public void unstarBeat(final ViewHolderMusicCell cell, final BAMusic music, final int position) {
        BattleApiClient.getV1Instance().unStarBeat(new Subscriber() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable error) {
                ToastUtils.showNotifyToast(context, "Could not unstar beat");
            }

            @Override
            public void onNext(Object value) {
                onSuccess((BAHttpResponse) value);
            }

            // Mirrors starBeat: clears the star locally, then either broadcasts with false or
            // hides the star and shows a toast, under the same conditions.
            public void onSuccess(BAHttpResponse baHttpResponse) {
                cell.starBeatRightImage.setBackgroundResource(R.mipmap.ico_unstar);
                music.unStar();
                if (canStar || artist != null || position <= 0 ||
                        listType == 2) {
                    BroadcastSender.sendUnstarBeat(context, music.getId(), false);
                } else {
                    cell.starBeatImage.setVisibility(View.GONE);
                    ToastUtils.showColoredNotifyToast(context, "Beat Unstarred!");
                }
            }
        }, CurrentUserUtils.getUserId(context), music.getId(),
                CurrentUserUtils.getAccessToken(context));
    }

    /**
     * Only the final music file counts; a temp file left from a running download does not.
     */
    private boolean isDownloaded(String id) {
        final File music = FilePaths.getMusicFile(context, id);
        return music.exists();
    }

    /**
     * A null id is used to tell listeners that nothing is selected.
     */
    private void postPrepareToPlay(String id, boolean autoPlay) {
        BAEventPrepareToPlay event =
                new BAEventPrepareToPlay(autoPlay, id);
        EventBusPoster.post(event);
    }

    @Override
    public int getItemCount() {
        return musics.size();
    }

    /**
     * Needs both a listener and the mode value 513 taken from it.
     */
    private boolean isDefaultMode() {
        return listener != null && tabType == 513;
    }
}
