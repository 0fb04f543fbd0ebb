/*
 * Mutable pair of ids, both null until set; one instance lives in RenmeVoApplication and is shared
 * by every reader.
 */
package com.renmevo.yyhl.model;

/**
 * The logged-in user's session: the session id goes into API paths, the user id names the mail
 * database.
 */
public class SessionInfo {

	private String sessionId;
	private String userId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
