/*
 * Forwards an HTTP request's lifecycle steps and result to the wrapped OnCallback without showing
 * any loading indicator. It also links that OnCallback back to this object, so the OnCallback can
 * read the request's tag and session.
 */
package com.fenrimex.sxbxxe.callback;

import belletec.frame.http.async.BelletecHttpAsyncCallback;

import java.io.File;

public class AsynNoneCallback extends BelletecHttpAsyncCallback {

	private OnCallback callback = null;

	public AsynNoneCallback(Object tag, OnCallback callback) {
		setTag(tag);
		this.callback = callback;
		this.callback.setCallback(this);
	}

	public AsynNoneCallback(OnCallback callback) {
		this(null, callback);
	}

	@Override
	public void onPreHttp() {
		if (callback != null) {
			callback.onStart();
		}
	}

	@Override
	public void onPostHttp() {
		if (callback != null) {
			callback.onEnd();
		}
	}

	@Override
	public void onCancelHttp() {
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
