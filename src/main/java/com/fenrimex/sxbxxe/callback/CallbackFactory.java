/*
 * Picks one of three request wrappers for an OnCallback. The none variant shows nothing, the
 * loading variant shows a dialog on the given Activity, and the action bar variant uses the
 * ActionBar's loading indicator. Each overload without a tag passes a null tag, and every method
 * returns the wrapper typed as the framework base class.
 */
package com.fenrimex.sxbxxe.callback;

import android.app.Activity;

import belletec.frame.http.async.BelletecHttpAsyncCallback;

import com.fenrimex.sxbxxe.actionbar.ActionBar;

public class CallbackFactory {
	
	public static BelletecHttpAsyncCallback createNone(OnCallback callback) {
		return new AsynNoneCallback(callback);
	}

	public static BelletecHttpAsyncCallback createLoading(Activity act, OnCallback callback) {
		return new AsynLoadingCallback(act, callback);
	}

	/**
	 * This works because the loading dialog is created in the constructor; setCancelable returns
	 * the same wrapper, so the chained call's result is what gets returned.
	 */
	public static BelletecHttpAsyncCallback createLoading(Activity act, OnCallback callback, boolean cancelable) {
		return new AsynLoadingCallback(act, callback).setCancelable(cancelable);
	}

	public static BelletecHttpAsyncCallback createActionBar(ActionBar actionBar, OnCallback callback) {
		return new AsynActionbarCallback(actionBar, callback);
	}

	public static BelletecHttpAsyncCallback createNone(Object tag, OnCallback callback) {
		return new AsynNoneCallback(tag, callback);
	}

	public static BelletecHttpAsyncCallback createLoading(Activity act, Object tag, OnCallback callback) {
		return new AsynLoadingCallback(act, tag, callback);
	}

	public static BelletecHttpAsyncCallback createLoading(Activity act, Object tag, OnCallback callback, boolean cancelable) {
		return new AsynLoadingCallback(act, tag, callback).setCancelable(cancelable);
	}

	public static BelletecHttpAsyncCallback createActionBar(ActionBar actionBar, Object tag, OnCallback callback) {
		return new AsynActionbarCallback(actionBar, tag, callback);
	}

}
