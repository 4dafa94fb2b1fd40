/*
 * Ties an HTTP request's lifecycle to an ActionBar loading indicator. The indicator is shown
 * before the request and hidden after the request ends or is cancelled, and each step and the
 * result are passed on to the wrapped OnCallback.
 */
package com.fenrimex.sxbxxe.callback;

import belletec.frame.http.async.BelletecHttpAsyncCallback;

import com.fenrimex.sxbxxe.actionbar.ActionBar;

import java.io.File;

public class AsynActionbarCallback extends BelletecHttpAsyncCallback {

	private ActionBar actionBar = null;
	private OnCallback callback = null;

	public AsynActionbarCallback(ActionBar actionBar, Object tag,
			OnCallback callback) {
		this.actionBar = actionBar;
		setTag(tag);
		this.callback = callback;
		// Links the OnCallback back to this object, so its getTag and getSession read this
		// request's tag and session.
		this.callback.setCallback(this);
	}

	public AsynActionbarCallback(ActionBar actionBar, OnCallback callback) {
		this(actionBar, null, callback);
	}

	@Override
	public void onPreHttp() {
		actionBar.showLoading();
		if (callback != null) {
			callback.onStart();
		}
	}

	@Override
	public void onPostHttp() {
		actionBar.dismissLoading();
		if (callback != null) {
			callback.onEnd();
		}
	}

	@Override
	public void onCancelHttp() {
		actionBar.dismissLoading();
		if (callback != null) {
			callback.onCancel();
		}
	}

	@Override
	public void onCallback(int status, String message, String responseBody,
			File file) {
		if (callback != null) {
			callback.onCallback(status, message, responseBody, file);
		}
	}

}
