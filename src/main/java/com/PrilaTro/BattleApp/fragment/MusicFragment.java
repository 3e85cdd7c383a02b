/*
 * Shows a paged, pull-to-refresh list of music entries in a RecyclerView, loaded from
 * BattleApiClient either as the music list for one musicIndex or as the user's starred beats. The
 * index, the starred and favorites modes, the host listener and any board or artist music are set
 * before createContentView. That method builds an AdapterMusic over musicList and wires the swipe
 * and scroll listeners. Those listeners and the two load subscribers share the page, loading,
 * refreshing and hasMoreItems fields. Each successful non-empty response advances page and appends
 * to musicList, or replaces it after a refresh.
 */
package com.PrilaTro.BattleApp.fragment;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.acitivity.BABeatsActivity;
import com.PrilaTro.BattleApp.adapter.AdapterMusic;
import com.PrilaTro.BattleApp.entity.BAArtist;
import com.PrilaTro.BattleApp.entity.BABoard;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.BAMusicResult;
import com.PrilaTro.BattleApp.entity.BARecordMessage;
import com.PrilaTro.BattleApp.entity.BAStarredBeatsResult;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.ReportHelper;
import com.google.gson.Gson;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MusicFragment extends BaseLazyFragment implements AdapterMusic.MusicCellListener {
    private static final String TAG = "MusicFragment";
    private AdapterMusic adapter;
    private BAArtist artist;
    private LinearLayoutManager layoutManager;
    private MusicFragmentHost listener;
    /**
     * True while a page request is in flight; the swipe and scroll listeners check it so only one
     * load runs at a time, and onNext, onCompleted and onError of both subscribers, plus
     * onDestroyView, clear it.
     */
    private boolean loading;
    /**
     * Read from the arguments in onCreate and passed to the adapter; getMusic receives it plus
     * one, and the value 1280 skips the free-style entry and, outside starred mode, the lazy music
     * load.
     */
    private int musicIndex;
    private Subscriber<BAMusicResult> musicSubscriber;
    private Subscriber<BAStarredBeatsResult> starredSubscriber;
    /**
     * Set by pull-to-refresh so the next non-empty page replaces musicList instead of appending to
     * it; an empty page leaves it set.
     */
    private boolean refreshing;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Both modes are read in createContentView, so enableFavoritesMode and enableStarredMode must
     * be called before the view is built to reach the adapter; starredMode also decides which
     * request every later load sends.
     */
    private boolean favoritesMode = false;
    private boolean starredMode = false;
    private final int fragmentType = 2;
    private final List<BAMusic> musicList = new ArrayList<>();
    /**
     * Next page to request, starting at 1; it advances only after a non-empty page, and
     * pull-to-refresh resets it to 1.
     */
    private int page = 1;
    private int perPage;
    /**
     * False until a response arrives, so scroll paging cannot fire before the first page is in.
     */
    private boolean hasMoreItems = false;
    /**
     * How many items before the end a scroll may reach before the next page is requested.
     */
    private int prefetchDistance = 5;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;

    /**
     * Host to which onMusicClicked and the adapter getters are forwarded; when none is set, those
     * getters return null, false or a fixed fallback.
     */
    public interface MusicFragmentHost {
        void onMusicSelected(BAMusic bAMusic);

        void registerReceivers();

        void setLoading(boolean z);

        int getViewType();

        BARecordMessage getRecordMessage();

        ArrayList<String> getSelectedIds();

        String getSearchQuery();

        String getArtistId();

        String getChallengeId();

        boolean isShowingStarred();

        BAChallenge getChallenge();
    }

    /**
     * The index goes into the arguments bundle, which the framework keeps across fragment
     * re-creation, and onCreate reads it back.
     */
    public static MusicFragment newInstance(int musicIndex) {
        MusicFragment fragment = new MusicFragment();
        Bundle args = new Bundle();
        args.putInt("BA_BUNDLE_MUSIC_INDEX", musicIndex);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Only true has an effect, stopping the adapter's playback; the adapter is not null-checked,
     * so this must follow createContentView.
     */
    public void setLoadingVisible(boolean isLoading) {
        if (isLoading) {
            this.adapter.stopPlaying();
        }
    }

    public void setSearchQuery(String query) {
        // Forwards the query to the adapter without a null check, so it also requires the view to
        // be built.
        this.adapter.onMusicDownloaded(query);
    }

    public void applySearchFilter(String query) {
        // Before createContentView, the call is dropped rather than queued.
        if (this.adapter == null) {
            return;
        }
        this.adapter.removeDownloading(query);
    }

    public void loadBoard(String boardStr) {
        // A null parse result leaves the list untouched; otherwise the free-style entry and then
        // the board's music are appended, and the adapter is not notified here.
        BABoard board = new Gson().fromJson(boardStr, BABoard.class);
        if (board != null) {
            this.musicList.add(BAMusic.getFreeStyleMusic());
            this.musicList.addAll(board.getMusic());
        }
    }

    public void appendMusic(List<BAMusic> musicList, BAArtist artist) {
        // A null or empty list adds nothing, but the artist is replaced in every case; the artist
        // reaches the adapter only when createContentView builds it.
        if (musicList != null && musicList.size() > 0) {
            this.musicList.addAll(musicList);
        }
        this.artist = artist;
    }

    public void enableStarredMode() {
        this.starredMode = true;
    }

    public void enableFavoritesMode() {
        this.favoritesMode = true;
    }

    public void updateStarredState(String musicId, boolean isStarred) {
        // Only the first entry with the given id changes, either starred for the current user or
        // unstarred; musicId must be non-null, and before the view exists the change stays in
        // musicList without a redraw.
        for (BAMusic music : this.musicList) {
            if (musicId.equals(music.getId())) {
                if (isStarred) {
                    music.star(CurrentUserUtils.getUserId(getActivity()));
                } else {
                    music.unStar();
                }
                if (this.adapter != null) {
                    this.adapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    public void setListener(MusicFragmentHost listener) {
        this.listener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Acts only when the page becomes hidden and a host is set: the host gets setLoading(true)
        // and re-registers receivers, and the adapter, if built, resets its playing id and
        // redraws.
        if (!isVisibleToUser && this.listener != null) {
            this.listener.setLoading(true);
            this.listener.registerReceivers();
            if (this.adapter == null) {
                return;
            }
            this.adapter.resetPlayingId();
            this.adapter.notifyDataSetChanged();
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, musicIndex stays 0.
        if (getArguments() != null) {
            this.musicIndex = getArguments().getInt("BA_BUNDLE_MUSIC_INDEX");
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_music, container, false);
        this.progressBar = (ProgressBar) view.findViewById(R.id.progressBarMusic);
        this.progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.colorPrimary), PorterDuff.Mode.MULTIPLY);
        this.swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipeContainerMusic);
        this.swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override // android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener
            public void onRefresh() {
                // A refresh during a load is refused and its spinner stopped at once; otherwise
                // page returns to 1 and loading is set before the request, so the scroll listener
                // cannot start a second load meanwhile.
                if (MusicFragment.this.loading) {
                    MusicFragment.this.swipeContainer.setRefreshing(false);
                    return;
                }
                MusicFragment.this.refreshing = true;
                MusicFragment.this.page = 1;
                MusicFragment.this.loading = true;
                if (MusicFragment.this.starredMode) {
                    MusicFragment.this.loadStarredBeats();
                } else {
                    MusicFragment.this.loadMusic();
                }
            }
        });
        this.recyclerView = (RecyclerView) view.findViewById(R.id.recylerViewMusic);
        this.recyclerView.setHasFixedSize(true);
        this.layoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(this.layoutManager);
        // Every index except 1280 appends the free-style entry here, after anything loadBoard or
        // appendMusic added earlier.
        if (this.musicIndex != 1280) {
            this.musicList.add(BAMusic.getFreeStyleMusic());
        }
        // The artist passed here is the one set by appendMusic so far; later appendMusic calls do
        // not pass a new artist to the adapter.
        this.adapter = new AdapterMusic(getActivity(), this.musicList, this.musicIndex, this.artist);
        if (this.starredMode) {
            this.adapter.lockSelection();
        }
        if (this.favoritesMode) {
            this.adapter.enableSimpleMode();
        }
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setMusicCellListener(this);
        // The record message is handed over only if a host is already set; a host picked up later
        // in onMusicClicked does not supply it.
        if (this.listener != null) {
            this.adapter.setRecordMessage(this.listener.getRecordMessage());
        }
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override // android.support.v7.widget.RecyclerView.OnScrollListener
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override // android.support.v7.widget.RecyclerView.OnScrollListener
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // This is the layout manager's total item count. Example: 30 items with last
                // visible position 25 gives 30 <= 5 + 25, so the next page loads; with last
                // visible position 20, 30 > 25 and nothing is requested.
                int visibleItemCount = MusicFragment.this.layoutManager.getItemCount();
                int lastVisibleItem = MusicFragment.this.layoutManager.findLastVisibleItemPosition();
                if (MusicFragment.this.hasMoreItems && !MusicFragment.this.loading && visibleItemCount <= MusicFragment.this.prefetchDistance + lastVisibleItem) {
                    // Setting loading first stops the many onScrolled calls made while the request
                    // runs from starting more loads.
                    MusicFragment.this.loading = true;
                    MusicFragment.this.adapter.setFooterVisible(true);
                    if (MusicFragment.this.starredMode) {
                        MusicFragment.this.loadStarredBeats();
                    } else {
                        MusicFragment.this.loadMusic();
                    }
                }
            }
        });
        // Pull-to-refresh stays off until a response or an error enables it; onCompleted alone
        // does not.
        this.swipeContainer.setEnabled(false);
        return view;
    }

    @Override
    protected void onLazyLoad() {
        // Starred mode always loads; otherwise index 1280 loads nothing and shows only what
        // loadBoard or appendMusic supplied.
        if (this.starredMode) {
            loadStarredBeats();
        } else if (this.musicIndex != 1280) {
            loadMusic();
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onDestroyView() {
        // Unsubscribing keeps a late response from reaching callbacks that touch the destroyed
        // view's progress bar, adapter and swipe container; clearing loading lets a rebuilt view
        // load again.
        if (this.musicSubscriber != null) {
            this.musicSubscriber.unsubscribe();
        }
        if (this.starredSubscriber != null) {
            this.starredSubscriber.unsubscribe();
        }
        this.loading = false;
        super.onDestroyView();
    }

    private void loadStarredBeats() {
        // Each call replaces the field, so onDestroyView unsubscribes only the latest request.
        this.starredSubscriber = new Subscriber<BAStarredBeatsResult>() {
            @Override
            public void onStart() {
                super.onStart();
                // The refresh and scroll paths set refreshing or loading before calling, so they
                // get the first value; onLazyLoad sets neither flag, so its request gets the
                // second value unless a flag is already set.
                MusicFragment.this.progressBar.setVisibility((MusicFragment.this.refreshing || MusicFragment.this.loading) ? 8 : 0);
            }

            @Override
            public void onCompleted() {
                // Clears the same state as onNext but leaves pull-to-refresh as it is.
                MusicFragment.this.loading = false;
                MusicFragment.this.adapter.setFooterVisible(false);
                MusicFragment.this.swipeContainer.setRefreshing(false);
                MusicFragment.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                MusicFragment.this.loading = false;
                MusicFragment.this.adapter.setFooterVisible(false);
                MusicFragment.this.swipeContainer.setRefreshing(false);
                MusicFragment.this.progressBar.setVisibility(View.GONE);
                MusicFragment.this.swipeContainer.setEnabled(true);
            }

            @Override
            public void onNext(BAStarredBeatsResult starredBeatsResult) {
                handleStarredResult(starredBeatsResult);
            }

            public void handleStarredResult(BAStarredBeatsResult starredBeatsResult) {
                // Loading state is reset before the result is checked, so a null result still ends
                // the load and enables pull-to-refresh.
                MusicFragment.this.loading = false;
                MusicFragment.this.adapter.setFooterVisible(false);
                MusicFragment.this.swipeContainer.setRefreshing(false);
                MusicFragment.this.progressBar.setVisibility(View.GONE);
                MusicFragment.this.swipeContainer.setEnabled(true);
                if (starredBeatsResult == null || starredBeatsResult.getMusicArrayList() == null) {
                    return;
                }
                MusicFragment.this.perPage = starredBeatsResult.getPerPage();
                ArrayList<BAMusic> musicList = starredBeatsResult.getMusicArrayList();
                // A full page means more may follow. Example: perPage 20 with 20 items sets
                // hasMoreItems, while 12 items clears it and stops scroll paging.
                MusicFragment.this.hasMoreItems = musicList.size() == MusicFragment.this.perPage;
                // An empty page never advances page; it shows the empty hint only when the list is
                // still empty and the host is BABeatsActivity.
                if (musicList.size() == 0) {
                    if (!MusicFragment.this.musicList.isEmpty()) {
                        return;
                    }
                    if (MusicFragment.this.getActivity() instanceof BABeatsActivity) {
                        ((BABeatsActivity) MusicFragment.this.getActivity()).showEmptyHint();
                    }
                } else {
                    MusicFragment.this.page++;
                    // A refresh replaces the list, and, unlike loadMusic, this path puts no
                    // free-style entry back first.
                    if (MusicFragment.this.refreshing) {
                        MusicFragment.this.musicList.clear();
                        MusicFragment.this.refreshing = false;
                    }
                    MusicFragment.this.musicList.addAll(musicList);
                    MusicFragment.this.adapter.notifyDataSetChanged();
                }
            }
        };
        // The request uses the current page together with the user id and access token from
        // CurrentUserUtils.
        BattleApiClient.getV1Instance().getStarBeats(this.starredSubscriber, CurrentUserUtils.getUserId(getActivity()), this.page, CurrentUserUtils.getAccessToken(getActivity()));
    }

    private void loadMusic() {
        this.musicSubscriber = new Subscriber<BAMusicResult>() {
            @Override
            public void onStart() {
                super.onStart();
                MusicFragment.this.progressBar.setVisibility((MusicFragment.this.refreshing || MusicFragment.this.loading) ? 8 : 0);
            }

            @Override
            public void onCompleted() {
                MusicFragment.this.loading = false;
                MusicFragment.this.adapter.setFooterVisible(false);
                MusicFragment.this.swipeContainer.setRefreshing(false);
                MusicFragment.this.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                MusicFragment.this.loading = false;
                MusicFragment.this.adapter.setFooterVisible(false);
                MusicFragment.this.swipeContainer.setRefreshing(false);
                MusicFragment.this.progressBar.setVisibility(View.GONE);
                MusicFragment.this.swipeContainer.setEnabled(true);
            }

            @Override
            public void onNext(BAMusicResult musicResult) {
                handleMusicResult(musicResult);
            }

            public void handleMusicResult(BAMusicResult musicResult) {
                // Same state reset as the starred path, done before the null check.
                MusicFragment.this.loading = false;
                MusicFragment.this.adapter.setFooterVisible(false);
                MusicFragment.this.swipeContainer.setRefreshing(false);
                MusicFragment.this.progressBar.setVisibility(View.GONE);
                MusicFragment.this.swipeContainer.setEnabled(true);
                if (musicResult == null || musicResult.getData() == null) {
                    return;
                }
                MusicFragment.this.perPage = musicResult.getPerPage();
                ArrayList<BAMusic> musicList = musicResult.getData();
                MusicFragment.this.hasMoreItems = musicList.size() == MusicFragment.this.perPage;
                // An empty page changes neither page nor musicList, so a pending refresh stays
                // pending.
                if (musicList.size() == 0) {
                    return;
                }
                MusicFragment.this.page++;
                // A refresh clears the list and puts the free-style entry back at its head before
                // the new page.
                if (MusicFragment.this.refreshing) {
                    MusicFragment.this.musicList.clear();
                    MusicFragment.this.refreshing = false;
                    MusicFragment.this.musicList.add(BAMusic.getFreeStyleMusic());
                }
                MusicFragment.this.musicList.addAll(musicList);
                MusicFragment.this.adapter.notifyDataSetChanged();
            }
        };
        // The server is sent musicIndex plus one; for example, musicIndex 0 requests 1.
        BattleApiClient.getV1Instance().getMusic(this.musicSubscriber, this.musicIndex + 1, CurrentUserUtils.getUserId(getActivity()), this.page, CurrentUserUtils.getAccessToken(getActivity()));
    }

    @Override // com.PrilaTro.BattleApp.adapter.AdapterMusic.MusicCellListener
    public void onMusicClicked(BAMusic music) {
        // Without a host, the activity is used if it implements MusicFragmentHost and is kept as
        // listener, so later getters use it too; otherwise the click is ignored.
        if (this.listener == null) {
            if (getActivity() instanceof MusicFragmentHost) {
                this.listener = (MusicFragmentHost) getActivity();
                this.listener.onMusicSelected(music);
                return;
            }
            return;
        }
        this.listener.onMusicSelected(music);
    }

    @Override // com.PrilaTro.BattleApp.adapter.AdapterMusic.MusicCellListener
    public void onOpenTabSelected() {
        requestStoragePermission();
    }

    @Override // com.PrilaTro.BattleApp.adapter.AdapterMusic.MusicCellListener
    public int getBattleType() {
        // Falls back to 513 when no host is set.
        return this.listener == null ? 513 : this.listener.getViewType();
    }

    /**
     * This and the following getters each forward to one host method and return null, or false for
     * isOneVsOne, when no host is set.
     */
    @Override // com.PrilaTro.BattleApp.adapter.AdapterMusic.MusicCellListener
    public ArrayList<String> getProfileUrls() {
        if (this.listener != null) {
            return this.listener.getSelectedIds();
        }
        return null;
    }

    @Override // com.PrilaTro.BattleApp.adapter.AdapterMusic.MusicCellListener
    public String getGroupId() {
        if (this.listener != null) {
            return this.listener.getSearchQuery();
        }
        return null;
    }

    @Override // com.PrilaTro.BattleApp.adapter.AdapterMusic.MusicCellListener
    public String getGroupProfileUrl() {
        if (this.listener != null) {
            return this.listener.getArtistId();
        }
        return null;
    }

    @Override // com.PrilaTro.BattleApp.adapter.AdapterMusic.MusicCellListener
    public String getGroupName() {
        if (this.listener != null) {
            return this.listener.getChallengeId();
        }
        return null;
    }

    @Override // com.PrilaTro.BattleApp.adapter.AdapterMusic.MusicCellListener
    public boolean isOneVsOne() {
        return this.listener != null && this.listener.isShowingStarred();
    }

    @Override // com.PrilaTro.BattleApp.adapter.AdapterMusic.MusicCellListener
    public BAChallenge getChallenge() {
        if (this.listener != null) {
            return this.listener.getChallenge();
        }
        return null;
    }

    private void requestStoragePermission() {
        // Requests only when the check result is not 0. Calling requestPermissions on the fragment
        // routes the answer to onRequestPermissionsResult here, where request code 2 is matched.
        if (ContextCompat.checkSelfPermission(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE") != 0) {
            requestPermissions(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
        }
    }

    @Override // android.support.v4.app.Fragment
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (2 == requestCode) {
            Map<String, Integer> perms = new HashMap<>();
            // Defaulting the storage entry to 0 means a result list without that permission shows
            // no dialog.
            perms.put("android.permission.WRITE_EXTERNAL_STORAGE", 0);
            // An empty result array ends handling without any dialog.
            if (grantResults.length > 0) {
                int i = 0;
                while (i < permissions.length) {
                    // Results are paired by index, so permissions and grantResults must have the
                    // same length.
                    perms.put(permissions[i], Integer.valueOf(grantResults[i]));
                    i++;
                }
                if (perms.get("android.permission.WRITE_EXTERNAL_STORAGE").intValue() != 0) {
                    // When a rationale should be shown, the allow button simply asks again through
                    // requestStoragePermission.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        ReportHelper.createDialog(getActivity(), false, getString(R.string.title_permission_request), getString(R.string.msg_storage_permission), getString(R.string.btn_permission_allow), "Cancel", new View.OnClickListener() {
                            @Override // android.view.View.OnClickListener
                            public void onClick(View v) {
                                MusicFragment.this.requestStoragePermission();
                            }
                        }, new View.OnClickListener() {
                            // The cancel buttons of both dialogs do nothing.
                            @Override // android.view.View.OnClickListener
                            public void onClick(View v) {
                            }
                        });
                    } else {
                        // Permission permanently denied: offer to open the app's system settings
                        ReportHelper.createDialog(getActivity(), false, getString(R.string.title_permission_request), getString(R.string.msg_storage_permission), getString(R.string.btn_permission_allow), "Cancel", new View.OnClickListener() {
                            @Override // android.view.View.OnClickListener
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                intent.addCategory("android.intent.category.DEFAULT");
                                // The settings screen is opened for this app's package, named
                                // through a package: URI.
                                intent.setData(Uri.parse("package:" + MusicFragment.this.getActivity().getPackageName()));
                                intent.addFlags(268435456);
                                intent.addFlags(1073741824);
                                intent.addFlags(8388608);
                                MusicFragment.this.startActivity(intent);
                            }
                        }, new View.OnClickListener() {
                            @Override // android.view.View.OnClickListener
                            public void onClick(View v) {
                            }
                        });
                    }
                }
            }
        }
    }

    @Override // com.PrilaTro.BattleApp.adapter.AdapterMusic.MusicCellListener
    public boolean isPositionVisible(int position) {
        // Checks an inclusive range. Example: first visible 3 and last visible 8 make positions 3
        // to 8 visible and 9 not; this needs the layout manager from createContentView.
        return this.layoutManager.findFirstVisibleItemPosition() <= position && position <= this.layoutManager.findLastVisibleItemPosition();
    }
}
