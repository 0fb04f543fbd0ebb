/*
 * Shared statistics settings: upload endpoints, the app name written into each envelope, file
 * names and a lock object.
 */
package com.wbtech.ums.common;

public class UmsConstants {
	
	// 是否是在测试环境中
	public static boolean DebugMode = true;

	public static long kContinueSessionMillis = 30 * 1000;

	/**
	 * Read from the ums.uploadUrl system property once, at class load, falling back to the
	 * built-in default.
	 */
	public static final String uploadUrl = System.getProperty("ums.uploadUrl", "https://stats.example/netsend/android/userStatistics.jsp?type=json");

	public static final String otherStatUrl = "";

	public static final String APP_NAME = "YOUR_APP_NAME";
	
	public static final String FILE_NAME_STATISTICS = "Statistics";
	
	public static final String FILE_NAME_EVENTS = "Events";
	
	public static final Object saveOnlineConfigMutex = new Object();
}
