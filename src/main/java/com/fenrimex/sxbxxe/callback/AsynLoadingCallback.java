/*
 * Wraps an HTTP request in a modal loading dialog. The dialog is built when the object is
 * constructed, shown before the request and dismissed when the request ends or is cancelled, while
 * each lifecycle step and the final result are forwarded to the wrapped OnCallback. The two
 * setters return this, so a caller can chain them right after construction.
 */
package com.fenrimex.sxbxxe.callback;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import belletec.frame.http.async.BelletecHttpAsyncCallback;

import com.fenrimex.sxbxxe.R;

import java.io.File;

public class AsynLoadingCallback extends BelletecHttpAsyncCallback {

	private OnCallback callback = null;
	private Dialog dialog = null;

	public AsynLoadingCallback(Activity act, Object tag, OnCallback callback) {
		setTag(tag);
		this.callback = callback;
		this.callback.setCallback(this);
		// The dialog exists from construction on, which is what lets setCancelable and
		// setCanceledOnTouchOutside be called before the request starts.
		initLoading(act);
	}

	public AsynLoadingCallback(Activity act, OnCallback callback) {
		this(act, null, callback);
	}

	@SuppressLint("InflateParams")
	public void initLoading(Activity act) {
        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.Dialog_Null);
		View view = LayoutInflater.from(act).inflate(R.layout.dialog_loading, null);
        builder.setView(view);
        dialog = builder.create();
        // Touches outside the dialog do not close it unless setCanceledOnTouchOutside(true) is
        // called later.
        dialog.setCanceledOnTouchOutside(false);
	}

	public AsynLoadingCallback setCancelable(boolean cancelable) {
		dialog.setCancelable(cancelable);
		return this;
	}
	
	public AsynLoadingCallback setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
		return this;
	}

	@Override
	public void onPreHttp() {
		if (dialog != null) {
			dialog.show();
		}
		if (callback != null) {
			callback.onStart();
		}
	}

	@Override
	public void onPostHttp() {
		if (dialog != null) {
			dialog.dismiss();
		}
		if (callback != null) {
			callback.onEnd();
		}
	}

	@Override
	public void onCancelHttp() {
		if (dialog != null) {
			dialog.dismiss();
		}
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
