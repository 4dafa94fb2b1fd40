/*
 * Bound service that exposes the string-carrying Binder interface. A client's call logs the
 * received string, stores it under STORE_KEY through MAMDataStore and then opens MainActivity.
 * onBind must run before any call arrives, because it sets mContext, which the launch Intent uses.
 */
package com.obvanex.tpysx;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.fenrimex.sxbxxe.ui.MainActivity;

import java.util.List;

public class ObvaNexAppService extends Service {
	public static final String STORE_KEY = "CpicMamString";
	public static final String SCRECT_KEY = "CpicAppstore";
	protected Context mContext = null;
	/**
	 * Calls from other processes run on a Binder thread, not the main thread.
	 */
	private IturnToChildAppService.Stub binder = new IturnToChildAppService.Stub() {

		@Override
		public void obvaNexApps(String encryptCode) throws RemoteException {
			Log.d("mamStr", encryptCode);
			MAMDataStore.create(getApplicationContext()).saveOrUpdate(
					STORE_KEY, encryptCode);
			Intent intent = new Intent(mContext,
					MainActivity.class);
			// NEW_TASK is needed because a Service has no activity task to start into; SINGLE_TOP
			// reuses MainActivity when it is already on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		this.mContext = this;
		return binder;
	}

	/**
	 * Returns true only when a running process name equals packageName exactly, so a secondary
	 * process named with a colon suffix does not match.
	 */
	private boolean isAppRunning(String packageName) {
		ActivityManager am = (ActivityManager) getApplicationContext()
				.getSystemService(android.content.Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcess : list) {
			String processName = appProcess.processName;
			if (processName != null
					&& processName.equals(packageName)) {
				return true;
			}
		}
		return false;
	}

}
