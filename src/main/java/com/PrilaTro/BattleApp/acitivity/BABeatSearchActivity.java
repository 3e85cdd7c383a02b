/*
 * Lets the user search beats by text, shows the results as a paged list, and sends a picked beat
 * or artist on to another screen together with the group and challenge extras this screen
 * received. loadData starts the music service, registers with the event bus and two broadcast
 * receivers, and reads the intent extras. initViews wires up the list, the search field, and the
 * clear and cancel buttons. The scroll listener, the search action and searchBeats share page,
 * searchText and isLoading: a new search resets page to 1 so the first response replaces
 * musicList, while scrolling near the end fetches the next page and appends it. Playback is
 * stopped through event-bus posts plus adapter.clearPlaying before a new search, on clear, on
 * pause and when a beat is picked, and onDestroy undoes what loadData registered.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.adapter.AdapterBeatSearch;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.BAMusicResult;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventPlayerOnCompletion;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventReleasePlayer;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventShowArtistFromSearchBeat;
import com.PrilaTro.BattleApp.entity.eventbus.BAEventStopPlayer;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.service.BAMusicService;
import com.PrilaTro.BattleApp.utils.CurrentUserUtils;
import com.PrilaTro.BattleApp.utils.EventBusPoster;
import com.PrilaTro.BattleApp.utils.KeyboardUtils;
import com.PrilaTro.BattleApp.utils.ShareHelper;

import rx.Subscriber;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BABeatSearchActivity extends BaseActivity implements TextWatcher, AdapterBeatSearch.OnBeatSearchListener {

  private final String logTag = BABeatSearchActivity.class.getSimpleName();
  @BindView(R.id.editTextViewBeatSearch) EditText editTextViewBeatSearch;
  @BindView(R.id.layoutClearEditText) LinearLayout layoutClearEditText;
  @BindView(R.id.recyclerViewBeatSearch) RecyclerView recyclerViewBeatSearch;
  @BindView(R.id.progressBarBeatSearch) ProgressBar progressBarBeatSearch;
  @BindView(R.id.textViewCancelBeatSearch) TextView textViewCancelBeatSearch;
  private LinearLayoutManager layoutManager;
  private AdapterBeatSearch adapter;
  /**
   * The same instance is handed to the adapter and changed in place, so every change to it is
   * followed by notifyDataSetChanged.
   */
  private final List<BAMusic> musicList = new ArrayList<>();
  /**
   * Next page to request; while it is 1 the next response replaces the list, and each non-null
   * response moves it forward by one.
   */
  private int page = 1;
  private int perPage;
  /**
   * True only when the last response held exactly perPage items, and it gates loading more on
   * scroll.
   */
  private boolean hasMoreResults;
  private int battleType = 513;
  private String previousSearchText;
  private String searchText;
  private String groupId;
  private String groupName;
  private ArrayList<String> groupProfileUrls;
  private String groupProfileUrl;
  private boolean isOneVsOne;
  private BAChallenge challenge;
  /**
   * Set only by the scroll listener, it hides the centre progress bar in favour of the list footer
   * and blocks further scroll loads until onCompleted or onError clears it.
   */
  private boolean isLoading;
  /**
   * Stored in onStart so that a new search can unsubscribe the request still running.
   */
  private Subscriber<BAMusicResult> searchSubscriber;
  private PostBattleReceiver postBattleReceiver;
  private StarBeatReceiver starBeatReceiver;
  private int loadMoreThreshold = 5;

  @Override protected void loadData() {
    // Start service
    Intent intent = new Intent(BABeatSearchActivity.this, BAMusicService.class);
    startService(intent);
    // Register event bus
    EventBusPoster.register(this);
    // Receivers
    postBattleReceiver = new PostBattleReceiver();
    starBeatReceiver = new StarBeatReceiver();
    // The post-battle receiver is registered globally, but the star receiver only locally;
    // onDestroy has to unregister each through the same channel.
    registerReceiver(postBattleReceiver, new IntentFilter("BA_BROADCAST_POST_BATTLE_SUCCESSFUL"));
    LocalBroadcastManager.getInstance(this).registerReceiver(starBeatReceiver, new IntentFilter("BA_LOCAL_BROADCAST_UNSTAR_BEAT"));

    battleType = getIntent().getIntExtra("BA_INTENT_BATTLE_TYPE", 513);
    groupId = getIntent().getStringExtra("BA_INTENT_GROUP_ID");
    groupProfileUrls = getIntent().getStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS");
    groupProfileUrl = getIntent().getStringExtra("BA_INTENT_GROUP_PROFILE_URL");
    isOneVsOne = getIntent().getBooleanExtra("BA_INTENT_GROUP_TYPE_1V1", false);
    groupName = getIntent().getStringExtra("BA_INTENT_GROUP_NAME");
    challenge = (BAChallenge) getIntent().getSerializableExtra("BA_INTENT_CHALLENGE");
  }

  @Override protected void initViews(Bundle savedInstanceState) {
    // Init views
    setContentView(R.layout.activity_babeat_search);
    ButterKnife.bind(this);
    // Adapter
    recyclerViewBeatSearch.setHasFixedSize(true);
    layoutManager = new LinearLayoutManager(this);
    recyclerViewBeatSearch.setLayoutManager(layoutManager);
    adapter = new AdapterBeatSearch(this, musicList, 1, null);
    adapter.setOnBeatSearchListener(this);
    recyclerViewBeatSearch.setAdapter(adapter);
    recyclerViewBeatSearch.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Despite its name this is the total item count: with 20 items and position 15 last
        // visible, 20 <= 15 + 5 and the next page loads, but at position 14 it does not.
        int visibleItemCount = layoutManager.getItemCount();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        if (hasMoreResults && !isLoading && visibleItemCount <= (lastVisibleItem + loadMoreThreshold)) {
          // Set before the request so the many onScrolled calls that follow cannot start duplicate
          // page loads.
          isLoading = true;
          adapter.setShowFooter(true);
          searchBeats();
        }
      }
    });
    // Edit text
    KeyboardUtils.showKeyboard(this, editTextViewBeatSearch);
    editTextViewBeatSearch.addTextChangedListener(this);
    editTextViewBeatSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
          // Hide keyboard
          KeyboardUtils.hideKeyboard(BABeatSearchActivity.this, editTextViewBeatSearch);
          // Repeating the same non-empty query only hides the keyboard and consumes the action,
          // leaving the list and any request as they are.
          if (!TextUtils.isEmpty(previousSearchText) && !TextUtils.isEmpty(searchText)) {
            if (previousSearchText.equals(searchText)) {
              // same search will prevent searching again
              return true;
            }
          }
          previousSearchText = searchText;
          // Stop playing
          EventBusPoster.post(new BAEventStopPlayer());
          adapter.clearPlaying();
          // Dropping the old request keeps its late pages from being mixed into the new query's
          // results.
          if (searchSubscriber != null) {
            searchSubscriber.unsubscribe();
          }
          // Clearing isLoading makes onStart show the centre progress bar rather than the footer.
          isLoading = false;
          adapter.setShowFooter(false);
          // Page 1 makes the first response clear musicList before adding.
          page = 1;
          searchBeats();
          return true;
        }
        return false;
      }
    });
    // Clear edit text layout
    layoutClearEditText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        // Setting empty text also runs afterTextChanged, which empties searchText;
        // previousSearchText and the list are left unchanged.
        editTextViewBeatSearch.setText("");
        editTextViewBeatSearch.requestFocus();
        layoutClearEditText.setVisibility(View.INVISIBLE);
        KeyboardUtils.showKeyboard((Context) BABeatSearchActivity.this, (View) editTextViewBeatSearch);
        // If playing song stop it
        EventBusPoster.post(new BAEventStopPlayer());
        adapter.clearPlaying();
      }
    });
    // Cancel textView
    textViewCancelBeatSearch.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
      }
    });
  }

  @Override protected void afterCreate() {
  }

  /**
   * Requests page number page for searchText with the user's credentials; the subscriber callbacks
   * update the shared paging state and the progress indicators.
   */
  private void searchBeats() {
    BattleApiClient.getV1Instance().searchMusic(new Subscriber<BAMusicResult>() {
      @Override public void onStart() {
        super.onStart();
        searchSubscriber = this;
        // A first-page search (isLoading false) shows the centre bar; a scroll load keeps it
        // hidden because the footer is showing.
        progressBarBeatSearch.setVisibility(isLoading ? View.GONE : View.VISIBLE);
      }
      @Override public void onCompleted() {
        isLoading = false;
        adapter.setShowFooter(false);
        progressBarBeatSearch.setVisibility(View.GONE);
      }
      @Override public void onError(Throwable e) {
        Log.d(logTag, "e:" + e);
        isLoading = false;
        adapter.setShowFooter(false);
        progressBarBeatSearch.setVisibility(View.GONE);
      }
      @Override public void onNext(BAMusicResult result) {
        // A null result or null data leaves the list, page and hasMoreResults as they were.
        if (result == null || result.getData() == null) {
          Log.d(logTag, "search result is empty");
        } else {
          if (1 == page) {
            musicList.clear();
          }
          ArrayList<BAMusic> data = result.getData();
          perPage = result.getPerPage();
          // With perPage 20, a page of 20 items means more may follow, while 13 items ends paging.
          hasMoreResults = perPage == data.size();
          page++;
          musicList.addAll(result.getData());
          adapter.notifyDataSetChanged();
        }
      }
    }, searchText, page, userEmail, userToken);
  }

  /**
   * True for any position between the first and last visible rows inclusive: with rows 3 to 8 on
   * screen, 5 gives true and 9 false.
   */
  @Override public boolean isCellPlaying(int position) {
    boolean visible = layoutManager.findFirstVisibleItemPosition() <= position && position <= layoutManager.findLastVisibleItemPosition();

    return visible;
  }

  @Override public void onMusicSelected(BAMusic music) {
    // Releasing the player first keeps this screen's preview from playing over the recording
    // screen.
    stopPlayback();
    Intent intent = new Intent(this, BARecordingActivity.class);
    intent.putExtra("BA_INTENT_RECORDING_MUSIC", music);
    intent.putExtra("BA_INTENT_GROUP_ID", groupId);
    intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
    intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", groupProfileUrl);
    intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", groupProfileUrls);
    intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", isOneVsOne);
    intent.putExtra("BA_INTENT_CHALLENGE", challenge);
    intent.putExtra("BA_INTENT_BATTLE_TYPE", battleType);
    startActivity(intent);
  }

  @Override public int getMode() {
    return battleType;
  }

  @Override public void registerReceivers() {

  }

  // EditText Watcher
  @Override public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

  }

  @Override public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

  }

  @Override public void afterTextChanged(Editable editable) {
    // Trimming turns "  abc " into "abc" and whitespace-only input into "", which hides the clear
    // button.
    searchText = String.valueOf(editable).trim();
    layoutClearEditText.setVisibility(TextUtils.isEmpty(searchText) ? View.INVISIBLE : View.VISIBLE);
  }

  @Override public void finish() {
    super.finish();
    // Zero resources turn off the exit animation.
    overridePendingTransition(0, 0);
  }

  @Override protected void onDestroy() {
    ShareHelper.cancelDownloads(this);
    EventBusPoster.unregister(this);
    stopService(new Intent(BABeatSearchActivity.this, BAMusicService.class));
    // Each receiver is unregistered here, matching its registration in loadData; this relies on
    // loadData having run.
    unregisterReceiver(postBattleReceiver);
    LocalBroadcastManager.getInstance(this).unregisterReceiver(starBeatReceiver);
    super.onDestroy();
  }

  @Override protected void onPause() {
    // Runs whenever the screen leaves the foreground, including when another activity is launched
    // from it.
    stopPlayback();
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
  }

  /**
   * Unlike the search and clear paths, which post BAEventStopPlayer, this posts
   * BAEventReleasePlayer.
   */
  private void stopPlayback() {
    adapter.clearPlaying();
    EventBusPoster.post(new BAEventReleasePlayer());
  }

  /**
   * Only the first beat with a matching id is changed, then the loop stops; musicId must not be
   * null because equals is called on it.
   */
  public void updateStarState(String musicId, boolean starred) {
    for (BAMusic m : musicList) {
      if (musicId.equals(m.getId())) {
        if (starred) {
          m.star(CurrentUserUtils.getUserId(this));
        } else {
          m.unStar();
        }
        if (adapter != null) {
          adapter.notifyDataSetChanged();
        }
        break;
      }
    }
  }

  /**
   * Delivered on the main thread, so it can start the artist's beats screen with the same group
   * and challenge extras.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onShowArtistFromSearchBeat(BAEventShowArtistFromSearchBeat event) {
    if (event == null) {
      return;
    }

    Intent intent = new Intent(this, BABeatsActivity.class);
    intent.putExtra("BA_INTENT_SEARCH_USERID", event.getArtistId());
    intent.putExtra("BA_INTENT_BATTLE_TYPE", battleType);
    intent.putExtra("BA_INTENT_GROUP_ID", groupId);
    intent.putExtra("BA_INTENT_GROUP_NAME", groupName);
    intent.putExtra("BA_INTENT_GROUP_PROFILE_URL", groupProfileUrl);
    intent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", groupProfileUrls);
    intent.putExtra("BA_INTENT_GROUP_TYPE_1V1", isOneVsOne);
    intent.putExtra("BA_INTENT_CHALLENGE", challenge);
    startActivity(intent);
    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_left);
  }

  /**
   * When playback finishes, the adapter's playing state is cleared so no row still shows as
   * playing.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPostPlayerOnCompletion(BAEventPlayerOnCompletion event) {
    if (event == null) {
      return;
    }

    adapter.clearPlaying();
  }

  class PostBattleReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      // A successful battle post closes this search screen.
      finish();
    }
  }

  class StarBeatReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context context, Intent intent) {
      // A missing extra counts as unstarred.
      boolean starred = intent.getBooleanExtra("BA_INTENT_IS_STARRED_BEAT", false);
      String musicId = intent.getStringExtra("BA_INTENT_MUSIC_ID");
      updateStarState(musicId, starred);
    }
  }
}
