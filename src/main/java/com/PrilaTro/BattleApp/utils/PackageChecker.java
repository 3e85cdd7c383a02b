/*
 * Answers whether a given app is installed. Each named helper reads that app's package name from
 * string resources and delegates to isPackageInstalled, which asks PackageManager for the package.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.PrilaTro.BattleApp.R;

public class PackageChecker
{

	public static boolean isInstagramInstalled(Context context)
	{
		String packageName = context.getString(R.string.package_instagram);
		return isPackageInstalled(context, packageName);
	}

	public static boolean isMessengerInstalled(Context context)
	{
		String packageName = context.getString(R.string.package_messenger);
		return isPackageInstalled(context, packageName);
	}

	public static boolean isWeChatInstalled(Context context)
	{
		String packageName = context.getString(R.string.package_wechat);
		return isPackageInstalled(context, packageName);
	}

	/**
	 * getPackageInfo throws NameNotFoundException for an unknown package, and that becomes false
	 * after the stack trace is printed. The activity list requested by GET_ACTIVITIES is
	 * discarded; only success or failure matters.
	 */
	public static boolean isPackageInstalled(Context context, String packageName)
	{
		PackageManager pm = context.getPackageManager();
		try
		{
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			return true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public static boolean isSoundCloudInstalled(Context context)
	{
		String packageName = context.getString(R.string.package_soundcloud);
		return isPackageInstalled(context, packageName);
	}

	public static boolean isYouTubeInstalled(Context context)
	{
		String packageName = context.getString(R.string.package_youtube);
		return isPackageInstalled(context, packageName);
	}
}
