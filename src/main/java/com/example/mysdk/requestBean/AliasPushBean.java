/*
 * Holds the fields of an alias push as a plain mutable object with getters and setters. Nothing is
 * checked or defaulted, so unset strings stay null. Compared with PlaPushBean, it adds receiptFlag
 * and users.
 */
package com.example.mysdk.requestBean;

/**
 * A push to the devices of the given users (aliases).
 */
public class AliasPushBean {
	private String accountCode;
	/**
	 * This is an int, so an unset flag reads 0 rather than null.
	 */
	private int encryptFlag;
	/**
	 * Among the push beans shown, only this one has this field; it is an int that reads 0 until
	 * set.
	 */
	private int receiptFlag;
	private String priority;
	private String msgType;
	private String title;
	private String msgContent;
	private String platform;
	/**
	 * sendTime and msgExpires are plain strings, and no format or order is checked here.
	 */
	private String sendTime;
	private String msgExpires;
	/**
	 * users is a single String, not a list, and its format is not enforced here.
	 */
	private String users;

	public String getAccountCode() {
		return accountCode;
	}

	public void setAccountCode(String accountCode) {
		this.accountCode = accountCode;
	}

	public int getEncryptFlag() {
		return encryptFlag;
	}

	public void setEncryptFlag(int encryptFlag) {
		this.encryptFlag = encryptFlag;
	}

	public int getReceiptFlag() {
		return receiptFlag;
	}

	public void setReceiptFlag(int receiptFlag) {
		this.receiptFlag = receiptFlag;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMsgContent() {
		return msgContent;
	}

	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getSendTime() {
		return sendTime;
	}

	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}

	public String getMsgExpires() {
		return msgExpires;
	}

	public void setMsgExpires(String msgExpires) {
		this.msgExpires = msgExpires;
	}

	public String getUsers() {
		return users;
	}

	public void setUsers(String users) {
		this.users = users;
	}
}
