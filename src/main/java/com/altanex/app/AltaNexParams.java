/*
 * Holds the SDK access parameters the caller sets, each starting as an empty string, false or 0
 * rather than null. Only the app key and secret are checked, by verifyInputParams. The other
 * fields are plain get/set pairs with no validation.
 */
package com.altanex.app;

import android.text.TextUtils;

import com.altanex.exception.HiARSDKException;

public class AltaNexParams {
	//SDK接入参数
	private String appKey = "";
	private String appSecret = "";
	private String mobilePhone = "";
	private String userId = "";
	private String userSessionToken = "";
	private boolean isDebugFlag = false;//调试模式标记
	private int enterHiAESDKFlag = 0;//进入AESDK的标记
	
	/**
	 * Returns an error object instead of throwing it, and returns null when both values are
	 * present. The key is checked before the secret, so with both left at their empty defaults the
	 * error is about the key. Both errors use code -1, so callers must tell them apart by the
	 * message.
	 */
	public HiARSDKException verifyInputParams()
	{
		//验证传入的参数是否合法：有些参数不能为空
		if(TextUtils.isEmpty(appKey)){
			return new HiARSDKException(-1,"Param Error：AppKey is null！");
		}
		
		if(TextUtils.isEmpty(appSecret)){
			return new HiARSDKException(-1,"Param Error：AppSecret is null！");
		}
		
		return null;
	}
	
	public String getAppKey() {
		return appKey;
	}
	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
	public String getAppSecret() {
		return appSecret;
	}
	public void setAppSecret(String appSecret) {
		this.appSecret = appSecret;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public void setUserId(String userId){
		this.userId = userId;
	}
	public String getUserId(){
		return userId;
	}
	public String getUserSessionToken() {
		return userSessionToken;
	}
	public void setUserSessionToken(String userSessionToken) {
		this.userSessionToken = userSessionToken;
	}
	public boolean isDebugFlag() {
		return isDebugFlag;
	}
	public void setDebugFlag(boolean isDebugFlag) {
		this.isDebugFlag = isDebugFlag;
	}
	public int getEnterHiAESDKFlag() {
		return enterHiAESDKFlag;
	}
	public void setEnterHiAESDKFlag(int enterHiAESDKFlag) {
		this.enterHiAESDKFlag = enterHiAESDKFlag;
	}
}
