/*
 * Base for request callbacks. The wrapper calls setCallback during its construction, and after
 * that getTag and getSession read that wrapper's tag and session; before it, both return null.
 * onStart, onEnd and onCancel do nothing unless overridden.
 */
package com.fenrimex.sxbxxe.callback;

import belletec.frame.http.async.BelletecHttpAsyncCallback;

import java.io.File;
import java.net.CookieHandler;

public abstract class OnCallback implements OnCallbackInterface {

	protected BelletecHttpAsyncCallback callback = null;

	public void setCallback(BelletecHttpAsyncCallback callback) {
		this.callback = callback;
	}

	protected Object getTag() {
		return callback != null ? callback.getTag() : null;
	}

	protected CookieHandler getSession() {
		return callback != null ? callback.getSession() : null;
	}

	public void onStart() {
	}

	public void onEnd() {
	}

	public void onCancel() {
	}

	@Override
	public abstract void onCallback(int status, String message,
			String responseBody, File file);

}
