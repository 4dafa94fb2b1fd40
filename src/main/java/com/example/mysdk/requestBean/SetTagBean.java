package com.example.mysdk.requestBean;

import java.util.List;

/**
 * Tags to add to, or delete from, the bound user.
 */
public class SetTagBean {
	private List<String> tags;

	public List<String> getTags() {
		return tags;
	}

	public void setTags(List<String> tags) {
		this.tags = tags;
	}
}
