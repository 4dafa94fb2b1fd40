/*
 * Shared helpers: a POST of a UTF-8 text body that returns the response parsed as JSON, JSON field
 * readers that fall back to null or zero, the SDK level, and an sp-to-pixel conversion.
 * openURLConn reads the whole response through readInputStream before parsing, and a failure
 * anywhere along the way yields null.
 */
package com.synovik.stepcount.util;

import android.content.Context;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseFunc {
	/**
	 * In seconds; it is multiplied by 1000 where it is set as the connect timeout.
	 */
	private final static int URLCONN_TIMEOUT = 10;				//超时时间10秒
	
	//读出所有结果（当成字符串）
	private String readInputStream(InputStream ins){
    	// Copies in 1024-byte chunks until read returns -1, then decodes the whole buffer as UTF-8
    	// at once, so multi-byte characters split across chunks stay intact.
    	byte[] data = new byte[1024];
    	int len = 0;
    	String result = null;
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	try {
    		while((len = ins.read(data)) != -1) {
    			baos.write(data,0,len);
    		}
    		result = new String(baos.toByteArray(),"utf-8");
    		return result;
    	} catch (Exception e) {
    		e.printStackTrace();
    		return null;
    	}
    }

	//共同的打开URL备用
	public JSONObject openURLConn(String saddr, String stext){
		
		JSONObject json = null;
		HttpURLConnection conn = null;
		try {
			// The body bytes are computed first so that Content-Length is the UTF-8 byte length,
			// not the character count; e.g. two Chinese characters take 6 bytes.
			byte[] data = stext.getBytes("UTF-8");
			URL url = new URL(saddr);
			conn = (HttpURLConnection)url.openConnection();  
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestProperty("Content-Type",
					"application/x-javascript; charset=UTF-8");
			conn.setRequestProperty("Content-Length",
					String.valueOf(data.length));// 表单文件的大小 ,byte类型是8位=1byte;
			// Only the connect phase gets this limit; reading the response uses the connection's
			// default.
			conn.setConnectTimeout(URLCONN_TIMEOUT*1000);			//超时时间
			OutputStream outStream = conn.getOutputStream();
			outStream.write(data);      //在这里表单的提交内容的部分就传输完成了
			outStream.flush();
			outStream.close();

			int code = conn.getResponseCode();
			// Any status other than 200, or an empty body, returns null just as a failure does.
			if (code == HttpURLConnection.HTTP_OK) {
				InputStream inStream = conn.getInputStream();
				String retSrc = readInputStream(inStream);
				if (retSrc != null && retSrc.length() >= 1) {
					json = new JSONObject(retSrc);
				}
			}
		} catch (Exception e) {
			// Network, encoding and JSON parse errors all return null, and the finally block still
			// disconnects.
			return null;
		}
		finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return json;

	}

	//获取android手机版本
	public int getAndroidVersion() {
		int sdkver=0;
	
		sdkver = Build.VERSION.SDK_INT;
	
		return sdkver;
	}

	//获取JSON字符串
	public String getJsonString(JSONObject result, String keyname) {
		String retstr = null;
		
		// A missing key or null object gives null; a present key whose value fails getString is
		// logged and also gives null.
		if (result != null && result.has(keyname))
			try {
				retstr = result.getString(keyname);
			} catch (JSONException e) {
				e.printStackTrace();
			}
	
		return retstr;
	}
	
	//获取JSON长整数
	public long getJsonLong(JSONObject result, String keyname) {
		// This and the double and int readers return zero both for a missing key and for a stored
		// value of 0, so callers cannot tell the two apart.
		long retint = 0;
		
		if (result != null && result.has(keyname))
			try {
				retint = result.getLong(keyname);
			} catch (JSONException e) {
			}
	
		return retint;
	}

	//获取JSON浮点数
	public double getJsonDouble(JSONObject result, String keyname) {
		double retdob = 0;
		
		if (result != null && result.has(keyname))
			try {
				retdob = result.getDouble(keyname);
			} catch (JSONException e) {
			}
	
		return retdob;
	}

	//获取JSON整数
	public int getJsonInt(JSONObject result, String keyname) {
		int retint = 0;
		
		if (result != null && result.has(keyname))
			try {
				retint = result.getInt(keyname);
			} catch (JSONException e) {
			}
	
		return retint;
	}
	
	//字体大小
	public int sp2px(Context context, float spValue){
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncating rounds to the nearest pixel, e.g. 15sp at scaledDensity 1.5
		// gives (int)(22.5+0.5) = 23.
		return (int)(spValue*fontScale+0.5f);
	}

}
