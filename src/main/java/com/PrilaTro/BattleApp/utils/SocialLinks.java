/*
 * Opens a user's Instagram, SoundCloud or YouTube profile. When the app is installed, a VIEW
 * intent restricted to that app's package is started; otherwise the web URL goes to
 * DeepLinkRouter. The fallback casts context to Activity, so callers reaching it must pass an
 * Activity. Only the Instagram method checks the username.
 */
package com.PrilaTro.BattleApp.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.PrilaTro.BattleApp.R;

import java.lang.ref.WeakReference;

public class SocialLinks
{

	public static void openInstagramProfile(Context context, String username)
	{

		// An empty username, or one containing whitespace, shows a dialog with a single OK button
		// whose listener does nothing extra, and no link is opened.
		if (TextUtils.isEmpty(username) || BattleFormatUtils.containsWhitespace(username))
		{
			ReportHelper.createDialog(
					context,
					false,
					context.getString(R.string.title_dialog_broken_instagram),
					context.getString(R.string.msg_dialog_broken_instagram),
					context.getString(R.string.btn_ok),
					null,
					new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
						}
					},
					null
			);
		}
		else
		{
			// The app intent uses the /_u/ form of the profile URL, while the fallback passes the
			// plain profile URL.
			Uri uri = Uri.parse(String.format("http://instagram.com/_u/%s", username));
			Intent instagramApp = new Intent(Intent.ACTION_VIEW, uri);
			instagramApp.setPackage(context.getString(R.string.package_instagram));

			// The intent is built before the check but started only if Instagram is installed;
			// setPackage keeps any other app from handling it.
			if(PackageChecker.isInstagramInstalled(context))
			{
				context.startActivity(instagramApp);
			}
			else
			{
				DeepLinkRouter.handleBattleAppUrl(new WeakReference<Activity>((Activity) context), String.format("http://instagram.com/%s", username), username);
			}
		}
	}

	public static void openSoundCloudProfile(Context context, String username)
	{

		// The username goes into both URLs unchecked and unencoded.
		Uri uri = Uri.parse(String.format("http://soundcloud.com/%s", username));
		Intent soundCloudApp = new Intent(Intent.ACTION_VIEW, uri);
		soundCloudApp.setPackage(context.getString(R.string.package_soundcloud));

		if(PackageChecker.isSoundCloudInstalled(context))
		{
			context.startActivity(soundCloudApp);
		}
		else
		{
			DeepLinkRouter.handleBattleAppUrl(new WeakReference<Activity>((Activity) context), String.format("http://soundcloud.com/%s", username), username);
		}
	}

	public static void openYouTubeProfile(Context context, String username)
	{

		// Both the app intent and the fallback use the /user/ path.
		Uri uri = Uri.parse(String.format("http://youtube.com/user/%s", username));
		Intent youTubeApp = new Intent(Intent.ACTION_VIEW, uri);
		youTubeApp.setPackage(context.getString(R.string.package_youtube));

		if(PackageChecker.isYouTubeInstalled(context))
		{
			context.startActivity(youTubeApp);
		}
		else
		{
			DeepLinkRouter.handleBattleAppUrl(new WeakReference<Activity>((Activity) context), String.format("http://youtube.com/user/%s", username), username);
		}
	}
}
