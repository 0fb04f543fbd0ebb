/*
 * Writes error-level log lines under one fixed tag, but only while DEBUG is true.
 */
package com.app.util;

import android.util.Log;

public class LogUtils {

	// 是否打印日志
	public static boolean DEBUG = true;

	private static final String TAG = "yyhl";

	public static void e(String msg) {
		if (DEBUG) {
			Log.e(TAG, msg);
		}
	}
}
