/*
 * Runs the update query on whatever thread executes it, catching and printing every exception so a
 * failure there never propagates out of run.
 */
package com.pelrofen.icrecog.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 后台线程中向更新服务器查询(见 ICCardAuthUtil.checkUpdate)。
 */
class QueryUpdateTask implements Runnable {

	private final Context context;
	private final SharedPreferences sp;

	QueryUpdateTask(Context context, SharedPreferences sp) {
		this.context = context;
		this.sp = sp;
	}

	@Override
	public void run() {
		try {
			ICCardAuthUtil.queryUpdates(context, sp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
