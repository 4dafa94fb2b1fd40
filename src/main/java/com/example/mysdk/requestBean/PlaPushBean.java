/*
 * A mutable holder for a platform push, with only getters and setters and no validation. Unlike
 * the alias and tag beans, it has no users, tagName or receiptFlag field.
 */
package com.example.mysdk.requestBean;

/**
 * A push to every device of a platform.
 */
public class PlaPushBean {
	private String accountCode;
	/**
	 * encryptFlag is an int and reads 0 until set; the other fields read null.
	 */
	private int encryptFlag;
	private String priority;
	private String msgType;
	private String title;
	private String msgContent;
	private String platform;
	/**
	 * sendTime and msgExpires are unchecked strings, so any format the gateway expects must be
	 * applied by the caller.
	 */
	private String sendTime;
	private String msgExpires;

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
}
