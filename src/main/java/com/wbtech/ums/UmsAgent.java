/*
 * Forwards user and page events both to MobclickAgent on the caller's thread and, through one
 * static background Handler, to PostEventController for saving. onStatistics instead builds a
 * single statistic and posts it straight to UmsConstants.uploadUrl on that same handler. The user
 * ID, sex, registration state and activation flag live in one private SharedPreferences file named
 * from the package name. The static background flag links onCome and onLeave: a leave sets it, and
 * the next onCome clears it and logs a come event. A leave also schedules a read of file-stored
 * data three seconds later on the handler.
 */
package com.wbtech.ums;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;

import com.app.util.string.StringUtils;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.common.AssembJSONObj;
import com.wbtech.ums.common.NetworkUitlity;
import com.wbtech.ums.common.UmsConstants;
import com.wbtech.ums.controller.PostEventController;
import com.wbtech.ums.objects.PostObjEvent;
import com.wbtech.ums.objects.PostObjStatistic;
import com.wbtech.ums.tools.GetInfoFromFile;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * UmsAgent是AppWeb数据统计的控制类，该类实现了UmsAgent对外的所有接口
 */
public class UmsAgent {

	/**
	 * Must stay declared before umsAgentEntity: static initializers run in textual order, so the
	 * constructor sets this field after it has been set to null; swapped, the null would overwrite
	 * the live handler.
	 */
	private static Handler						handler				= null;
	private static UmsAgent						umsAgentEntity		= new UmsAgent();
	/**
	 * Starts true so the first onCome after the process starts counts as coming back; the private
	 * onLeave sets it true again and isComeBack clears it.
	 */
	private static boolean						background			= true;
	
	public static void setActivation(Context context) {
		String pkgname = context.getPackageName();
		SharedPreferences sp = context.getSharedPreferences("ums_agent_online_setting_" + pkgname, Context.MODE_PRIVATE);
		sp.edit().putString("activation", "yes").commit();
	}
	
	public static String getActivation(Context context) {
		String pkgname = context.getPackageName();
		SharedPreferences sp = context.getSharedPreferences("ums_agent_online_setting_" + pkgname, Context.MODE_PRIVATE);
		return sp.getString("activation", "");
	}
	
	/**
	 * Runs only until the flag is stored: the first call writes "yes" before queuing the upload,
	 * so later calls with any URL do nothing, even if that first upload fails.
	 */
	public static void postActivation(Context context, String activeurl) {
		String activation = getActivation(context);
		if (!activation.equals("yes")) {
			setActivation(context);
			onStatistics(context, activeurl, null);
			MobclickAgent.onEvent(context, activeurl);
		}
	}

	/**
	 * Called once, by the static initializer; starts the single looper thread on which queued
	 * saves and uploads run one after another in posting order.
	 */
	private UmsAgent() {
		HandlerThread thread = new HandlerThread("UmsAgent");
		thread.start();
		handler = new Handler(thread.getLooper());
	}

	/*
	 * get SDK instance
	 */
	public static UmsAgent getUmsAgent() {
		return umsAgentEntity;
	}


	/**
	 * 记录用户ID
	 * 
	 * @param ctx
	 *            直接写this便可
	 */
	public static String bindUserIdentifier(Context ctx, String identifier) {
		String packageName = ctx.getPackageName();
		SharedPreferences sp = ctx.getSharedPreferences("ums_agent_online_setting_" + packageName, Context.MODE_PRIVATE);
		// commit() writes synchronously, so the read on the next line returns the value just
		// stored.
		sp.edit().putString("identifier", identifier).commit();
		return sp.getString("identifier", "");
	}
	
	/**
	 * 记录是否已注册，true表示已注册，false表示未注册
	 * 
	 * @param ctx
	 *            直接写this便可
	 */
	public static String bindIsRegist(Context ctx, String isRegist) {
		String packageName = ctx.getPackageName();
		SharedPreferences sp = ctx.getSharedPreferences("ums_agent_online_setting_" + packageName, Context.MODE_PRIVATE);
		// putString with a null value removes the key, in which case the read below returns the
		// default "false".
		sp.edit().putString("isRegist", isRegist).commit();
		return sp.getString("isRegist", "false");
	}

	/**
	 * 记录用户性别
	 * 
	 * @param ctx
	 *            直接写this便可
	 */
	public static String bindSex(Context ctx, String sex) {
		String packageName = ctx.getPackageName();
		SharedPreferences sp = ctx.getSharedPreferences("ums_agent_online_setting_" + packageName, Context.MODE_PRIVATE);
		sp.edit().putString("sex", sex).commit();
		return sp.getString("sex", "");
	}

	/**
	 * 记录bridge事件
	 * 
	 * @param c
	 *            直接写this便可
	 */
	public static void onBridge(Context c, String url) {
		onEvent(c, "bridge", url);
	}

	/**
	 * 记录bridge事件
	 * 
	 * @param c
	 *            直接写this便可
	 */
	public static void onBridge(Context c, String url, String info) {
		onEvent(c, "bridge", url, info);
	}

	/**
	 * 记录点击客户端按钮事件 
	 * 
	 * @param c
	 *            直接写this便可
	 */
	public static void onCBtn(Context c, String url) {
		onEvent(c, "cbtn", url);
	}

	/**
	 * 记录点击客户端按钮事件 
	 * 
	 * @param c
	 *            直接写this便可
	 */
	public static void onCBtn(Context c, String url, String info) {
		onEvent(c, "cbtn", url, info);
	}

	/**
	 * 记录点击Web按钮事件 
	 * 
	 * @param c
	 *            直接写this便可
	 */
	public static void onWBtn(Context c, String url, String info) {
		onEvent(c, "wbtn", url, info);
	}

	/**
	 * 记录url事件，以StringUtils.getUrlMethod取得的部分作为target
	 * 
	 * @param c
	 * @param url
	 */
	public static void onUrl(Context c, String url) {
		// Only the part that StringUtils.getUrlMethod extracts becomes the target, not the full
		// URL.
		url = StringUtils.getUrlMethod(url);
		onEvent(c, "url", url);
	}

	private static void onEvent(final Context context, final String type, final String target) {
		onEvent(context, type, target, null, false);
	}

	private static void onEvent(final Context context, final String type, final String target, final String info) {
		onEvent(context, type, target, info, false);
	}

	/**
	 * The overloads above funnel here with isExit false; only the private onLeave passes true.
	 */
	private static void onEvent(final Context context, final String type, final String target, final String info, final boolean isExit) {
		// A non-empty info is sent to MobclickAgent as an "info" attribute; null or empty info
		// sends the bare target.
		if (!StringUtils.isEmpty(info)) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("info", info + "");
			MobclickAgent.onEvent(context, target, map);
		} else {
			MobclickAgent.onEvent(context, target);
		}

		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (handler == null) {
					HandlerThread thread = new HandlerThread("UmsAgent");
					thread.start();
					handler = new Handler(thread.getLooper());
				}
				PostEventController.save(handler, context, new PostObjEvent(type, target, info, context), isExit);
			}
		};
		// The save runs on the handler thread, after any work already queued there, so the caller
		// never waits for it.
		handler.post(r);
	}
	
	public static void onStatistics(final Context context, final String target, final String info) {

		Runnable r = new Runnable() {
			@Override
			public void run() {
				if (handler == null) {
					HandlerThread thread = new HandlerThread("UmsAgent");
					thread.start();
					handler = new Handler(thread.getLooper());
				}
				
				JSONObject clientdataObj = AssembJSONObj.getClientDataJSONObj(context);
				// Wraps this one statistic beside the client data and sends the text; unlike
				// onEvent, no local copy is saved here.
				JSONObject statObj = AssembJSONObj.getStatisticsJOSNobj(new PostObjStatistic(target, info, context));
				NetworkUitlity.post(UmsConstants.uploadUrl, AssembJSONObj.getTotalJOSNobj(clientdataObj, statObj).toString());
				
			}
		};
		handler.post(r);
		
	}

	// 判断是否从后台切换至前台
	private static boolean isComeBack() {
		// Test-and-clear: true once per background period, e.g. launch gives true, later onCome
		// calls give false until a leave sets background again.
		boolean isComeBack = false;
		if (background) {
			background = false;
			isComeBack = true;
		}
		return isComeBack;
	}

	private static boolean isRunningBackground(Context context) {
		boolean isBackgroundRunning = false;

		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the top task is checked: if its top activity belongs to another package, the app
		// counts as backgrounded; an empty list yields false.
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				isBackgroundRunning = true;
			}
		}

		return isBackgroundRunning;
	}

	/**
	 * 页面进入时调用，从后台切回前台时记录come事件
	 * 
	 * @param context
	 *            直接写this便可
	 */
	public static void onCome(Context context) {
		// The activity's simple class name serves both as the page name and as the come target.
		String target = context.getClass().getSimpleName();

		MobclickAgent.onPageStart(target); // 统计页面
		MobclickAgent.onResume(context); // 统计时长

		if (isComeBack()) {
			onEvent(context, "come", target);
		}
	}

	/**
	 * 页面离开时调用，应用转入后台时记录leave事件
	 * 
	 * @param context
	 *            直接写this便可
	 */
	public static void onLeave(Context context) {

		MobclickAgent.onPageEnd(context.getClass().getSimpleName());
		MobclickAgent.onPause(context); // 统计时长

		// Records leave only if another package is now on top, so moving between this app's own
		// activities logs nothing.
		onLeave(context, "", false);
	}

	public static void onExit(Context context) {
		// Forces the leave path without checking the top task and without the MobclickAgent
		// page-end and pause calls.
		onLeave(context, "", true);
	}

	private static void onLeave(final Context context, final String target, final boolean isExit) {
		if (isExit || isRunningBackground(context)) {
			background = true;
			// Passes isExit true even for ordinary backgrounding, with an empty target.
			onEvent(context, "leave", "", null, true);
			postFromFile(context);
		}
	}

	/**
	 * 尝试从文件里拿数据上报
	 * 
	 * @param context
	 */
	private static void postFromFile(final Context context) {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Thread thread = new GetInfoFromFile(context);
				// run() is called directly, so GetInfoFromFile's work executes on this handler
				// thread rather than on a new thread.
				thread.run();
			}
		};
		// The leave event was posted first to the same looper, so it is saved before this file
		// read starts three seconds later.
		handler.postDelayed(r, 3000);
	}

	/**
	 * 报告异常
	 * 
	 * @param context
	 * @param exception
	 */
	public static String reportError(Context context, Throwable exception) {
		MobclickAgent.reportError(context, exception);
		// Returns the indented crash JSON to the caller; nothing is uploaded here.
		return AssembJSONObj.createCrashReport(context, exception);
	}

	/**
	 * 报告异常
	 * 
	 * @param context
	 * @param error
	 */
	public static void reportError(Context context, String error) {
		MobclickAgent.reportError(context, error);
	}
	
	/**
	 * 更新在线参数
	 * @param context
	 */
	public static void updateOnlineConfig(Context context) {
		MobclickAgent.updateOnlineConfig(context);
	}
}
