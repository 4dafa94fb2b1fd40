/*
 * Exposes methods to page JavaScript in a WebView and forwards them to the hosting
 * WebviewActivity. Methods that touch the activity post their work through runOnUiThread. One
 * static context is shared by the singleton and is replaced on each getInstance call, so calls
 * reach the most recently passed activity. That activity must be a WebviewActivity, or the casts
 * throw.
 */
package com.example.hcicloud.entity;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.example.hcicloud.activity.WebviewActivity;
import com.example.hcicloud.utils.NetUtil;

public class HelpObjcet {
	private static HelpObjcet helpObjcet = null;
	private static Context mContext = null;
	
	/**
	 * Overwrites the stored context on every call, even when the instance already exists.
	 */
	public static HelpObjcet getInstance(Activity context){
		mContext = context;
		if(helpObjcet==null){
			helpObjcet = new HelpObjcet();
		}
		return helpObjcet;
	}
	
	@JavascriptInterface
	public void titleName(String name) {
		((WebviewActivity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				((WebviewActivity) mContext).setTittleName(name);
			}
		});
	}
	
	@JavascriptInterface
	public void back(){
		// The only method that checks for a null context before casting.
		if(mContext!=null){
			((WebviewActivity) mContext).runOnUiThread(new Runnable() {
				public void run() {
					((WebviewActivity) mContext).back();
				}
			});
		}
	}
	
	@JavascriptInterface
	public String netState(){
		// Runs on the calling thread and reports the network check to script as "yes" or "no".
		return NetUtil.checkNetStatus(mContext)?"yes":"no";
	}
	
	@JavascriptInterface
	public void copy(final String msg){
		((WebviewActivity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				((WebviewActivity) mContext).copy(msg);
			}
		});
	}
	
	@JavascriptInterface
	public void redirect(final String url,final String tittleName){
		((WebviewActivity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				((WebviewActivity) mContext).redirect(url,tittleName);
			}
		 	});
	}
	
}
