package com.fenrimex.sxbxxe.config;

import belletec.frame.util.BaseEnv;

/**
 * App settings, read from the asset app.conf (keys env and mam_server) when first used.
 */
public class Constants {

	/**
	 * Server environment: FT, SIT, UAT or PRO.
	 */
	public static String env = setting("env", "PRO");

	/**
	 * JSON-RPC endpoint of the mobile-app-management server, asked for app updates.
	 */
	public static String mam_server = setting("mam_server", "https://mam.example/easesdk/jsonrpc");

	public static boolean isSit() {
		return "SIT".equals(env);
	}

	public static boolean isUat() {
		return "UAT".equals(env);
	}

	public static boolean isPro() {
		return "PRO".equals(env);
	}

	private static String setting(String key, String defaultValue) {
		String value = BaseEnv.getInfo(key);
		return value.length() == 0 ? defaultValue : value;
	}
}
