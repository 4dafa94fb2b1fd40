/*
 * Holds eight strings set once by the constructor. There are no setters, so an instance does not
 * change after it is created. Being Serializable lets it be put into an Intent as an extra.
 */
package com.fenrimex.sxbxxe.entity;

import java.io.Serializable;

/**
 * What a web screen is opened with: the user, the page and its title, passed as the Intent extra
 * "platformInfo".
 */
public class PlatformEntity implements Serializable {
	/**
	 * Serialization checks this id when reading, so keeping it fixed lets data written by one
	 * build be read by another while the fields match.
	 */
	private static final long serialVersionUID = 1L;

	private String mobile;
	private String certNum;
	private String url;
	private String title;
	private String ffoid;
	private String userid;
	private String showBack;
	private String sessionToken;

	public PlatformEntity(String mobile, String certNum, String url, String title, String ffoid,
			String userid, String showBack, String sessionToken) {
		this.mobile = mobile;
		this.certNum = certNum;
		this.url = url;
		this.title = title;
		this.ffoid = ffoid;
		this.userid = userid;
		this.showBack = showBack;
		this.sessionToken = sessionToken;
	}

	public String getMobile() {
		return mobile;
	}

	public String getCertNum() {
		return certNum;
	}

	public String getUrl() {
		return url;
	}

	public String getTitle() {
		return title;
	}

	public String getFfoid() {
		return ffoid;
	}

	public String getUserid() {
		return userid;
	}

	public String getShowBack() {
		return showBack;
	}
}
