/*
 * Sends one JSON body by HTTP POST and reduces the outcome to a boolean, so callers treat any
 * error, timeout or non-200 answer alike.
 */
package com.wbtech.ums.common;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkUitlity {

	/**
	 * POSTs the JSON text and returns whether the server took it (HTTP 200).
	 */
	public static boolean post(String url, String data) {
		CommonUtil.printLog("UmsAgent", "post " + url + " " + data);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			// Bounds how long the calling thread waits to connect and between reads.
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(data.getBytes("UTF-8"));
			out.close();
			// Getting the status code waits for the server's answer; the response body is never
			// read.
			int code = conn.getResponseCode();
			conn.disconnect();
			return code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			CommonUtil.printLog("UmsAgent", "post failed: " + e);
			return false;
		}
	}
}
