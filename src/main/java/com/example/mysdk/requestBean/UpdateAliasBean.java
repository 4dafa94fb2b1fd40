package com.example.mysdk.requestBean;

/**
 * A new alias for the bound user.
 */
public class UpdateAliasBean {
	private String alias;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}
}
