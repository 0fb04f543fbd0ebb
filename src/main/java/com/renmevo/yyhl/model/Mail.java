/*
 * Plain holder for one mail list row, with a getter and setter for each field and no checks. Unset
 * fields keep Java defaults, so unread is false and vip and status are 0 until set.
 */
package com.renmevo.yyhl.model;

/**
 * One row of the mail list: the newest mail of one sender.
 */
public class Mail {

	private String id;
	/**
	 * In the tests, "58" marks a hello and "1" marks a mail, and MailDb's TYPE_HELLO and TYPE_MAIL
	 * filters select by this value.
	 */
	private String type;
	private int vip;
	private int status;
	/**
	 * The list keeps one row per sender; MailDb's paging and deleteBySenderId take this id.
	 */
	private String senderId;
	private String senderName;
	private String time;
	/**
	 * MailDb's unread totals count this flag, and DataPool.ignoreMsg clears it on every row.
	 */
	private boolean unread;
	private String version;
	private String showMsg;
	private String photoUrl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public boolean isUnread() {
		return unread;
	}

	public void setUnread(boolean unread) {
		this.unread = unread;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getShowMsg() {
		return showMsg;
	}

	public void setShowMsg(String showMsg) {
		this.showMsg = showMsg;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}
}
