package com.example.mysdk.requestBean;

import java.util.List;

/**
 * A binding of this device to a user at the push gateway: the user's alias and tags.
 */
public class bindBean {
	private String alias;
	private List<String> tags;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
