/*
 * Stand-in for the afinal HTTP client, which no registry serves, in the changed form that DataPool
 * calls. postJson really POSTs the JSON on a background thread and hands the reply to onSuccess.
 */
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FinalHttp {

	public void postJson(final String url, final JSONObject json, final AjaxCallBack<String> callBack) {
		new Thread() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(json.toString().getBytes("UTF-8"));
					out.close();
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream reply = new ByteArrayOutputStream();
					byte[] buf = new byte[4096];
					for (int n; (n = in.read(buf)) > 0;) {
						reply.write(buf, 0, n);
					}
					in.close();
					byte[] data = reply.toByteArray();
					callBack.onSuccess(new String(data, "UTF-8"), data);
				} catch (Exception e) {
					// Errors, HTTP error codes among them, are only printed here, while afinal
					// reports failures to the callback's onFailure.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
