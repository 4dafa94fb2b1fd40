/*
 * Sends one blocking POST per call, with the JSON body sent as UTF-8. The body of a 200 answer is
 * read whole and passed to success; any other status or I/O error goes to failure. The connection
 * is disconnected in every case.
 */
package com.example.mysdk;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the push client's JSON requests to the push gateway. It runs on the caller's thread
 * (MyPushImp calls it from its worker threads) and answers through the given HttpHandler.
 */
public class MyHttpManager {
	private static MyHttpManager mInstance;

	public static synchronized MyHttpManager getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new MyHttpManager();
		}
		return mInstance;
	}

	public void request(String jsonBody, String url, HttpHandler handler) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Both timeouts are 15 seconds; a timeout surfaces as an IOException and reaches
			// failure.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(jsonBody.getBytes("UTF-8"));
			out.close();
			int code = conn.getResponseCode();
			// Only 200 counts as success. A 201 or 204, for example, is reported as failure("HTTP
			// 201") or the like, without reading a body.
			if (code != HttpURLConnection.HTTP_OK) {
				handler.failure("HTTP " + code);
				return;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			handler.success(body.toString("UTF-8"));
		} catch (IOException e) {
			handler.failure(e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
