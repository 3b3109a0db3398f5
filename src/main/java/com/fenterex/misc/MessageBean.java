package com.fenterex.misc;

/**
 * One portal message shown on the notification screen: its text and when it was sent.
 */
public class MessageBean {

	private String dateTime;
	private String msg;

	public String getDateTime() {
		return dateTime;
	}

	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
