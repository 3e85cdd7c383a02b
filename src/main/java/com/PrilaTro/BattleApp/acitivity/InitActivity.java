/*
 * Opening screen with a looping background video and three entry points: Facebook login, sign-up
 * and log-in. A Facebook login goes from the button through the SDK's activity result into
 * callbackManager. Its success callback passes the access token and Facebook user id to
 * loginToServer. The server's answer then either signs the user in and opens MainActivity, or
 * sends the token to BASignUpActivity. loadData must run before initViews, because it creates
 * callbackManager and registers the Facebook callback and the login-success receiver, which stays
 * registered until onDestroy.
 */
package com.PrilaTro.BattleApp.acitivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.PrilaTro.BattleApp.R;
import com.PrilaTro.BattleApp.entity.BAFacebookLogin;
import com.PrilaTro.BattleApp.entity.UserLogin;
import com.PrilaTro.BattleApp.net.BattleApiClient;
import com.PrilaTro.BattleApp.utils.AnalyticsUtils;
import com.PrilaTro.BattleApp.utils.BatchUser;
import com.PrilaTro.BattleApp.utils.BattleFormatUtils;
import com.PrilaTro.BattleApp.utils.DisplayUtils;
import com.PrilaTro.BattleApp.utils.ExoPlayerHelper;
import com.PrilaTro.BattleApp.utils.FilePaths;
import com.PrilaTro.BattleApp.utils.ProgressHudUtils;
import com.PrilaTro.BattleApp.utils.UserPreferences;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.Profile;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.kaopiz.kprogresshud.KProgressHUD;

import rx.Subscriber;

import java.util.Arrays;

public class InitActivity extends BaseActivity {

	private String tag = "InitActivity";
	private SimpleExoPlayerView exoPlayerView;
	private ExoPlayer player;

	private LinearLayout layoutBackground;
	private Button buttonFacebook;
	private Button buttonSignUp;
	private Button buttonLogIn;

	private CallbackManager callbackManager;
	private LoginSuccessReceiver loginSuccessReceiver;

	/**
	 * Created lazily by registerReceivers and reused for every server login attempt.
	 */
	private KProgressHUD progressHud5;

	private Subscriber<BAFacebookLogin> loginSubscriber;

	@Override
	protected void onDestroy() {

		// The null check means release and detach are skipped when no player is set.
		if (player != null) {
			player.release();
			player = null;

			exoPlayerView.setPlayer(null);
		}

		// Unregistered here because it was registered in loadData, so it can finish this screen
		// even while other activities are on top.
		unregisterReceiver(loginSuccessReceiver);
		if (loginSubscriber != null) {
			// Unsubscribing stops a server reply that arrives after destruction from reaching this
			// activity.
			loginSubscriber.unsubscribe();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		player.setPlayWhenReady(true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		player.setPlayWhenReady(false);
	}

	@Override
	protected void loadData() {
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();

		LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(LoginResult loginResult) {

				Log.d(tag, "call back on success" + loginResult.getAccessToken());

				AccessToken accessToken = loginResult.getAccessToken();
				// Without a token nothing is sent, and the screen stays as it is.
				if (accessToken != null) {
					String imageUrl = BattleFormatUtils.buildFacebookPictureUrl(accessToken.getUserId());
					String accessTokenString = accessToken.getToken();
					Log.d(tag, "imageUrl: " + imageUrl + "\n facebookId: " + accessToken.getUserId());

					// The Facebook user id, not the app's user id, goes to the server with the
					// token.
					loginToServer(accessTokenString, accessToken.getUserId());
				}
			}

			@Override
			public void onError(FacebookException error) {
				Log.d(tag, "callbackManager：" + error.toString());
			}

			@Override
			public void onCancel() {

			}
		});

		loginSuccessReceiver = new LoginSuccessReceiver();
		IntentFilter filter = new IntentFilter("BA_BROADCAST_LOGIN_SUCCESSFUL");
		registerReceiver(loginSuccessReceiver, filter);
	}

	private void loginToServer(final String token, final String userId) {
		loginSubscriber = new Subscriber<BAFacebookLogin>() {

			@Override
			public void onStart() {
				super.onStart();
				// Shows the spinner as soon as the request is subscribed. The onNext, onCompleted
				// and onError paths all dismiss it.
				registerReceivers();
			}

			@Override
			public void onNext(BAFacebookLogin login) {
				handleLogin(login);
			}

			@Override
			public void onCompleted() {
				progressHud5.dismiss();
			}

			@Override
			public void onError(Throwable throwable) {
				progressHud5.dismiss();
				Log.d(tag, "connectWithFacebook: " + throwable.toString());
				Toast.makeText(InitActivity.this, "Error", Toast.LENGTH_SHORT).show();
			}

			public void handleLogin(BAFacebookLogin login) {
				progressHud5.dismiss();
				if (login == null) {
					Toast.makeText(InitActivity.this, "Error", Toast.LENGTH_SHORT).show();
					return;
				}

				// A known account is saved to preferences and identified to Batch and analytics
				// before MainActivity opens. This screen then finishes, so back does not return to
				// it.
				if (login.isExists()) {
					UserPreferences manager = new UserPreferences(InitActivity.this);
					manager.saveFacebookLogin(login);
					UserLogin user = login.getUser();
					if (user != null) {
						BatchUser.identify(InitActivity.this, user.getId());
						AnalyticsUtils.identifyUser(user.getId(), user.getUsername(), user.getName(), user.getEmail());
					}
					startActivity(new Intent(InitActivity.this, MainActivity.class));
					overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
					finish();
				} else {
					Intent intent = new Intent(InitActivity.this, BASignUpActivity.class);
					intent.putExtra("BA_INTENT_TOKEN", token);
					intent.putExtra("BA_INTENT_USERID", userId);
					Profile profile = Profile.getCurrentProfile();
					intent.putExtra("BA_INTENT_USERNAME", profile != null ? profile.getName() : null);
					startActivity(intent);
				}
			}
		};

		BattleApiClient.getV1Instance().connectWithFacebook(loginSubscriber, token, userId);
	}

	/**
	 * Unrelated to BaseActivity's private method of the same name: this one only creates the
	 * spinner once and shows it.
	 */
	private void registerReceivers() {
		if (progressHud5 == null) {
			progressHud5 = ProgressHudUtils.createSpinnerHud(this);
		}
		progressHud5.show();
	}

	/*
		Init views
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_init);

		// Clears the Batch user identity each time this screen's views are built. A successful
		// login sets it again through BatchUser.identify.
		BatchUser.clearUser();

		exoPlayerView = (SimpleExoPlayerView) findViewById(R.id.exoPlayerViewInit);
		// A ratio above 272/480, about 0.5667 as the log shows, gives true. For example, 0.6 gives
		// true and 0.5625 gives false.
		boolean isWidth = DisplayUtils.getWidthAndHeightRatio(this) > 0.56666666F;
		Log.d(tag, "isWidth:" + isWidth + " BADensityUtil.getWidthAndHeightRatio(this)" + DisplayUtils.getWidthAndHeightRatio(this) + "\n 272.0f / 480=" + 0.56666666F);
		player = ExoPlayerHelper.createLoopingPlayer(this, exoPlayerView, "/android_asset/movie_opening.mp4", isWidth);
		layoutBackground = (LinearLayout) findViewById(R.id.layoutBG);

		buttonFacebook = (Button) findViewById(R.id.buttonFacebook);
		buttonFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only the public profile is requested, and the result comes back through
				// onActivityResult.
				LoginManager.getInstance().logInWithReadPermissions(InitActivity.this, Arrays.asList("public_profile"));
			}
		});

		buttonSignUp = (Button) findViewById(R.id.buttonSignUp);
		buttonSignUp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(InitActivity.this, BASignUpActivity.class));
			}
		});

		buttonLogIn = (Button) findViewById(R.id.buttonLogIn);
		buttonLogIn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(InitActivity.this, BALogInActivity.class));
			}
		});
	}

	@Override
	protected void afterCreate() {
		// Runs last in BaseActivity's onCreate, after the views are built.
		FilePaths.createCacheFolder(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding each result to callbackManager is what delivers the Facebook login to the
		// callback registered in loadData.
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	class LoginSuccessReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast with the login-success action closes this screen, whichever activity
			// is in front.
			InitActivity.this.finish();
		}
	}

}
