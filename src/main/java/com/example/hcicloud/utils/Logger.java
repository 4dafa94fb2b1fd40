/*
 * Logs through Log.e, using one shared instance whose on/off flag is read from AccountInfo once,
 * when it is created.
 */
package com.example.hcicloud.utils;

import android.util.Log;

import com.example.hcicloud.entity.AccountInfo;

public class Logger {
	private static Logger logger;
	private Boolean isLog;
	public static Logger getInstance(){
		if(logger ==null ){
			logger = new Logger();
		}
		return logger;
	}
	
	public Logger(){
		String isPrintLog = AccountInfo.getInstance().getIsPrintLog();
		// A null setting turns logging on; otherwise Boolean.valueOf enables it only for "true" in
		// any case, so "yes" turns it off.
		if(isPrintLog ==null){
			isLog = true;
		}else {
			isLog = Boolean.valueOf(isPrintLog);
		}
	}
	public void printLog(String TAG,String content){
		if(isLog){
			Log.e(TAG, content);
		}
		
	}

}
