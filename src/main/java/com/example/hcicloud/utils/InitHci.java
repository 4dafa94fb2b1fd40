/*
 * Starts the speech SDK's system layer: init builds an InitParam from the account settings and the
 * app's files directory, calls hciInit, and, unless that fails, makes sure the authorization is
 * current through checkAuthAndUpdateAuth. Failures are logged and shown as a short toast, and an
 * authorization failure releases the system again. releaseAll releases the system layer.
 */
package com.example.hcicloud.utils;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.example.hcicloud.entity.AccountInfo;
import com.sinovoice.hcicloudsdk.api.HciCloudSys;
import com.sinovoice.hcicloudsdk.common.AuthExpireTime;
import com.sinovoice.hcicloudsdk.common.InitParam;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class InitHci {
	static String TAG = "HciCloudActivity";
	public static void init (Context mContext){
		InitParam initParam = getInitParam(mContext);
		
		String strConfig = initParam.getStringConfig();
		
		int initResult = HciCloudSys.hciInit(strConfig, mContext);
		
		// 0 and 101 both count as success, so a repeated init still goes on to the authorization
		// check.
		if (initResult != 0 &&
				initResult != 101)// 101 是指已经重复初始化
		{
			Logger.getInstance().printLog(TAG,
					"hciInit error: " + HciCloudSys.hciGetErrorInfo(initResult));
			Toast.makeText(mContext, "hciInit error: " + HciCloudSys.hciGetErrorInfo(initResult), Toast.LENGTH_SHORT).show();
			
		} else  { // 检查并更新授权
			
			initResult = checkAuthAndUpdateAuth();
			if (initResult == 0) {
				return;
			} else {
				Logger.getInstance().printLog(TAG,
						"CheckAuthAndUpdateAuth error: " + HciCloudSys.hciGetErrorInfo(initResult));
				Toast.makeText(mContext, "CheckAuthAndUpdateAuth error: " + HciCloudSys.hciGetErrorInfo(initResult), Toast.LENGTH_SHORT).show();
				
				// Releases right after the authorization failure, leaving the system uninitialized
				// for the caller.
				HciCloudSys.hciRelease();
				
			}
		}
	}
	
	public static InitParam getInitParam(Context context) {
		//获取应用的files目录作为授权路径
		String authDirPath = context.getFilesDir().getAbsolutePath();
		InitParam initparam = new InitParam();
		
		//设置Auth路径
		initparam.addParam("authPath", authDirPath);
		//设置是否自动访问云授权
		initparam.addParam("autoCloudAuth", "yes");
		//设置灵云云服务的接口地址
		initparam.addParam("cloudUrl", AccountInfo.getInstance().getCloudUrl());
		//设置开发者Key
		initparam.addParam("developerKey", AccountInfo.getInstance().getDeveloperKey());
		//设置应用的AppKey
		initparam.addParam("appKey", AccountInfo.getInstance().getAppKey());
		
		// 配置日志参数

		String sdcardState = Environment.getExternalStorageState();
		// Log settings are added only when external storage is mounted; otherwise the params carry
		// none.
		if (Environment.MEDIA_MOUNTED.equals(sdcardState)) {
			String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
			String packageName = context.getPackageName();
			// Example: /sdcard/sinovoice/com.example.app/log/, ending with a separator.
			String logPath = sdPath + File.separator + "sinovoice" + File.separator + packageName + File.separator + "log" + File.separator;
			Logger.getInstance().printLog(TAG, "=======" + logPath);
			File  fileDir = new File(logPath);
			if (!fileDir.exists()){
				// mkdirs also creates any missing parent folders.
				fileDir.mkdirs();
			}
			// 日志文件地址
			initparam.addParam("logFilePath", logPath);
			// 日志数目
			initparam.addParam("logFileCount", "5");
			// 日志大小,单位 K
			initparam.addParam("logFileSize", "1024");
			// 日志等级
			initparam.addParam("logLevel", "5");
		}
		return initparam;
	}
	/**
	 * 查看授权是否过期,如果已过期则更新授权
	 */
	public static int checkAuthAndUpdateAuth() {
		int initResult;
		// 判断当前授权是否过期
		AuthExpireTime objExpireTime = new AuthExpireTime();
		// A nonzero result skips the expiry test and goes straight to hciCheckAuth.
		initResult = HciCloudSys.hciGetAuthExpireTime(objExpireTime);
		
		if (initResult == 0) {
			// The expiry is in seconds, so it is multiplied by 1000L; the long literal keeps the
			// product from overflowing int.
			Date date = new Date(objExpireTime.getExpireTime()*1000L);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINA);
			Logger.getInstance().printLog(TAG, "expire time: " + sdf.format(date));
			
			// Example: an expiry of 2,000,000,000 s is 2,000,000,000,000 ms; if the current time
			// in ms is lower, it returns 0 without calling hciCheckAuth.
			if (objExpireTime.getExpireTime() * 1000L > System.currentTimeMillis()) {
				// 没有过期
				Logger.getInstance().printLog(TAG, "checkAuth success");
				
				return initResult;
				
			}
		}
		
		
		// 过期更新
		initResult = HciCloudSys.hciCheckAuth();
		if (initResult == 0) {
			Logger.getInstance().printLog(TAG, "checkAuth success");
		} else {
			Logger.getInstance().printLog(TAG, "checkAuth failed: " + initResult);
		}
		return initResult;
	}
	/**
	 * 释放灵云系统资源
	 */
	public static void releaseAll() {
		HciCloudSys.hciRelease();
	}
}
