/*
 * Chooses where stored files live: external storage when it is mounted, otherwise the device's
 * data directory.
 */
package com.renmevo.yyhl.api.remoteimgloader.tools;

import android.os.Environment;

public class CommonUtil {

	public static boolean hasSDCard() {
		// Only the fully mounted state counts; a card mounted read-only gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Ends with a slash: the SD card's root, or the data directory's data/ folder without a card.
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		} else {
			return Environment.getDataDirectory().getAbsolutePath() + "/data/";
		}
	}
}
