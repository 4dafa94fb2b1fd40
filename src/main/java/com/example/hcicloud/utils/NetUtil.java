/*
 * Reports whether the active network is connected; a missing ConnectivityManager or no active
 * network counts as offline. WebviewActivity's back handling and its receiver call it.
 */
package com.example.hcicloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtil {
	/**
	 * 检查网络是否可用
	 */
	public static boolean checkNetStatus(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
