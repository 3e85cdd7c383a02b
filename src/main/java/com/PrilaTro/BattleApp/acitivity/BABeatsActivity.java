/*
 * Lists beats for the user to pick from and runs a preview player around a MusicFragment. loadData
 * reads the launch extras and registers a receiver that closes the screen once a battle is posted.
 * initViews adds the fragment at once for a board or for starred beats; otherwise it loads an
 * artist profile and then that artist's beats, sorted by identifier, before adding the fragment. A
 * local play broadcast records the wanted music id and plays its file if it is already on disk,
 * and a local download broadcast plays that id once its file lands. The MediaPlayer is released on
 * pause and when a beat is picked, and picking a beat forwards the stored battle and group extras
 * to the recording screen.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAArtist;
import com.PrilaTro.BattleApp.entity.BAChallenge;
import com.PrilaTro.BattleApp.entity.BAMusic;
import com.PrilaTro.BattleApp.entity.BARecordMessage;
import com.PrilaTro.BattleApp.fragment.MusicFragment;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ShareHelper;
import com.orhanobut.logger.Logger;
import com.google.common.collect.Ordering;

import rx.Subscriber;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class BABeatsActivity extends BaseActivity implements MusicFragment.MusicFragmentHost
{
	private String TAG = BABeatsActivity.class.getSimpleName();

	private MusicFragment musicFragment;
	private TextView titleView;
	private ImageView musicBarImage;

	private String boardId;
	private String searchUserId;
	private boolean starredBeats;
	private BARecordMessage recordMessage;
	/**
	 * Default when the launch intent has no battle type; loadData falls back to the same 513.
	 */
	private int battleType = 513;
	private LinearLayout emptyHintLayout;
	private String groupId;
	private String groupProfileUrl;
	private ArrayList<String> groupProfileUrls;
	/**
	 * Registered on the context in loadData, unlike the two local receivers below, so onDestroy
	 * must unregister each one through the same mechanism that registered it.
	 */
	private PostBattleReceiver postBattleReceiver;
	private boolean is1v1Group;
	private String groupName;
	private BAChallenge challenge;

	private ProgressBar progressBar;

	private MusicDownloadReceiver downloadReceiver;

	private MusicPlayReceiver playReceiver;

	/**
	 * Created lazily by playFile and set back to null by releasePlayer, so null means no player
	 * exists; every use here checks for null first.
	 */
	private MediaPlayer mediaPlayer;

	private AnimationDrawable musicBarDrawable;

	private Button musicBarButton;

	/**
	 * Id of the beat last asked for; MusicPlayReceiver sets it even while that file is still
	 * downloading, so MusicDownloadReceiver can start it when the download finishes.
	 */
	private String currentMusicId;

	private BAArtist artist;

	/**
	 * Position carried by the latest play broadcast.
	 */
	private int musicPosition;

	/**
	 * True between onPause and onResume; MusicDownloadReceiver checks it so a download finishing
	 * in the background does not start sound.
	 */
	private boolean paused;

	@Override
	public void finish() {
		super.finish();

		// The exit animation mirrors the entry: screens opened for a searched user or for starred
		// beats slide out to the right, all others slide down.
		if (searchUserId != null || starredBeats) {
			overridePendingTransition(R.anim.hold, R.anim.out_to_right); //for pushing from right animation
		} else {
			overridePendingTransition(R.anim.hold, R.anim.ba_slide_down); // for popping from top animation
		}
	}

	@Override
	protected void onDestroy()
	{
		ShareHelper.cancelDownloads(this);

		LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(playReceiver);
		// Registered with the context in loadData, so it is unregistered here the same way rather
		// than through LocalBroadcastManager.
		unregisterReceiver(postBattleReceiver);

		super.onDestroy();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		paused = false;
	}

	@Override
	protected void onPause()
	{
		// The player is released before the activity leaves the foreground; paused is only set
		// afterwards.
		releasePlayer();
		super.onPause();

		paused = true;
	}

	@Override
	protected void loadData()
	{
		// initViews reads boardId, searchUserId and starredBeats, so these extras must be loaded
		// before it runs.
		boardId = getIntent().getStringExtra("BA_INTENT_BABOARD");
		searchUserId = getIntent().getStringExtra("BA_INTENT_SEARCH_USERID");
		starredBeats = getIntent().getBooleanExtra("BA_INTENT_STAR_BEAT", false);
		battleType = getIntent().getIntExtra("BA_INTENT_BATTLE_TYPE", 513);
		recordMessage = (BARecordMessage) getIntent().getSerializableExtra("BA_INTENT_RECORD_MESSAGE");
		groupId = getIntent().getStringExtra("BA_INTENT_GROUP_ID");
		groupProfileUrls = getIntent().getStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS");
		groupProfileUrl = getIntent().getStringExtra("BA_INTENT_GROUP_PROFILE_URL");
		is1v1Group = getIntent().getBooleanExtra("BA_INTENT_GROUP_TYPE_1V1", false);
		groupName = getIntent().getStringExtra("BA_INTENT_GROUP_NAME");
		challenge = (BAChallenge) getIntent().getSerializableExtra("BA_INTENT_CHALLENGE");

		//register receivers
		postBattleReceiver = new PostBattleReceiver();
		// Any BA_BROADCAST_POST_BATTLE_SUCCESSFUL broadcast closes this screen through
		// PostBattleReceiver.
		this.registerReceiver(postBattleReceiver, new IntentFilter("BA_BROADCAST_POST_BATTLE_SUCCESSFUL"));
	}

	@Override
	protected void initViews(Bundle savedInstanceState)
	{
		setContentView(R.layout.activity_babeats);

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		toolbar.setTitleTextColor(getResources().getColor(R.color.colorTransparent));
		toolbar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryDark));
		// Same condition as in finish(): a back arrow for the pushed screens, an exit icon for the
		// one that slides down.
		if (searchUserId != null || starredBeats) {
			toolbar.setNavigationIcon(R.drawable.selector_btn_arraw_back);
		} else {
			toolbar.setNavigationIcon(R.drawable.selector_btn_exit);
		}
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		titleView = (TextView) findViewById(R.id.textViewTitleBeatsActivity);
		emptyHintLayout = (LinearLayout) findViewById(R.id.layoutEmptyHintStarredBeats);
		// For a searched user the title is left as laid out until loadArtist replaces it with the
		// artist's name.
		if (starredBeats) {
			titleView.setText("STARRED BEATS");
			titleView.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ico_star_title, 0, 0, 0);
		} else if (searchUserId == null) {
			titleView.setText("TRENDING");
			titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		musicFragment = MusicFragment.newInstance(1280);
		musicFragment.setListener(this);
		progressBar = (ProgressBar) findViewById(R.id.progressBarBeatsActivity);
		// boardId takes precedence over starredBeats; on the artist path the fragment is not added
		// here but in loadMusicList once beats arrive.
		if (boardId != null) {
			musicFragment.loadBoard(boardId);
			musicFragment.enableFavoritesMode();
			getSupportFragmentManager().beginTransaction().add(R.id.containerHotBeat, musicFragment).commit();
		} else if (starredBeats) {
			musicFragment.enableStarredMode();
			getSupportFragmentManager().beginTransaction().add(R.id.containerHotBeat, musicFragment).commit();
			musicFragment.setUserVisibleHint(true);
		} else {
			loadArtist();
		}

		musicBarImage = (ImageView) findViewById(R.id.imageViewMusicBar);
		// The animation drawable is created once and reused if the views are built again.
		if (musicBarDrawable == null) {
			musicBarDrawable = (AnimationDrawable) getResources().getDrawable(R.drawable.ani_music_bar);
		}
		musicBarImage.setImageDrawable(musicBarDrawable);
		musicBarImage.setVisibility(View.INVISIBLE);
		musicBarButton = (Button) findViewById(R.id.buttonMusicBar);
		musicBarButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Shows the progress bar, stores the artist and sets the title; completion and error both
	 * continue to loadMusicList, so beats still load when the profile fails, with artist left
	 * unset.
	 */
	private void loadArtist()
	{
		Subscriber<BAArtist> subscriber = new Subscriber<BAArtist>()
		{
			@Override
			public void onStart()
			{
				super.onStart();

				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onNext(BAArtist item)
			{
				onArtistLoaded(item);
			}

			@Override
			public void onCompleted()
			{
				loadMusicList();
			}

			@Override
			public void onError(Throwable throwable)
			{
				Log.d(TAG, throwable + "");
				loadMusicList();
			}

			public void onArtistLoaded(BAArtist loadedArtist)
			{
				artist = loadedArtist;
				//update title
				if (loadedArtist != null) {
					titleView.setText(loadedArtist.getName());
				}
			}
		};
		BattleApiClient.getV1Instance().getArtistProfile(subscriber, userEmail, searchUserId, userToken);
	}

	/**
	 * Hides the progress bar on completion or error; a null list adds nothing and leaves the
	 * fragment unadded.
	 */
	private void loadMusicList()
	{
		Subscriber<ArrayList<BAMusic>> subscriber = new Subscriber<ArrayList<BAMusic>>()
		{
			@Override
			public void onNext(ArrayList<BAMusic> item)
			{
				onMusicListLoaded(item);
			}

			@Override
			public void onCompleted()
			{
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onError(Throwable throwable)
			{
				Log.d(TAG, throwable + "");
				progressBar.setVisibility(View.GONE);
			}

			public void onMusicListLoaded(ArrayList<BAMusic> musics)
			{
				if (musics == null) {
					return;
				}
				// Orders beats by ascending identifier; sortedCopy returns a new list and leaves
				// the received one as it was.
				Ordering<BAMusic> ordering = new Ordering<BAMusic>()
				{
					@Override
					public int compare(BAMusic music1, BAMusic music2)
					{
						//compare by identifier
						return music1.getIdentifier().compareTo(music2.getIdentifier());
					}
				};
				musicFragment.appendMusic(ordering.sortedCopy(musics), artist);
				// On the artist path this is where the fragment is first attached, after its music
				// has been appended.
				getSupportFragmentManager().beginTransaction().add(R.id.containerHotBeat, musicFragment).commit();
			}
		};
		BattleApiClient.getV1Instance().getBeatsFromArtist(subscriber, userEmail, searchUserId, userToken);
	}

	/**
	 * Both local receivers are unregistered in onDestroy.
	 */
	@Override
	protected void afterCreate()
	{
		//register music download receiver
		downloadReceiver = new MusicDownloadReceiver();
		playReceiver = new MusicPlayReceiver();
		LocalBroadcastManager.getInstance(this).registerReceiver((downloadReceiver), new IntentFilter("BA_LOCAL_BROADCAST_MUSIC_DOWNLOAD"));
		LocalBroadcastManager.getInstance(this).registerReceiver((playReceiver), new IntentFilter("BA_LOCAL_BROADCAST_MUSIC_PLAY2"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (android.R.id.home == item.getItemId()) {
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onMusicSelected(BAMusic music)
	{
		// Stops any preview before the recording screen opens.
		releasePlayer();

		//open recording activity
		Intent recordingIntent = new Intent(this, BARecordingActivity.class);
		recordingIntent.putExtra("BA_INTENT_RECORDING_MUSIC", music);
		recordingIntent.putExtra("BA_INTENT_BATTLE_TYPE", battleType);
		recordingIntent.putExtra("BA_INTENT_RECORD_MESSAGE", recordMessage);
		recordingIntent.putExtra("BA_INTENT_GROUP_ID", groupId);
		//add group chat data
		recordingIntent.putExtra("BA_INTENT_GROUP_NAME", groupName);
		recordingIntent.putExtra("BA_INTENT_GROUP_PROFILE_URL", groupProfileUrl);
		recordingIntent.putStringArrayListExtra("BA_INTENT_GROUP_PROFILE_URLS", groupProfileUrls);
		recordingIntent.putExtra("BA_INTENT_GROUP_TYPE_1V1", is1v1Group);
		recordingIntent.putExtra("BA_INTENT_CHALLENGE", challenge);
		startActivity(recordingIntent);
	}

	//play the downloaded music under this activity
	public void playMusicById(String currentMusicId)
	{
		File musicFile = FilePaths.getMusicFile(this, currentMusicId);
		if (!musicFile.exists()) {
			return;
		}
		musicFragment.setSearchQuery(currentMusicId);
		playFile(musicFile);
	}

	/**
	 * First use creates the player, prepares synchronously, starts and attaches the completion
	 * listener once; later calls reset the existing player before setDataSource, since MediaPlayer
	 * only accepts a new source in the idle state.
	 */
	public void playFile(File file)
	{
		Uri uri = Uri.fromFile(file);
		try {
			if (mediaPlayer == null) {
				mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				try {
					mediaPlayer.setDataSource(BABeatsActivity.this, uri);
					mediaPlayer.prepare();
					mediaPlayer.start();
				} catch (Exception e) {
					Log.d(TAG, e.toString());
					return;
				}

				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
				{
					@Override
					public void onCompletion(MediaPlayer mp)
					{
						// reset returns the player to idle, so the next playFile can load a source
						// without stopping first.
						mp.reset();
						musicFragment.setLoadingVisible(true);
					}
				});
			} else if (mediaPlayer.isPlaying()) {
				mediaPlayer.stop();
				mediaPlayer.reset();
				mediaPlayer.setDataSource(BABeatsActivity.this, uri);
				mediaPlayer.prepare();
				mediaPlayer.start();
			} else {
				mediaPlayer.reset();
				mediaPlayer.setDataSource(BABeatsActivity.this, uri);
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (IOException e) {
			Log.d(TAG, e.toString());
		}
	}

	/**
	 * Stops only a playing player and only then passes the loading flag to the fragment; a stopped
	 * player must be reset before reuse, which playFile does.
	 */
	@Override
	public void setLoading(boolean loading)
	{
		Log.d(TAG, "try to stop music null? " + (mediaPlayer == null) + " isplaying? " + (mediaPlayer != null && mediaPlayer.isPlaying()));
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			Log.d(TAG, "Stop music");
			//set loading status
			musicFragment.setLoadingVisible(loading);
		}
	}

	@Override
	public int getViewType()
	{
		return battleType;
	}

	@Override
	public BARecordMessage getRecordMessage()
	{
		return recordMessage;
	}

	@Override
	public ArrayList<String> getSelectedIds()
	{
		return groupProfileUrls;
	}

	/**
	 * Hands the fragment groupId; getArtistId, getChallengeId and isShowingStarred likewise return
	 * groupProfileUrl, groupName and is1v1Group as stored.
	 */
	@Override
	public String getSearchQuery()
	{
		return groupId;
	}

	@Override
	public String getArtistId() {
		return groupProfileUrl;
	}

	@Override
	public String getChallengeId() {
		return groupName;
	}

	@Override
	public boolean isShowingStarred()
	{
		return is1v1Group;
	}

	@Override
	public BAChallenge getChallenge() {
		return challenge;
	}

	public void showEmptyHint()
	{
		emptyHintLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * No-op without a player; otherwise stops it through setLoading(true), frees it, and nulls the
	 * field so the next playFile builds a fresh one.
	 */
	private void releasePlayer()
	{
		if (mediaPlayer == null) {
			return;
		}

		//stop music
		setLoading(true);

		//release mediaplayer
		mediaPlayer.release();
		mediaPlayer = null;
	}

	/**
	 * Left empty; this activity registers its receivers in loadData and afterCreate.
	 */
	@Override
	public void registerReceivers()
	{

	}

	/**
	 * Closes the activity through finish(), so the matching exit animation runs.
	 */
	class PostBattleReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			BABeatsActivity.this.finish();
		}
	}

	/**
	 * Acts as a play/stop toggle: with "A" playing, a request for "A" only stops it; a request for
	 * "B" stops "A", makes "B" current and plays it if its file exists, or waits for the download
	 * receiver when the downloading flag is set.
	 */
	class MusicPlayReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			final String musicId = intent.getStringExtra("BA_INTENT_MUSIC_ID");
			final boolean isDownloading = intent.getBooleanExtra("BA_INTENT_DOWNLOADING", false);
			musicPosition  = intent.getIntExtra("BA_INTENT_MUSIC_POSITION", 0);

			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				setLoading(false);
				if (currentMusicId.equals(musicId)) {
					//stop and return
					return;
				}
			}
			currentMusicId = musicId;
			if (isDownloading) {
				return;
			}
			playMusicById(currentMusicId);
		}
	}

	class MusicDownloadReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			final String musicId = intent.getStringExtra("BA_INTENT_MUSIC_ID");
			final boolean downloadSucceed = intent.getBooleanExtra("BA_INTENT_DOWNLOADING_SUCCEED", false);
			// The fragment is told about every download result, failed or not, before any of the
			// checks below.
			musicFragment.applySearchFilter(musicId);
			if (!downloadSucceed) {
				return;
			}

			if (paused) {
				return;
			}

			Logger.d("music download receiver:" + musicId);

			// Only the beat last requested is played: if the user tapped "B" while "A" was
			// downloading, "A" finishing does nothing and "B" finishing starts it.
			if (musicId.equals(currentMusicId)) {
				//stop mediaplayer if playing
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					setLoading(false);
				}
				Logger.d("music play!!!!!!!!!!!");
				playMusicById(currentMusicId);
			}
		}
	}
}
