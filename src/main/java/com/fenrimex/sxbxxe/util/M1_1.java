/*
 * Packs the log folder into a zip and uploads it as a multipart POST. zipUpload checks
 * Constants.isPro and whether SDCardUtil.LOGS_PATH holds anything. ZipTask then zips that folder
 * off the main thread and passes the zip path to upload from onPostExecute. upload stores the path
 * in mZipPath and posts the zip with device and app fields, and the shared response handler reads
 * mZipPath to clean up afterwards. SDCardUtil.init must have run first so the paths are set.
 */
package com.fenrimex.sxbxxe.util;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;

import cn.trinea.android.common.util.FileUtils;
import cn.trinea.android.common.util.TimeUtils;

import com.fenrimex.sxbxxe.App;
import com.fenrimex.sxbxxe.config.Constants;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;

// ////////////////////////////////////////////////////////
// 上传日志说明
//	1、所有日志文件都被压缩成一个zip包上传至M1_1;
//	2、上传成功后，删除zip包及日志文件;
//	3、上传失败后，保存日志文件，删除zip包，等待下一次上传;
//	4、只在 Constants.isPro() 为真时上传日志;
// ////////////////////////////////////////////////////////
public class M1_1 {
	public static final String TAG = M1_1.class.getSimpleName();
	
	public static void zipUpload (){
		
		if(!Constants.isPro()){
			return;
		}
		
		String logspath = SDCardUtil.LOGS_PATH;
		File f1 = new File(logspath);
		// listFiles counts files and subfolders alike, and an empty folder starts no task.
		if(f1.listFiles().length > 0){
			ZipTask task = new ZipTask();
			task.execute(logspath);
		}
	}
		
	private static class ZipTask extends AsyncTask<String, Void, String>{
        @Override
		protected String doInBackground(String... params) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			String zipName = TimeUtils.getCurrentTimeInString(sdf);
			// The zip goes in the app root, not inside the log folder it packs. Its name is "A",
			// the 14-digit timestamp, "_" and the device ID, and a leftover file with that name is
			// removed first.
			String path = SDCardUtil.SXTBWEB_ROOT_PATH + "A" + zipName + "_" + M1_1.getId() + ".zip";
			FileUtils.deleteFile(path);
			ZipTool.zip(path, new String[]{params[0]});
			return path;
		}
        @Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the main thread, and the upload starts from there.
			M1_1.upload(result);
		}
	}
	
	/**
	 * Holds the zip of the latest upload, and the handler deletes whatever path is stored here
	 * when a response arrives, so one upload should finish before the next starts.
	 */
	private static String mZipPath;
	private static ResponseHandlerInterface responseHandlerInterface = new AsyncHttpResponseHandler (){
		@Override
		public void onStart(){
			LogHelper.i(TAG, "开始上传文件到M1_1");
		}
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			LogHelper.i(TAG, "上传文件到M1_1成功..." + statusCode + "----" + new String(responseBody));
			FileUtils.deleteFile(SDCardUtil.LOGS_PATH);
			FileUtils.deleteFile(mZipPath);
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
			LogHelper.i(TAG, "上传文件到M1_1失败..." + statusCode + "----" + e);
			if(errorResponse != null) {
				LogHelper.i(TAG, "上传文件到M1_1失败..." + statusCode + "----" + new String(errorResponse));
			}
			FileUtils.deleteFile(mZipPath);
		}
	};
	private static void upload(String zipPath){
		mZipPath = zipPath;    
		AsyncHttpClient client = new AsyncHttpClient();  
		client.setConnectTimeout(30000); 
		client.setResponseTimeout(30000); 
		RequestParams params = new RequestParams();   
		params.add("logType", "2");
		params.add("appId", "YOUR_APP_ID");
		params.add("module", "LifeApp");
		params.add("subModule", "");
		// The pattern "yyy" still prints the full year, so requestTime has the same 14-digit form
		// as the zip name.
		params.add("requestTime", TimeUtils.getCurrentTimeInString(new SimpleDateFormat("yyyMMddHHmmss")));
		// deviceNo and userId both carry the telephony device ID from getId.
		params.add("deviceNo", getId());
		params.add("deviceType", Build.BRAND + "  " + Build.MODEL);
		params.add("platform", "Android");
		params.add("userId", getId());
		File myFile = new File(zipPath);
		try {
			// If the zip is missing, the exception is swallowed and the request goes out without a
			// file part.
			params.put("file", myFile);   
		} catch(FileNotFoundException e) {}
		String URL = "https://logs-test.example/maic/user_behavior/upload.htm";
		if(Constants.isPro()){
			URL = "https://logs.example/maic/user_behavior/upload.htm";
		}
		client.post(URL, params, responseHandlerInterface);
	}
	
	private static String getId(){
		TelephonyManager tm = (TelephonyManager) App.context.getSystemService(Context.TELEPHONY_SERVICE);
		// Reads the device ID directly through App.context, with no subscriber-ID fallback as in
		// DeviceUtil.getDeviceSN.
		String id = tm.getDeviceId();
		return id;
	}
}
