/*
 * Saves one event for later upload by appending a line to the app's private events file. A write
 * error is only logged, so that event is lost.
 */
package com.wbtech.ums.controller;

import android.content.Context;
import android.os.Handler;

import com.wbtech.ums.common.AssembJSONObj;
import com.wbtech.ums.common.CommonUtil;
import com.wbtech.ums.common.UmsConstants;
import com.wbtech.ums.objects.PostObjEvent;

import java.io.FileOutputStream;
import java.io.IOException;

public class PostEventController {

	/**
	 * Appends the event as one JSON line to the private events file, which GetInfoFromFile uploads
	 * later. Runs on UmsAgent's handler thread, like the upload, so the two never overlap.
	 */
	public static void save(Handler handler, Context context, PostObjEvent event, boolean isExit) {
		// The trailing newline keeps one JSON object per line, which GetInfoFromFile's line reader
		// relies on.
		String line = AssembJSONObj.getEventJOSNobj(event).toString() + "\n";
		try {
			// MODE_APPEND creates the file when it is absent and otherwise writes at its end.
			FileOutputStream out = context.openFileOutput(UmsConstants.FILE_NAME_EVENTS, Context.MODE_APPEND);
			out.write(line.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			CommonUtil.printLog("UmsAgent", "save event failed: " + e);
		}
	}
}
