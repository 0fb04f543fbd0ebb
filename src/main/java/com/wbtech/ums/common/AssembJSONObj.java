/*
 * Builds the JSON objects the statistics code sends: an envelope with the app name and device data
 * plus optional events or statistics arrays, per-item event and statistic objects, a device
 * snapshot, and a separate crash report. The envelope builders take objects produced by the item
 * builders and by getClientDataJSONObj, as UmsAgent.onStatistics does. The JSON builders catch
 * JSONException and return whatever fields were already set, so callers get a possibly partial
 * object instead of an exception.
 */
package com.wbtech.ums.common;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.wbtech.ums.objects.PostObjEvent;
import com.wbtech.ums.objects.PostObjStatistic;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AssembJSONObj主要用来拼装数据结构JSON对象
 */
public class AssembJSONObj {

	/**
	 * Batched form: null arrays are left out entirely rather than sent empty, so an envelope may
	 * carry events, statistics, both or neither.
	 */
	public static JSONObject getTotalJOSNobj(JSONObject clientdataObj,
			JSONArray eventsObj, JSONArray statisticsObj) {
		JSONObject totalJOSNobj = new JSONObject();

		try {
			totalJOSNobj.put("app", UmsConstants.APP_NAME);
			totalJOSNobj.put("clientData", clientdataObj);
			if (eventsObj != null) {
				totalJOSNobj.put("events", eventsObj);
			}
			if (statisticsObj != null) {
				totalJOSNobj.put("statistics", statisticsObj);
			}
		} catch (JSONException e) {
			CommonUtil.printLog("UmsAgent",
					"json error in emitCustomLogReport");
			e.printStackTrace();
		}
		return totalJOSNobj;
	}
	
	/**
	 * Single-statistic form: the object is wrapped in a one-element array so the payload has the
	 * same shape as the batched form, e.g. {"app":…, "clientData":{…}, "statistics":[{"time":…}]}.
	 */
	public static JSONObject getTotalJOSNobj(JSONObject clientdataObj,
			JSONObject statisticsObj) {
		JSONObject totalJOSNobj = new JSONObject();

		try {
			totalJOSNobj.put("app", UmsConstants.APP_NAME);
			totalJOSNobj.put("clientData", clientdataObj);
			if (statisticsObj != null) {
				JSONArray statistics = new JSONArray();
				statistics.put(statisticsObj);
				totalJOSNobj.put("statistics", statistics);
			}
		} catch (JSONException e) {
			CommonUtil.printLog("UmsAgent",
					"json error in emitCustomLogReport");
			e.printStackTrace();
		}
		return totalJOSNobj;
	}
	
	public static JSONObject getEventJOSNobj(PostObjEvent postObjEvent) {
		JSONObject eventJOSNobj = new JSONObject();

		try {
			// time and type are always written; a null target or info is omitted, while an empty
			// info string is kept.
			eventJOSNobj.put("time", postObjEvent.getTime());
			eventJOSNobj.put("type", postObjEvent.getType());
			if (postObjEvent.getTarget() != null) {
				eventJOSNobj.put("target", postObjEvent.getTarget());
			}
			if (postObjEvent.getInfo() != null) {
				eventJOSNobj.put("info", postObjEvent.getInfo());
			}
		} catch (JSONException e) {
			CommonUtil.printLog("UmsAgent",
					"json error in emitCustomLogReport");
			e.printStackTrace();
		}
		return eventJOSNobj;
	}
	
	public static JSONObject getStatisticsJOSNobj(PostObjStatistic postObjStatistic) {
		JSONObject statisticsJOSNobj = new JSONObject();

		try {
			statisticsJOSNobj.put("time", postObjStatistic.getTime());
			if (postObjStatistic.getTarget() != null) {
				statisticsJOSNobj.put("target", postObjStatistic.getTarget());
			}
			// Unlike events, an empty info is dropped as well as a null one; an empty target is
			// still kept.
			if (!TextUtils.isEmpty(postObjStatistic.getInfo())) {
				statisticsJOSNobj.put("info", postObjStatistic.getInfo());
			}
		} catch (JSONException e) {
			CommonUtil.printLog("UmsAgent",
					"json error in emitCustomLogReport");
			e.printStackTrace();
		}
		return statisticsJOSNobj;
	}

	/**
	 * 获取设备相关参数<br>
	 * imei和imsi获取不到时用空字符串
	 *
	 * @param context
	 * @return
	 */
	public static JSONObject getClientDataJSONObj(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The display metrics are read outside the try, so a failure here reaches the caller
		// instead of yielding a partial object.
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaysMetrics = new DisplayMetrics();
		Display display = wm.getDefaultDisplay();
		display.getMetrics(displaysMetrics);

		JSONObject clientDataJSONObj = new JSONObject();
		try {
			clientDataJSONObj.put("ua", android.os.Build.MODEL);
			clientDataJSONObj.put("platform", "android");
			clientDataJSONObj.put("os_ver", CommonUtil.getOsVersion(context));
			clientDataJSONObj.put("userid", CommonUtil.getUserIdentifier(context)); // 记录用户ID
			clientDataJSONObj.put("sex", CommonUtil.getUserSex(context)); // 记录用户性别
			clientDataJSONObj.put("isRegist", CommonUtil.isRegist(context)); // 记录是否已注册
			// Formatted as width, "x", height in pixels, e.g. 1080 wide and 1920 high gives
			// "1080x1920".
			clientDataJSONObj.put("resolution", new StringBuilder().append(displaysMetrics.widthPixels).append("x").append(displaysMetrics.heightPixels).toString());
			// Any connection that is not Wi-Fi, including none at all, is reported as "gprs".
			clientDataJSONObj.put("net", CommonUtil.isWiFiActive(context) ? "wifi" : "gprs");
			clientDataJSONObj.put("version", CommonUtil.getMeta(context, "version"));
			clientDataJSONObj.put("fid", CommonUtil.getMeta(context, "fid"));
			clientDataJSONObj.put("build_tag", CommonUtil.getMeta(context, "build_tag"));
			clientDataJSONObj.put("build_version", CommonUtil.getMeta(context, "build_version"));
			clientDataJSONObj.put("svn_code", CommonUtil.getMeta(context, "svn_code"));
			// A null ID becomes an empty string; if the call throws, e.g. a SecurityException
			// without the phone-state permission, this key and the ones after it are left out.
			clientDataJSONObj.put("imei", telephonyManager.getDeviceId() == null ? "" : telephonyManager.getDeviceId());
			clientDataJSONObj.put("imsi", telephonyManager.getSubscriberId() == null ? "" : telephonyManager.getSubscriberId());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return clientDataJSONObj;
	}

	public static String createCrashReport(Context context, Throwable exception) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics displaysMetrics = new DisplayMetrics();

		Display display = wm.getDefaultDisplay();
		display.getMetrics(displaysMetrics);

		JSONObject crashreport = new JSONObject();
		try {
			JSONObject clientInfo = new JSONObject();
			// Model, brand, build type and product are joined with no separator between them.
			clientInfo.put("ua", new StringBuilder().append(android.os.Build.MODEL).append(android.os.Build.BRAND).append(android.os.Build.TYPE).append(android.os.Build.PRODUCT).toString());
			clientInfo.put("os", CommonUtil.getOsVersion(context));
			clientInfo.put("resolution", new StringBuilder().append(displaysMetrics.widthPixels).append("x").append(displaysMetrics.heightPixels).toString());
			clientInfo.put("net", CommonUtil.isWiFiActive(context) ? "wifi" : "gprs");
			// The short keys here (v, b_t, b_v, svn) differ from the client-data keys, so the two
			// objects are not interchangeable.
			clientInfo.put("v", CommonUtil.getMeta(context, "version"));
			clientInfo.put("fid", CommonUtil.getMeta(context, "fid"));
			clientInfo.put("b_t", CommonUtil.getMeta(context, "build_tag"));
			clientInfo.put("b_v", CommonUtil.getMeta(context, "build_version"));
			clientInfo.put("svn", CommonUtil.getMeta(context, "svn_code"));
			clientInfo.put("imei", telephonyManager.getDeviceId() == null ? "" : telephonyManager.getDeviceId());
			clientInfo.put("imsi", telephonyManager.getSubscriberId() == null ? "" : telephonyManager.getSubscriberId());

			crashreport.put("client", clientInfo);

			// The crash key is present only for a non-null exception; otherwise the report holds
			// just the client block.
			if (exception != null) {
				crashreport.put("crash", getCrashInfo(exception));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String ret;

		try {
			// Indents by four spaces for readability and falls back to the compact form if that
			// throws.
			ret = crashreport.toString(4);
		} catch (JSONException e) {
			ret = crashreport.toString();
		}
		return ret;
	}

	/**
	 * Writes the full stack trace of the exception, then the trace of each cause in turn,
	 * following getCause until it returns null.
	 */
	private static String getCrashInfo(Throwable exception) {
		Writer info = new StringWriter();
		PrintWriter printWriter = new PrintWriter(info);
		exception.printStackTrace(printWriter);

		Throwable cause = exception.getCause();

		while (null != cause) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}

		// Closing the PrintWriter flushes its buffer into the StringWriter before the text is
		// read.
		printWriter.close();
		try {
			info.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return info.toString();
	}

	/**
	 * 组发其它统计的数据
	 * 
	 * @param clientdataObj
	 * @param type
	 * @return
	 */
	public static JSONObject getTotalOtherTongjiJOSNobj(JSONObject clientdataObj, String type) {
		// A type string takes the place of the events or statistics arrays in this envelope.
		JSONObject totalJOSNobj = new JSONObject();

		try {
			totalJOSNobj.put("app", UmsConstants.APP_NAME);
			totalJOSNobj.put("type", type);
			totalJOSNobj.put("clientData", clientdataObj);
		} catch (JSONException e) {
			CommonUtil.printLog("UmsAgent", "json error in emitCustomLogReport");
			e.printStackTrace();
		}
		return totalJOSNobj;
	}
}
