/*
 * Adds an event type to a statistic; the target, info and timestamp come from the superclass
 * constructor, and the type cannot change once built.
 */
package com.wbtech.ums.objects;

import android.content.Context;

/**
 * One event: a statistic with its type, such as bridge, cbtn, wbtn, url, come or leave.
 */
public class PostObjEvent extends PostObjStatistic {

	private String type;

	public PostObjEvent(String type, String target, String info, Context context) {
		super(target, info, context);
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
