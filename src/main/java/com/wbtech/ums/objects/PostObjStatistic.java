/*
 * Holds a target, an info text and a timestamp taken when the object is constructed; no field
 * changes afterwards.
 */
package com.wbtech.ums.objects;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One statistic: its target and info, and when it was made.
 */
public class PostObjStatistic {

	private String target;
	private String info;
	private String time;

	public PostObjStatistic(String target, String info, Context context) {
		this.target = target;
		this.info = info;
		// Locale.US keeps the digits ASCII, and the result is local time without a zone, such as
		// "2026-01-03 14:05:09", a form UmsAgentTest checks by pattern.
		this.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	public String getTarget() {
		return target;
	}

	public String getInfo() {
		return info;
	}

	public String getTime() {
		return time;
	}
}
