/*
 * Application subclass that stores itself in a static field when created, so any code can reach it
 * and its single SessionInfo.
 */
package com.renmevo.yyhl;

import android.app.Application;

import com.renmevo.yyhl.model.SessionInfo;

public class RenmeVoApplication extends Application {

	private static RenmeVoApplication instance = null;

	// Filled by the login; MailDb and DataPool read the user and session from it.
	private SessionInfo sessionInfo = new SessionInfo();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static RenmeVoApplication getInstance() {
		return instance;
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}
}
