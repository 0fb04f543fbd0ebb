/*
 * Reads the API host from a system property and falls back to a built-in default.
 */
package com.renmevo.yyhl.api.impl;

public class RenmeVoApiImpl {

	// The API server's address, without a trailing slash.
	public static final String URL_HOST = System.getProperty("renmevo.urlHost", "https://api.example");
}
