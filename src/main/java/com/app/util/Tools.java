/*
 * Parses text to an int without throwing, so a caller cannot tell a parsed "0" from bad input.
 */
package com.app.util;

public class Tools {

	/**
	 * 0 when the text is null or not a whole number.
	 */
	public static int str2int(String str) {
		try {
			return Integer.parseInt(str);
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
