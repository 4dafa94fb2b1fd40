/*
 * A mutable query holder with getters and setters and no checks: the date range, receipt filter
 * and paging are kept exactly as set.
 */
package com.example.mysdk.requestBean;

/**
 * A query of the messages pushed to this app.
 */
public class SearchReq {
	/**
	 * isReceipt is a String, not a boolean, and any value is accepted.
	 */
	private String isReceipt;
	private String startDate;
	private String pushobj;
	/**
	 * pageSize and pageIndex are ints that read 0 until set, and no range or starting index is
	 * enforced.
	 */
	private int pageSize;
	private String msgType;
	/**
	 * Nothing checks that endDate follows startDate.
	 */
	private String endDate;
	private int pageIndex;

	public String getIsReceipt() {
		return isReceipt;
	}

	public void setIsReceipt(String isReceipt) {
		this.isReceipt = isReceipt;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getPushobj() {
		return pushobj;
	}

	public void setPushobj(String pushobj) {
		this.pushobj = pushobj;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public String getMsgType() {
		return msgType;
	}

	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
}
