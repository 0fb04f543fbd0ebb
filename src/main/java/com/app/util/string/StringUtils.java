/*
 * String helpers: an emptiness test that treats null as empty, and a parser that takes the called
 * method's name from a URL.
 */
package com.app.util.string;

public class StringUtils {

	public static boolean isEmpty(String str) {
		return str == null || str.equals("");
	}

	/**
	 * The last path segment without query and extension: "http://h/(s1)/get_mail_list.jwml?page=2"
	 * gives "get_mail_list".
	 */
	public static String getUrlMethod(String url) {
		int end = url.indexOf('?');
		String path = end < 0 ? url : url.substring(0, end);
		// With no slash, lastIndexOf gives -1, so the whole path is kept.
		String method = path.substring(path.lastIndexOf('/') + 1);
		int dot = method.lastIndexOf('.');
		return dot < 0 ? method : method.substring(0, dot);
	}
}
