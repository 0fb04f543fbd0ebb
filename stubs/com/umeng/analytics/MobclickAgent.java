/*
 * Stand-in for the Umeng analytics service (the served com.umeng.analytics:analytics has no
 * updateOnlineConfig(Context)). It sends nothing: each call only logs what it was given.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void onEvent(Context context, String eventId) {
		Log.d(TAG, "onEvent " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		Log.d(TAG, "onEvent " + eventId + " " + map);
	}

	public static void onPageStart(String page) {
		Log.d(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "onPageEnd " + page);
	}

	/**
	 * Umeng's onResume and onPause time the session for its statistics; here they only log the
	 * context's class name.
	 */
	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context.getClass().getSimpleName());
	}

	public static void reportError(Context context, Throwable e) {
		Log.d(TAG, "reportError " + e);
	}

	public static void reportError(Context context, String error) {
		Log.d(TAG, "reportError " + error);
	}

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig");
	}
}
