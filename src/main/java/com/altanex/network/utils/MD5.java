package com.altanex.network.utils;

import java.security.MessageDigest;

public class MD5 {

	/**
	 * md5 of the string's UTF-8 bytes as 32 lower-case hex digits; "" for null.
	 */
	public static String md5EncryptString(String str) {
		if (str == null)
			return "";
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] digest = md.digest(str.getBytes("UTF-8"));
			StringBuilder strBuilder = new StringBuilder();
			for (int i = 0; i < digest.length; i++) {
				strBuilder.append(String.format("%02x", digest[i] & 0xff));
			}
			return strBuilder.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
