/*
 * Static helpers that report a device model label and a country code, and log each value under the
 * tag ab.
 */
package com.PrilaTro.BattleApp.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

public class DeviceInfo
{

	private static final String LOG_TAG = "ab";

	public static String getDeviceModel()
	{
		// The library's device name gets the prefix "Android-", so the label always starts with
		// that text.
		String deviceModel = String.format("Android-%s", com.jaredrummler.android.device.DeviceName.getDeviceName());

		Log.d(LOG_TAG, "deviceModel:"+deviceModel);

		return deviceModel;
	}

	public static String getCountryCode(Context context)
	{
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Both ISO codes are uppercased and logged, but only the network code is returned; the SIM
		// code is used for logging alone.
		String countryCodeNet = tm.getNetworkCountryIso().toUpperCase();
		String countryCodeSim = tm.getSimCountryIso().toUpperCase();

		Log.d(LOG_TAG, "countryCodeNet:"+countryCodeNet);
		Log.d(LOG_TAG, "countryCodeSim:"+countryCodeSim);

		return countryCodeNet;
	}
}
