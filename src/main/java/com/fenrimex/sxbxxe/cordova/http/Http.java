/*
 * Runs a JSON POST for JavaScript and returns the result tagged with a callbackkey chosen by the
 * caller. execute parses one JSON argument holding callbackkey, url, data and timeout into fields
 * and checks the scheme. doPost copies those fields into finals and sends the request on Cordova's
 * thread pool. Every outcome, success or failure, is wrapped in a JSON object that carries
 * callbackkey, so the caller can match replies to requests.
 */
package com.fenrimex.sxbxxe.cordova.http;

import android.annotation.SuppressLint;

import belletec.frame.http.BelletecHttp;
import belletec.frame.http.BelletecResponse;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * http回调
 */
@SuppressLint("HandlerLeak")
public class Http extends CordovaPlugin {

	private CallbackContext callbackContext = null;
	private String data = null;
	private String url;
	private String callbackkey;// 回调的key
	private String mode;
	private int timeout;// 超时时间

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
	}

	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		boolean res = true;
		this.callbackContext = callbackContext;
		if (action.equals("post")) {
			String arg = args.getString(0);
			// A missing or mistyped key, such as a non-numeric timeout, makes execute return
			// false, which Cordova reports as an invalid action; failCallback is not called in
			// that case.
			try {
				JSONObject obj = JSONObjectInstrumentation.init(arg);
				this.callbackkey = obj.getString("callbackkey");
				this.url = obj.getString("url");
				this.mode = "POST";
				this.data = obj.getString("data");
				this.timeout = obj.getInt("timeout");
			} catch (Exception e) {
				return false;
			}
			// A non-http(s) URL is reported through failCallback with the key, while execute still
			// returns true.
			if (url.startsWith("http://") || url.startsWith("https://")) {
				this.mode = mode.toUpperCase(Locale.getDefault());
				if (mode.equals("POST")) {
					doPost();
				} else {
					failCallback(callbackContext, callbackkey, "mode is not POST");
				}
			} else {
				failCallback(callbackContext, callbackkey, "url is not http or https");
			}
		} else {
			res = false;
		}
		return res;
	}

	/** 异步post请求开启线程 **/
	private void doPost() {
		// Finals are copied because a later execute may overwrite the fields before this worker
		// runs.
		final String url = this.url, data = this.data, callbackkey = this.callbackkey;
		final int timeout = this.timeout;
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				BelletecHttp http = BelletecHttp.create().url(url);
				// 设置连接超时
				if (timeout > 0) {
					http.connectTimeout(timeout);
					http.writeTimeout(timeout);
					http.readTimeout(timeout);
				}
				BelletecResponse response = http.content(data)
						.postJson()
						.response();
				if (response == null) {
					failCallback(callbackContext, callbackkey, "server connect fail");
				} else if (response.success()) {
					successCallback(callbackContext, callbackkey, response.content());
				} else {
					failCallback(callbackContext, callbackkey, "connect fail , httpcode : " + response.code());
				}
			}
		});
	}

	/**
	 * 回调执行成功，回传给 Js
	 * 
	 * @param responseContent
	 */
	private void successCallback(CallbackContext callbackContext, String callbackkey, String responseContent) {
		// If building the success JSON fails, the error is sent through failCallback with the same
		// key.
		try {
			JSONObject json = new JSONObject();
			json.put("callbackkey", callbackkey);
			json.put("data", responseContent);
			callbackContext.success(json);
		} catch (Exception e) {
			failCallback(callbackContext, callbackkey, e.getMessage());
		}
	}

	/**
	 * 回调执行失败，回传给 Js
	 * 
	 * @param err
	 */
	private void failCallback(CallbackContext callbackContext, String callbackkey, String err) {
		// Exceptions here are swallowed, so if the error JSON cannot be built, the call gets no
		// callback at all.
		try {
			JSONObject json = new JSONObject();
			json.put("callbackkey", callbackkey);
			json.put("error", err);
			callbackContext.error(json);
		} catch (Exception e) {
		}
	}
}
