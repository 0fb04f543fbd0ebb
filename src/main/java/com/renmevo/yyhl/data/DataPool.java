package com.renmevo.yyhl.data;

import com.app.util.LogUtils;
import com.app.util.Tools;
import com.renmevo.yyhl.RenmeVoApplication;
import com.renmevo.yyhl.api.impl.RenmeVoApiImpl;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataPool {
	private static DataPool instance = null;

	private DataPool() {

	}

	public static synchronized DataPool getInstance() {
		if (instance == null) {
			instance = new DataPool();
		}
		return instance;
	}

	/**
	 * Reading the unread sender ids also marks them read locally, before the request is sent, so
	 * they stay read whatever the server replies.
	 */
	public void ignoreMsg() {
		MailDb mailDb = MailDb.getMailOperater();
		List<String> ids = mailDb.getUnreadMailSenderIds();

		FinalHttp fh = new FinalHttp();
		JSONArray array = new JSONArray();
		for (String id : ids) {
			JSONObject jsonId = new JSONObject();
			try {
				jsonId.putOpt("id", Tools.str2int(id));
			} catch (JSONException e) {

			}
			array.put(jsonId);
		}

		JSONObject postData = new JSONObject();
		try {
			postData.putOpt("ids", array);
		} catch (JSONException e) {

		}
		LogUtils.e(postData.toString());

		// The session id goes inside parentheses in the path. The body has the form
		// {"ids":[{"id":n},...]}.
		String url = String.format("%s/(%s)/ignore_msg.jwml", RenmeVoApiImpl.URL_HOST, RenmeVoApplication.getInstance().getSessionInfo().getSessionId());
		fh.postJson(url, postData, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String data, byte[] imageData) {
				if (data != null) {
					LogUtils.e(data);
				}
			}
		});

	}
}
