/*
 * Base URLs for the card-count, user scan-result and scan-commit requests. Each ends in '?' so a
 * query string from URLUtil.buildUrlParams can be appended directly.
 */
package com.altanex.network;

public class URLHead {

	public final static String URL_Head_RefreshCardNum = "http://api.cards.example/Card/getNum?";
	public final static String URL_Head_UserScanResult = "http://api.cards.example/Card/userScanResult?";
	public final static String URL_Head_CommitScanResult = "http://api.cards.example/Card/updateScan?";
}
