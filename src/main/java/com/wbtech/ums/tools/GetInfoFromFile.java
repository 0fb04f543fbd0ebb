/*
 * Runs once per thread start. It parses each line of the events file as a JSON object and bundles
 * the events with freshly built client data. It then posts the bundle to UmsConstants.uploadUrl. A
 * missing file counts as no events, and with no events nothing is sent.
 */
package com.wbtech.ums.tools;

import android.content.Context;

import com.wbtech.ums.common.AssembJSONObj;
import com.wbtech.ums.common.CommonUtil;
import com.wbtech.ums.common.NetworkUitlity;
import com.wbtech.ums.common.UmsConstants;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads every saved event in one payload and deletes the events file only when the server took
 * it, so a failed upload keeps them for the next try.
 */
public class GetInfoFromFile extends Thread {

	private Context context;

	public GetInfoFromFile(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		JSONArray events = new JSONArray();
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.openFileInput(UmsConstants.FILE_NAME_EVENTS), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// One line that is not valid JSON ends the whole run, so nothing is sent and the
				// file stays for the next try.
				events.put(new JSONObject(line));
			}
			reader.close();
		} catch (FileNotFoundException e) {
			// nothing saved yet
		} catch (IOException | JSONException e) {
			CommonUtil.printLog("UmsAgent", "read events failed: " + e);
			return;
		}
		if (events.length() == 0) {
			return;
		}
		JSONObject clientdataObj = AssembJSONObj.getClientDataJSONObj(context);
		if (NetworkUitlity.post(UmsConstants.uploadUrl, AssembJSONObj.getTotalJOSNobj(clientdataObj, events, null).toString())) {
			// After a failed post the file stays, so the next run sends the old and new lines
			// together, as UmsAgentTest expects with cbtn, leave, leave.
			context.deleteFile(UmsConstants.FILE_NAME_EVENTS);
		}
	}
}
