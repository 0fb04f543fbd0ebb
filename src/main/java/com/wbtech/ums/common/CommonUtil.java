/*
 * Static helpers for the statistics code: debug logging switched by UmsConstants.DebugMode, and
 * device facts from the platform. They also read the bound user values from one private
 * preferences file per package, and manifest meta-data through the package manager. Every call
 * reads fresh state; nothing is cached here.
 */
package com.wbtech.ums.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

/**
 * Device and app facts for the client data. The user values are read from the preferences file
 * that UmsAgent's bind methods write, with the same keys and defaults.
 */
public class CommonUtil {

	public static void printLog(String tag, String msg) {
		if (UmsConstants.DebugMode) {
			Log.d(tag, msg);
		}
	}

	/**
	 * The context is not used; the version comes from the build constants.
	 */
	public static String getOsVersion(Context context) {
		return android.os.Build.VERSION.RELEASE;
	}

	private static SharedPreferences getSetting(Context context) {
		// The file name includes the package name, so each app gets its own file, and MODE_PRIVATE
		// keeps it to this app.
		return context.getSharedPreferences("ums_agent_online_setting_" + context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static String getUserIdentifier(Context context) {
		return getSetting(context).getString("identifier", "");
	}

	public static String getUserSex(Context context) {
		return getSetting(context).getString("sex", "");
	}

	/**
	 * Returns the text "true" or "false" rather than a boolean, and "false" when nothing was
	 * bound.
	 */
	public static String isRegist(Context context) {
		return getSetting(context).getString("isRegist", "false");
	}

	public static boolean isWiFiActive(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not on Wi-Fi.
		return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * The application's meta-data value from the manifest as text, or "" when it is absent.
	 */
	public static String getMeta(Context context, String key) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			// The value is turned into text with toString, so a numeric meta-data value comes back
			// as its digits.
			if (metaData != null && metaData.get(key) != null) {
				return metaData.get(key).toString();
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}
}
